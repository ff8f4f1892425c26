/*
 * Starts activities and opens URLs from any Context. All public methods funnel into start. start
 * adds FLAG_ACTIVITY_NEW_TASK when the context is not an Activity, which Android requires when an
 * application or service context starts an activity.
 */
package com.zaldenia.sdk.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

public class IntentTool {

    public static void setIntent(Context context, Class<?> cls) {
        start(context, new Intent(context, cls));
    }

    public static void setBundleIntent(Context context, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(context, cls);
        // putExtras copies the bundle's entries into the intent.
        intent.putExtras(bundle);
        start(context, intent);
    }

    /** Opens the url, in the Play Store app when it is installed. */
    public static void doGooglePlayStoreUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            // This call throws NameNotFoundException when the Play Store package is absent. The
            // intent then keeps no package, and the system picks any handler for the URL.
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            intent.setPackage("com.android.vending");
        } catch (PackageManager.NameNotFoundException e) {
            // no Play Store: any handler of the url
        }
        start(context, intent);
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
