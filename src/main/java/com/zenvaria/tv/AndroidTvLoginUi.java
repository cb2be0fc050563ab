/*
 * Builds the whole sign-in screen for a PanelLoginActivity in code. The public build method reads
 * the screen configuration and picks one of two layouts: a wide side-by-side layout, or a narrow
 * column that scrolls. It stacks a background image, a dark wash and a padded layer that holds a
 * logo column and a form card. Small static helpers convert dp to pixels and create text views,
 * input fields and state-based backgrounds, all painted by the nested GlassSurface drawable. build
 * stores the spinner, username, password, button and status views on the activity, wires focus
 * order and listeners, then sets root as the content view and focuses the username field.
 */
package com.zenvaria.tv;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.InputStream;

/**
 * Holds only colour constants and static helpers, so each call to build rebuilds every view from
 * nothing.
 */
public final class AndroidTvLoginUi {
    /**
     * Shared palette used by text, fields and the status message.
     */
    private static final int WHITE = Color.rgb(239, 248, 250);
    private static final int MUTED = Color.rgb(159, 182, 196);
    private static final int TEAL = Color.rgb(56, 183, 255);
    private static final int INK = Color.rgb(6, 23, 29);

    /**
     * Multiplies by display density and rounds; for example 16dp at density 2.0 gives 32 px, and
     * at density 1.5 gives 24 px.
     */
    private static int dp(Context c, float value) {
        return Math.round(value * c.getResources().getDisplayMetrics().density);
    }

    private static LinearLayout column(Context c) {
        LinearLayout v = new LinearLayout(c);
        v.setOrientation(LinearLayout.VERTICAL);
        return v;
    }

    /**
     * The size goes to setTextSize, which reads it as scaled pixels. Bold text uses the medium
     * sans family plus the BOLD style. Font padding is turned off so the top margins set through
     * add measure from the glyph box.
     */
    private static TextView text(Context c, String value, int sp, int color, boolean bold) {
        TextView t = new TextView(c);
        t.setText(value);
        t.setTextSize(sp);
        t.setTextColor(color);
        t.setTypeface(Typeface.create(bold ? "sans-serif-medium" : "sans-serif",
                bold ? Typeface.BOLD : Typeface.NORMAL));
        t.setIncludeFontPadding(false);
        return t;
    }

    /**
     * Every background is routed through GlassSurface, which caps the fill alpha rather than
     * drawing the colours exactly as given.
     */
    private static Drawable shape(Context c, int fill, int stroke, int strokeDp, int radiusDp) {
        return new GlassSurface(c, fill, stroke, strokeDp, radiusDp);
    }

    /**
     * Paints a rounded rectangle in three passes: a vertical gradient fill, a diagonal gradient
     * border, and a thinner inner highlight ring.
     */
    private static final class GlassSurface extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        private final float radius;
        private final float stroke;
        private final int tint;
        private final int edge;
        /**
         * Display density, kept for the dp-based inner inset and ring width used at draw time.
         */
        private final float unit;

        GlassSurface(Context c, int fill, int stroke, int strokeDp, int radiusDp) {
            unit = c.getResources().getDisplayMetrics().density;
            radius = radiusDp * unit;
            this.stroke = strokeDp * unit;
            int alpha = Color.alpha(fill);
            // Caps the fill alpha at 95 for exactly TEAL and at 65 for any other fill. For
            // example, the card fill 0xf5102230 has alpha 245, which is capped to 65, giving a
            // tint of 0x41102230.
            alpha = Math.min(alpha, fill == TEAL ? 95 : 65);
            tint = alpha << 24 | (fill & 0x00ffffff);
            // The stroke colour becomes the middle stop of the border gradient, not a solid
            // outline.
            edge = stroke;
        }

