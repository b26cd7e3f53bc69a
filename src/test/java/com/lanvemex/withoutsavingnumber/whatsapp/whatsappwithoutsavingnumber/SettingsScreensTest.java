/*
 * Robolectric tests of the two settings screens: Rejectcall for the call-reject feature and
 * SetDefaultMessages for the four saved messages. Both screens and MainActivity share the
 * "defaultmsg" preferences file that prefs opens, so the tests check stored keys directly.
 * rejectcall grants the runtime permissions when asked and sets whether drawing over other apps is
 * allowed, both before creating the screen, because the toggle depends on both.
 */
package com.lanvemex.withoutsavingnumber.whatsapp.whatsappwithoutsavingnumber;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    /**
     * The runtime permissions the reject screen requests, in the order it requests them.
     */
    static final String[] PERMISSIONS = {Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE};

    /**
     * Shared with the other test classes, which write settings here before starting activities.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("defaultmsg", Context.MODE_PRIVATE);
    }

    private Rejectcall rejectcall(boolean permissions, boolean overlays) {
        if (permissions)
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        ShadowSettings.setCanDrawOverlays(overlays);
        return Robolectric.setupActivity(Rejectcall.class);
    }

    @Test
    public void switchingOnSavesTheToggleAndShowsTheMessageAndOffUndoesIt() {
        Rejectcall activity = rejectcall(true, true);
        View layout = activity.findViewById(R.id.lloutrejectmsg);
        // With every permission and overlay access granted, switching on stores togglestatus true,
        // shows the busy-message layout and shows a toast.
        activity.findViewById(R.id.toggleButton).performClick();
        assertTrue(prefs().getBoolean("togglestatus", false));
        assertEquals(View.VISIBLE, layout.getVisibility());
        assertEquals("Service activated", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.toggleButton).performClick();
        assertFalse(prefs().getBoolean("togglestatus", true));
        // Switching off hides the layout with INVISIBLE, so the layout keeps its space.
        assertEquals(View.INVISIBLE, layout.getVisibility());
    }

    @Test
    public void withoutOverlayPermissionItOpensTheOverlaySettings() {
        Rejectcall activity = rejectcall(true, false);
        activity.findViewById(R.id.toggleButton).performClick();
        // Without overlay access, the toggle opens the overlay settings for a result with request
        // code 2 and leaves togglestatus unset.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
        assertEquals(MainActivity.OVERLAY_PERMISSION_REQUEST, request.requestCode);
        assertEquals("We need overlay permission for this feature", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().contains("togglestatus"));
    }

    @Test
    public void withoutPermissionsItAsksForThemAndStaysOff() {
        Rejectcall activity = rejectcall(false, true);
        // Missing permissions are requested as soon as the screen opens.
        assertArrayEquals(PERMISSIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        activity.findViewById(R.id.toggleButton).performClick();
        assertEquals("We need all permission for this feature", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().contains("togglestatus"));
        // One denied result is enough: with results -1, -1 and 0, the flag stays false.
        activity.onRequestPermissionsResult(1, PERMISSIONS, new int[]{-1, -1, 0});
        assertFalse(activity.permissionsGranted);
    }

    @Test
    public void aSavedFeatureShowsOnOpeningAndSaveStoresTheBusyMessage() {
        // A stored true toggle makes the screen show the layout on opening. With no busy message
        // saved, the field holds the default text.
        prefs().edit().putBoolean("togglestatus", true).apply();
        Rejectcall activity = rejectcall(true, true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lloutrejectmsg).getVisibility());
        EditText text = activity.findViewById(R.id.editTextrejectmsg);
        assertEquals("I am busy right now,call later", text.getText().toString());
        text.setText("In a meeting");
        // Save writes the field's text to rejectmsg.
        activity.findViewById(R.id.buttonSaverejectmsg).performClick();
        assertEquals("In a meeting", prefs().getString("rejectmsg", null));
    }

    @Test
    public void savedMessagesShowTheFallbacksThenSaveAllFourAndGoHome() {
        SetDefaultMessages activity = Robolectric.setupActivity(SetDefaultMessages.class);
        EditText first = activity.findViewById(R.id.editTextdef1);
        // Fields with nothing saved show the fallback texts.
        assertEquals("Default Message:1", first.getText().toString());
        first.setText("");
        ((EditText) activity.findViewById(R.id.editTextdef2)).setText("On my way");
        activity.findViewById(R.id.button_def_save).performClick();
        // An empty field is stored as an empty string rather than falling back, while untouched
        // fields store their fallbacks.
        assertEquals("", prefs().getString("defaultmsg1", null));
        assertEquals("On my way", prefs().getString("defaultmsg2", null));
        assertEquals("Default Message 3", prefs().getString("defaultmsg3", null));
        assertEquals("Check tutorial at https://tutorial.example/form", prefs().getString("defaultmsg4", null));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Saving opens MainActivity and finishes this screen.
        assertTrue(activity.isFinishing());
    }
}
