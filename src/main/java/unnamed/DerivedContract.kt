/*
 * Interface that only extends BaseContract.
 */
package unnamed

interface DerivedContract : BaseContract
