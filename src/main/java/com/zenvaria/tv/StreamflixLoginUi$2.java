/*
 * Click listener that passes the activity it was built with to LocalQrLogin.open on every click.
 */
package com.zenvaria.tv;

import android.view.View;

class StreamflixLoginUi$2 implements View.OnClickListener {
    private final PanelLoginActivity activity;

    StreamflixLoginUi$2(PanelLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View ignored) {
        LocalQrLogin.open(activity);
    }
}
