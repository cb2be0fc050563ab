/*
 * Walks a directory one level deep. The first next call returns the root, later calls return its
 * direct children in listFiles order, and null marks the end.
 */
package unnamed;

import java.io.File;

public final class FileListIterator extends FileWalkState
{
    public File[] files;
    public int index;
    public boolean started;
    
    public FileListIterator(final File file) {
        super(file);
    }
    
    @Override
    public final File next() {
        // The root itself is returned first, then its children
        if (!this.started) {
            this.started = true;
            return this.root;
        }
        final File[] files = this.files;
        if (files != null) {
            if (index >= files.length) {
                return null;
            }
        }
        else {
            // Children are listed lazily on the first call after the root; a missing,
            // non-directory or empty root yields null at once.
            final File[] files2 = this.root.listFiles();
            this.files = files2;
            if (files2 == null || files2.length == 0) {
                return null;
            }
        }
        final File[] files3 = this.files;
        final int index = this.index++;
        return files3[index];
    }
}
