/*
 * Paints a profile screen backdrop and translucent glass cards onto an Android Canvas for Compose
 * draw-behind modifiers. scene reads the Context from the composition, loads the two asset bitmaps
 * and the display density into static fields shared by every call, then attaches a
 * ProfileGlassDraw built with 0; glassColor and glassBrush attach one built with 1 and load
 * nothing. draw takes a mode and a packed size, painting the full backdrop for mode 0 and a card
 * for any other value. density stays at 1 until scene has run once.
 */
package com.zenvaria.tv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.draw.DrawModifierKt;
import androidx.compose.ui.graphics.Brush;
import androidx.compose.ui.graphics.Shape;
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;

/** Profile scene background with logo, and rounded bordered glass cards. */
public final class ProfileGlassUi {
    /**
     * One Paint is reused by every draw call, so draw resets it first to drop the shader, style,
     * colour or text settings left by the previous call.
     */
    private static final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private static Bitmap background;
    private static Bitmap droid;
    private static float density = 1f;

    public static Modifier scene(Modifier modifier, Composer composer) {
        Context context = composer.consume(AndroidCompositionLocals_androidKt.getLocalContext());
        load(context);
        return DrawModifierKt.drawBehind(modifier, new ProfileGlassDraw(0));
    }

    /**
     * density is refreshed on every call, but each bitmap is decoded only while its field is still
     * null, so a failed read is retried on the next scene call.
     */
    private static synchronized void load(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        if (background == null) background = read(context, "androidtvpro-background.jpg");
        if (droid == null) droid = read(context, "androidtvpro-login.jpg");
    }

    /**
     * Any exception while opening or decoding gives null, and BitmapFactory also returns null for
     * data it cannot decode; draw skips whichever bitmap is null.
     */
    private static Bitmap read(Context context, String name) {
        try {
            java.io.InputStream stream = context.getAssets().open(name);
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            stream.close();
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }


    public static Modifier glassColor(Modifier modifier, long color, Shape shape, int width, Object style) {
        return DrawModifierKt.drawBehind(modifier, new ProfileGlassDraw(1));
    }

    public static Modifier glassBrush(Modifier modifier, Brush brush, Shape shape, float alpha, int width, Object style) {
        return DrawModifierKt.drawBehind(modifier, new ProfileGlassDraw(1));
    }

    public static void draw(Canvas canvas, long packedSize, int mode) {
        // The upper 32 bits hold the float bits of the width and the lower 32 bits hold the
        // height, e.g. a width of 1920f puts 0x44F00000 in the upper half.
        float width = Float.intBitsToFloat((int) (packedSize >> 32));
        float height = Float.intBitsToFloat((int) packedSize);
        // An empty or negative size returns before save, so no save is left without a matching
        // restore.
        if (width <= 0f || height <= 0f) return;
        int checkpoint = canvas.save();
        paint.reset();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        if (mode == 0) {
            canvas.drawColor(0xFF030A14);
            if (background != null) {
                // The larger of the two ratios makes the bitmap cover the whole area while keeping
                // its aspect. For a 1920x1080 area and a 1000x1000 image, scale is 1.92, the image
                // becomes 1920x1920, and its top sits at -420, so 420 px are cropped above and
                // below.
                float scale = Math.max(width / background.getWidth(), height / background.getHeight());
                float w = background.getWidth() * scale, h = background.getHeight() * scale;
                canvas.drawBitmap(background, null, new RectF((width - w) / 2f, (height - h) / 2f, (width + w) / 2f, (height + h) / 2f), paint);
            }
            // With null positions the three dark tints are spread evenly from top to bottom,
            // dimming the photo beneath the logo and text.
            paint.setShader(new LinearGradient(0, 0, 0, height, new int[]{0xA5030B19, 0x77030A16, 0xBB020714}, null, Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, width, height, paint);
            paint.setShader(null);
            // Layout values are in dp and are multiplied by density to get pixels, so the logo is
            // a 50dp square placed 28dp from the left and 24dp from the top.
            float logoLeft = 28f * density;
            float logoSize = 50f * density;
            float logoTop = 24f * density;
            if (droid != null) canvas.drawBitmap(droid, null, new RectF(logoLeft, logoTop, logoLeft + logoSize, logoTop + logoSize), paint);
            paint.setColor(0xFFF0F8FF);
            paint.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
            // Larger title on landscape screens
            paint.setTextSize((width > height ? 24 : 20) * density);
            float textLeft = logoLeft + logoSize;
            // The title baseline sits 14dp right of the logo's right edge, at 92dp from the left,
            // and 22dp below the logo top.
            canvas.drawText("AndroidTVPro", 14f * density + textLeft, 22f * density + logoTop, paint);
            paint.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
            paint.setTextSize(12f * density);
            paint.setColor(0xFF83CEFF);
            canvas.drawText("ARVIO", textLeft + 15f * density, logoTop + 43f * density, paint);
            canvas.restoreToCount(checkpoint);
            return;
        }

        // Insetting by 0.8dp keeps the 1.15dp border stroke inside the bounds, because a stroke is
        // centred on the path and half of its width is only 0.575dp.
        RectF rect = new RectF(density * .8f, density * .8f, width - density * .8f, height - density * .8f);
        // The corner radius is capped at 22% of the shorter side, so small cards stay rounded
        // without turning into pills. At density 2, a 100x300 px card gets min(44, 22) = 22 px.
        float radius = Math.min(22f * density, Math.min(width, height) * .22f);
        paint.setShader(new LinearGradient(0, 0, width, height, new int[]{0x252D6592, 0x16031428, 0x29112E48}, new float[]{0f, .55f, 1f}, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setShader(null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1.15f * density);
        paint.setShader(new LinearGradient(0, 0, 0, height, new int[]{0xBBE1F5FF, 0x3355A6DB, 0x7096E3FF}, null, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setShader(null);
        // The inner hairline is drawn 3dp inside the outer border, and its radius shrinks by 2dp,
        // floored at zero, so the two curves run roughly parallel.
        rect.inset(3f * density, 3f * density);
        paint.setStrokeWidth(.6f * density);
        paint.setColor(0x557ACAFF);
        canvas.drawRoundRect(rect, Math.max(0f, radius - 2f * density), Math.max(0f, radius - 2f * density), paint);
        paint.setStyle(Paint.Style.FILL);
        // The top sheen fades from faint white to clear over 25% of the height or 25dp, whichever
        // is smaller.
        paint.setShader(new LinearGradient(0, 0, 0, Math.min(height * .25f, 25f * density), 0x25FFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP));
        // The fill rect is cut off at 25dp from the card top, so only a strip near the top edge
        // receives the sheen.
        rect.bottom = Math.min(rect.bottom, 25f * density);
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setShader(null);
        canvas.restoreToCount(checkpoint);
    }
}
