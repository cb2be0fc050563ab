/*
 * Abstract base class that adds no members to its superclass ki6.
 */
package unnamed;

public abstract class AbstractHazeState extends ki6 {
}
