/*
 * Combines TypedNode and AnnotatedNode, and adds describeValue, which returns a ValueType.
 */
package unnamed;

public interface TypeProvider extends TypedNode, AnnotatedNode {
    ValueType describeValue();
}
