/*
 * A text visitor with two modes that share one target object. Kind 0 appends each text run's glyph
 * outline to a Path, and kind 1 grows a RectF to the union of the runs' bounds. Both modes advance
 * cursorX by the measured width of each run, so consecutive runs are placed side by side along
 * baselineY. clipCheck decides per element whether the visitor continues into it, and how textPath
 * elements are handled in each mode.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

public final class TextPathRenderer extends TextVisitor {
    /**
     * Advances after every run, even when the run is not drawn, so later runs keep their position.
     */
    public float cursorX;
    public final float baselineY;
    public final SvgCanvasRenderer renderer;
    public final byte kind;
    /**
     * A RectF in kind 1 and the caller's Path in kind 0; the methods cast it according to kind.
     */
    public final Object target;

    /**
     * Bounds mode: starts with an empty RectF that the drawn runs expand.
     */
    public TextPathRenderer(SvgCanvasRenderer svgRenderer, float cursorX, float baselineY) {
        super();
        this.kind = 1;
        this.renderer = svgRenderer;
        this.target = new RectF();
        this.cursorX = cursorX;
        this.baselineY = baselineY;
    }

    @Override
    public final void drawText(String text) {
        if (this.kind != 0) {
            SvgCanvasRenderer boundsRenderer = this.renderer;
            if (boundsRenderer.shouldRender()) {
                Rect rect = new Rect();
                ((RenderState) boundsRenderer.state).textPaint.getTextBounds(text, 0, text.length(), rect);
                RectF rectF = new RectF(rect);
                // getTextBounds measures relative to the text origin, so the rectangle is shifted
                // to the current cursor and baseline before the union.
                rectF.offset(this.cursorX, this.baselineY);
                ((RectF) this.target).union(rectF);
            }
            // For example, a cursor at 10 and a run measuring 14 moves the cursor to 24.
            this.cursorX = ((RenderState) boundsRenderer.state).textPaint.measureText(text) + this.cursorX;
            return;
        }
        SvgCanvasRenderer pathRenderer = this.renderer;
        if (pathRenderer.shouldRender()) {
            Path path = new Path();
            ((RenderState) pathRenderer.state).textPaint.getTextPath(text, 0, text.length(), this.cursorX, this.baselineY, path);
            ((Path) this.target).addPath(path);
        }
        this.cursorX = ((RenderState) pathRenderer.state).textPaint.measureText(text) + this.cursorX;
    }

    @Override
    public final boolean clipCheck(SvgTextElement curElem) {
        if (this.kind != 0) {
            if (curElem instanceof TextPathElement) {
                TextPathElement textPathElement = (TextPathElement) curElem;
                String str = textPathElement.href;
                // Looks up the referenced id in the element's document; a missing reference is
                // warned about and adds nothing.
                SvgNode referenced = curElem.document.getElementById(str);
                if (referenced == null) {
                    SvgCanvasRenderer.warn("TextPath path reference '%s' not found", str);
                    return false;
                }
                PathElement pathElement = (PathElement) referenced;
                PathDataConverter converter = new PathDataConverter(pathElement.pathData);
                Matrix matrix = pathElement.transform;
                Path path = converter.path;
                if (matrix != null) {
                    // The referenced path's own transform is applied before its bounds are taken.
                    path.transform(matrix);
                }
                RectF rectF = new RectF();
                path.computeBounds(rectF, true);
                ((RectF) this.target).union(rectF);
                // Returning false means the textPath's contents are not visited, since the
                // referenced path's bounds already cover it.
                return false;
            }
            return true;
        }
        if (curElem instanceof TextPathElement) {
            // In path mode textPath elements are skipped with a warning, and every other element
            // is visited.
            Log.w("SVGAndroidRenderer", "Using <textPath> elements in a clip path is not supported.");
            return false;
        }
        return true;
    }

    /**
     * Path mode: outlines are appended straight to the caller's path.
     */
    public TextPathRenderer(SvgCanvasRenderer svgRenderer, float cursorX, float baselineY, Path path) {
        super();
        this.kind = 0;
        this.renderer = svgRenderer;
        this.cursorX = cursorX;
        this.baselineY = baselineY;
        this.target = path;
    }
}
