package com.zenvaria.tv.data.repository;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.internal.Ref;

/** The sink step of withPartialVodResults (PartialVodResults.kt), called through KeyedDispatcher kind 2. */
public final class PartialVodResultsKt$withPartialVodResults$2 {
    private PartialVodResultsKt$withPartialVodResults$2() {
    }

    /** Keeps the newest partial results. */
    public static Unit onPartialResults(Ref.ObjectRef latest, List partial) {
        latest.element = partial;
        return Unit.INSTANCE;
    }
}
