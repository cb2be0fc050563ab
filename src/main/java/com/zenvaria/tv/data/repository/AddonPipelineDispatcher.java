/*
 * One Function1 class serves three lambdas, and the kind byte fixed at construction picks which
 * one runs. The captured first and second values are cast on every call to the types the chosen
 * helper expects. If kind and the stored values do not match, the result is a ClassCastException
 * when invoke runs, not when the object is built.
 */
package com.zenvaria.tv.data.repository;

import com.zenvaria.tv.data.model.Addon;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import kotlin.jvm.functions.Function1;

/**
 * Two-operand Function1 wrapper for Kotlin lambdas used by Java call sites.
 */
public final class AddonPipelineDispatcher implements Function1 {
    /**
     * Kinds 0 and 1 route to the installPreparedAddon helpers. Every other value, including
     * negatives, falls through to the refreshInstalledAddons substitution.
     */
    public final byte kind;
    public final Object first;
    public final Object second;

    public AddonPipelineDispatcher(Object first, Object second, byte kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public Object invoke(Object argument) {
        switch (kind) {
            case 0:
                // Kind 0 treats the argument as a List and kind 1 treats it as a single Addon, so
                // one instance cannot serve both call shapes.
                return StreamRepository$installPreparedAddon$2.withInstalledAddon((Addon) first, (Set) second, (List) argument);
            case 1:
                return StreamRepository$installPreparedAddon$2.isReplacedAddon((Addon) first, (Set) second, (Addon) argument);
            default:
                return StreamRepository$refreshInstalledAddons$2.substituteUpdatedAddons((LinkedHashMap) first, (LinkedHashMap) second, (List) argument);
        }
    }
}
