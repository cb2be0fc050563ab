/*
 * A two-argument callback for the EPG refresh that passes the shared counter, plus an int and a
 * boolean, to one of two counter helpers chosen by kind.
 */
package com.zenvaria.tv.data.repository;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Ref;

/**
 * Function2 over an int and a boolean for Kotlin lambdas that share caller state.
 */
public final class EpgRefreshDispatcher implements Function2 {

    public final byte kind;
    /**
     * This is the same IntRef object the caller holds, so any change a helper makes to its element
     * is visible to the caller.
     */
    public final Ref.IntRef holder;

    public EpgRefreshDispatcher(Ref.IntRef holder, byte kind) {
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public Object invoke(Object arg0, Object arg1) {
        // A null or wrongly typed argument fails here with NullPointerException or
        // ClassCastException before any helper is reached.
        int value = (Integer) arg0;
        boolean condition = (Boolean) arg1;
        switch (kind) {

            case 0:
                return IptvRepository$refreshEpgForChannels$2.bumpCounterIfFlagged(holder, value, condition);
            default:
                return IptvRepository$refreshEpgForChannels$2.bumpCounterIfFlaggedAlt(holder, value, condition);
        }
    }
}
