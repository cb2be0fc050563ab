/*
 * Signs a user in to an IPTV panel and turns the accepted host, user and password into one config
 * string, joined by a single separator. onCreate builds the form and starts a load task. A
 * LoginClick runs the sign-in on a worker thread, and its finish step calls completeLogin on the
 * UI thread. completeLogin adds a playlist entry in connect mode, opens the main screen for an
 * auto login, defers the save into preferences while the active profile equals one fixed id, or
 * saves the config through the repository. onProfileActivated later replays a deferred save; it
 * shares the static pendingSaving flag and the deferred preference keys with clearPendingPlaylist.
 */
package com.zenvaria.tv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenvaria.tv.data.repository.IptvPlaylistEntry;
import com.zenvaria.tv.data.repository.IptvRepository;

import java.util.ArrayList;

import org.json.JSONObject;

import stringkit.runtime.core.security.crypto.decoder.StringDecryptor;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

public class PanelLoginActivity extends Activity {
    /**
     * Set just before a deferred save starts and cleared by pendingSaveFailed or
     * clearPendingPlaylist. While it is true, onProfileActivated returns before starting a second
     * save, so any path that ends a save has to clear it or no later activation retries.
     */
    public static boolean pendingSaving = false;
    /**
     * Read only in connect mode: completeLogin copies this list, appends the new entry and then
     * sets it to null, so one handed-over list is used by one login.
     */
    public static java.util.List pendingPlaylists;

    // Saves a playlist that was deferred while the default profile was active.
    public static void onProfileActivated(Context ctx, String id) {
        // Returns without work for a null context or id, and for the same fixed profile id that
        // completeLogin tests when it defers saves. Every other activation applies the saved panel
        // addons and home servers, even when nothing is pending.
        if (ctx == null || id == null || StringDecryptor.decrypt("ScKit-6534234f19b9917b081b15f5226c5d20",
                "ScKit-55809841a4ed73de").equals(id)) return;
        PanelHooks.applySavedPanelAddons(ctx);
        PanelHooks.applySavedPanelHomeServers(ctx);
        // Comes after the addon steps, so those still run on each activation while a save is in
        // flight.
        if (pendingSaving) return;

        try {
            SharedPreferences p = ctx.getSharedPreferences(StringDecryptor.decrypt("ScKit-09305594b7b2f89abb94cd25b128dfa60a00503cfdb3a506b0c2522e4a026aa6",
                    "ScKit-55809841a4ed73de"), MODE_PRIVATE);
            // This is the flag that markPendingPlaylist sets; when it is absent or false, nothing
            // was deferred.
            if (!p.getBoolean(StringDecryptor.decrypt("ScKit-1e6039fed5ff119bcfcf3e3accd2cdb7fdcf8aa6dd18fd365a1b0cce86eacdce",
                    "ScKit-55809841a4ed73de"), false)) return;
            String host = p.getString(StringDecryptor.decrypt("ScKit-df3a1f84c05bbaee71795e756dd7bb42",
                    "ScKit-55809841a4ed73de"), null);
            String user = p.getString(StringDecryptor.decrypt("ScKit-db9d33c7e91b57b2944ea0b5a349aceafdcf8aa6dd18fd365a1b0cce86eacdce",
                    "ScKit-55809841a4ed73de"), null);
            String pass = p.getString(StringDecryptor.decrypt("ScKit-e040267f1a10e68827ce65247cd0e3edfdcf8aa6dd18fd365a1b0cce86eacdce",
                    "ScKit-55809841a4ed73de"), null);
            // A partly stored entry stops the replay here and leaves the pending flag set.
            if (host == null || user == null || pass == null) return;

            String separator = StringDecryptor.decrypt("ScKit-67a7010ef2f57676f5938955143386d1",
                    "ScKit-55809841a4ed73de");
            // Built the same way as in completeLogin: host "h", user "u" and password "p" with
            // separator S give "hSuSp". The string is passed as both of the first two saveConfig
            // arguments.
            String config = host + separator + user + separator + pass;
            // Set before the repository call, so an activation that arrives during the save sees
            // it and returns.
            pendingSaving = true;
            // Both casts throw if the application is of another type; the catch below then resets
            // the flag.
            IptvRepository repo = ((DaggerZenvariaApplication_HiltComponents_SingletonC.SingletonCImpl) ((Hilt_ZenvariaApplication) ctx.getApplicationContext())
                    .generatedComponent()).iptvRepositoryProvider.get();
            // A non-suspended result means the save already finished.
            if (repo.saveConfig(config, config, new PanelLoginActivity$PendingSaveContinuation(ctx))
                    != IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                // Runs only when the save completed synchronously. When the call suspends, this
                // method does nothing more and the continuation object receives the result.
                clearPendingPlaylist(ctx);
                PanelIptvRefresh.start(ctx, false);
            }
        } catch (Throwable t) {
            // Any failure, the casts included, resets only the flag, so the stored pending keys
            // stay for a later activation to retry.
            pendingSaveFailed();
        }
    }

