/*
 * Holds one shared ClassNameKey built from the name PackageViewDescriptorFactory with flag byte 1.
 */
package unnamed;

public final class PackageViewFactoryHolder {
   public static final ClassNameKey packageViewFactoryId = new ClassNameKey("PackageViewDescriptorFactory", (byte) 1);
}
