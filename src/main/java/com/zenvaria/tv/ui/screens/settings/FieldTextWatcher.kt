/*
 * Forwards edits from an Android text view to an InputField: after each change, the whole current
 * text goes to onValueChange, with null becoming an empty string.
 */
package com.zenvaria.tv.ui.screens.settings

import android.text.Editable
import android.text.TextWatcher

class FieldTextWatcher(
    private val field: InputField
) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

    override fun afterTextChanged(s: Editable?) {
        field.onValueChange(s?.toString().orEmpty())
    }
}
