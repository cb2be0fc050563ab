/*
 * Compose modifier node that registers a lazily built HazeChildState with a HazeState while
 * attached, and keeps that state's window position and size in step with layout. onAttach adds the
 * child state to the HazeState's node collection and records which HazeState it joined. onDetach
 * removes the child state from that recorded HazeState, so reassigning the state field does not
 * leave the registration behind. Placement and global positioning both write the same position and
 * size values, and onReset sets them back to unspecified. Equality and hashing cover state, shape
 * and style only.
 */
package unnamed;

import androidx.compose.ui.Modifier;
import androidx.compose.ui.geometry.Offset;
import androidx.compose.ui.geometry.Size;
import androidx.compose.ui.graphics.Shape;
import androidx.compose.ui.layout.LayoutCoordinates;
import androidx.compose.ui.layout.LayoutCoordinatesKt;
import androidx.compose.ui.node.CompositionLocalConsumerModifierNode;
import androidx.compose.ui.node.DelegatableNodeKt;
import androidx.compose.ui.node.GlobalPositionAwareModifierNode;
import androidx.compose.ui.node.LayoutAwareModifierNode;
import androidx.compose.ui.unit.IntSizeKt;

public final class HazeChildNode extends Modifier.Node implements LayoutAwareModifierNode, GlobalPositionAwareModifierNode,
        CompositionLocalConsumerModifierNode {

    @Override
    public final String toString() {
        HazeState state = this.state;
        Shape shape = this.shape;
        HazeStyle style = this.style;
        StringBuilder sb = new StringBuilder();
        sb.append("HazeChildNode(state=");
        sb.append(state);
        sb.append(", shape=");
        sb.append(shape);
        sb.append(", style=");
        sb.append(style);
        sb.append(")");
        return sb.toString();
    }

    @Override
    public final int hashCode() {
        int iHashCode = this.state.hashCode() * 31;
        // Starts with the state hash times 31, folds shape in through HashUtils.combine, then adds
        // the style hash; attachedState and the lazy child state play no part.
        return this.style.hashCode() + HashUtils.combine(this.shape, iHashCode, 31);
    }

    @Override
    public final boolean equals(Object obj) {
        boolean z;
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof HazeChildNode)) {
            z = false;
        } else {
            HazeChildNode hazeChildNode = (HazeChildNode) obj;
            if (!ValueHelpers.areEqual(this.state, hazeChildNode.state)) {
                z = false;
            } else if (!ValueHelpers.areEqual(this.shape, hazeChildNode.shape)) {
                z = false;
            } else if (!ValueHelpers.areEqual(this.style, hazeChildNode.style)) {
                z = false;
            } else {
                z = true;
            }
        }
        if (!z) {
            return false;
        }
        return true;
    }

    @Override
    public final void onAttach() {
        HazeState hazeState = this.state;
        HazeChildState node = getNode();
        hazeState.nodes.add(node);
        // Keeping the HazeState actually joined lets onDetach remove the node from that one even
        // if state is reassigned while attached.
        this.attachedState = this.state;
        // Invalidates this node's subtree so it is processed again now that the child state is
        // registered.
        DelegatableNodeKt.invalidateSubtree(this);
    }

    @Override
    public final void onDetach() {
        HazeState hazeState = this.attachedState;
        // Null when the node was never attached or is already detached, so a repeated detach only
        // clears the field.
        if (hazeState != null) {
            HazeChildState node = getNode();
            hazeState.nodes.remove(node);
        }
        this.attachedState = null;
    }

    @Override
    public final void onGloballyPositioned(LayoutCoordinates layoutCoordinates) {
        // Global repositioning reuses the placement path, so both callbacks keep position and size
        // current.
        onPlaced(layoutCoordinates);
    }

    @Override
    public final void onPlaced(LayoutCoordinates layoutCoordinates) {
        HazeChildState node = getNode();
        long jPositionInWindow = LayoutCoordinatesKt.positionInWindow(layoutCoordinates);
        long jA = NodeOffsets.windowOffset(this);
        // Window position plus the offset from NodeOffsets.windowOffset; for example, (10, 20)
        // plus (0, 5) stores (10, 25).
        long jPlus_MK_Hz9U = Offset.plus_MK_Hz9U(jPositionInWindow, jA);
        node.position.setValue(Offset.box_impl(jPlus_MK_Hz9U));
        HazeChildState node2 = getNode();
        // The integer layout size is converted to a float Size before it is stored.
        Size size = Size.box_impl(IntSizeKt.toSize_ozmzZPI(layoutCoordinates.getSize_YbymL2g()));
        node2.size.setValue(size);
    }

    @Override
    public final void onRemeasured_ozmzZPI(long j) {
    }

    @Override
    public final void onReset() {
        HazeChildState hazeChildState = getNode();
        // getClass acts only as a null check on the lazily created state.
        hazeChildState.getClass();
        long j = Offset.Companion.getUnspecified_F1C5BW0();
        // Unspecified values, not zero, mark position and size as unknown until the next
        // placement.
        hazeChildState.position.setValue(Offset.box_impl(j));
        hazeChildState.size.setValue(Size.box_impl(Size.Companion.getUnspecified_NH_jbRc()));
    }

    // The child state is created lazily on first access.
    public final HazeChildState getNode() {
        return (HazeChildState) this.nodeLazy.getValue();
    }

    /**
     * The HazeState this node is currently registered with, or null while detached.
     */
    public HazeState attachedState;
    public final LazyValue nodeLazy;
    public HazeState state;
    public HazeStyle style;
    public Shape shape;

    public HazeChildNode(HazeState hazeState, Shape shape, HazeStyle hazeStyle) {
        this.state = hazeState;
        this.shape = shape;
        this.style = hazeStyle;
        this.nodeLazy = new LazyValue(new LazyProxyCallable((byte) 15, this));
    }
}
