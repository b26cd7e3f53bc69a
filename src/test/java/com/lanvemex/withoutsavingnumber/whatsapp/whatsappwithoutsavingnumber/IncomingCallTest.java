/*
 * Robolectric tests for the incoming-call path: the phone-state receiver, Startserviceactivity's
 * choice to start the overlay, and the overlay service itself. Broadcasts are sent through the
 * application, and the main looper is idled so the receiver has run before anything is asserted.
 * Started and stopped components are read back from the application shadow's queues, and overlay
 * windows are counted through the shadow window manager.
 */
package com.lanvemex.withoutsavingnumber.whatsapp.whatsappwithoutsavingnumber;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Sends the phone-state broadcast with both extras. Idling the main looper delivers it, so the
     * receiver has acted by the time this returns.
     */
    private void phoneState(String state, String number) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        shadowOf(getMainLooper()).idle();
    }

    private List<View> overlays() {
        // Views currently added through the window manager, used to count overlay windows.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    @Test
    public void ringingStartsStartserviceactivityWithTheNumberAndIdleStopsTheOverlay() {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+15550100");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Startserviceactivity.class.getName(), started.getComponent().getClassName());
        assertEquals("+15550100", started.getStringExtra("number"));
        // A ringing state with a null number must start nothing, so the queue of started
        // activities stays empty.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, null);
        assertNull(shadowOf(app).getNextStartedActivity());
        // Idle requests a stop of OverlayShowingService even though it was never started here.
        // Only the stop request is checked.
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertEquals(OverlayShowingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void startserviceactivityStartsTheOverlayOnlyWhenTheFeatureIsOn() {
        // With the feature on and overlays allowed, the busy message is the saved rejectmsg, then
        // three newlines, then the signature string, e.g. "Driving\n\n\n" followed by the
        // signature.
        SettingsScreensTest.prefs().edit().putBoolean("togglestatus", true).putString("rejectmsg", "Driving").apply();
        ShadowSettings.setCanDrawOverlays(true);
        Intent call = new Intent(app, Startserviceactivity.class).putExtra("number", "+15550100");
        Startserviceactivity activity = Robolectric.buildActivity(Startserviceactivity.class, call).setup().get();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(OverlayShowingService.class.getName(), service.getComponent().getClassName());
        assertEquals("+15550100", service.getStringExtra("number"));
        assertEquals("Driving\n\n\n" + activity.getString(R.string.signature), service.getStringExtra("busymsg"));
        // The activity finishes itself in both cases, whether or not it starts the service.
        assertTrue(activity.isFinishing());
        SettingsScreensTest.prefs().edit().putBoolean("togglestatus", false).apply();
        activity = Robolectric.buildActivity(Startserviceactivity.class, call).setup().get();
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theOverlayShowsTheNumberAndItsButtonSendsTheBusyMessage() {
        Intent intent = new Intent(app, OverlayShowingService.class).putExtra("number", "+15550100").putExtra("busymsg", "Busy now");
        // Two start commands on one service check that the second start replaces the first window
        // rather than adding another.
        ServiceController<OverlayShowingService> service = Robolectric.buildService(OverlayShowingService.class, intent).create().startCommand(0, 1).startCommand(0, 2);
        assertEquals(1, overlays().size());
        View overlay = overlays().get(0);
        assertEquals("+15550100", ((TextView) overlay.findViewById(R.id.textViewnumber)).getText().toString());
        overlay.findViewById(R.id.buttonreject).performClick();
        // The click opens the chat link, and its query parameters decode back to the raw number
        // and busy message.
        Uri link = shadowOf(app).getNextStartedActivity().getData();
        assertEquals("+15550100", link.getQueryParameter("phone"));
        assertEquals("Busy now", link.getQueryParameter("text"));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // Destroying the service must detach the window even after stopSelf.
        service.destroy();
        assertTrue(overlays().isEmpty());
    }
}
