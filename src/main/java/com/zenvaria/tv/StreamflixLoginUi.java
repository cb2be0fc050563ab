/*
 * Everything past the base screen is found by walking up from the activity's button. The button's
 * parent must be a LinearLayout card, and the card's grandparent must be a ScrollView; otherwise
 * the casts in build throw ClassCastException. Backgrounds come from gradient drawables that
 * switch their look on focus, selection or press, so the D-pad highlight is drawn without any
 * resource files.
 */
package com.zenvaria.tv;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Helpers that build login views in code; build has AndroidTvLoginUi build the screen, then adds
 * the phone sign-in button, the form's watchers and the safe-area padding.
 */
public final class StreamflixLoginUi {
    /**
     * Rounds to the nearest pixel; at density 1.5, 1 dp gives 2 px and 48 dp gives 72 px.
     */
    private static int dp(Context context, int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    private static TextView text(Context context, String value, int sp, int color) {
        TextView view = new TextView(context);
        view.setText(value);
        view.setTextSize(sp);
        view.setTextColor(color);
        return view;
    }

    /**
     * Builds a top-to-bottom two-color gradient. A stroke color of 0 means no border, so callers
     * pass 0 to skip it.
     */
    private static GradientDrawable surface(Context context, int top, int bottom, int corners,
                                            int strokeColor) {
        GradientDrawable drawable = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, new int[]{top, bottom});
        drawable.setCornerRadius(dp(context, corners));
        if (strokeColor != 0) drawable.setStroke(dp(context, 1), strokeColor);
        return drawable;
    }

    /**
     * filledField picks the lighter button palette over the darker field palette. Focused,
     * selected and pressed states all share one drawable with a light border.
     */
    private static StateListDrawable focus(Context context, boolean filledField) {
        StateListDrawable states = new StateListDrawable();
        GradientDrawable focused = surface(context,
                filledField ? 0xFF4A515D : 0xFF17191F,
                filledField ? 0xFF333944 : 0xFF101216,
                12,
                0xFFF3F4F6);
        states.addState(new int[]{android.R.attr.state_focused}, focused);
        states.addState(new int[]{android.R.attr.state_selected}, focused);
        states.addState(new int[]{android.R.attr.state_pressed}, focused);
        // The empty state set must stay last, because a StateListDrawable uses the first entry
        // that matches, and an empty set matches every state.
        states.addState(new int[]{}, surface(context,
                filledField ? 0xFF424751 : 0xFF0F1115,
                filledField ? 0xFF2D323B : 0xFF0F1115,
                12,
                filledField ? 0xFF60656E : 0xFF30343C));
        return states;
    }

    private static LinearLayout column(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        return layout;
    }

    private static void fieldFocus(View field, View editor) {
        editor.setOnFocusChangeListener((ignored, focused) -> field.setSelected(focused));
    }

    private static LinearLayout labeled(Context context, String label, boolean accessible) {
        LinearLayout row = column(context);
        if (!accessible) {
            TextView labelView = text(context, label, 12, 0xFFA8ADB7);
            labelView.setPadding(dp(context, 2), 0, 0, dp(context, 5));
            row.addView(labelView);
        }
        return row;
    }

    private static void addField(Context context, LinearLayout parent, View field,
                                 int bottomMargin) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        params.bottomMargin = dp(context, bottomMargin);
        parent.addView(field, params);
    }

    private static EditText edit(Context context, String hint, boolean password) {
        EditText value = new EditText(context);
        value.setSingleLine(true);
        value.setTextColor(0xFFF4F5F7);
        value.setHintTextColor(0xFFA2A6AF);
        value.setTextSize(14f);
        value.setHint(hint);
        value.setBackground(focus(context, false));
        value.setPadding(dp(context, 12), 0, dp(context, 12), 0);
        value.setMinHeight(0);
        value.setInputType(password
                ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
                : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        value.setImeOptions(password ? EditorInfo.IME_ACTION_DONE : EditorInfo.IME_ACTION_NEXT);
        if (password) value.setTransformationMethod(PasswordTransformationMethod.getInstance());
        return value;
    }

    public static void build(PanelLoginActivity activity, FrameLayout root) {
        // Must run first: the activity's username, password, status and button fields are read
        // right below and must be set by the time it returns.
        AndroidTvLoginUi.build(activity, root);
        // The sign-in button turns on once both fields hold text.
        PanelLoginActivity.LoginClick fields = new PanelLoginActivity.LoginClick(activity);
        activity.username.addTextChangedListener(fields);
        activity.password.addTextChangedListener(fields);
        // Status changes go to their own watcher, which hides the status view for neutral
        // messages.
        activity.status.addTextChangedListener(new StreamflixLoginUi$3(activity));

        // Phone sign-in sits under the sign-in button, in the card that holds the form.
        LinearLayout card = (LinearLayout) activity.button.getParent();
        Button phone = new Button(activity);
        // A fixed id lets the main button's down-focus link point at this button.
        phone.setId(0xa705);
        phone.setText("Sign in with your phone");
        phone.setAllCaps(false);
        phone.setTextSize(16);
        phone.setTextColor(0xFFF4F5F7);
        phone.setMinHeight(0);
        phone.setMinimumHeight(0);
        phone.setBackground(focus(activity, true));
        phone.setOnClickListener(new StreamflixLoginUi$2(activity));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, dp(activity, 48));
        params.topMargin = dp(activity, 12);
        // Inserted at the index just after the main button, so it lands directly below it whatever
        // else the card holds.
        card.addView(phone, card.indexOfChild(activity.button) + 1, params);
        // The links are set both ways: D-pad down from sign-in reaches the phone button, and up
        // leads back.
        activity.button.setNextFocusDownId(phone.getId());
        phone.setNextFocusUpId(activity.button.getId());

        // The form's scroll view keeps the card inside the safe area.
        ScrollView scroller = (ScrollView) card.getParent().getParent();
        // The phone button is the row that the safe-area fit resizes, capped at 560 dp.
        SafeLoginBounds.attach(root, scroller, card, phone, dp(activity, 560));
    }
}
