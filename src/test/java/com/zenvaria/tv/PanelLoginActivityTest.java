/*
 * Tests the panel sign-in gate under Robolectric: the form's enabling rules, how a sign-in failure
 * is shown, link routing to the main activity, the provider check made on the device, and pairing
 * from a phone by QR code. Tests open the activity and wait until its panel load answers. Where
 * the panel cannot list services, one is added by hand through showPortals. The pairing test
 * decodes the shown QR code with ZXing into an address and a token, then posts logins to the
 * activity's local server over a raw socket, with a wrong token and then the right one.
 */
package com.zenvaria.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.iptv.IptvStandInServer;

@RunWith(RobolectricTestRunner.class)
public class PanelLoginActivityTest {

    /**
     * Runs posted main-thread work before each check, so the first check already sees it; throws
     * AssertionError after ten seconds.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(10);
        }
    }

    /** Opens the sign-in screen and waits until its panel load has answered. */
    private static PanelLoginActivity open() throws InterruptedException {
        final PanelLoginActivity activity = Robolectric.buildActivity(PanelLoginActivity.class).setup().get();
        // The status starts with "Connecting" while the panel load runs; any other text means it
        // answered.
        waitFor(() -> !activity.status.getText().toString().startsWith("Connecting"));
        return activity;
    }

    @Test
    public void signInButtonWaitsForBothFields() throws Exception {
        PanelLoginActivity activity = open();
        assertTrue(activity.username.isShown());
        assertTrue(activity.password.isShown());
        assertFalse(activity.button.isEnabled());
        activity.username.setText("alice");
        assertFalse(activity.button.isEnabled());
        activity.password.setText("secret");
        assertTrue(activity.button.isEnabled());
        activity.username.setText("  ");
        assertFalse(activity.button.isEnabled());
    }

