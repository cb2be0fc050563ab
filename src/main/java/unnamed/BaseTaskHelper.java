/*
 * Abstract subclass of ArgumentChecks with no members; it only inherits that class's members.
 */
package unnamed;

public abstract class BaseTaskHelper extends ArgumentChecks {}
