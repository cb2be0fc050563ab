/*
 * Response body backed by a SourceStream, with a fixed length and an optional content type string
 * that is parsed again on each contentType call.
 */
package unnamed;

public final class StreamedResponseBody extends ResponseBodyBase {
    public final SourceStream bodySource;
    public final String contentTypeName;
    public final long length;

    public StreamedResponseBody(String str, long j, SourceStream sourceStream) {
        this.contentTypeName = str;
        this.length = j;
        this.bodySource = sourceStream;
    }

    @Override
    public final long contentLength() {
        return this.length;
    }

    @Override
    public final MediaType2 contentType() {
        MediaType2 mediaType2;
        String str = this.contentTypeName;
        // A null type string gives null.
        if (str != null) {
            RegexPattern regexPattern = MediaType2.TYPE_PATTERN;
            try {
                // A malformed type string gives null instead of throwing IllegalArgumentException.
                mediaType2 = ValueHelpers.parseMediaType(str);
            } catch (IllegalArgumentException unused) {
                mediaType2 = null;
            }
            return mediaType2;
        }
        return null;
    }

    @Override
    public final SourceBuffer source() {
        return this.bodySource;
    }
}
