/*
 * Reacts to phone-state broadcasts. A ringing state that carries a caller number opens
 * Startserviceactivity with that number, and an idle state stops OverlayShowingService, so the
 * overlay lasts only while the call is pending.
 */
package com.lanvemex.withoutsavingnumber.whatsapp.whatsappwithoutsavingnumber;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * Hands a ringing call's number to Startserviceactivity and stops the overlay when the call ends.
 */
public class CallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        // Both conditions must hold, so a ringing broadcast with no number extra starts nothing.
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state) && number != null) {
            Intent start = new Intent(context, Startserviceactivity.class);
            // NEW_TASK is required because a receiver's context is not an activity.
            start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            start.putExtra("number", number);
            context.startActivity(start);
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            context.stopService(new Intent(context, OverlayShowingService.class));
        }
    }
}
