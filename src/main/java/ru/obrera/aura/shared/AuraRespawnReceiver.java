/*
 * Restarts a service by class name: respawnMe broadcasts RESPAWN_ACTION with the name in the
 * className extra, and onReceive starts the named service.
 */
package ru.obrera.aura.shared;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AuraRespawnReceiver extends BroadcastReceiver {

    public static final String TAG = "AuraRespawnReceiver";

    /**
     * Passes the fully qualified class name, which onReceive later hands to setClassName.
     */
    public static void respawnMe(Context context, Class<?> clazz) {
        respawnMe(context, clazz.getName());
    }

    public static void respawnMe(Context context, String className) {
        Intent intent = new Intent(AuraIntents.RESPAWN_ACTION);
        intent.putExtra("className", className);
        context.sendBroadcast(intent);
    }

    public void onReceive(Context context, Intent intent) {
        String className = intent.getStringExtra("className");
        // A broadcast without the className extra is ignored, so nothing is started.
        if (className != null) {
            // The class name names the service to start in this package.
            Intent serviceIntent = new Intent().setClassName(context, className);
            context.startService(serviceIntent);
            Log.d(TAG, "respawned: " + className);
        }
    }

}
