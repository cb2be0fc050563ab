/*
 * Draws content with blurred areas that can also carry noise and a tint, using Android RenderNode
 * and RenderEffect. updateNodes rebuilds the hl5 entry list from state.a through a map of existing
 * entries keyed by area. It copies each area's bounds, shape, blur radius, noise factor and color
 * into its entry, raises dirty flags and reports whether anything changed. draw records the
 * content once into renderNode and refreshes the position and effect of each flagged entry. It
 * then draws the content outside the areas, re-records it into each entry's own node and draws
 * that node inside the area's shape. The flags hand work from updateNodes to draw, so draw relies
 * on values updateNodes stored.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Paint;
import android.graphics.RecordingCanvas;
import android.graphics.RenderEffect;
import android.graphics.RenderNode;
import android.graphics.Shader;

import androidtvpro.arvio.tv.R;

import androidx.compose.ui.geometry.Rect;
import androidx.compose.ui.geometry.Size;
import androidx.compose.ui.graphics.AndroidCanvas_androidKt;
import androidx.compose.ui.graphics.Canvas;
import androidx.compose.ui.graphics.ClipOp;
import androidx.compose.ui.graphics.Color;
import androidx.compose.ui.graphics.ColorKt;
import androidx.compose.ui.graphics.OutlineKt;
import androidx.compose.ui.graphics.Path;
import androidx.compose.ui.graphics.Shape;
import androidx.compose.ui.graphics.drawscope.ContentDrawScope;
import androidx.compose.ui.graphics.drawscope.DrawContext;
import androidx.compose.ui.unit.Density;
import androidx.compose.ui.unit.LayoutDirection;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class HazeNode implements wc {
    public final Context context;
    public List nodes;
    public final RenderNode renderNode;
    /**
     * Keyed by noise factor as a Float, it holds noise bitmaps already faded to that factor, so a
     * factor found here skips the decode and the fade.
     */
    public final jl5 bitmapCache;

    public HazeNode(Context context) {
        this.context = context;
        this.nodes = ol1.i;
        this.renderNode = vy.j();
        this.bitmapCache = new jl5(3, (byte) 0);
    }

    /**
     * Rebuilds path b from shape j at the size of e and path c at the size of the deflated f. An
     * empty rect leaves its path empty after the rewind. Clearing l here is the only place in the
     * shown code that lowers the path flag.
     */
    public static void updatePaths(hl5 node, LayoutDirection layoutDirection, Density density) {
        Path path = node.b;
        Path path2 = node.c;
        path.rewind();
        if (!node.e.isEmpty()) {
            OutlineKt.addOutline(path, node.j.createOutline_Pq9zytI(node.e.getSize_NH_jbRc(), layoutDirection, density));
        }
        path2.rewind();
        if (!node.f.isEmpty()) {
            OutlineKt.addOutline(path2, node.j.createOutline_Pq9zytI(node.f.getSize_NH_jbRc(), layoutDirection, density));
        }
        node.l = false;
    }

    @Override
    public final boolean updateNodes(me2 state, ne2 defaultStyle, long transform, Density density, LayoutDirection layoutDirection) {
        // Recorded before nodes is replaced, so the return value can tell a change between empty
        // and non-empty.
        boolean isEmpty = this.nodes.isEmpty();
        Iterable currentNodes = this.nodes;
        // Keyed by each entry's area field a.
        HashMap nodesByArea = new HashMap<>();
        for (Object node : currentNodes) {
            nodesByArea.put(((hl5) node).a, node);
        }
        List areas = state.a.toList();
        rx1 enabledNodes = f16.M0(new ListSequence((byte) 1, areas), ReflectionRuleFunction.R);
        w toNode = new w((byte) 27, nodesByArea);
        this.nodes = f16.Z0(new bx6(enabledNodes, toNode));
        // release the paths of the entries still left in the map
        for (Map.Entry entry : (Set<Map.Entry>) nodesByArea.entrySet()) {
            hl5 hazeNode = (hl5) entry.getValue();
            d15 recorder = yc.b();
            Path path = hazeNode.b;
            path.rewind();
            recorder.b(path);
            d15 recorder2 = yc.b();
            Path path2 = hazeNode.c;
            path2.rewind();
            recorder2.b(path2);
        }
        nodesByArea.clear();
        // Counts the entries that have at least one dirty flag set after this update.
        int i = 0;
        List list = this.nodes;
        if (!list.isEmpty()) {
            Iterator it2 = list.iterator();
            while (it2.hasNext()) {
                hl5 hazeNode2 = (hl5) it2.next();
                he2 hazeDrawData = hazeNode2.a;
                // When rectAtOffset gives null, the entry is kept with a zero rect instead of
                // being dropped.
                Rect rect = DrawingUtils.rectAtOffset(hazeDrawData, transform);
                if (rect == null) {
                    rect = Rect.Companion.getZero();
                }
                ne2 style = DrawingUtils.mergeStyles(defaultStyle, (ne2) hazeDrawData.d.getValue());
                // The style's radius is converted to pixels before it is compared and stored, so g
                // is always in pixels.
                float dp = density.toPx_0680j_4(style.b);
                float f = style.c;
                long j = style.a;
                Shape shape = (Shape) hazeDrawData.c.getValue();
                // Each flag is only raised here and never lowered, so a change that draw has not
                // yet handled stays pending. For example, a radius going from 8 to 12 px sets k.
                if (!hazeNode2.k) {
                    hazeNode2.k = hazeNode2.g != dp || !Color.equals_impl0(hazeNode2.i, j) || hazeNode2.h != f;
                }
                if (!hazeNode2.m) {
                    // Also set when the entry's node has no display list yet, as for a newly
                    // created entry, so draw positions it at least once.
                    hazeNode2.m = !zs2.c(hazeNode2.e, rect) || !hazeNode2.d.hasDisplayList();
                }
                if (!hazeNode2.l) {
                    // A move that keeps the size does not set l. A size change, a different shape
                    // or an empty path b does.
                    hazeNode2.l = !Size.equals_impl0(hazeNode2.e.getSize_NH_jbRc(), rect.getSize_NH_jbRc()) || !zs2.c(hazeNode2.j, shape) || hazeNode2.b.isEmpty();
                }
                hazeNode2.e = rect;
                // An empty rect is kept as it is. Otherwise it is shrunk by 2 px per side, and a
                // result with negative size becomes zero: a 3 by 10 rect deflates to -1 by 6 and
                // so becomes zero.
                Rect rectDeflate = rect;
                if (!rect.isEmpty()) {
                    rectDeflate = rect.deflate(2.0f);
                    if (!(rectDeflate.getWidth() >= 0.0f) || !(rectDeflate.getHeight() >= 0.0f)) {
                        rectDeflate = null;
                    }
                    if (rectDeflate == null) {
                        rectDeflate = Rect.Companion.getZero();
                    }
                }
                hazeNode2.f = rectDeflate;
                hazeNode2.g = dp;
                hazeNode2.h = f;
                hazeNode2.j = shape;
                hazeNode2.i = j;
                if (hazeNode2.k || hazeNode2.m || hazeNode2.l) {
                    i++;
                    // count overflow
                    if (i < 0) {
                        vz.n0();
                        throw null;
                    }
                }
            }
        }
        // True when any entry is dirty, or when the list moved between empty and non-empty. Going
        // from two entries to none returns true with i at 0.
        return i > 0 || this.nodes.isEmpty() != isEmpty;
    }

    @Override
    public final void draw(ContentDrawScope contentDrawScope) {
        // With no areas the content is drawn directly and no RenderNode is used.
        if (this.nodes.isEmpty()) {
            contentDrawScope.drawContent();
            return;
        }
        // renderNode covers the whole draw size and receives the unblurred content that every area
        // samples.
        this.renderNode.setPosition(0, 0, (int) Size.getWidth_impl(contentDrawScope.getSize_NH_jbRc()), (int) Size.getHeight_impl(contentDrawScope.getSize_NH_jbRc()));
        RenderNode renderNode = this.renderNode;
        try {
            RecordingCanvas canvas = renderNode.beginRecording();
            LayoutDirection layoutDirection = contentDrawScope.getLayoutDirection();
            Canvas canvas2 = AndroidCanvas_androidKt.Canvas(canvas);
            long size = contentDrawScope.getSize_NH_jbRc();
            // The draw context's density, direction, canvas and size are saved and swapped, so
            // drawContent records into renderNode. They are restored afterwards so later drawing
            // reaches the real canvas.
            Density oldDensity = contentDrawScope.getDrawContext().getDensity();
            LayoutDirection oldLayoutDirection = contentDrawScope.getDrawContext().getLayoutDirection();
            Canvas oldCanvas = contentDrawScope.getDrawContext().getCanvas();
            long oldSize = contentDrawScope.getDrawContext().getSize_NH_jbRc();
            DrawContext drawContext = contentDrawScope.getDrawContext();
            drawContext.setDensity(contentDrawScope);
            drawContext.setLayoutDirection(layoutDirection);
            drawContext.setCanvas(canvas2);
            drawContext.setSize_uvyYCjk(size);
            canvas2.save();
            contentDrawScope.drawContent();
            canvas2.restore();
            DrawContext drawContext2 = contentDrawScope.getDrawContext();
            drawContext2.setDensity(oldDensity);
            drawContext2.setLayoutDirection(oldLayoutDirection);
            drawContext2.setCanvas(oldCanvas);
            drawContext2.setSize_uvyYCjk(oldSize);
        } finally {
            renderNode.endRecording();
        }
        for (hl5 hazeNode : (List<hl5>) this.nodes) {
            // The node is sized to the area and translated to its top-left corner, which matches
            // the translate used when recording into it below.
            if (hazeNode.m) {
                hazeNode.d.setPosition(0, 0, (int) hazeNode.e.getWidth(), (int) hazeNode.e.getHeight());
                hazeNode.d.setTranslationX(hazeNode.e.getLeft());
                hazeNode.d.setTranslationY(hazeNode.e.getTop());
                hazeNode.m = false;
            }
            if (hazeNode.k) {
                RenderNode renderNode2 = hazeNode.d;
                float f = hazeNode.g;
                // CLAMP repeats edge pixels when the blur samples past the node's bounds.
                RenderEffect effect = RenderEffect.createBlurEffect(f, f, Shader.TileMode.CLAMP);
                float noiseFactor = hazeNode.h;
                // Noise factors below 0.005 add no noise layer, and the effect stays the plain
                // blur.
                if (noiseFactor >= 0.005f) {
                    Float f2 = noiseFactor;
                    ft3 cache = this.bitmapCache;
                    Bitmap bitmap = (Bitmap) cache.get(f2);
                    if (bitmap == null) {
                        Bitmap noise = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.haze_noise);
                        to6 shared = yc.a;
                        Paint paint = new Paint();
                        // The paint alpha is the factor times 255, limited to 0 to 255, so a
                        // factor of 0.2 gives an alpha near 51.
                        paint.setAlpha(ys2.o(lv3.F(255.0f * noiseFactor), 0, 255));
                        Bitmap bitmap2 = Bitmap.createBitmap(noise.getWidth(), noise.getHeight(), Bitmap.Config.ARGB_8888);
                        new android.graphics.Canvas(bitmap2).drawBitmap(noise, 0.0f, 0.0f, paint);
                        cache.put(f2, bitmap2);
                        bitmap = bitmap2;
                    }
                    Shader.TileMode tileMode = Shader.TileMode.REPEAT;
                    // The repeating noise shader is combined with the blur using DST_ATOP.
                    effect = RenderEffect.createBlendModeEffect(RenderEffect.createShaderEffect(new BitmapShader(bitmap, tileMode, tileMode)), effect, BlendMode.DST_ATOP);
                }
                long j = hazeNode.i;
                // A tint whose alpha is below 0.005 is skipped. Otherwise its color is laid over
                // the effect with SRC_OVER.
                if (Color.getAlpha_impl(j) >= 0.005f) {
                    vy.g();
                    effect = RenderEffect.createColorFilterEffect(new BlendModeColorFilter(ColorKt.toArgb_8_81llA(j), BlendMode.SRC_OVER), effect);
                }
                renderNode2.setRenderEffect(effect);
                hazeNode.k = false;
            }
        }
        // First pass: for each area, yc.a receives the shape, the deflated rect f and the
        // difference clip op. The shared content node is then drawn once, and the canvas is
        // restored in finally.
        Canvas canvas4 = contentDrawScope.getDrawContext().getCanvas();
        try {
            canvas4.save();
            for (hl5 node : (List<hl5>) this.nodes) {
                yc.a(canvas4, node.j, node.f, ClipOp.Companion.getDifference_rtfAjoo(), new il5(this, node, contentDrawScope, (byte) 0));
            }
            AndroidCanvas_androidKt.getNativeCanvas(canvas4).drawRenderNode(this.renderNode);
        } finally {
            canvas4.restore();
        }
        for (hl5 node2 : (List<hl5>) this.nodes) {
            RenderNode renderNode3 = node2.d;
            try {
                RecordingCanvas canvas5 = renderNode3.beginRecording();
                // Shifting by the area's top-left puts the area at the node's origin. The clip
                // grows by the blur radius on every side so the blur can sample pixels past the
                // edge: an area spanning x 100 to 200 with radius 10 clips to 90 to 210.
                canvas5.translate(-node2.e.getLeft(), -node2.e.getTop());
                Rect rect = node2.e;
                float left = rect.component1();
                float top = rect.component2();
                float right = rect.component3();
                float bottom = rect.component4();
                float f3 = node2.g;
                canvas5.clipRect(left - f3, top - f3, right + f3, bottom + f3);
                canvas5.drawRenderNode(this.renderNode);
            } finally {
                renderNode3.endRecording();
            }
            Canvas canvas6 = contentDrawScope.getDrawContext().getCanvas();
            try {
                canvas6.save();
                Shape shape = node2.j;
                Rect bounds = node2.e;
                il5 drawBlock = new il5(this, node2, contentDrawScope, (byte) 1);
                to6 shared = yc.a;
                // Second pass: yc.a receives the shape, the full bounds e and the intersect clip
                // op, and then the entry's blurred node is drawn on that canvas.
                yc.a(canvas6, shape, bounds, ClipOp.Companion.getIntersect_rtfAjoo(), drawBlock);
                AndroidCanvas_androidKt.getNativeCanvas(canvas6).drawRenderNode(node2.d);
            } finally {
                canvas6.restore();
            }
        }
    }
}
