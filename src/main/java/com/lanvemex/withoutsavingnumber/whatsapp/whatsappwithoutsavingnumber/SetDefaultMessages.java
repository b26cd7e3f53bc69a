/*
 * Edits four quick-reply texts kept in the "defaultmsg" SharedPreferences under "defaultmsg1" to
 * "defaultmsg4". onCreate loads each saved value into its edit box, falling back to FALLBACKS by
 * the same index when a key is absent. The save button writes all four together, then opens
 * MainActivity and closes this screen.
 */
package com.lanvemex.withoutsavingnumber.whatsapp.whatsappwithoutsavingnumber;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class SetDefaultMessages extends AppCompatActivity {

    // The texts shown for "defaultmsg1" to "defaultmsg4" before the first save; MainActivity uses them too.
    static final String[] FALLBACKS = {"Default Message:1", "Default Message 2", "Default Message 3", "Check tutorial at https://tutorial.example/form"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_default_messages);
        final EditText editText1= findViewById(R.id.editTextdef1);
        final EditText editText2= findViewById(R.id.editTextdef2);
        final EditText editText3= findViewById(R.id.editTextdef3);
        final EditText editText4= findViewById(R.id.editTextdef4);
        // Same preferences file as Rejectcall and Startserviceactivity; these four keys sit beside
        // "togglestatus" and "rejectmsg" without touching them.
        SharedPreferences msgs=getSharedPreferences("defaultmsg",MODE_PRIVATE);
        String msg1=msgs.getString("defaultmsg1",FALLBACKS[0]);
        String msg2=msgs.getString("defaultmsg2",FALLBACKS[1]);
        String msg3=msgs.getString("defaultmsg3",FALLBACKS[2]);
        String msg4=msgs.getString("defaultmsg4",FALLBACKS[3]);
        editText1.setText(msg1);
        editText2.setText(msg2);
        editText3.setText(msg3);
        editText4.setText(msg4);
        Button button=findViewById(R.id.button_def_save);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All four are written even if unchanged; an emptied box is stored as an empty
                // string, which then replaces the fallback on the next load. apply updates the
                // in-memory values at once, so MainActivity sees them even before the disk write
                // ends.
                SharedPreferences.Editor editor= getSharedPreferences("defaultmsg",MODE_PRIVATE).edit();
                editor.putString("defaultmsg1",editText1.getText().toString());
                editor.putString("defaultmsg2",editText2.getText().toString());
                editor.putString("defaultmsg3",editText3.getText().toString());
                editor.putString("defaultmsg4",editText4.getText().toString());
                editor.apply();
                Toast.makeText(SetDefaultMessages.this,"Saved",Toast.LENGTH_LONG).show();
                // Finishing after starting MainActivity means Back does not return to this editor.
                Intent mainintent=new Intent(SetDefaultMessages.this,MainActivity.class);
                startActivity(mainintent);
                finish();
            }
        });
    }
}
