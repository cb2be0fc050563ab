/*
 * Source type that extends l17 and exposes its current state through getState.
 */
package unnamed;

public interface ReleaseCalendarSource extends l17 {
    f37 getState();
}
