/*
 * Class identifier built from a package name and a top-level name, with a shared constant for
 * Function in the root package.
 */
package unnamed;

public final class FunctionClassId extends ClassIdBase {
    public static final FunctionClassId FUNCTION = new FunctionClassId(PackageNames.ROOT, "Function");

    public FunctionClassId(PackageName packageFqName, String topLevelName) {
        super(packageFqName, topLevelName);
    }
}
