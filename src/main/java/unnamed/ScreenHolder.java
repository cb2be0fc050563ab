/*
 * Abstract screen state with one mutable ScreenModel field, null until set.
 */
package unnamed;

public abstract class ScreenHolder extends BaseScreenState {

    public ScreenModel holder = null;

}
