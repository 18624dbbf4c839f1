// Stand-in for the Pgyer SDK's display helper: dp to whole pixels for the display's density.
package com.pgyersdk.d;

import android.content.Context;

public class d {

	public static int a(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5F);
	}
}
