/*
 * Forwards each received broadcast to AuraPollingService, after copying the broadcast's action
 * into the intent's REFRESH_ACTION extra.
 */
package ru.obrera.aura.shared;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AuraPollingReceiver extends BroadcastReceiver {

    public void onReceive(Context context, Intent intent) {
        intent.putExtra(AuraIntents.REFRESH_ACTION, intent.getAction());
        AuraPollingService.start(context, intent);
    }

}
