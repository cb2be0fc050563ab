/*
 * Takes a panel JSON object, saves its addon array and home-server array as JSON text in one
 * private SharedPreferences file, and applies both through singletons from the app's Hilt
 * component. Addons are parsed with Gson and handed to the stream repository. Home servers are
 * connected one at a time through the home-server repository once a usable profile id exists. The
 * saved-variant methods replay the stored text without a new panel object. Static state ties the
 * UI side together: a non-empty primary display name makes every playlist count as a panel
 * playlist and renames the primary one, while the stored playlist list and editor index decide
 * what opening the playlist editor does.
 */
package com.zenvaria.tv;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.zenvaria.tv.data.model.Addon;
import com.zenvaria.tv.data.repository.HomeServerRepository;
import com.zenvaria.tv.data.repository.IptvPlaylistEntry;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import stringkit.obfuscation.runtime.core.text.decode.StringDecryptor;

import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function0;

/**
 * Static hooks for panel-managed addons, home servers and playlists.
 *
 * Most methods catch any failure and log it instead of letting it propagate.
 */
public final class PanelHooks {

    /** Display name used for the primary playlist; non-empty means a panel-managed session. */
    private static String primaryDisplayName;
    /**
     * Raw list set by setCurrentPlaylists and read by launchAddPlaylist, which substitutes an
     * empty list for null, so the add-playlist click never receives null from that path.
     */
    private static List currentPlaylists;
    /**
     * Starts at 0, so handlePlaylistEditorOpen only logs until a negative index is set; a negative
     * value routes it to launchAddPlaylist.
     */
    private static int playlistEditorIndex;

    /**
     * Every member is static, so there is nothing to construct.
     */
    private PanelHooks() {
    }

    /** Stores and applies the addon list (and home servers) from a panel JSON object. */
    public static void applyPanelAddons(Context context, JSONObject json) {
        // Home servers are stored and applied first and on their own: applyPanelHomeServers
        // catches its own failures, so a missing addon array or an addon error below does not undo
        // them.
        if (context == null || json == null) return;
        applyPanelHomeServers(context, json);
        try {
            // Prefers an array directly under this key; the fallback below covers payloads that
            // instead carry a nested JSON object as a string.
            org.json.JSONArray addonArray = json.optJSONArray(StringDecryptor.decrypt("ScKit-857f8839446a82f590d1540bc258a792",
                    "ScKit-0b7ae5fec1361685"));
            if (addonArray == null) {
                // This fallback key is the same one applyPanelHomeServers reads, so one nested
                // string can carry both arrays. An empty or absent string returns here with the
                // stored prefs untouched.
                String raw = json.optString(StringDecryptor.decrypt("ScKit-a21eeb08bcb418487312ebef172b743f77aa323e8002461e7e3a820d30769472",
                        "ScKit-0b7ae5fec1361685"), "");
                if (raw.length() == 0) return;
                // new JSONObject throws on malformed text; the catch logs it and nothing is
                // stored.
                addonArray = new JSONObject(raw).optJSONArray(StringDecryptor.decrypt("ScKit-857f8839446a82f590d1540bc258a792",
                        "ScKit-0b7ae5fec1361685"));
            }
            if (addonArray == null) return;

            // The array is re-serialised so the stored text is exactly what applyAddonsJson and
            // applySavedPanelAddons later parse.
            String addonsJson = addonArray.toString();
            SharedPreferences prefs = context.getSharedPreferences(StringDecryptor.decrypt("ScKit-e46b4be7586d9d6fd653772877c681550791aaf6ced33928289c0cdccc91a567",
                    "ScKit-0b7ae5fec1361685"), Context.MODE_PRIVATE);
            // apply() writes asynchronously, but the in-memory addonsJson is passed on directly,
            // so the immediate apply does not wait for the write.
            prefs.edit().putString(StringDecryptor.decrypt("ScKit-1d281b7b15302fd3bd434b685f0faccb47836d1653031d6bdc71bcc92504d24b",
                    "ScKit-0b7ae5fec1361685"), addonsJson).apply();
            applyAddonsJson(context, addonsJson);
        } catch (Throwable t) {
            Log.w(StringDecryptor.decrypt("ScKit-eba83519c5e436ce4ee8ccbd7b997b22",
                    "ScKit-0b7ae5fec1361685"), t);
        }
    }

