/*
 * Supplies a default extras object and a default factory for view models.
 */
package unnamed

interface DefaultViewModelOwner {
	val defaultViewModelCreationExtras: ViewModelExtras

	val defaultViewModelProviderFactory: ViewModelFactory
}
