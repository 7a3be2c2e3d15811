// Stand-in for the unit helper of the multi-level list library (see b_2; real name not known).
package com.h.a.a;

import android.content.Context;
import android.util.TypedValue;

public class c_2 {

    /**
     * dp to whole pixels for the context's screen density.
     */
    public static int a(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }
}
