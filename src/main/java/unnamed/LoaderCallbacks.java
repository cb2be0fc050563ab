package unnamed;

import android.os.Bundle;

/**
 * Callbacks to create a loader for an id, take its finished data, and handle its reset.
 */
public interface LoaderCallbacks<D> {
    ContentLoader onCreateLoader(int id, Bundle args);

    void onLoadFinished(ContentLoader loader, Object data);

    void onLoaderReset(ContentLoader loader);
}
