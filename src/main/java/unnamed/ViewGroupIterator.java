/*
 * Iterates a ViewGroup's children by index and reads the live child count on each check, so
 * removals through this iterator stay in step.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import java.util.Iterator;

import kotlin.jvm.internal.markers.KMutableIterator;

public final class ViewGroupIterator implements Iterator, KMutableIterator {
    public int index;
    public final ViewGroup viewGroup;

    public ViewGroupIterator(ViewGroup viewGroup) {
        this.viewGroup = viewGroup;
    }

    @Override
    public final boolean hasNext() {
        return this.index < this.viewGroup.getChildCount();
    }

    @Override
    public final Object next() {
        ViewGroup viewGroup = this.viewGroup;
        int i = this.index;
        this.index = i + 1;
        View view = viewGroup.getChildAt(i);
        // getChildAt returns null past the end, which is reported as IndexOutOfBoundsException.
        if (view != null) {
            return view;
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public final void remove() {
        // Steps the index back before removing, so the next call returns the child that moved into
        // the removed slot.
        int i = this.index - 1;
        this.index = i;
        this.viewGroup.removeViewAt(i);
    }
}
