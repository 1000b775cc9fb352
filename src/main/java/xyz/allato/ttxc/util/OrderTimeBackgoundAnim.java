/*
 * Builds one-shot frame animations of a coloured panel that shrinks or grows vertically over a
 * white background. getAnimation walks a frame index from 0 to 25 or back. getLayerDrawable turns
 * each index into two layers, with the main colour inset from the top by index/25 of the height.
 */
package xyz.allato.ttxc.util;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;

import xyz.allato.ttxc.R;

public class OrderTimeBackgoundAnim {

    public static final int UP_TO_DOWN = 0;
    public static final int DOWN_TO_UP = 1;


    /**
     * Kept as a float so the division in getLayerDrawable gives a fraction rather than integer
     * zero.
     */
    private float drawable_count = 25;
    private int animHeight = 0;
    private int animWidth = 0;
    private Context context;

    private RectShape shape;

    public OrderTimeBackgoundAnim(Context _context, int _animHeight, int _animWidth) {
        context = _context;
        animHeight = _animHeight;
        animWidth = _animWidth;
        // The background layer of every frame shares this one shape, sized to the full width and
        // height. A ShapeDrawable resizes its shape to its own bounds, so the inset main-colour
        // layer gets a shape of its own.
        shape = new RectShape();
        shape.resize(_animWidth, _animHeight);
    }

    LayerDrawable getLayerDrawable(float i) {
        float percent = i / drawable_count;

        // With animHeight 200 and i 10, percent is 0.4 and the inset is 80 px, leaving colour over
        // the lower 120 px. At i 0 the colour covers everything; at i 25 the layer is empty.
        int height = (int) (animHeight * percent);

        // Background color
        ShapeDrawable lightGreyShapeDrawable = new ShapeDrawable(shape);
        lightGreyShapeDrawable.getPaint().setColor(context.getResources().getColor(R.color.white));

        // Main color
        ShapeDrawable mainColorShapeDrawable = new ShapeDrawable(new RectShape());
        mainColorShapeDrawable.getPaint().setColor(context.getResources().getColor(R.color.main_color_transperit));

        // Create LayerDrawable

        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] {lightGreyShapeDrawable, mainColorShapeDrawable });

        layerDrawable.setLayerInset(0, 0, 0, 0, 0);
        // Insets are absolute pixels, so the proportions hold only when the drawable is drawn
        // animHeight pixels tall.
        layerDrawable.setLayerInset(1, 0, height, 0, 0);

        return layerDrawable;
    }

    AnimationDrawable getAnimation(int up_down) {
        int count = (int) drawable_count;
        int base_duration = 10;

        AnimationDrawable animationDrawable = new AnimationDrawable();

        // The bound is inclusive, giving 26 frames of 10 ms each, about 260 ms. UP_TO_DOWN moves
        // the coloured top edge down until it vanishes.
        for (int i = 0; i <= count; i++) {

            float idx;
            if (up_down == DOWN_TO_UP) {
                idx = count - i;
            } else {
                idx = i;
            }
            LayerDrawable layerDrawable = getLayerDrawable(idx);

            animationDrawable.addFrame(layerDrawable,
                    base_duration);
        }
        // Stops on the last frame instead of looping.
        animationDrawable.setOneShot(true);

        return animationDrawable;
    }

    public AnimationDrawable getAnimationDrawable() {
        return getAnimation(UP_TO_DOWN);
    }

    public AnimationDrawable getReverseAnimaionDrawable() {
        return getAnimation(DOWN_TO_UP);
    }

}
