/*
 * Base dialog that gives every settings popup the same frame: a title, a content area and cancel
 * and confirm buttons inflated from one shared layout. In onCreate it finds those views and wires
 * both buttons to dismiss. It then calls the setMyContentView hook, in which a subclass fills the
 * content area and can rebind the confirm button. Last, it installs the layout with no title bar,
 * a cleared background and a 0.6 dim behind the window. Results reach the caller through the
 * CommonDialogCallBack passed to the constructor.
 */
package xyz.allato.ttxc.dialog;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import xyz.allato.ttxc.R;

public class CommonDialog extends Dialog{
    public TextView titleView;
    public ViewGroup root;
    public TextView cancelButton;
    public TextView comfirmButton;
    public LayoutInflater layoutInflater;
    public ViewGroup contentViewGroup;
    private CommonDialog _this = this;
    public CommonDialogCallBack commonDialogCallBack;
    public CommonDialog(Context context, CommonDialogCallBack commonDialogCallBack) {
        super(context);
        this.commonDialogCallBack = commonDialogCallBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires requestWindowFeature to be called before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        root = (ViewGroup) layoutInflater.inflate(R.layout.dialog_common_panel,null);
        contentViewGroup = (ViewGroup) root.findViewById(R.id.dialog_commom_content);
        titleView = (TextView)root.findViewById(R.id.dialog_common_title);
        // The buttons are wired before the hook so that comfirmButton is already set when it is
        // passed in, and a subclass can replace its listener.
        initNaviButton();
        setMyContentView(titleView, contentViewGroup, comfirmButton, layoutInflater);
        setContentView(root);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // A plain BitmapDrawable clears the default window background so only the inflated panel
        // shows, and dimAmount 0.6 darkens what lies behind the dialog.
        window.setBackgroundDrawable(new BitmapDrawable());
        layoutParams.dimAmount = 0.6f;
        window.setAttributes(layoutParams);
    }

    /**
     * Called once from onCreate, after the title, content area and buttons are found. This default
     * does nothing, so the content area stays empty.
     */
    public void setMyContentView(TextView titleView,
                                 ViewGroup contentViewGroup,
                                 View comfirmButton,
                                 LayoutInflater layoutInflater) {

    }

    public void initNaviButton(){
        cancelButton = (TextView) root.findViewById(R.id.dialog_common_cancel);
        comfirmButton = (TextView) root.findViewById(R.id.dialog_common_comfirm);
        cancelButton.setOnClickListener(new NaviButtonOnclickListner());
        comfirmButton.setOnClickListener(new NaviButtonOnclickListner());
    }

    /**
     * Both buttons only dismiss the dialog and neither calls commonDialogCallBack. A subclass that
     * needs a result must set its own listener on the confirm button.
     */
    private class NaviButtonOnclickListner implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.dialog_common_cancel:
                    _this.dismiss();
                    break;
                case R.id.dialog_common_comfirm:
                    _this.dismiss();
                    break;
            }
        }
    }
    /**
     * Receives the key/value pairs a subclass collects when the user confirms.
     */
    public interface CommonDialogCallBack{
        public void commonDialogCallBack(ContentValues cv);
    }
}
