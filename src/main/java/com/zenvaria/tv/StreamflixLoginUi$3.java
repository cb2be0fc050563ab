/*
 * Watches the status text and shows the status view only when it holds a real message.
 */
package com.zenvaria.tv;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class StreamflixLoginUi$3 implements TextWatcher {
    private final PanelLoginActivity activity;

    StreamflixLoginUi$3(PanelLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence value, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence value, int start, int before, int count) {
        String label = value.toString();
        // Empty text and the two neutral labels hide the view with GONE, so it takes no space; any
        // other text makes it visible.
        boolean selection = label.length() == 0
                || "Choose a service to continue".equals(label)
                || "Connected".equals(label);
        activity.status.setVisibility(selection ? View.GONE : View.VISIBLE);
    }

    @Override
    public void afterTextChanged(Editable value) {
    }
}