    public static void pendingSaveFailed() {
        pendingSaving = false;
    }

    /**
     * Ends a deferred save: it clears the flag, turns the pending flag off and removes the host,
     * user, password and name keys that markPendingPlaylist wrote.
     */
    public static void clearPendingPlaylist(Context ctx) {
        pendingSaving = false;
        SharedPreferences.Editor e = ctx
                .getSharedPreferences(StringDecryptor.decrypt("ScKit-09305594b7b2f89abb94cd25b128dfa60a00503cfdb3a506b0c2522e4a026aa6",
                        "ScKit-55809841a4ed73de"), MODE_PRIVATE)
                .edit();
        e.putBoolean(StringDecryptor.decrypt("ScKit-1e6039fed5ff119bcfcf3e3accd2cdb7fdcf8aa6dd18fd365a1b0cce86eacdce",
                "ScKit-55809841a4ed73de"), false);
        e.remove(StringDecryptor.decrypt("ScKit-df3a1f84c05bbaee71795e756dd7bb42",
                "ScKit-55809841a4ed73de"));
        e.remove(StringDecryptor.decrypt("ScKit-db9d33c7e91b57b2944ea0b5a349aceafdcf8aa6dd18fd365a1b0cce86eacdce",
                "ScKit-55809841a4ed73de"));
        e.remove(StringDecryptor.decrypt("ScKit-e040267f1a10e68827ce65247cd0e3edfdcf8aa6dd18fd365a1b0cce86eacdce",
                "ScKit-55809841a4ed73de"));
        e.remove(StringDecryptor.decrypt("ScKit-264e6a9ddd4d66bbcc9bd77ede4d1fe9",
                "ScKit-55809841a4ed73de"));
        e.apply();
    }

    public Spinner spinner;
    public EditText username;
    public EditText password;
    public Button button;
    public View rootView;
    public TextView status;
    /**
     * selectedPortal indexes this list by the spinner position, so it must hold entries in the
     * same order as the spinner's items.
     */
    public ArrayList portals;
    /**
     * When true, completeLogin opens the main screen right after storing the session and saves no
     * playlist; finish resets it after a failed sign-in.
     */
    public boolean autoLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        portals = new ArrayList();

        FrameLayout root = new FrameLayout(this);
        rootView = root;
        // The connect-mode intent extra is read again in openMain and completeLogin, so all three
        // must use the same key.
        boolean connectMode =
                getIntent().getBooleanExtra(StringDecryptor.decrypt("ScKit-d6f59ea89ae91f1bf90dbd593bf2c173",
                        "ScKit-55809841a4ed73de"), false);
        // Outside connect mode, the session flag that savePanelSession writes hides the form.
        // showLoginUi makes it visible again, and finish calls that after a failed sign-in.
        if (!connectMode && getPanelPrefs().getBoolean(StringDecryptor.decrypt("ScKit-68e24be6bf37cc9a116e90f83107527f",
                "ScKit-55809841a4ed73de"), false)) {
            root.setVisibility(View.INVISIBLE);
        }
        root.setBackgroundColor(0xFF080D12);

