/*
 * Interface with one method that supplies a SourceValue on demand.
 */
package unnamed;

interface SourceProvider {
    public abstract SourceValue provideValue();
}
