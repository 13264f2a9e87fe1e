/*
 * Static helpers: a dp-to-pixel conversion, and a logout that clears the stored user.
 */
package com.cyvaren.app.parent.tools;

import android.app.Activity;
import android.content.Context;

import com.cyvaren.app.SharedPreferenceManager;

public class Tools {

    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel: 16 dp at density 2.625 gives 42.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Forgets the signed-in user and closes the screen.
     */
    public static void logout(Activity activity) {
        new SharedPreferenceManager(activity).setUserInfo(null);
        activity.finish();
    }
}