    /**
     * Replays the addon JSON stored by applyPanelAddons; nothing happens when no value was ever
     * stored.
     */
    public static void applySavedPanelAddons(Context context) {
        if (context == null) return;
        try {
            SharedPreferences prefs = context.getSharedPreferences(StringDecryptor.decrypt("ScKit-e46b4be7586d9d6fd653772877c681550791aaf6ced33928289c0cdccc91a567",
                    "ScKit-0b7ae5fec1361685"), Context.MODE_PRIVATE);
            String addonsJson = prefs.getString(StringDecryptor.decrypt("ScKit-1d281b7b15302fd3bd434b685f0faccb47836d1653031d6bdc71bcc92504d24b",
                    "ScKit-0b7ae5fec1361685"), null);
            if (addonsJson != null) applyAddonsJson(context, addonsJson);
        } catch (Throwable t) {
            Log.w(StringDecryptor.decrypt("ScKit-eba83519c5e436ce4ee8ccbd7b997b22",
                    "ScKit-0b7ae5fec1361685"), t);
        }
    }

    /**
     * Replays stored home-server JSON through the same profile check, so calling it before a
     * usable profile exists connects nothing.
     */
    public static void applySavedPanelHomeServers(Context context) {
        if (context == null) return;
        try {
            SharedPreferences prefs = context.getSharedPreferences(StringDecryptor.decrypt("ScKit-e46b4be7586d9d6fd653772877c681550791aaf6ced33928289c0cdccc91a567",
                    "ScKit-0b7ae5fec1361685"), Context.MODE_PRIVATE);
            String json = prefs.getString(StringDecryptor.decrypt("ScKit-395356f6e9a29de6f451785e274e3bf3fa49957f6beff59aa64d77c495db0a2e",
                    "ScKit-0b7ae5fec1361685"), null);
            if (json != null) applyHomeServersJsonIfProfileReady(context, json);
        } catch (Throwable t) {
            Log.w(StringDecryptor.decrypt("ScKit-eba83519c5e436ce4ee8ccbd7b997b22",
                    "ScKit-0b7ae5fec1361685"), t);
        }
    }

    public static void applyAddonsJson(Context context, String addonsJson) {
        if (context == null || addonsJson == null) return;
        try {
            // Gson maps the text onto Addon[]; empty input yields null, guarded next, and
            // malformed JSON throws, which the catch logs.
            Addon[] addons = new Gson().fromJson(addonsJson, Addon[].class);
            if (addons == null) return;
            // Arrays.asList gives a fixed-size view backed by the array.
            List addonList = Arrays.asList(addons);

            // The cast needs the application context to be Hilt_ZenvariaApplication. Any other type
            // throws, and the catch logs it.
            DaggerZenvariaApplication_HiltComponents_SingletonC.SingletonCImpl componentImpl = (DaggerZenvariaApplication_HiltComponents_SingletonC.SingletonCImpl) ((Hilt_ZenvariaApplication) context.getApplicationContext())
                    .generatedComponent();
            // Replaces the shared addon set with this list; PanelAddonContinuation receives the
            // result if the call suspends, while the count log below runs as soon as the call
            // returns.
            componentImpl.streamRepositoryProvider.get()
                    .replaceSharedAddonsFromCloud(addonList, new PanelAddonContinuation());

            // Counts the parsed entries, for example a three-element array logs 3.
            String addonCount = Integer.toString(addons.length);
            Log.i(StringDecryptor.decrypt("ScKit-eba83519c5e436ce4ee8ccbd7b997b22",
                    "ScKit-0b7ae5fec1361685"),
                    StringDecryptor.decrypt("ScKit-388fa5a22ded345bf73665d514da761856c9ec67d009157ae1a19ed8fa8183dd",
                    "ScKit-3e72769bd9aa8045") + addonCount
                    + StringDecryptor.decrypt("ScKit-4505bf64b22208e335128a7dc06f884def836b9f9523d3e66c1c720316ff0f10",
                    "ScKit-0b7ae5fec1361685"));
        } catch (Throwable t) {
            Log.w(StringDecryptor.decrypt("ScKit-eba83519c5e436ce4ee8ccbd7b997b22",
                    "ScKit-0b7ae5fec1361685"), t);
        }
    }

