/*
 * Splits a CharSequence lazily into lines on \n, \r or \r\n, yielding each line as a String
 * without its separator.
 */
package unnamed;

import java.util.Iterator;

public final class LineIterator implements Iterator, IteratorMarker {
    /**
     * Length of the separator after the scanned line: 1 or 2, or -1 when the line ran to the end
     * of the text. The next scan sees -1 and ends iteration.
     */
    public int separatorLength;
    /**
     * 0 means the next line has not been scanned, 1 that it has been scanned and is waiting for
     * next, and 2 that iteration is over.
     */
    public byte state;
    public int position;
    public int lineEnd;
    public final CharSequence text;

    public LineIterator(CharSequence charSequence) {
        this.text = charSequence;
    }

    @Override // java.util.Iterator
    public final boolean hasNext() {
        int separator;
        int next;
        byte current = this.state;
        if (current != 0) {
            return current == 1;
        }
        if (this.separatorLength < 0) {
            this.state = (byte) 2;
            return false;
        }
        int index = this.position;
        while (true) {
            // Reaching the end always yields a last line, so empty text or a trailing separator
            // produces one final empty string.
            if (index >= this.text.length()) {
                index = this.text.length();
                separator = -1;
                break;
            }
            char character = this.text.charAt(index);
            if (character != '\n' && character != '\r') {
                index++;
            } else {
                // \r directly followed by \n counts as one two-character separator, so "a\r\nb"
                // gives "a" and then "b", not an empty line between.
                separator = (character == '\r' && (next = index + 1) < this.text.length() && this.text.charAt(next) == '\n') ? 2 : 1;
                break;
            }
        }
        this.state = (byte) 1;
        this.separatorLength = separator;
        this.lineEnd = index;
        return true;
    }

    @Override // java.util.Iterator
    public final Object next() {
        if (hasNext()) {
            this.state = (byte) 0;
            int end = this.lineEnd;
            int start = this.position;
            this.position = this.separatorLength + end;
            return this.text.subSequence(start, end).toString();
        }
        ExceptionHelper.throwNoSuchElement();
        return null;
    }

    @Override // java.util.Iterator
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
