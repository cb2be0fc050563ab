/*
 * Declares a runner that executes an Action and returns whatever that action's execute call
 * produces.
 */
package unnamed;

public interface ActionRunner {
    Object runAction(Action action);

    interface Action<T> {
        Object execute();
    }
}
