/*
 * Adapts an Android TextWatcher to a string callback. Only the after-change hook forwards, sending
 * the whole current text.
 */
package com.zenvaria.tv.ui.screens.profile

import android.text.Editable
import android.text.TextWatcher

class ProfileNameTextWatcher(private val onNameChange: (String) -> Unit) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        // no-op
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // no-op
    }

    override fun afterTextChanged(s: Editable?) {
        // A null editable is forwarded as an empty string.
        onNameChange(s?.toString().orEmpty())
    }
}