    /**
     * Mirrors applyPanelAddons for the home-server array: same direct-key-then-nested-string
     * lookup, same prefs file, then the re-serialised text goes to the profile-gated connect.
     */
    public static void applyPanelHomeServers(Context context, JSONObject json) {
        if (context == null || json == null) return;
        try {
            org.json.JSONArray homeServers = json.optJSONArray(StringDecryptor.decrypt("ScKit-daca79ae8d0ffd03cec2508ddaa5c667",
                    "ScKit-0b7ae5fec1361685"));
            if (homeServers == null) {
                String raw = json.optString(StringDecryptor.decrypt("ScKit-a21eeb08bcb418487312ebef172b743f77aa323e8002461e7e3a820d30769472",
                        "ScKit-0b7ae5fec1361685"), "");
                // An empty fallback string returns with the previously stored home servers left in
                // place.
                if (raw.length() == 0) return;
                homeServers = new JSONObject(raw).optJSONArray(StringDecryptor.decrypt("ScKit-daca79ae8d0ffd03cec2508ddaa5c667",
                        "ScKit-0b7ae5fec1361685"));
            }
            if (homeServers == null) return;

            String homeServersJson = homeServers.toString();
            SharedPreferences prefs = context.getSharedPreferences(StringDecryptor.decrypt("ScKit-e46b4be7586d9d6fd653772877c681550791aaf6ced33928289c0cdccc91a567",
                    "ScKit-0b7ae5fec1361685"), Context.MODE_PRIVATE);
            prefs.edit().putString(StringDecryptor.decrypt("ScKit-395356f6e9a29de6f451785e274e3bf3fa49957f6beff59aa64d77c495db0a2e",
                    "ScKit-0b7ae5fec1361685"), homeServersJson).apply();
            // Stored before the profile check, so servers skipped now for lack of a profile can be
            // replayed later by applySavedPanelHomeServers.
            applyHomeServersJsonIfProfileReady(context, homeServersJson);
        } catch (Throwable t) {
            Log.w(StringDecryptor.decrypt("ScKit-eba83519c5e436ce4ee8ccbd7b997b22",
                    "ScKit-0b7ae5fec1361685"), t);
        }
    }

    public static void applyHomeServersJsonIfProfileReady(Context context, String homeServersJson) {
        if (context == null || homeServersJson == null) return;
        try {
            JSONArray homeServers = new JSONArray(homeServersJson);
            // An empty array returns before touching the component or the profile.
            if (homeServers.length() <= 0) return;

            // Same cast as applyAddonsJson: an application context of any other type throws, and
            // the catch logs it.
            DaggerZenvariaApplication_HiltComponents_SingletonC.SingletonCImpl componentImpl = (DaggerZenvariaApplication_HiltComponents_SingletonC.SingletonCImpl) ((Hilt_ZenvariaApplication) context.getApplicationContext())
                    .generatedComponent();
            // The profile id is read once; null or the fixed string compared next both mean no
            // usable profile, and that same string is one of the ids isPanelPlaylist accepts.
            String profileId = componentImpl.profileManagerProvider.get().getProfileIdSync();
            if (profileId == null || StringDecryptor.decrypt("ScKit-998cc70f5188a81f5c29ed4f200de66c",
                    "ScKit-0b7ae5fec1361685").equals(profileId)) {
                return; // profile not ready
            }

            HomeServerRepository repo = componentImpl.homeServerRepositoryProvider.get();
            Log.i(StringDecryptor.decrypt("ScKit-eba83519c5e436ce4ee8ccbd7b997b22",
                    "ScKit-0b7ae5fec1361685"),
                    StringDecryptor.decrypt("ScKit-83e998dfddbb762b243dddcece8b4b010d0feef13583c52f6b102d897127602d",
                    "ScKit-0b7ae5fec1361685") + homeServers.length()
                    + StringDecryptor.decrypt("ScKit-45642a73e3abff5a63130248fb7e19c90dd982b80857c4a99da341f1a847da99dd5abf079589144f25ff8d6529987196",
                    "ScKit-0b7ae5fec1361685") + profileId);
            // Starts the chain at index 0; connectHomeServerAt advances itself, so this call
            // returns once the first connect either finishes or suspends.
            connectHomeServerAt(repo, homeServers, 0);
        } catch (Throwable t) {
            Log.w(StringDecryptor.decrypt("ScKit-eba83519c5e436ce4ee8ccbd7b997b22",
                    "ScKit-0b7ae5fec1361685"), t);
        }
    }

