/*
 * Callback contract for an androidx Loader: create one by id, receive its data, handle reset.
 */
package unnamed;

import androidx.loader.content.Loader;

import android.os.Bundle;

public interface LoaderCallbacks<D> {
    Loader onCreateLoader(int id, Bundle args);

    void onLoadFinished(Loader loader, Object data);

    void onLoaderReset(Loader loader);
}
