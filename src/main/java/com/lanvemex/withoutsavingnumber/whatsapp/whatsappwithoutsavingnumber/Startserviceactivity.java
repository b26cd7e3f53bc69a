/*
 * Starts OverlayShowingService when the reject feature is switched on, passing the phone number
 * from its own intent and the saved busy reply followed by the app signature, then closes at once.
 * On Android M and later it also needs the draw-over-other-apps permission; earlier versions check
 * only the toggle.
 */
package com.lanvemex.withoutsavingnumber.whatsapp.whatsappwithoutsavingnumber;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

public class Startserviceactivity extends AppCompatActivity {

    String number;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        SharedPreferences preferences=getSharedPreferences("defaultmsg",MODE_PRIVATE);

        // The number is read only on a fresh start; when state is restored it keeps its default of
        // null.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if(extras == null)
                number= null;
            else
            {
                number= extras.getString("number");
                Log.d("chk","number from intent"+number);
            }
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // The single & evaluates both sides, and both must be true to start the service.
            if(Settings.canDrawOverlays(this)&preferences.getBoolean("togglestatus",false)) {
                Intent intent = new Intent(Startserviceactivity.this, OverlayShowingService.class);
                intent.putExtra("number", number);
                // The reply is the saved "rejectmsg", or the same default Rejectcall shows, then
                // three newlines and the signature string.
                intent.putExtra("busymsg", preferences.getString("rejectmsg", "I am busy right now,call later")+"\n\n\n"+getResources().getString(R.string.signature));
                startService(intent);
            }
            else
            {
                Log.d("chk","indide else");
            }

        }
        else
        {
            if(preferences.getBoolean("togglestatus",false)) {
                Intent intent = new Intent(Startserviceactivity.this, OverlayShowingService.class);
                intent.putExtra("number", number);
                intent.putExtra("busymsg", preferences.getString("rejectmsg", "I am busy right now,call later")+"\n\n\n"+getResources().getString(R.string.signature));
                startService(intent);
            }
            else
            {
                Log.d("chk","indide else");
            }
        }


        // Reached on every path, so this screen never stays open.
        finish();
    }
}
