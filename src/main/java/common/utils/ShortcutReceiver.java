/*
 * Receives the callback broadcast that Util.createShortcutOnDesktopIfNecessary registers with its
 * pin-shortcut request. When the action is "shortcut_created", it shows a short toast centered
 * vertically.
 */
package common.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.widget.Toast;

public class ShortcutReceiver extends BroadcastReceiver {
    /*
     * (non-Javadoc)
     *
     * @see
     * android.content.BroadcastReceiver#onReceive(android.content.Context,
     * android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent data) {
        // A broadcast with no action makes getAction() return null, and the resulting exception is
        // caught and printed.
        try {
            if (data.getAction().equals("shortcut_created")) {
                Toast x = Toast.makeText(context, "Mojo Shortcut created!!!!", Toast.LENGTH_SHORT);
                x.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                x.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
