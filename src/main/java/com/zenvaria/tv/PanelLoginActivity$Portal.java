package com.zenvaria.tv;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A service the panel offers: the name shown for it (also on the phone's pairing page) and the
 * provider address a login for it is checked against.
 */
public final class PanelLoginActivity$Portal {
    public final String name;
    public final String url;

    public PanelLoginActivity$Portal(String name, String url) {
        this.name = name;
        this.url = url;
    }

    /** The portals listed in a panel reply; entries without an address are left out. */
    static ArrayList<PanelLoginActivity$Portal> listFrom(JSONObject reply) {
        ArrayList<PanelLoginActivity$Portal> portals = new ArrayList<>();
        JSONArray items = reply == null ? null : reply.optJSONArray("portals");
        if (items == null) return portals;
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item == null) continue;
            String url = item.optString("url", "").trim();
            if (url.length() == 0) continue;
            portals.add(new PanelLoginActivity$Portal(item.optString("name", url), url));
        }
        return portals;
    }

    @Override
    public String toString() {
        return name;
    }
}
