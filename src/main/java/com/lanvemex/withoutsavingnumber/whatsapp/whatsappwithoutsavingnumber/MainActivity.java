/*
 * Home screen that sends a chosen saved message to a typed number by opening the click-to-chat
 * link, and keeps an in-memory list of what was sent. At creation, four buttons are labelled from
 * the "defaultmsg" preferences, and each one calls send with its own text. send opens the link,
 * appends a ForumMessage holding the caller name found by callerName, and tells the adapter.
 * Tapping a list row resends that row's message to its number, and a long press removes the row.
 * The list lives only in the messages field, so it is lost with the activity.
 */
package com.lanvemex.withoutsavingnumber.whatsapp.whatsappwithoutsavingnumber;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Sends one of the four saved messages to the typed number through the messenger's click-to-chat
 * link and lists what was sent.
 */
public class MainActivity extends AppCompatActivity implements ForumAdapter.ItemClickListener {

    // Request code of the overlay settings screen; 1 is the permission request's.
    public static final int OVERLAY_PERMISSION_REQUEST = 2;

    /**
     * Backing list shared with the adapter. send appends to it and onItemLongClick removes from
     * it, each followed by the matching notify call so the RecyclerView stays in step.
     */
    final List<ForumMessage> messages = new ArrayList<>();
    ForumAdapter adapter;
    EditText numberText;

    /**
     * The click-to-chat link for the number with the message filled in.
     */
    public static Intent chatIntent(String number, String message) {
        // Both parts are percent-encoded so symbols survive the query string: number "+15550100"
        // becomes phone=%2B15550100, and "Default Message:1" becomes text=Default%20Message%3A1.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=" + Uri.encode(number) + "&text=" + Uri.encode(message)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        numberText = findViewById(R.id.editTextnumber);
        SharedPreferences msgs = getSharedPreferences("defaultmsg", MODE_PRIVATE);
        int[] buttons = {R.id.buttonmsg1, R.id.buttonmsg2, R.id.buttonmsg3, R.id.buttonmsg4};
        for (int i = 0; i < buttons.length; i++) {
            // Index i pairs key defaultmsg(i+1) with FALLBACKS[i]. The values are read only here,
            // so an edited message shows only after the activity is created again.
            final String msg = msgs.getString("defaultmsg" + (i + 1), SetDefaultMessages.FALLBACKS[i]);
            Button button = findViewById(buttons[i]);
            button.setText(msg);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The final local captures this button's text, so each button sends exactly
                    // the message it shows.
                    send(msg);
                }
            });
        }
        findViewById(R.id.buttonrejectcall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, Rejectcall.class));
            }
        });
        findViewById(R.id.buttonsetdefault).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SetDefaultMessages.class));
            }
        });
        RecyclerView recyclerView = findViewById(R.id.recyclerforum);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ForumAdapter(this, messages);
        recyclerView.setAdapter(adapter);
        // Row taps and long presses come from this touch listener, which calls back onItemClick
        // and onItemLongClick on this activity.
        recyclerView.addOnItemTouchListener(new ForumAdapter.ItemClickTouchListener(this, recyclerView, this));
    }

    void send(String message) {
        String number = numberText.getText().toString();
        // An empty number shows a toast and returns before anything is opened or listed.
        if (number.isEmpty()) {
            Toast.makeText(this, "Enter a number", Toast.LENGTH_LONG).show();
            return;
        }
        startActivity(chatIntent(number, message));
        // The row is added after the chat is started. Its time is now, and its caller name comes
        // from a contacts lookup on the same number.
        messages.add(new ForumMessage(message, number, new Date(), callerName(number)));
        adapter.notifyItemInserted(messages.size() - 1);
    }

    /**
     * The display name of the contact with this number, or "Unknown".
     */
    String callerName(String number) {
        // Without the contacts permission the lookup is skipped and "Unknown" is returned.
        if (Rejectcall.hasPermissions(this, Manifest.permission.READ_CONTACTS)) {
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
            Cursor cursor = getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
            if (cursor != null) {
                try {
                    // Only the first matching contact's name is used. The finally block closes the
                    // cursor on both the return path and the fall-through path.
                    if (cursor.moveToFirst())
                        return cursor.getString(0);
                } finally {
                    cursor.close();
                }
            }
        }
        return "Unknown";
    }

    @Override
    public void onItemClick(View view, int position) {
        ForumMessage message = messages.get(position);
        // getUsername holds the number the message was sent to, so a tap reopens the same chat
        // with the same text.
        startActivity(chatIntent(message.getUsername(), message.getMessage()));
    }

    @Override
    public void onItemLongClick(View view, int position) {
        // Removing by position shifts every later row down by one, which notifyItemRemoved reports
        // to the adapter.
        messages.remove(position);
        adapter.notifyItemRemoved(position);
    }
}
