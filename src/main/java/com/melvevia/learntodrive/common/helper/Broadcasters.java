/*
 * Wraps LocalBroadcastManager so code in this app can send and listen for plain action intents
 * without building intents or filters itself. The two constants are the action names that the
 * models broadcast. These broadcasts stay inside the app's own process.
 */
package com.melvevia.learntodrive.common.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

public class Broadcasters {
    public static final String LanguageDidChange = "LanguageDidChange";
    public static final String LicenseDidChange = "LicenseDidChange";

    /**
     * The intent carries only the action and no extras, so receivers learn that something changed
     * but must read the new value from the model.
     */
    public static void sendBroadcast(Context context, String action) {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
        Intent intent = new Intent(action);
        manager.sendBroadcast(intent);
    }

    public static void registerReceiver(Context context,
                                        BroadcastReceiver receiver,
                                        String action) {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
        // The receiver matches only this one action; pass the same receiver object to
        // unregisterReceiver to stop delivery.
        IntentFilter filter = new IntentFilter(action);
        manager.registerReceiver(receiver, filter);
    }

    public static void unregisterReceiver(Context context,
                                          BroadcastReceiver receiver) {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
        manager.unregisterReceiver(receiver);
    }

    /**
     * Static helpers only, so no instances are made.
     */
    private Broadcasters() {
    }
}
