/*
 * An overlay node that rebuilds its list of path infos from the layout snapshot on each layout,
 * after returning the previous paths to a pool. On draw it paints the content first, then each
 * path in its color. The paths field is the state shared by the two methods. draw uses whatever
 * the last onLayout produced and starts from an empty list.
 */
package unnamed;

import androidx.compose.ui.geometry.Offset;
import androidx.compose.ui.graphics.Path;
import androidx.compose.ui.graphics.drawscope.ContentDrawScope;
import androidx.compose.ui.unit.Density;
import androidx.compose.ui.unit.LayoutDirection;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class PathOverlayModifier implements OverlayNode {
    public List paths = Empties.LIST;

    @Override
    public final boolean onLayout(LayoutSnapshot info, LayoutPosition position, long size, Density density, LayoutDirection layoutDirection) {
        Iterable iterable = this.paths;
        Function1 pathExtractor = PathExtractor.INSTANCE;
        // The previous layout's paths are rewound and released before the new list is built.
        for (Object item : iterable) {
            Path path = (Path) pathExtractor.invoke(item);
            PathPool pool = PathPools.pool();
            path.rewind();
            pool.release(path);
        }

        List items = info.items.toList();
        // Snapshot items are filtered by PATH_FILTER and mapped through PathInfoFactory, which
        // gets the size, position, this node, layout direction and density. The result is
        // collected into a list that replaces paths.
        this.paths = SequenceOps.toList(SequenceOps.map(SequenceOps.filter(new IterableSequence((byte) 1, items), Lambdas.PATH_FILTER), new PathInfoFactory(size, position, this, layoutDirection, density)));
        return true;
    }

    @Override
    public final void draw(ContentDrawScope scope) {
        scope.drawContent();
        for (PathInfo pathInfo : (List<PathInfo>) this.paths) {
            // Each path is drawn relative to its bounds' top left. With a top left of (10, 20) the
            // canvas moves by (10, 20), the path is drawn, then it moves by (-10, -20). This
            // leaves the transform unchanged for the next path.
            long position = pathInfo.bounds.getTopLeft_F1C5BW0();
            final float f = Offset.getX_impl(position);
            final float f2 = Offset.getY_impl(position);
            scope.getDrawContext().getTransform().translate(f, f2);
            Path path = pathInfo.path;
            long color = pathInfo.color;
            androidx.compose.ui.graphics.drawscope.a.k(scope, path, color, 0.0F, null, null, 0, 60, null);
            scope.getDrawContext().getTransform().translate(-f, -f2);
        }
    }
}