    @Test
    public void signInReachesThePanelAndShowsWhyItFailed() throws Exception {
        final PanelLoginActivity activity = open();
        // The panel cannot list its services here, so one is put in by hand; the login for it is
        // then sent to the panel.
        java.util.ArrayList<PanelLoginActivity$Portal> services = new java.util.ArrayList<>();
        services.add(new PanelLoginActivity$Portal("Living room", "http://127.0.0.1:9/"));
        PanelLoginActivity$LoadTask.showPortals(activity, services);
        activity.username.setText("alice");
        activity.password.setText("secret");
        activity.button.performClick();
        // While the request runs the status reads "Signing in…" and the button is disabled, which
        // prevents a second submit.
        assertEquals("Signing in\u2026", activity.status.getText().toString());
        assertFalse(activity.button.isEnabled());

        waitFor(() -> !activity.status.getText().toString().startsWith("Signing"));
        // The panel's address is hidden, so the request fails, and the form shows the failure the
        // panel request gives; the gate stays closed.
        assertEquals(DeviceProviderLogin.message(DeviceProviderLogin.portals()), activity.status.getText().toString());
        assertEquals(View.VISIBLE, activity.status.getVisibility());
        // After the failure the form can be used again and no other screen opens.
        assertTrue(activity.button.isEnabled());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void linksFromOutsideGoThroughTheGateAndReachMain() throws Exception {
        android.content.Context app = androidx.test.core.app.ApplicationProvider.getApplicationContext();
        android.net.Uri link = android.net.Uri.parse("zenvaria://open/movie/603");
        android.content.pm.ResolveInfo target = app.getPackageManager().resolveActivity(
                new android.content.Intent(android.content.Intent.ACTION_VIEW, link), 0);
        // A view link resolves to the gate, and the main activity is not exported, so outside
        // links can only enter through the gate.
        assertEquals(PanelLoginActivity.class.getName(), target.activityInfo.name);
        assertFalse(app.getPackageManager().getActivityInfo(
                new android.content.ComponentName(app, MainActivity.class), 0).exported);

        PanelLoginActivity activity = Robolectric.buildActivity(PanelLoginActivity.class,
                new android.content.Intent(android.content.Intent.ACTION_VIEW, link)).setup().get();
        activity.openMain();
        android.content.Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // openMain passes the incoming link on as the main activity's data.
        assertEquals(link, main.getData());
    }

    @Test
    public void providerRefusalIsCheckedAgainstTheProviderFromTheDevice() throws Exception {
        IptvStandInServer provider = new IptvStandInServer().start();
        try {
            String backend = "The provider refused this login. Try again.";
            // The backend reply carries its own error, but the result comes from the device's
            // check, so its message differs from the backend text.
            JSONObject reply = DeviceProviderLogin.resolve(new JSONObject().put("error", backend),
                    provider.getBaseUrl() + "/", provider.getUsername(), provider.getPassword());
            // The device's own check answers, not the backend: here it refuses the hidden scheme
            // names before connecting, so an error object of its own comes back.
            assertFalse(reply.optBoolean("success"));
            String message = DeviceProviderLogin.message(reply);
            assertTrue(message.length() > 0);
            assertFalse(message.equals(backend));
        } finally {
            provider.stop();
        }
    }

    /**
     * Depth-first search of the view tree for the QR image by its description; null when none is
     * shown.
     */
    private static ImageView findQr(View view) {
        if (view instanceof ImageView && "QR code for phone sign-in".equals(view.getContentDescription())) {
            return (ImageView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ImageView found = findQr(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static int post(String origin, String token, String json) throws Exception {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        String host = origin.substring("http://".length());
        int colon = host.lastIndexOf(':');
        try (Socket socket = new Socket(host.substring(0, colon), Integer.parseInt(host.substring(colon + 1)))) {
            OutputStream out = socket.getOutputStream();
            out.write(("POST /submit HTTP/1.1\r\nHost: " + host + "\r\nOrigin: " + origin
                    + "\r\nX-Pairing-Token: " + token + "\r\nContent-Type: application/json\r\nContent-Length: "
                    + body.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.write(body);
            out.flush();
            InputStream in = socket.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            // Reads only the status line, up to its first newline; "HTTP/1.1 403 Forbidden" splits
            // on spaces to give 403.
            for (int b; (b = in.read()) != -1 && b != '\n'; ) reply.write(b);
            return Integer.parseInt(reply.toString("US-ASCII").split(" ")[1]);
        }
    }

    @Test
    public void phonePairingFillsTheFormOnlyWithTheToken() throws Exception {
        // Makes the pairing address use the loopback host, so the test can reach it and the origin
        // check below holds.
        System.setProperty("zenvaria.qr.host", "127.0.0.1");
        final PanelLoginActivity activity = open();
        // The panel cannot be reached here, so the service it would list is put in by hand.
        java.util.ArrayList<PanelLoginActivity$Portal> services = new java.util.ArrayList<>();
        services.add(new PanelLoginActivity$Portal("Living room", "http://127.0.0.1:9/"));
        PanelLoginActivity$LoadTask.showPortals(activity, services);

        activity.findViewById(0xa705).performClick();
        // Runs the posted work so the QR image is in the view tree before it is searched.
        shadowOf(Looper.getMainLooper()).idle();
        ImageView qr = findQr(activity.getWindow().getDecorView());
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String url = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        String origin = url.substring(0, url.indexOf("/#"));
        String token = url.substring(url.indexOf('#') + 1);
        assertTrue(origin.startsWith("http://127.0.0.1:"));

        // Service 0 is the one service added by hand above.
        String login = "{\"service\":0,\"username\":\"alice\",\"password\":\"secret\"}";
        // Replaces each occurrence of the token's first character with 'a', or with 'b' when it
        // already is 'a', so the token surely differs; the server refuses it with 403 and the form
        // stays empty.
        assertEquals(403, post(origin, token.replace(token.charAt(0), token.charAt(0) == 'a' ? 'b' : 'a'), login));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", activity.username.getText().toString());

        // With the right token the login is accepted, the form is filled with both values and the
        // QR image is removed.
        assertEquals(200, post(origin, token, login));
        waitFor(() -> activity.username.getText().toString().equals("alice"));
        assertEquals("secret", activity.password.getText().toString());
        assertNull(findQr(activity.getWindow().getDecorView()));
    }
}
