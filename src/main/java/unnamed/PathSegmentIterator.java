/*
 * Iterates the segments of an android Path through a platform-specific source, picked once at
 * construction by the SDK level. next turns each verb into a Segment holding PointF copies of its
 * coordinates. Done and Close return shared constants instead, and the iterator does not support
 * removal.
 */
package unnamed;

import android.graphics.Path;
import android.graphics.PointF;
import android.os.Build;

import androidx.graphics.path.PathIteratorPreApi34Impl;

import java.util.Iterator;

public final class PathSegmentIterator implements Iterator, ReadOnlyMarker {
    public final SegmentSource pathIterator;

    public PathSegmentIterator(Path path, int n, float f) {
        // API 34 and above uses Api34SegmentSource; older levels use the androidx pre-34
        // implementation. Both receive the same path, int and float.
        SegmentSource segmentSource = Build.VERSION.SDK_INT >= 34 ? new Api34SegmentSource(path, n, f) : new PathIteratorPreApi34Impl(path, n, f);
        this.pathIterator = segmentSource;
    }

    @Override
    public final boolean hasNext() {
        return this.pathIterator.hasNextSegment();
    }

    @Override
    public final Object next() {
        // The source fills this shared array on every call, so the coordinates are copied into new
        // PointF objects before the next call overwrites them.
        float[] points = this.pathIterator.points;
        SegmentVerb verb = this.pathIterator.nextVerb(points, 0);
        if (verb == SegmentVerb.Done) {
            return ModeBase.DONE;
        }
        if (verb == SegmentVerb.Close) {
            return ModeBase.CLOSE;
        }
        // Only conic segments carry a weight, read from slot 6; every other verb gets 0.
        float conicWeight = verb == SegmentVerb.Conic ? points[6] : 0.0f;
        int ordinal = verb.ordinal();
        // The number of points follows the verb's ordinal: 0 gives one point, 1 gives two, 2 and 3
        // give three, 4 gives four, and any other gives none.
        return new Segment(verb, ordinal != 0 ? ordinal != 1 ? (ordinal == 2 || ordinal == 3) ? new PointF[]{new PointF(points[0], points[1]), new PointF(points[2], points[3]), new PointF(points[4], points[5])} : ordinal != 4 ? new PointF[0] : new PointF[]{new PointF(points[0], points[1]), new PointF(points[2], points[3]), new PointF(points[4], points[5]), new PointF(points[6], points[7])} : new PointF[]{new PointF(points[0], points[1]), new PointF(points[2], points[3])} : new PointF[]{new PointF(points[0], points[1])}, conicWeight);
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
