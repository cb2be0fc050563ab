/*
 * Single-method contract that turns a ProviderContext into a ProviderResult.
 */
package unnamed;

public interface ProviderFactory {

    public abstract ProviderResult create(ProviderContext context);
  
  }
