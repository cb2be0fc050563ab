/*
 * Marker interface joining a task to context and handler chains and to a keyed registry keyed by
 * Primary. It has Primary and Secondary sub-markers.
 */
package unnamed;

public interface ContextualTask extends ContextChain.Link, HandlerChain.Link, TaskContract, KeyedRegistry.Keyed<ContextualTask.Primary, Object> {

    public interface Primary extends ContextualTask {
    }

    public interface Secondary extends ContextualTask {
    }
}
