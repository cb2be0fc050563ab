/*
 * Annotation visitor that fills a MetadataState from named annotation values and ignores
 * constants, enum entries and arrays. visitValue matches the value name and stores the kind, the
 * version array, the package name or the extra integer, but only when the value has the expected
 * type. Any other type or name is dropped without error. Nested values named d1 and d2 get their
 * own visitors bound to this one, and every other nested name returns null.
 */
package unnamed;

public final class MetadataVisitor implements AnnotationVisitors.Visitor {
    public final MetadataState target;

    public MetadataVisitor(MetadataState metadataState) {
        this.target = metadataState;
    }

    @Override
    public final void visitConstant(ValueReader valueReader, ClassLiteral classLiteral) {
    }

    @Override
    public final void visitEnd() {
    }

    @Override
    public final AnnotationVisitors.Visitor visitArrayValue(ClassReference classReference, ValueReader valueReader) {
        // Returning null skips the array contents entirely.
        return null;
    }

    @Override
    public final void visitEnumEntry(ValueReader valueReader, ClassReference classReference, ValueReader valueReader2) {
    }

    @Override
    public final AnnotationVisitors.NestedVisitor visitNested(ValueReader valueReader) {
        String strReadString = valueReader.readString();
        if ("d1".equals(strReadString)) {
            return new D1Visitor(this);
        }
        if ("d2".equals(strReadString)) {
            return new D2Visitor(this);
        }
        return null;
    }

    @Override
    public final void visitValue(ValueReader valueReader, Object obj) {
        String strReadString = valueReader.readString();
        if ("k".equals(strReadString)) {
            if (obj instanceof Integer) {
                // A code missing from the getStubReason map falls back to MetadataKind.UNKNOWN, so
                // this path never sets kind to null.
                MetadataKind metadataKind = (MetadataKind) MetadataKind.getStubReason.get((Integer) obj);
                MetadataKind metadataKind2 = MetadataKind.UNKNOWN;
                if (metadataKind == null) {
                    metadataKind = metadataKind2;
                }
                this.target.kind = metadataKind;
                return;
            }
            return;
        }
        if ("mv".equals(strReadString)) {
            if (obj instanceof int[]) {
                this.target.metadataVersion = (int[]) obj;
                return;
            }
            return;
        }
        if ("xs".equals(strReadString)) {
            if (obj instanceof String) {
                String str = (String) obj;
                // An empty string leaves packageName unchanged.
                if (!str.isEmpty()) {
                    this.target.packageName = str;
                    return;
                }
                return;
            }
            return;
        }
        // pn is recognized but stores nothing.
        if ("pn".equals(strReadString)) {
            return;
        }
        if ("xi".equals(strReadString) && (obj instanceof Integer)) {
            this.target.extraInt = (Integer) obj;
        }
    }
}
