/*
 * Subtype of Contract that adds no members, serving only as a distinct type.
 */
package unnamed;

public interface AuxiliaryContract extends Contract {}
