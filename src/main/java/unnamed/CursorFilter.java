/*
 * Filters search suggestions for a SearchSuggestionsAdapter. performFiltering runs the adapter's
 * suggestion query for the filter text and wraps the resulting Cursor with its row count, then
 * publishResults swaps that cursor into the adapter. The adapter field must hold a
 * SearchSuggestionsAdapter before either method runs.
 */
package unnamed;

import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.Filter;

public final class CursorFilter extends Filter
{
    public BaseCursorAdapter adapter;
    @Override
    public final CharSequence convertResultToString(Object object) {
        return ((SearchSuggestionsAdapter)this.adapter).convertToString((Cursor)object);
    }
    
    @Override
    public final FilterResults performFiltering(CharSequence filterString) {
        SearchSuggestionsAdapter suggestionsAdapter = (SearchSuggestionsAdapter)adapter;
        final View searchView = suggestionsAdapter.searchView;
        final String query;
        // Null filter text is queried as the empty string.
        if (filterString == null) {
            query = "";
        }
        else {
            query = filterString.toString();
        }
        Cursor cursor = null;
        search: {
            // Only query while the search view is actually shown
            if (searchView.getVisibility() == 0 && searchView.getWindowVisibility() == 0) {
                try {
                    cursor = suggestionsAdapter.querySuggestions(suggestionsAdapter.searchable, query);
                    if (cursor != null) {
                        cursor.getCount();
                        break search;
                    }
                    break search;
                }
                catch (final RuntimeException ex) {
                    // A failing query is logged and falls through to the empty result.
                    Log.w("SuggestionsAdapter", "Search suggestions query threw an exception.", ex);
                }
            }
            // Reached only when the view is hidden or the query threw; both cases give count 0 and
            // null values.
            cursor = null;
        }
        final FilterResults filterResults = new FilterResults();
        if (cursor != null) {
            filterResults.count = cursor.getCount();
            filterResults.values = cursor;
        }
        else {
            filterResults.count = 0;
            filterResults.values = null;
        }
        return filterResults;
    }
    
    @Override
    public final void publishResults(final CharSequence charSequence, final FilterResults filterResults) {
        final Cursor current = adapter.cursor;
        // Only a new, non-null cursor is swapped in, so an empty result keeps the current
        // suggestions on screen.
        if (filterResults.values != null && filterResults.values != current) {
            ((SearchSuggestionsAdapter)adapter).changeCursor((Cursor)filterResults.values);
        }
    }
}
