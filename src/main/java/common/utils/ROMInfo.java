/*
 * Returns the platform API level from Build.VERSION.SDK_INT, or 3 if reading it throws
 * NumberFormatException.
 */
package common.utils;

import android.os.Build;

public class ROMInfo {

    @SuppressWarnings("deprecation")
    public static int sdkVersion() {
        int res;
        try {
            res = Build.VERSION.SDK_INT;
        } catch (NumberFormatException e) {
            res = 3;
        }
        return res;
    }

}
