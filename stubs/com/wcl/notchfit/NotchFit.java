// Replacement for the notch-fit library: reads the window's display cutout (API 28+) and reports
// its size, 0 and 0 when the screen has no cutout.
package com.wcl.notchfit;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.args.NotchScreenType;
import com.wcl.notchfit.core.OnNotchCallBack;

public final class NotchFit {
    private NotchFit() {
    }

    public static void fit(Activity activity, NotchScreenType screenType, OnNotchCallBack callBack) {
        NotchProperty property = new NotchProperty();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (screenType == NotchScreenType.FULL_SCREEN) {
                // Full-screen content may use the cutout area, as the notch height is reported to it.
                WindowManager.LayoutParams params = activity.getWindow().getAttributes();
                params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                activity.getWindow().setAttributes(params);
            }
            View decorView = activity.getWindow().getDecorView();
            WindowInsets insets = decorView.getRootWindowInsets();
            DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
            if (cutout != null && !cutout.getBoundingRects().isEmpty()) {
                Rect rect = cutout.getBoundingRects().get(0);
                property.setNotchHeight(rect.height());
                property.setNotchWidth(rect.width());
            }
        }
        if (callBack != null) {
            callBack.onNotchReady(property);
        }
    }
}
