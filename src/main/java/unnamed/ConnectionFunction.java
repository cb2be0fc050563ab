/*
 * A java.util.function.Function that builds a new Connection from the held store and config on
 * each apply. It wraps the connection in a ConnectionResult and sets the shared BooleanHolder to
 * true. andThen and compose delegate to the default implementations in Function$_CC.
 */
package unnamed;

import j$.util.function.Function$_CC;

import java.util.function.Function;

public final class ConnectionFunction implements Function {
    public final ConnectionStore store;
    public final ConnectionConfig config;
    public final BooleanHolder state;

    public ConnectionFunction(final ConnectionStore store, final ConnectionConfig config, final BooleanHolder state) {
        super();
        this.store = store;
        this.config = config;
        this.state = state;
    }

    @Override
    public final Function andThen(Function function) {
        return Function$_CC.$default$andThen(this, function);
    }

    @Override
    public final Object apply(final Object o) {
        // The input must be a String; any other type throws ClassCastException here.
        final String address = (String) o;
        final Connection connection = new Connection(this.store, this.config);
        final ConnectionResult result = new ConnectionResult(connection);
        // The flag is set only after the result is built, and nothing here resets it to false.
        this.state.value = true;
        return result;
    }

    public final Function compose(Function function) {
        return Function$_CC.$default$compose(this, function);
    }
}