    /** Connects the servers one after another; a suspended connect resumes via its continuation. */
    public static void connectHomeServerAt(HomeServerRepository repo, JSONArray homeServers, int index) {
        // A null repo or array ends the chain silently, without the completion log.
        if (repo == null || homeServers == null) return;
        // Past the end, including an empty array, the chain logs completion once and stops.
        if (index >= homeServers.length()) {
            Log.i(StringDecryptor.decrypt("ScKit-eba83519c5e436ce4ee8ccbd7b997b22",
                    "ScKit-0b7ae5fec1361685"),
                    StringDecryptor.decrypt("ScKit-0b2ec51379a685db759adf90e7c1eae8980bd3194b6089d15a9fbd6ada9ce7047a4ca6615050fbd7c449b470f2c0a97e",
                    "ScKit-0b7ae5fec1361685"));
            return;
        }

        // Entries that are not objects are skipped by recursing with index + 1.
        JSONObject srv = homeServers.optJSONObject(index);
        if (srv == null) {
            connectHomeServerAt(repo, homeServers, index + 1);
            return;
        }

        // Entries without this target string are skipped too; of the other three fields, two
        // default to empty and the last to a fixed fallback string.
        String target = srv.optString(StringDecryptor.decrypt("ScKit-6368f0f7bcd525ffc5ac6f74f8cb83b9",
                "ScKit-0b7ae5fec1361685"), "");
        if (target.length() == 0) {
            connectHomeServerAt(repo, homeServers, index + 1);
            return;
        }

        // The continuation carries index + 1 so that, when a suspended connect resumes, it can
        // start the next server.
        Object result = repo.connect_yxL6bBk(target,
                srv.optString(StringDecryptor.decrypt("ScKit-95b1412069d6485cedb724f296fa3567",
                        "ScKit-0b7ae5fec1361685"), ""),
                srv.optString(StringDecryptor.decrypt("ScKit-378a20189b501c2348ea3e4ddd8ac02a",
                        "ScKit-0b7ae5fec1361685"), ""),
                srv.optString(StringDecryptor.decrypt("ScKit-1a6320c3c340f929d76d519bc69d1a2f",
                        "ScKit-0b7ae5fec1361685"),
                        StringDecryptor.decrypt("ScKit-66f256a28351bf9b9d9c6877373937e5",
                        "ScKit-0b7ae5fec1361685")),
                new PanelHomeServerContinuation(repo, homeServers, index + 1));

        // Only a non-suspended result advances here; a suspended call leaves advancing to the
        // continuation, so each index is started once. With three servers where the first
        // suspends, this call returns and the continuation later starts index 1. A run of connects
        // that finish at once deepens the stack by one frame per server.
        if (result != IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            connectHomeServerAt(repo, homeServers, index + 1);
        }
    }

    /**
     * True once setPrimaryDisplayName has stored a non-empty name; the field is private and
     * nothing here clears it, so it then stays true.
     */
    public static boolean isPanelManagedSession() {
        return primaryDisplayName != null && primaryDisplayName.length() != 0;
    }

