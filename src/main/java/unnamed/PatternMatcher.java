/*
 * Strategy for iterating over every match of a pattern within a character sequence.
 */
package unnamed;

import java.util.Iterator;

interface PatternMatcher {
    Iterator findAll(eg6 pattern, CharSequence charSequence);
}
