/*
 * Filter rule storing a name set and a delegate rule, with no methods of its own.
 */
package unnamed;

import java.util.Set;

public final class SetFilter implements FilterRule {
    public final FilterRule delegate;
    public final Set names;

    public SetFilter(Set names, FilterRule delegate) {
        this.names = names;
        this.delegate = delegate;
    }
}
