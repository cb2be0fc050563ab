package com.zenvaria.tv;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

import stringkit.runtime.core.security.crypto.decoder.StringDecryptor;

/**
 * Started when the sign-in screen opens: asks the panel for its services and, when a panel session
 * is stored (and the screen is not in connect mode), signs in with it again. An accepted stored
 * login goes straight on to the main screen; anything else reveals the form with the reason.
 */
final class PanelLoginActivity$LoadTask extends AsyncTask<Void, Void, JSONObject[]> {
    private final PanelLoginActivity activity;
    private String portal;
    private String user;
    private String pass;
    private String displayName;

    PanelLoginActivity$LoadTask(PanelLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        boolean connectMode = activity.getIntent().getBooleanExtra(StringDecryptor.decrypt("ScKit-d6f59ea89ae91f1bf90dbd593bf2c173",
                "ScKit-55809841a4ed73de"), false);
        SharedPreferences prefs = activity.getPanelPrefs();
        if (connectMode || !prefs.getBoolean(StringDecryptor.decrypt("ScKit-68e24be6bf37cc9a116e90f83107527f",
                "ScKit-55809841a4ed73de"), false)) return;
        // The keys savePanelSession writes.
        portal = prefs.getString(StringDecryptor.decrypt("ScKit-d557ba11eb92728bd3a0a155405595e4",
                "ScKit-55809841a4ed73de"), null);
        user = prefs.getString(StringDecryptor.decrypt("ScKit-cf260aaefb487f69a3af87bf83a70c05",
                "ScKit-55809841a4ed73de"), null);
        pass = prefs.getString(StringDecryptor.decrypt("ScKit-0de0d7b878ea2ddb7c4eeaf5f832f10b",
                "ScKit-55809841a4ed73de"), null);
        displayName = prefs.getString(StringDecryptor.decrypt("ScKit-73260f32d4d4891b644495637652086b",
                "ScKit-55809841a4ed73de"), user);
    }

    @Override
    protected JSONObject[] doInBackground(Void... none) {
        JSONObject listed = DeviceProviderLogin.portals();
        // A stored session missing any part is not tried; the form is shown instead.
        JSONObject stored = portal != null && user != null && pass != null
                ? DeviceProviderLogin.signIn(portal, user, pass) : null;
        return new JSONObject[]{listed, stored};
    }

    @Override
    protected void onPostExecute(JSONObject[] replies) {
        ArrayList<PanelLoginActivity$Portal> loaded = PanelLoginActivity$Portal.listFrom(replies[0]);
        showPortals(activity, loaded);
        if (replies[1] != null) {
            activity.autoLogin = true;
            activity.username.setText(user);
            PanelLoginActivity.LoginClick.finish(activity, replies[1], portal, user, pass, displayName);
            return;
        }
        activity.showLoginUi();
        String message = DeviceProviderLogin.message(replies[0]);
        activity.status.setText(loaded.isEmpty() && message.length() > 0 ? message : "Connected");
    }

    /** Makes the loaded services the ones the form offers; an empty list keeps the current ones. */
    static void showPortals(PanelLoginActivity activity, ArrayList<PanelLoginActivity$Portal> loaded) {
        if (loaded.isEmpty()) return;
        activity.portals.clear();
        activity.portals.addAll(loaded);
        activity.spinner.setAdapter(new ArrayAdapter<PanelLoginActivity$Portal>(activity,
                android.R.layout.simple_spinner_item, loaded));
    }
}