        @Override public void draw(Canvas canvas) {
            Rect b = getBounds();
            // Insets by half the stroke width, because a stroke is centred on its path and would
            // otherwise be clipped at the bounds.
            float inset = stroke / 2f;
            RectF r = new RectF(b.left + inset, b.top + inset, b.right - inset, b.bottom - inset);

            paint.setStyle(Paint.Style.FILL);
            // Keeps the tint's RGB but fades its alpha from 0x55 at the top, through the tint
            // itself at 48%, to 0x22 at the bottom.
            paint.setShader(new LinearGradient(0, r.top, 0, r.bottom,
                    new int[]{(tint & 0x00FFFFFF) | 0x55000000, tint, (tint & 0x00FFFFFF) | 0x22000000},
                    new float[]{0f, .48f, 1f}, Shader.TileMode.CLAMP));
            canvas.drawRoundRect(r, radius, radius, paint);

            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(stroke);
            // Passing null positions spreads the three border colours evenly along the top-left to
            // bottom-right diagonal.
            paint.setShader(new LinearGradient(r.left, r.top, r.right, r.bottom,
                    new int[]{0xBBDFF5FF, edge, 0x6691DCFF},
                    null, Shader.TileMode.CLAMP));
            canvas.drawRoundRect(r, radius, radius, paint);
            // Clears the shader so the plain setColor below takes effect for the inner ring.
            paint.setShader(null);

            // Insets the ring 3dp and shrinks its corner radius by 2dp, clamped at zero so small
            // radii never go negative.
            r.inset(3f * unit, 3f * unit);
            paint.setStrokeWidth(.65f * unit);
            paint.setColor(0x3C98CFFF);
            canvas.drawRoundRect(r, Math.max(0, radius - 2f * unit), Math.max(0, radius - 2f * unit), paint);
            paint.setStyle(Paint.Style.FILL);
        }

