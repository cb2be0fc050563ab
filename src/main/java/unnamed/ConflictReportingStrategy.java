/*
 * Collects fake overrides into a list the caller owns, resolving each one's visibility with a null
 * second argument before adding it. When two members conflict, it stops the process with an
 * IllegalStateException that names the scope owner and both members.
 */
package unnamed;

import java.util.ArrayList;

public final class ConflictReportingStrategy extends OverridingStrategy {
    public final ArrayList collectedMembers;
    public final ScopeMemberCollector context;

    public ConflictReportingStrategy(final ArrayList collectedMembers, final ScopeMemberCollector context) {
        super(0);
        this.collectedMembers = collectedMembers;
        this.context = context;
    }

    @Override
    public final void addFakeOverride(final CallableItem member) {
        OverrideChecker.resolveVisibility(member, null);
        this.collectedMembers.add(member);
    }

    @Override
    public final void conflict(final CallableItem first, final CallableItem second) {
        throw new IllegalStateException("Conflict in scope of " + this.context.owner + ": " + first + " vs " + second);
    }
}