    /** True in a panel-managed session, otherwise decided by the playlist id. */
    public static boolean isPanelPlaylist(IptvPlaylistEntry playlist) {
        if (playlist == null) return false;
        // In a panel-managed session every non-null playlist counts, whatever its id.
        if (isPanelManagedSession()) return true;
        String id = playlist.getId();
        if (id == null) return false;
        // Otherwise a match is either of two id prefixes or an exact match with the same fixed
        // string that marks an unready profile in applyHomeServersJsonIfProfileReady.
        return id.startsWith(StringDecryptor.decrypt("ScKit-225957cd1a1f87b96d080fa607a6f1b6",
                "ScKit-0b7ae5fec1361685"))
                || id.startsWith(StringDecryptor.decrypt("ScKit-10b358765a5773c831a9ec84ca142db4",
                "ScKit-0b7ae5fec1361685"))
                || StringDecryptor.decrypt("ScKit-998cc70f5188a81f5c29ed4f200de66c",
                "ScKit-0b7ae5fec1361685").equals(id);
    }

    /** Blanks the value for panel playlists, passes others through. */
    public static String hideSensitiveForPanel(IptvPlaylistEntry playlist, String value) {
        // A null playlist is not a panel playlist, so its value passes through; a hidden value
        // comes back as "" rather than null.
        return isPanelPlaylist(playlist) ? "" : value;
    }

    /** The primary playlist shows the primary display name if one is set; everything else keeps its own. */
    public static String getPlaylistDisplayName(IptvPlaylistEntry playlist) {
        if (playlist == null) return "";
        // Comparing from the constant side means a null id simply fails the match.
        if (StringDecryptor.decrypt("ScKit-160002c3f188201c1c154fb2b3447aa3",
                "ScKit-0b7ae5fec1361685").equals(playlist.getId())) {
            String override = primaryDisplayName;
            if (override != null && override.length() != 0) return override;
        }
        // Non-primary playlists, and the primary one before a name is set, return getName() as is.
        return playlist.getName();
    }

    public static void setPrimaryDisplayName(String displayName) {
        // Null or empty names are ignored rather than clearing the field; a later non-empty name
        // replaces the old one.
        if (displayName != null && displayName.length() != 0) primaryDisplayName = displayName;
    }

    public static void setPlaylistEditorIndex(int index) {
        // Any int is accepted; only its sign matters to handlePlaylistEditorOpen.
        playlistEditorIndex = index;
    }

    public static void setCurrentPlaylists(List playlists) {
        // The reference itself is kept, so later changes the caller makes to that list are seen by
        // launchAddPlaylist.
        currentPlaylists = playlists;
    }

    /** With a non-negative editor index only logs; otherwise opens the add-playlist flow. */
    public static void handlePlaylistEditorOpen() {
        // Zero counts as an existing entry, so index 0 takes the log-only branch.
        if (playlistEditorIndex >= 0) {
            Log.i(StringDecryptor.decrypt("ScKit-eba83519c5e436ce4ee8ccbd7b997b22",
                    "ScKit-0b7ae5fec1361685"),
                    StringDecryptor.decrypt("ScKit-1506128339d12aa3377dc49e263904005adb55118c1b65748f6df90e49dcf9314da1f6cb14c1510fe19fc96381d7fdddad72c2f957f33c7f3c7205f195fd5fa7",
                    "ScKit-0b7ae5fec1361685"));
            return;
        }
        Log.i(StringDecryptor.decrypt("ScKit-eba83519c5e436ce4ee8ccbd7b997b22",
                "ScKit-0b7ae5fec1361685"),
                StringDecryptor.decrypt("ScKit-1506128339d12aa3377dc49e26390400e0eed3461095fbdc1e8797ced3aa9c922fd5b055cb477b863f80594a0979d84dcad635bc46f30adf773a3b344c6c77aded38d058fe3e70c17053191cfe697abb",
                "ScKit-0b7ae5fec1361685"));
        launchAddPlaylist();
    }

    /** Also used by {@link #handlePlaylistEditorOpen}. */
    public static void launchAddPlaylist() {
        // The field is read once so the null check and the use see the same list.
        List playlists = currentPlaylists;
        if (playlists == null) playlists = new ArrayList();
        // invoke() runs the click at once, unlike makeAddPlaylistClick, which returns it for the
        // caller to run.
        new PanelAddPlaylistClick(playlists).invoke();
    }

    /** Fresh instance per call. */
    public static Function0 makeAddPlaylistClick(List playlists) {
        // The list is passed as given, null included; only launchAddPlaylist substitutes an empty
        // list.
        return new PanelAddPlaylistClick(playlists);
    }
}
