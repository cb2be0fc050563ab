/*
 * Validates the collected registration settings and turns them into a RegistrationHandle that
 * pairs a RegisterTask with an UnregisterTask.
 */
package unnamed;

public final class RegistrationBuilder {
    public RegistrationHolder holder;
    public Feature[] features;
    public boolean enabled;
    public RegistrationFunction registerFunction;
    public RegistrationFunction unregisterFunction;
    public char delimiter;

    /**
     * Constructs a {@link RegistrationHandle} instance based on the builder's current
     * state.
     */
    public final RegistrationHandle build() {
        ArgumentChecks.checkState(registerFunction != null, "Must set register function");
        ArgumentChecks.checkState(unregisterFunction != null, "Must set unregister function");
        ArgumentChecks.checkState(holder != null, "Must set holder");

        final RegistrationKey key = holder.key;
        ArgumentChecks.checkNotNull(key, "Key must not be null");
        // features, enabled and delimiter are not checked and pass through as set, possibly null,
        // false or the zero char.
        return new RegistrationHandle(
                new RegisterTask(this, holder, features, enabled, delimiter),
                new UnregisterTask(this, key));
    }
}
