/*
 * Generic marker interface over a node type N that declares no methods.
 */
package unnamed;

public interface GraphNode<N>
{
}
