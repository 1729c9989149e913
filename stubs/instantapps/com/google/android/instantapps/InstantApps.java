/*
 * Stand-in for Play Instant's client library (com.google.android.instantapps), which no registry
 * here serves. It holds just the two members the app calls.
 */
package com.google.android.instantapps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

public final class InstantApps {

    /**
     * What the platform says: instant apps exist from API 26 on.
     */
    public static boolean isInstantApp(Context context) {
        return Build.VERSION.SDK_INT >= 26 && context.getPackageManager().isInstantApp();
    }

    /**
     * Opens the app's store page so that the full app can be installed. The post-install intent
     * rides along as an extra.
     */
    public static void showInstallPrompt(Activity activity, Intent postInstallIntent, int requestCode, String referrer) {
        Uri uri = Uri.parse("market://details").buildUpon()
                .appendQueryParameter("id", activity.getPackageName())
                .appendQueryParameter("referrer", referrer)
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.putExtra("postInstallIntent", postInstallIntent);
        activity.startActivityForResult(intent, requestCode);
    }
}
