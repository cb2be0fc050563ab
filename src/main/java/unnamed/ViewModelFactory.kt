package unnamed

/**
 * Implementations of [ViewModelFactory] are responsible for instantiating models.
 */
interface ViewModelFactory
{
    /**
     * Creates a new instance of the given [Class].
     *
     * @param forName
     * a `Class` whose instance is requested
     * @return a newly created model
     */
    fun create(forName: Class<*>): ScreenModel

    /**
     * Creates a new instance of the given [Class].
     *
     * @param poseBo
     * a `Class` whose instance is requested
     * @param defaultBuilder
     * an additional information for model creation
     * @return a newly created model
     */
    fun create(
        poseBo: Class<*>,
        defaultBuilder: CreationParams
    ): ScreenModel

    /**
     * Creates a new instance of the given model type.
     *
     * @param comParison
     * a type whose instance is requested
     * @param info
     * an additional information for model creation
     * @return a newly created model
     */
    fun create(
        comParison: ModelClass,
        info: CreationParams
    ): ScreenModel
}