        /**
         * Alpha and colour filters are ignored. Opacity is reported as TRANSLUCENT, which fits the
         * capped fill alpha.
         */
        @Override public void setAlpha(int alpha) {}
        @Override public void setColorFilter(ColorFilter colorFilter) {}
        @Override public int getOpacity() { return PixelFormat.TRANSLUCENT; }
    }

    /**
     * A StateListDrawable uses the first entry whose states match, so order matters here. The
     * disabled entry, added only for the primary button, comes before focused and pressed, and the
     * empty set comes last as the fallback. A disabled, focused button therefore keeps the dim
     * look.
     */
    private static StateListDrawable focus(Context c, boolean primary) {
        StateListDrawable d = new StateListDrawable();
        if (primary) d.addState(new int[]{-android.R.attr.state_enabled}, shape(c, 0xff1b303c, 0xff293f4c, 1, 12));
        int fill = primary ? 0xff78cfff : 0xff15334f;
        int stroke = primary ? 0xffd8f3ff : TEAL;
        // Focused and pressed share this one drawable instance.
        Drawable active = shape(c, fill, stroke, 2, 12);
        d.addState(new int[]{android.R.attr.state_focused}, active);
        d.addState(new int[]{android.R.attr.state_pressed}, active);
        d.addState(new int[]{}, shape(c, primary ? TEAL : 0xff091b28, primary ? TEAL : 0xff304858, 1, 12));
        return d;
    }

    /**
     * Fills the parent's width. height is taken as pixels or a LayoutParams constant, while topDp
     * is converted from dp here.
     */
    private static void add(LinearLayout parent, View child, int height, int topDp) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, height);
        lp.topMargin = dp(parent.getContext(), topDp);
        parent.addView(child, lp);
    }

    /**
     * minHeight is 0 so the 52dp height passed to add controls the field. Password fields get the
     * DONE action, which build handles; other fields get NEXT.
     */
    private static EditText field(Context c, String hint, boolean password, boolean tv) {
        EditText e = new EditText(c);
        e.setSingleLine(true);
        e.setTextSize(tv ? 18 : 17);
        e.setTextColor(WHITE);
        e.setHintTextColor(0xff7793a6);
        e.setHint(hint);
        e.setPadding(dp(c, 16), 0, dp(c, 16), 0);
        e.setMinHeight(0);
        e.setBackground(focus(c, false));
        e.setInputType(password
                ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
                : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        e.setImeOptions(password ? EditorInfo.IME_ACTION_DONE : EditorInfo.IME_ACTION_NEXT);
        // The transformation is set on the field itself so the show-password listener can later
        // swap it for null and back.
        if (password) e.setTransformationMethod(PasswordTransformationMethod.getInstance());
        return e;
    }

    /**
     * Replaces all children of root and assigns spinner, username, password, button and status on
     * h. Those fields are set only as this method runs.
     */
    public static void build(final PanelLoginActivity h, FrameLayout root) {
        Configuration cfg = h.getResources().getConfiguration();
        // Screen size in dp comes from the configuration. When the configuration reports 0, it is
        // derived from pixels; for example 1920 px at density 2.0 gives 960.
        int width = cfg.screenWidthDp > 0 ? cfg.screenWidthDp
                : (int) (h.getResources().getDisplayMetrics().widthPixels
                / h.getResources().getDisplayMetrics().density);
        int height = cfg.screenHeightDp > 0 ? cfg.screenHeightDp
                : (int) (h.getResources().getDisplayMetrics().heightPixels
                / h.getResources().getDisplayMetrics().density);
        boolean tv = (cfg.uiMode & Configuration.UI_MODE_TYPE_MASK)
                == Configuration.UI_MODE_TYPE_TELEVISION;
        // Wide means landscape and at least 600dp across. A 960x540dp screen is wide; a 411x891dp
        // screen is not.
        boolean wide = width > height && width >= 600;
        root.removeAllViews();
        root.setBackground(new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                new int[]{0xff06111c, 0xff102831, 0xff07121e}));
        // Resizes the window when the keyboard opens, so the scroll views can keep the focused
        // field visible.
        h.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        ImageView backdrop = new ImageView(h);
        backdrop.setScaleType(ImageView.ScaleType.CENTER_CROP);
        backdrop.setContentDescription(null);
        // If the backdrop fails to load, the error is swallowed and the gradient background still
        // shows.
        try {
            InputStream in = h.getAssets().open("androidtvpro-background.jpg");
            backdrop.setImageDrawable(Drawable.createFromStream(in, null));
            in.close();
        } catch (Exception ignored) {}
        root.addView(backdrop, new FrameLayout.LayoutParams(-1, -1));

        // A translucent dark layer over the backdrop keeps the white text readable.
        View bwWash = new View(h);
        bwWash.setBackgroundColor(0x88030A16);
        root.addView(bwWash, new FrameLayout.LayoutParams(-1, -1));
        // On television, the status and navigation bars are hidden in sticky immersive mode.
        if (tv) root.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        int hp = dp(h, wide ? (tv ? 48 : 28) : 20);
        int vp = dp(h, wide ? 24 : 26);
        FrameLayout layer = new FrameLayout(h);
        layer.setPadding(hp, vp, hp, vp);
        root.addView(layer, new FrameLayout.LayoutParams(-1, -1));

        LinearLayout row = new LinearLayout(h);
        row.setOrientation(wide ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        row.setGravity(Gravity.CENTER);
        // Subtracts twice the side padding hp (96 = 2×48, 56 = 2×28, 40 = 2×20) and clamps to
        // 240–1080dp. A 960dp TV gives 864; a 360dp phone gives 320.
        int contentDp = Math.min(1080, Math.max(240, width - (wide ? (tv ? 96 : 56) : 40)));
        // Wide mode centres a full-height row. Narrow mode wraps the row in a ScrollView so the
        // stacked logo and form can scroll.
        if (wide) {
            layer.addView(row, new FrameLayout.LayoutParams(dp(h, contentDp),
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        } else {
            ScrollView outer = new ScrollView(h);
            outer.setFillViewport(true);
            outer.setClipToPadding(false);
            layer.addView(outer, new FrameLayout.LayoutParams(-1, -1));
            outer.addView(row, new FrameLayout.LayoutParams(dp(h, contentDp),
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        LinearLayout hero = column(h);
        hero.setGravity(Gravity.CENTER);
        hero.setPadding(dp(h, wide ? 16 : 0), 0, dp(h, wide ? 28 : 0), dp(h, wide ? 0 : 24));
        ImageView logo = new ImageView(h);
        logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
        logo.setContentDescription("AndroidTVPro Android artwork");
        try {
            InputStream in = h.getAssets().open("androidtvpro-login.jpg");
            try { logo.setImageDrawable(Drawable.createFromStream(in, null)); }
            finally { in.close(); }
        } catch (Exception ignored) {}
        // In wide mode the logo is height minus 190, clamped to 120–254dp. A height of 540 gives
        // 350, capped to 254; a height of 300 gives 110, raised to 120. Narrow mode uses a fixed
        // 142dp.
        float logoDp = wide ? Math.max(120, Math.min(254, height - 190)) : 142;
        int logoPx = dp(h, logoDp);
        hero.addView(logo, new LinearLayout.LayoutParams(logoPx, logoPx));
        TextView brand = text(h, "AndroidTVPro", wide ? 27 : 24, WHITE, true);
        brand.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams brandLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        brandLp.topMargin = dp(h, 16);
        hero.addView(brand, brandLp);
        TextView sub = text(h, "ARVIO  /  ANDROID TV", 12, TEAL, true);
        sub.setGravity(Gravity.CENTER);
        add(hero, sub, ViewGroup.LayoutParams.WRAP_CONTENT, 8);
        // The weights .95 and 1.05 split the row width between logo and form in wide mode. Narrow
        // mode stacks both at full width.
        row.addView(hero, wide
                ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, .95f)
                : new LinearLayout.LayoutParams(-1, -2));

        // The form has its own ScrollView so the card can scroll on short landscape screens, where
        // the outer row does not scroll.
        ScrollView formScroll = new ScrollView(h);
        formScroll.setFillViewport(true);
        formScroll.setClipToPadding(false);
        formScroll.setVerticalScrollBarEnabled(false);
        LinearLayout form = column(h);
        form.setGravity(Gravity.CENTER_VERTICAL);
        formScroll.addView(form, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (wide) {
            row.addView(formScroll, new LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.MATCH_PARENT, 1.05f));
        } else {
            row.addView(formScroll, new LinearLayout.LayoutParams(-1, -2));
        }

        LinearLayout card = column(h);
        int cp = dp(h, wide ? 26 : 22);
        card.setPadding(cp, cp, cp, cp);
        card.setBackground(shape(h, 0xf5102230, 0xff29414e, 1, 22));
        form.addView(card, new LinearLayout.LayoutParams(-1, -2));

        add(card, text(h, "Sign in", wide ? 27 : 25, WHITE, true), ViewGroup.LayoutParams.WRAP_CONTENT, 0);
        add(card, text(h, "Enter your service account details.", 14, MUTED, false), ViewGroup.LayoutParams.WRAP_CONTENT, 9);
        h.spinner = new Spinner(h);
        // The spinner is created hidden and unfocusable, so it never takes D-pad focus.
        h.spinner.setVisibility(View.GONE);
        h.spinner.setFocusable(false);
        add(card, text(h, "Username", 14, 0xffc9dce5, true), ViewGroup.LayoutParams.WRAP_CONTENT, 22);
        h.username = field(h, "Your username", false, tv);
        // Fixed ids let the nextFocus links near the end refer to these views.
        h.username.setId(0xa701);
        add(card, h.username, dp(h, 52), 7);
        add(card, text(h, "Password", 14, 0xffc9dce5, true), ViewGroup.LayoutParams.WRAP_CONTENT, 16);
        h.password = field(h, "Your password", true, tv);
        h.password.setId(0xa702);
        add(card, h.password, dp(h, 52), 7);
        final CheckBox showPassword = new CheckBox(h);
        showPassword.setText("Show password");
        showPassword.setTextSize(14);
        showPassword.setTextColor(MUTED);
        showPassword.setId(0xa703);
        showPassword.setPadding(dp(h, 4), 0, dp(h, 4), 0);
        showPassword.setBackground(focus(h, false));
        add(card, showPassword, dp(h, 38), 12);
        showPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton button, boolean checked) {
                // Saves the cursor before swapping the transformation and restores it clamped to 0
                // through the text length. getSelectionStart returns -1 when there is no
                // selection, which clamps to 0.
                int cursor = h.password.getSelectionStart();
                h.password.setTransformationMethod(checked
                        ? null : PasswordTransformationMethod.getInstance());
                h.password.setSelection(Math.max(0, Math.min(cursor, h.password.length())));
            }
        });
        h.button = new Button(h);
        h.button.setId(0xa704);
        h.button.setText("Sign in");
        h.button.setTextSize(18);
        h.button.setAllCaps(false);
        h.button.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        h.button.setMinHeight(0);
        h.button.setMinimumHeight(0);
        h.button.setPadding(dp(h, 14), 0, dp(h, 14), 0);
        // The first matching state wins: disabled shows grey-blue text, and every other state
        // shows WHITE.
        h.button.setTextColor(new ColorStateList(
                new int[][]{new int[]{-android.R.attr.state_enabled}, new int[]{}},
                new int[]{0xff8da6b7, WHITE}));
        h.button.setBackground(focus(h, true));
        h.button.setOnClickListener(new PanelLoginActivity.LoginClick(h));
        // The button starts disabled. Clicks and the keyboard DONE action only submit through
        // LoginClick once something enables it.
        h.button.setEnabled(false);
        add(card, h.button, dp(h, 54), 18);
        h.status = text(h, "Connecting to AndroidTVPro…", 13, MUTED, false);
        h.status.setGravity(Gravity.CENTER);
        h.status.setMinHeight(dp(h, 44));
        h.status.setPadding(0, dp(h, 12), 0, 0);
        add(card, h.status, ViewGroup.LayoutParams.WRAP_CONTENT, 0);
        // Messages that start with Connecting or Signing, or equal Connected, count as progress
        // and stay muted. Any other text is tinted red, and if it is not empty it is also
        // announced and scrolled into view.
        h.status.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
            @Override public void afterTextChanged(Editable s) {}
            @Override public void onTextChanged(CharSequence chars, int a, int b, int c) {
                String message = chars.toString();
                h.status.setVisibility(View.VISIBLE);
                h.status.setTextColor(message.startsWith("Connecting") || message.startsWith("Signing")
                        || message.equals("Connected") ? MUTED : 0xffffb4ab);
                if (message.length() > 0 && !message.startsWith("Connecting")
                        && !message.startsWith("Signing") && !message.equals("Connected")) {
                    h.status.announceForAccessibility(message);
                    // Posted so the scroll runs after the new text has been laid out and the
                    // view's size is final.
                    h.status.post(new Runnable() {
                        @Override public void run() {
                            Rect r = new Rect();
                            h.status.getDrawingRect(r);
                            h.status.requestRectangleOnScreen(r, false);
                        }
                    });
                }
            }
        });
        // Explicit D-pad chain: username, password, checkbox, button, with matching up links back.
        h.username.setNextFocusDownId(h.password.getId());
        h.password.setNextFocusUpId(h.username.getId());
        h.password.setNextFocusDownId(showPassword.getId());
        showPassword.setNextFocusUpId(h.password.getId());
        showPassword.setNextFocusDownId(h.button.getId());
        h.button.setNextFocusUpId(showPassword.getId());
        h.password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override public boolean onEditorAction(TextView v, int action, KeyEvent event) {
                // Only DONE is handled. It returns true even when the button is disabled, so the
                // keyboard action is consumed without submitting.
                if (action != EditorInfo.IME_ACTION_DONE) return false;
                if (h.button.isEnabled()) h.button.performClick();
                return true;
            }
        });
        // Attaches the finished tree before requesting focus, so focus lands on a view that is in
        // the window.
        h.setContentView(root);
        h.username.requestFocus();
    }
}
