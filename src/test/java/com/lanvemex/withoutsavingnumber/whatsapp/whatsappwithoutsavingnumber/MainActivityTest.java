/*
 * Robolectric tests of the home screen: sending a saved message, the no-number case, tapping and
 * long-pressing list rows, and the buttons that open the settings screens. send types a number,
 * clicks a message button, and returns the data of the next started activity, or null when none
 * started. row scrolls a position into view before reading a text view, because RecyclerView binds
 * only laid-out rows. The h640dp qualifier fixes the screen height used for that layout.
 */
package com.lanvemex.withoutsavingnumber.whatsapp.whatsappwithoutsavingnumber;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h640dp")
public class MainActivityTest {

    /** A contacts provider that knows one number. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Returns a cursor with the requested columns. It holds one row only when the last path
         * segment, the looked-up number, is "+15550100". Any other number yields an empty cursor,
         * so callerName falls back to "Unknown".
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.getLastPathSegment().equals("+15550100"))
                cursor.addRow(new Object[]{"Ada"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private MainActivity activity;
    private RecyclerView list;

    @Before
    public void openHomeScreen() {
        activity = Robolectric.setupActivity(MainActivity.class);
        list = activity.findViewById(R.id.recyclerforum);
    }

    private Uri send(String number, int button) {
        ((EditText) activity.findViewById(R.id.editTextnumber)).setText(number);
        activity.findViewById(button).performClick();
        shadowOf(getMainLooper()).idle();
        return chatLink();
    }

    private Uri chatLink() {
        // Takes the next started activity off the shadow's queue, so each started intent is seen
        // once.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getData();
    }

    private String row(int position, int id) {
        // Scrolling and then idling lets the RecyclerView lay out and bind the row before its view
        // holder is looked up.
        list.scrollToPosition(position);
        shadowOf(getMainLooper()).idle();
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private void touch(int action) {
        // Touches land 5 pixels inside the first visible child, so the touch listener maps them to
        // row 0.
        View child = list.getChildAt(0);
        list.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, child.getLeft() + 5, child.getTop() + 5, 0));
    }

    @Test
    public void sendingOpensTheChatAndListsTheMessageWithTheContactsName() {
        // Granting the contacts permission and registering the fake provider under the contacts
        // authority lets callerName find a name.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        Uri link = send("+15550100", R.id.buttonmsg1);
        // The plus sign and the colon are percent-encoded, and the spaces become %20.
        assertEquals("https://api.whatsapp.com/send?phone=%2B15550100&text=Default%20Message%3A1", link.toString());
        assertEquals("+15550100", row(0, R.id.usernameforum));
        assertEquals("Default Message:1", row(0, R.id.msgforum));
        assertEquals("Ada", row(0, R.id.callernameforum));
        // The time column shows the first 19 characters of Date.toString: day, month, date and
        // clock time, without the zone and year.
        assertEquals(activity.messages.get(0).getTime().toString().substring(0, 19), row(0, R.id.timeforum));
        send("+15550111", R.id.buttonmsg2);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Default Message 2", row(1, R.id.msgforum));
        // The second number is unknown to the provider, so its row shows "Unknown".
        assertEquals("Unknown", row(1, R.id.callernameforum));
    }

    @Test
    public void withNoNumberItAsksForOneAndSendsNothing() {
        // With an empty number no activity is started, so send returns null.
        assertNull(send("", R.id.buttonmsg1));
        assertEquals("Enter a number", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void tappingARowSendsItAgainAndALongPressRemovesIt() {
        send("+15550100", R.id.buttonmsg3);
        // This test grants no contacts permission, so the name falls back to "Unknown".
        assertEquals("Unknown", row(0, R.id.callernameforum));
        touch(MotionEvent.ACTION_DOWN);
        // A quick down and up counts as a tap, which resends the row's message without adding a
        // row.
        touch(MotionEvent.ACTION_UP);
        assertEquals("+15550100", chatLink().getQueryParameter("phone"));
        assertEquals(1, list.getAdapter().getItemCount());
        touch(MotionEvent.ACTION_DOWN);
        // Holding the press for a second counts as a long press, which removes the row and starts
        // nothing.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(chatLink());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void itsButtonsShowTheSavedMessagesAndOpenBothSettingsScreens() {
        // A fresh activity is needed because the button labels are read only in onCreate.
        SettingsScreensTest.prefs().edit().putString("defaultmsg2", "On my way").apply();
        activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals("On my way", ((Button) activity.findViewById(R.id.buttonmsg2)).getText().toString());
        activity.findViewById(R.id.buttonrejectcall).performClick();
        assertEquals(Rejectcall.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.buttonsetdefault).performClick();
        assertEquals(SetDefaultMessages.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
