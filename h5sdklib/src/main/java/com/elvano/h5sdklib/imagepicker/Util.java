/*
 * Converts dp to pixels by screen density, adding 0.5 to round to nearest.
 */
package com.elvano.h5sdklib.imagepicker;

import android.content.Context;

public class Util {

    public static int dp2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
