package unnamed

/**
 * Migration of stored data.
 *
 * @param T Type of the data being migrated.
 */
public interface DataMigration<T> {

    /**
     * Cleans up after the migration.
     */
    public suspend fun cleanUp()

    /**
     * @param currentData the data that is currently stored.
     * @return true if the migration should run.
     */
    public suspend fun shouldMigrate(currentData: T): Boolean

    /**
     * @param currentData the data that is currently stored.
     * @return the migrated data.
     */
    public suspend fun migrate(currentData: T): T
}
