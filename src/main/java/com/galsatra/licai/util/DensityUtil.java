/*
 * Converts dp to whole pixels, rounding to the nearest: 3 dp at density 1.5 gives 4.5 + 0.5, so 5
 * px.
 */
package com.galsatra.licai.util;

import android.content.res.Resources;

/**
 * dp to pixel conversion with the system display metrics, so no Context is needed.
 */
public class DensityUtil {

    public static int dip2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
