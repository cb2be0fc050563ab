/*
 * Function that turns a search response into a result through TraktProvider, using the details,
 * provider and title captured at construction.
 */
package unnamed;

import com.lagradost.cloudstream3.MovieSearchResponse;
import com.lagradost.cloudstream3.TvSeriesSearchResponse;
import com.lagradost.cloudstream3.metaproviders.TraktProvider;

import kotlin.jvm.functions.Function1;

public final class TraktSearchMapper implements Function1 {
    public final byte mode;
    public final TraktProvider.MediaDetails details;
    public final TraktProvider provider;
    public final String title;

    public TraktSearchMapper(TraktProvider.MediaDetails mediaDetails, TraktProvider traktProvider, String str, byte b) {
        this.mode = b;
        this.details = mediaDetails;
        this.provider = traktProvider;
        this.title = str;
    }

    @Override
    public final Object invoke(Object obj) {
        // Mode 0 treats the argument as a MovieSearchResponse and calls handleMovieResponse; any
        // other value treats it as a TvSeriesSearchResponse and calls handleSeriesResponse.
        switch (this.mode) {
            case 0:
                return TraktProvider.handleMovieResponse(this.details, this.provider, this.title, (MovieSearchResponse) obj);
            default:
                return TraktProvider.handleSeriesResponse(this.details, this.provider, this.title, (TvSeriesSearchResponse) obj);
        }
    }
}
