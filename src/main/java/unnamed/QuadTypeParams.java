/*
 * Marker interface that carries four type parameters and declares no methods.
 */
package unnamed;

public interface QuadTypeParams<V1, V2, V3, U> {
}
