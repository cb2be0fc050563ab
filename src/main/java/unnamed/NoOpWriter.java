/*
 * A field writer that does nothing: its only constructor sets kind to 0, so writeField takes the
 * empty case 0 branch and returns without writing.
 */
package unnamed;

public final class NoOpWriter
    implements FieldWriter {
    public final byte kind;

    public NoOpWriter() {
        // Zero selects the empty case 0 branch in writeField.
        this.kind = 0;
    }

    @Override
    public final void writeField(FieldSpec field, Object value, OutputSink sink) {
        switch (this.kind) {
            // Any nonzero kind writes the value through the field itself unless the nesting rule
            // below applies.
            default: {
                // Past the nesting limit, nested values are written in truncated form.
                if (field.nested && ((DepthTracker)DepthTracker.CURRENT.get()).depth > 20) {
                    sink.writeTruncated(value, field.name);
                    return;
                }
                field.writeValue(value, sink);
                return;
            }
            case 0: 
        }
    }

    private final void write(FieldSpec field, Object value, OutputSink sink) {
    }
}
