/*
 * Started service that draws a small non-focusable window over other apps showing the "number"
 * extra. The window has a reject button that ends the call where the platform allows, opens the
 * click-to-chat link with the "busymsg" extra, and stops the service. Each start replaces any
 * earlier window, and onDestroy removes the current one, so at most one overlay is attached at a
 * time.
 */
package com.lanvemex.withoutsavingnumber.whatsapp.whatsappwithoutsavingnumber;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.telecom.TelecomManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * Shows the caller's number over the incoming-call screen with a button that ends the call and
 * sends the busy message to the caller.
 */
public class OverlayShowingService extends Service {

    /**
     * The window currently attached, or null. removeOverlay checks and clears it so a window is
     * never removed twice.
     */
    View overlay;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String number = intent.getStringExtra("number");
        final String busymsg = intent.getStringExtra("busymsg");
        // Dropping the previous window first keeps a second start from stacking overlays.
        removeOverlay();
        overlay = LayoutInflater.from(this).inflate(R.layout.overlay, null);
        ((TextView) overlay.findViewById(R.id.textViewnumber)).setText(number);
        overlay.findViewById(R.id.buttonreject).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Below API 28 the call is not ended here, and only the chat is opened.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                    ((TelecomManager) getSystemService(TELECOM_SERVICE)).endCall();
                Intent chat = MainActivity.chatIntent(number, busymsg);
                chat.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(chat);
                stopSelf();
            }
        });
        // API 26 and later require TYPE_APPLICATION_OVERLAY for app overlay windows, while older
        // versions use TYPE_PHONE.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        ((WindowManager) getSystemService(WINDOW_SERVICE)).addView(overlay, params);
        // Not sticky, so the system does not restart the service after killing it. That matters
        // because this method reads the intent's extras directly.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        removeOverlay();
        super.onDestroy();
    }

    private void removeOverlay() {
        if (overlay != null) {
            ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(overlay);
            overlay = null;
        }
    }
}
