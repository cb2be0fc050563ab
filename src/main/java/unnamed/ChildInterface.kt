/*
 * Marker-annotated interface that adds no members of its own to ParentContract.
 */
package unnamed

@ContractMarker
interface ChildInterface : ParentContract
