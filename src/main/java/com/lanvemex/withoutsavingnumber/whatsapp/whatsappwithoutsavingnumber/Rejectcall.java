/*
 * Settings screen for the call-reject feature: a toggle switches it on or off and an edit box
 * keeps the busy reply. Both live in the "defaultmsg" SharedPreferences under "togglestatus" and
 * "rejectmsg", which Startserviceactivity reads before it starts OverlayShowingService. Turning
 * the toggle on needs the contacts, call and phone-state permissions and then the
 * draw-over-other-apps permission. When one is missing, a system request starts and the check
 * returns the current flag, which stays false until the result callbacks set permissionsGranted or
 * overlayGranted.
 */
package com.lanvemex.withoutsavingnumber.whatsapp.whatsappwithoutsavingnumber;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

public class Rejectcall extends AppCompatActivity {

    /**
     * Both flags are only ever set to true in this class, once a grant has been seen.
     */
    boolean permissionsGranted=false;
    boolean overlayGranted=false;
    /**
     * Returns false at the first permission not granted; it returns true for an empty list and
     * also when context or permissions is null.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;

    }
    private void requestPermissions()
    {
        // Uses request code 1, the same as checkPermissions, so both answers arrive in case 1 of
        // onRequestPermissionsResult.
        String permissions[]={Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE,Manifest.permission.READ_PHONE_STATE};
        if(!hasPermissions(this,permissions))
            ActivityCompat.requestPermissions(this,permissions,1);
    }
    /**
     * When any permission is missing, this fires the request and returns the flag as it stands,
     * false unless an earlier result already set it.
     */
    private boolean  checkPermissions()
    {
        String permissions[]={Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE,Manifest.permission.READ_PHONE_STATE};
        if(!hasPermissions(this,permissions))
            ActivityCompat.requestPermissions(this,permissions,1);
        else
            permissionsGranted=true;

        return permissionsGranted;
    }

    /**
     * If overlays are not allowed yet, opens the system settings page for this package and returns
     * the current flag; the user's choice is picked up in onActivityResult.
     */
    public boolean requestOverlayPermission()
    {
        if(!Settings.canDrawOverlays(Rejectcall.this))
        {
            Intent intent=new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:"+getPackageName()));
            startActivityForResult(intent,MainActivity.OVERLAY_PERMISSION_REQUEST);
        }
        else
            overlayGranted=true;
        return  overlayGranted;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The grant is judged by asking Settings again; resultCode and data are not read.
        if (requestCode == MainActivity.OVERLAY_PERMISSION_REQUEST)
        {
            if(Settings.canDrawOverlays(Rejectcall.this))
            {
                overlayGranted=true;
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rejectcall);
        // Asks on every creation while any of the three permissions is missing.
        requestPermissions();
        final LinearLayout lloutreject=findViewById(R.id.lloutrejectmsg);
        ToggleButton tb=findViewById(R.id.toggleButton);
        // The listener is set before tb.setChecked below, so restoring a saved true state runs the
        // checked branch, re-running both permission checks.
        tb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                {
                    if(checkPermissions())
                    {
                        if(requestOverlayPermission())
                        {
                            // The on state is saved only after both permission checks pass; a
                            // failed check leaves the stored value unchanged.
                            SharedPreferences.Editor editor=getSharedPreferences("defaultmsg",MODE_PRIVATE).edit();
                            editor.putBoolean("togglestatus",true);
                            editor.apply();
                            Toast.makeText(Rejectcall.this,"Service activated",Toast.LENGTH_LONG).show();
                            lloutreject.setVisibility(LinearLayout.VISIBLE);
                        }
                        else
                            Toast.makeText(Rejectcall.this,"We need overlay permission for this feature",Toast.LENGTH_LONG).show();

                    }
                    else
                        Toast.makeText(Rejectcall.this,"We need all permission for this feature",Toast.LENGTH_LONG).show();
                }
                else
                {
                    SharedPreferences.Editor editor=getSharedPreferences("defaultmsg",MODE_PRIVATE).edit();
                    editor.putBoolean("togglestatus",false);
                    editor.apply();
                    Toast.makeText(Rejectcall.this,"Service stopped",Toast.LENGTH_LONG).show();
                    // INVISIBLE hides the reply editor but keeps its space in the layout.
                    lloutreject.setVisibility(LinearLayout.INVISIBLE);
                }

            }
        });
        SharedPreferences preferences=getSharedPreferences("defaultmsg",MODE_PRIVATE);
        boolean isChecked=preferences.getBoolean("togglestatus",false);
        tb.setChecked(isChecked);

        final EditText text= findViewById(R.id.editTextrejectmsg);
        // Startserviceactivity falls back to this same text when "rejectmsg" has never been saved.
        String msg=preferences.getString("rejectmsg","I am busy right now,call later");
        text.setText(msg);
        Button save = findViewById(R.id.buttonSaverejectmsg);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor=getSharedPreferences("defaultmsg",MODE_PRIVATE).edit();
                editor.putString("rejectmsg",text.getText().toString());
                editor.apply();
                Toast.makeText(Rejectcall.this,"Saved",Toast.LENGTH_LONG).show();
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Success needs more than two results, one for each of the three requested
            // permissions, plus a fresh check that all are granted; the overlay request then
            // follows at once.
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 2 && hasPermissions(this, permissions)) {

                    permissionsGranted = true;
                    requestOverlayPermission();
                } else {
                    Toast.makeText(this, "Until you grant the permission, we canot enable this feature", Toast.LENGTH_SHORT).show();
                }
                return;
            }

        }
    }
}
