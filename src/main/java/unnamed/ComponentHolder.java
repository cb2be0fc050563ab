/*
 * Groups a set of providers and provider factories as public fields, which its creator fills in.
 * Closing the holder closes the database connection.
 */
package unnamed;

import java.io.Closeable;
import java.io.IOException;

import javax.inject.Provider;

public final class ComponentHolder implements Closeable {
    public Provider dataStoreProvider;
    public Provider databaseProvider;
    public Provider cacheProvider;
    public Provider repositoryProvider;
    public ProviderFactory settingsHolder;
    public Provider clientProvider;
    public ProviderFactory dispatcherHolder;

    /**
     * The database provider is resolved and its result cast to DatabaseConnection, so that field
     * must be set before close. The other fields are not touched.
     */
    @Override
    public final void close() throws IOException {
        ((DatabaseConnection)this.databaseProvider.get()).close();
    }
}
