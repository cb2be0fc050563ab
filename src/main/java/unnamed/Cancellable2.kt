package unnamed

/**
 * A Cancellable handle.
 */
interface Cancellable2
{
    // Gives the request and session data tied to this cancellable handle.
    fun request(): RequestData

    fun session(): SessionData

    /* - - - - - - - - - - - - - - - - - - - *\
     |  CANCELLABLE METHODS
    \* - - - - - - - - - - - - - - - - - - - */

    fun cancel()

    /* - - - - - - - - - - - - - - - - - - - *\
     |  - end CANCELLABLE METHODS
    \* - - - - - - - - - - - - - - - - - - - */
}
