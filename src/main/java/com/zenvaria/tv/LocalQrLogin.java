/*
 * Runs phone sign-in for PanelLoginActivity. open starts a QrPairingServer on the TV's local
 * address, lays a full-screen panel showing the pairing URL as a QR code over the login form, and
 * calls start only after the panel is in place. Credentials arrive through the listener, move to
 * the UI thread and pass to fill, which removes the panel, fills the form and clicks the sign-in
 * button. The static server, owner and overlay fields hold the single active pairing. closeFor
 * tears it down only for the activity that owns it, and it is reached from fill, the Close button,
 * the expiry timer and the next open.
 */
package com.zenvaria.tv;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zenvaria.tv.util.Constants;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * Sign-in from a phone: runs a {@link QrPairingServer} on the TV's local address and shows that
 * address as a QR code over the sign-in form. Credentials the phone sends fill the form, which
 * then signs in as the button would. One pairing runs at a time.
 */
public final class LocalQrLogin {
    /**
     * These three are set together in open and cleared together in closeFor, so a non-null owner
     * means server and overlay are non-null as well.
     */
    private static QrPairingServer server;
    private static PanelLoginActivity owner;
    private static View overlay;

    private LocalQrLogin() {}

    public static void open(final PanelLoginActivity activity) {
        // Ends any pairing still running, whichever screen owns it; with no pairing, owner is null
        // and closeFor returns at once.
        closeFor(owner);
        String[] names = new String[activity.portals.size()];
        // Names go in portal order, which is also the spinner's order, so the index the phone
        // sends back can be used as a spinner position in fill.
        for (int i = 0; i < names.length; i++) names[i] = ((PanelLoginActivity$Portal) activity.portals.get(i)).name;
        // getSelectedItemPosition gives -1 when nothing is selected, and the max turns that into
        // the first portal.
        int selected = Math.max(0, activity.spinner.getSelectedItemPosition());
        final QrPairingServer pairing;
        try {
            pairing = new QrPairingServer(address(), names, selected, new QrPairingServer.Listener() {
                @Override
                public void onCredentials(final int service, final String username, final String password) {
                    // The listener may be called off the main thread, and views must be touched on
                    // it, so the work is posted with runOnUiThread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            fill(activity, service, username, password);
                        }
                    });
                }
            });
        } catch (Exception failure) {
            // Any start failure, including address() finding no local network, only shows the
            // message. The fields stay cleared, since the earlier pairing was already closed
            // above.
            Log.w("LocalQrLogin", "QR pairing could not start", failure);
            activity.status.setText("Phone sign-in is not available: " + failure.getMessage());
            return;
        }
        server = pairing;
        owner = activity;
        // The panel is a clickable scrim. It is added with both sizes -1 (MATCH_PARENT), so it
        // covers the whole root and keeps touches off the form beneath.
        overlay = panel(activity, pairing.getUrl());
        ((ViewGroup) activity.rootView).addView(overlay, new FrameLayout.LayoutParams(-1, -1));
        // Moves focus to the panel's Close button, whose id panel sets, so the D-pad starts there.
        overlay.findViewById(0xa7a1).requestFocus();
        // The overlay goes when the pairing link expires.
        overlay.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The delay is expiresAt minus now, clamped at zero: a link that expires 180000 ms
                // from now closes after three minutes. The server == pairing check keeps a stale
                // timer from closing a pairing opened later.
                if (server == pairing) closeFor(activity);
            }
        }, Math.max(0, pairing.getExpiresAt() - System.currentTimeMillis()));
        // Started last, so credentials cannot arrive before server, owner and overlay are set.
        pairing.start();
    }

    /** Stops the pairing that belongs to this screen and takes its QR code away. */
    public static void closeFor(PanelLoginActivity activity) {
        // Returns for null or for a screen that does not own the current pairing, so a stale
        // caller cannot stop another screen's pairing.
        if (activity == null || owner != activity) return;
        server.close();
        // The overlay may already be detached from its root, so it is removed only while it still
        // has a parent.
        if (overlay.getParent() != null) ((ViewGroup) overlay.getParent()).removeView(overlay);
        server = null;
        owner = null;
        overlay = null;
    }

    // The phone's credentials go into the form, and the login is sent as the button would.
    private static void fill(PanelLoginActivity activity, int service, String username, String password) {
        // Closes first, so the panel is gone and the server stopped before the form is filled; one
        // set of credentials ends the pairing.
        closeFor(activity);
        // An index at or past the portal count leaves the current portal chosen.
        if (service < activity.portals.size()) activity.spinner.setSelection(service);
        activity.username.setText(username);
        activity.password.setText(password);
        // With the button disabled, the form stays filled and waits for the user.
        if (activity.button.isEnabled()) activity.button.performClick();
    }

    /**
     * The address a phone on the same network reaches the TV at: the zenvaria.qr.host setting when
     * given, else the first site-local IPv4 address of an interface that is up.
     */
    static InetAddress address() throws Exception {
        String host = Constants.INSTANCE.getQR_PAIRING_HOST();
        // A configured host, as a name or a literal address, wins over scanning the interfaces.
        if (host.length() > 0) return InetAddress.getByName(host);
        for (NetworkInterface nic : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            // Interfaces that are down, and loopback ones, cannot be reached from a phone.
            if (!nic.isUp() || nic.isLoopback()) continue;
            for (InetAddress candidate : Collections.list(nic.getInetAddresses())) {
                // Site-local means the private IPv4 ranges 10/8, 172.16/12 and 192.168/16. The
                // first match in enumeration order is used.
                if (candidate instanceof Inet4Address && candidate.isSiteLocalAddress()) return candidate;
            }
        }
        // Thrown inside open's try, so the text ends up in the status line.
        throw new IllegalStateException("The TV is not on a local network.");
    }

    static Bitmap qr(String text, int size) throws Exception {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        // A one-module quiet zone around the code.
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
        int[] pixels = new int[size * size];
        for (int y = 0; y < size; y++) {
            // Pixels are stored row by row, so (x, y) goes to y * size + x; a size of 400 gives
            // 160000 pixels.
            for (int x = 0; x < size; x++) pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
        }
        return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
    }

    private static int dp(PanelLoginActivity activity, int value) {
        // Converts dp to pixels and rounds: 24 dp at density 2.0 gives 48.
        return Math.round(value * activity.getResources().getDisplayMetrics().density);
    }

    private static View panel(final PanelLoginActivity activity, String url) {
        FrameLayout scrim = new FrameLayout(activity);
        scrim.setBackgroundColor(0xE6030A16);
        // Being clickable, the scrim takes the touches itself rather than passing them to the form
        // below.
        scrim.setClickable(true);
        LinearLayout card = new LinearLayout(activity);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = dp(activity, 24);
        card.setPadding(pad, pad, pad, pad);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xF5102230);
        background.setCornerRadius(dp(activity, 22));
        background.setStroke(dp(activity, 1), 0xFF29414E);
        card.setBackground(background);
        scrim.addView(card, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));

        TextView title = new TextView(activity);
        title.setText("Sign in with your phone");
        title.setTextSize(22);
        title.setTextColor(0xFFEFF8FA);
        card.addView(title);
        int size = dp(activity, 200);
        ImageView code = new ImageView(activity);
        code.setContentDescription("QR code for phone sign-in");
        // If drawing fails, the image stays empty and the panel is still shown with its hint and
        // Close button.
        try {
            code.setImageBitmap(qr(url, size));
        } catch (Exception failure) {
            Log.w("LocalQrLogin", "QR code could not be drawn", failure);
        }
        LinearLayout.LayoutParams codeLp = new LinearLayout.LayoutParams(size, size);
        codeLp.topMargin = dp(activity, 16);
        card.addView(code, codeLp);
        TextView hint = new TextView(activity);
        // The pairing token is only in the code, so the address is not written out.
        hint.setText("Scan the code with your phone on the same network. It works for 3 minutes.");
        hint.setTextSize(14);
        hint.setTextColor(0xFF9FB6C4);
        hint.setGravity(Gravity.CENTER);
        hint.setMaxWidth(dp(activity, 320));
        LinearLayout.LayoutParams hintLp = new LinearLayout.LayoutParams(-2, -2);
        hintLp.topMargin = dp(activity, 16);
        card.addView(hint, hintLp);
        Button close = new Button(activity);
        // open looks this id up to give the button focus.
        close.setId(0xa7a1);
        close.setText("Close");
        close.setAllCaps(false);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Focus goes back to the sign-in button, because the focused view is removed along
                // with the panel.
                closeFor(activity);
                activity.button.requestFocus();
            }
        });
        LinearLayout.LayoutParams closeLp = new LinearLayout.LayoutParams(-2, -2);
        closeLp.topMargin = dp(activity, 16);
        card.addView(close, closeLp);
        return scrim;
    }
}
