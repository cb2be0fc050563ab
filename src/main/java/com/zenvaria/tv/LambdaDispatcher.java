/*
 * Kotlin Function1 that sends one NavOptionsBuilder callback to one of three openProfileSelection
 * targets. The byte id fixed at construction picks the target, so one class can stand in for three
 * different callbacks.
 */
package com.zenvaria.tv;

import kotlin.jvm.functions.Function1;

import androidx.navigation.NavOptionsBuilder;

public final class LambdaDispatcher implements Function1 {
    public final byte id;

    public LambdaDispatcher(byte id) {
        this.id = id;
    }

    @Override
    public final Object invoke(Object argument) {
        byte kind = this.id;
        // The argument must be an NavOptionsBuilder, or a ClassCastException is thrown.
        NavOptionsBuilder value = (NavOptionsBuilder) argument;
        // Ids 0 and 1 each pick their own target; every other value, negative ones included, falls
        // through to the third.
        switch (kind) {
            case 0:
                return MainActivityKt$ZenvariaApp$13$1.openProfileSelection(value);
            case 1:
                return MainActivityKt$ZenvariaApp$14$1.openProfileSelection(value);
            default:
                return MainActivityKt$ZenvariaApp$15$1.openProfileSelection(value);
        }
    }
}
