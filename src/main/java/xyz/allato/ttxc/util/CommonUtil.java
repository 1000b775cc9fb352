/*
 * Converts a pixel length to dp for the current screen.
 */
package xyz.allato.ttxc.util;

import android.content.Context;

public class CommonUtil {
    /** 根据手机的分辨率从 px(像素) 的单位 转成为 dp */
    public static float px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().densityDpi;
        // dp = px * 160 / dpi; for example, 300 px at 480 dpi gives 100 dp.
        return 160 * pxValue / scale;
    }
}