        StreamflixLoginUi.build(this, root);
        new PanelLoginActivity$LoadTask(this).execute(new Void[0]);
    }

    @Override
    protected void onStop() {
        // The QR login is closed in both onStop and onDestroy, so it does not stay open once the
        // screen is no longer visible.
        LocalQrLogin.closeFor(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        LocalQrLogin.closeFor(this);
        super.onDestroy();
    }

    public void openMain() {
        // In connect mode the screen just finishes and returns to whatever opened it. Otherwise it
        // starts MainActivity with the incoming data URI. FLAG_ACTIVITY_CLEAR_TOP brings an
        // existing main activity forward and closes the activities above it.
        if (getIntent().getBooleanExtra(StringDecryptor.decrypt("ScKit-d6f59ea89ae91f1bf90dbd593bf2c173",
                "ScKit-55809841a4ed73de"), false)) {
            finish();
            return;
        }
        Intent main = new Intent(this, MainActivity.class);
        main.setData(getIntent().getData());
        main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(main);
        finish();
    }

    /**
     * Every preference key in this class lives in this one private file: the session keys and the
     * deferred-playlist keys.
     */
    public SharedPreferences getPanelPrefs() {
        return getSharedPreferences(StringDecryptor.decrypt("ScKit-09305594b7b2f89abb94cd25b128dfa60a00503cfdb3a506b0c2522e4a026aa6",
                "ScKit-55809841a4ed73de"), MODE_PRIVATE);
    }

    /**
     * Writes the session flag that onCreate checks, along with the portal, user, password and
     * display name, and passes the name on to PanelHooks.
     */
    public void savePanelSession(String portal, String user, String pass, String displayName) {
        SharedPreferences.Editor e = getPanelPrefs().edit();
        e.putBoolean(StringDecryptor.decrypt("ScKit-68e24be6bf37cc9a116e90f83107527f",
                "ScKit-55809841a4ed73de"), true);
        e.putString(StringDecryptor.decrypt("ScKit-d557ba11eb92728bd3a0a155405595e4",
                "ScKit-55809841a4ed73de"), portal);
        e.putString(StringDecryptor.decrypt("ScKit-cf260aaefb487f69a3af87bf83a70c05",
                "ScKit-55809841a4ed73de"), user);
        e.putString(StringDecryptor.decrypt("ScKit-0de0d7b878ea2ddb7c4eeaf5f832f10b",
                "ScKit-55809841a4ed73de"), pass);
        e.putString(StringDecryptor.decrypt("ScKit-73260f32d4d4891b644495637652086b",
                "ScKit-55809841a4ed73de"), displayName);
        e.apply();
        PanelHooks.setPrimaryDisplayName(displayName);
    }

    /**
     * Records a login to save later. onProfileActivated reads the flag and the host, user and
     * password keys; clearPendingPlaylist removes all of them plus the name key.
     */
    public void markPendingPlaylist(String host, String user, String pass, String name) {
        SharedPreferences.Editor e = getPanelPrefs().edit();
        e.putBoolean(StringDecryptor.decrypt("ScKit-1e6039fed5ff119bcfcf3e3accd2cdb7fdcf8aa6dd18fd365a1b0cce86eacdce",
                "ScKit-55809841a4ed73de"), true);
        e.putString(StringDecryptor.decrypt("ScKit-df3a1f84c05bbaee71795e756dd7bb42",
                "ScKit-55809841a4ed73de"), host);
        e.putString(StringDecryptor.decrypt("ScKit-db9d33c7e91b57b2944ea0b5a349aceafdcf8aa6dd18fd365a1b0cce86eacdce",
                "ScKit-55809841a4ed73de"), user);
        e.putString(StringDecryptor.decrypt("ScKit-e040267f1a10e68827ce65247cd0e3edfdcf8aa6dd18fd365a1b0cce86eacdce",
                "ScKit-55809841a4ed73de"), pass);
        e.putString(StringDecryptor.decrypt("ScKit-264e6a9ddd4d66bbcc9bd77ede4d1fe9",
                "ScKit-55809841a4ed73de"), name);
        e.apply();
    }

    /**
     * Marks the auth repository authenticated first in every mode and stores the session only
     * outside connect mode. It then takes exactly one branch: connect mode, auto login, the
     * deferred profile, or a direct save.
     */
    public void completeLogin(String portal, String user, String pass, String displayName) {
        DaggerZenvariaApplication_HiltComponents_SingletonC.SingletonCImpl component =
                (DaggerZenvariaApplication_HiltComponents_SingletonC.SingletonCImpl) ((Hilt_ZenvariaApplication) getApplication())
                        .generatedComponent();
        boolean connectMode =
                getIntent().getBooleanExtra(StringDecryptor.decrypt("ScKit-d6f59ea89ae91f1bf90dbd593bf2c173",
                        "ScKit-55809841a4ed73de"), false);

        component.authRepositoryProvider.get().panelForceAuthenticated(user, displayName);
        if (!connectMode) savePanelSession(portal, user, pass, displayName);

        String separator = StringDecryptor.decrypt("ScKit-67a7010ef2f57676f5938955143386d1",
                "ScKit-55809841a4ed73de");
        String config = portal + separator + user + separator + pass;
        IptvRepository repo = component.iptvRepositoryProvider.get();

        if (connectMode) {
            // Appends the new playlist to any playlists handed over before this screen opened.
            java.util.ArrayList playlists = pendingPlaylists != null
                    ? new java.util.ArrayList(pendingPlaylists)
                    : new java.util.ArrayList();
            // The entry's id is a fixed prefix followed by the current time in milliseconds. The
            // config fills both config slots and is the single element of its list.
            playlists.add(new IptvPlaylistEntry(
                    StringDecryptor.decrypt("ScKit-366f1fb617bcd01e0fd69ccb82dba1d5",
                            "ScKit-55809841a4ed73de") + System.currentTimeMillis(),
                    displayName,
                    config,
                    config,
                    true,
                    java.util.Collections.singletonList(config),
                    Boolean.TRUE,
                    Boolean.TRUE,
                    Boolean.TRUE));
            // Cleared before the save, so the handed-over list is used by this login only, even if
            // saving fails.
            pendingPlaylists = null;
            // A non-suspended return means the playlists are already saved, so the refresh starts
            // at once; a suspended call leaves the result to the continuation object.
            if (component.iptvRepositoryProvider.get().savePlaylists(
                    playlists,
                    new PanelLoginActivity$SaveContinuation(this)) != IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                PanelIptvRefresh.start(this, true);
            }
            return;
        }

        // Auto login saves no playlist; the session was already stored above.
        if (autoLogin) {
            Log.i(StringDecryptor.decrypt("ScKit-0cc7799754685117bc5b3735db7019fb",
                    "ScKit-55809841a4ed73de"),
                    StringDecryptor.decrypt("ScKit-2e61c2cb11040564a90542329df35161f85ec0e025628ab6678d904671d2416d0a856831fb6f3d1f8fd5374e28e10cc195445c06201803dc437c8855e06d50d4",
                            "ScKit-55809841a4ed73de"));
            openMain();
            return;
        }

        // This is the same fixed id that onProfileActivated skips, which is why a deferred save
        // waits for a different profile.
        String activeProfile = component.profileManagerProvider.get().getProfileIdSync();
        if (StringDecryptor.decrypt("ScKit-6534234f19b9917b081b15f5226c5d20",
                "ScKit-55809841a4ed73de").equals(activeProfile)) {
            // The playlist is saved later, once a real profile is activated.
            markPendingPlaylist(portal, user, pass, displayName);
            // No repository call happens on this branch; the stored keys carry the login until
            // onProfileActivated replays it.
            openMain();
            return;
        }

        // The direct save starts the refresh here only when it completes synchronously.
        if (repo.saveConfig(config, config, new PanelLoginActivity$SaveContinuation(this))
                != IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            PanelIptvRefresh.start(this, true);
        }
    }

    public void showLoginUi() {
        if (rootView != null) rootView.setVisibility(View.VISIBLE);
    }

    public PanelLoginActivity$Portal selectedPortal() {
        // A negative position, which Spinner reports when nothing is selected, falls back to the
        // first entry. A position past the end gives null, and that includes every position when
        // the list is empty; LoginClick then asks the panel for the service list.
        int index = spinner.getSelectedItemPosition();
        if (index < 0) index = 0;
        return index < portals.size() ? (PanelLoginActivity$Portal) portals.get(index) : null;
    }

    private StateListDrawable buttonBackground() {
        StateListDrawable drawable = new StateListDrawable();
        // The focused state must come before the empty state set: StateListDrawable uses the first
        // match, and the empty set matches every state.
        drawable.addState(new int[]{android.R.attr.state_focused}, rounded(0xFF15D7C8, 0xFF00D2C4, 12));
        // A stroke of 0 gives the unfocused button no outline.
        drawable.addState(new int[]{}, rounded(0xFF06B9AC, 0, 12));
        return drawable;
    }

    private StateListDrawable fieldBackground() {
        StateListDrawable drawable = new StateListDrawable();
        // Both states have an outline; focus changes only its colour.
        drawable.addState(new int[]{android.R.attr.state_focused}, rounded(0xFF121D25, 0xFF00D2C4, 12));
        drawable.addState(new int[]{}, rounded(0xFF121D25, 0xFF33434E, 12));
        return drawable;
    }

    private GradientDrawable rounded(int fill, int stroke, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fill);
        drawable.setCornerRadius(dp(radius));
        // A stroke of 0 means no outline, so a fully transparent colour cannot be used as a
        // stroke.
        if (stroke != 0) drawable.setStroke(dp(1), stroke);
        return drawable;
    }

    private int dp(int value) {
        float density = getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 1 dp at density 1.5 gives 1.5 + 0.5 = 2.0, which is 2 px,
        // and at density 1.0 gives 1.5, which is 1 px.
        return (int) (value * density + 0.5f);
    }

    /**
     * The sign-in button, and the watcher of both fields that enables it once both are filled.
     * A click sends the typed login to the panel off the main thread.
     */
    public static final class LoginClick implements View.OnClickListener, TextWatcher {
        private final PanelLoginActivity activity;

        public LoginClick(PanelLoginActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            // The username is trimmed, but the password is used exactly as typed, so spaces in the
            // password count.
            final String user = activity.username.getText().toString().trim();
            final String pass = activity.password.getText().toString();
            // The same rule as filled(), checked again in case the click arrives while a field is
            // empty.
            if (user.length() == 0 || pass.length() == 0) return;
            // The portal is read on the UI thread before the worker starts, because the spinner
            // must not be touched off the main thread.
            final PanelLoginActivity$Portal chosen = activity.selectedPortal();
            // Stays disabled after a success; finish re-enables it only after a failure.
            activity.button.setEnabled(false);
            activity.status.setText("Signing in\u2026");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Without a loaded service list the panel is asked for it first.
                    JSONObject listed = chosen == null ? DeviceProviderLogin.portals() : null;
                    final ArrayList<PanelLoginActivity$Portal> loaded = PanelLoginActivity$Portal.listFrom(listed);
                    final PanelLoginActivity$Portal portal = chosen != null ? chosen
                            : loaded.isEmpty() ? null : loaded.get(0);
                    // When no portal could be found, the listing reply itself becomes the reply,
                    // so finish shows its message.
                    final JSONObject reply = portal != null
                            ? DeviceProviderLogin.signIn(portal.url, user, pass) : listed;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the UI thread. When no portal was found, finish gets a null
                            // portal and the username as the display name.
                            PanelLoginActivity$LoadTask.showPortals(activity, loaded);
                            finish(activity, reply, portal == null ? null : portal.url, user, pass,
                                    portal == null ? user : portal.name);
                        }
                    });
                }
            }, "panel-login").start();
        }

        /** Completes a login the panel accepted, or shows the form with the reason it was not. */
        static void finish(PanelLoginActivity activity, JSONObject reply, String portal, String user,
                String pass, String displayName) {
            // A success needs both a portal and a true "success" field; optBoolean gives false
            // when the field is missing.
            if (portal != null && reply.optBoolean("success")) {
                PanelHooks.applyPanelAddons(activity, reply);
                activity.status.setText("Connected");
                activity.completeLogin(portal, user, pass, displayName);
                return;
            }
            // Clearing autoLogin makes the next successful attempt save a playlist, and the form
            // is shown in case onCreate hid it.
            activity.autoLogin = false;
            activity.showLoginUi();
            String message = DeviceProviderLogin.message(reply);
            // Falls back to a fixed text when the reply yields an empty message.
            activity.status.setText(message.length() > 0 ? message : "Sign-in failed. Please try again.");
            // The button comes back only if both fields still hold text.
            activity.button.setEnabled(filled(activity));
        }

        /**
         * Matches onClick: the username is trimmed and the password is not.
         */
        static boolean filled(PanelLoginActivity activity) {
            return activity.username.getText().toString().trim().length() > 0
                    && activity.password.getText().length() > 0;
        }

        @Override
        public void beforeTextChanged(CharSequence text, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable text) {
            // Runs after every edit to either field, so the button always follows filled().
            activity.button.setEnabled(filled(activity));
        }
    }
}
