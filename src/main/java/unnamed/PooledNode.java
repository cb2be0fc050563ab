package unnamed;

public final class PooledNode {
    public static final ObjectPool pool = new ObjectPool(20);
    public int hash;
    public NodeInfo before;
    public NodeInfo after;

    // Reuses a pooled instance when one is available.
    public static PooledNode obtain() {
        PooledNode node = (PooledNode) pool.acquire();
        // A null from the pool means no instance is free, so a new node is created.
        return node == null ? new PooledNode() : node;
    }
}
