/*
 * A text source that only knows a URI string and a path: its media type is parsed from the URI
 * string, and opening a reader always fails with the path.
 */
package unnamed;

import java.io.FileNotFoundException;
import java.io.Reader;

public final class StringSourceReader extends TextSource {
    public final String path;
    public final String uriString;

    public StringSourceReader(String str, String path, SourceConfig sourceConfig) {
        this.uriString = str;
        this.path = path;
        // The configuration is applied during construction, after both strings are stored.
        configure(sourceConfig);
    }

    @Override
    public final MediaDescriptor mediaType() {
        return MediaDescriptor.parse(this.uriString);
    }

    @Override
    public final Reader openReader() throws FileNotFoundException {
        // Every call throws, with the path as the message.
        throw new FileNotFoundException(this.path);
    }
}
