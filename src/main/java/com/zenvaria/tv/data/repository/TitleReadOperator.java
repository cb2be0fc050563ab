/*
 * A LongUnaryOperator that merges the fixed plexViewedAt value into whatever value it is applied
 * to, using ReleaseCalendarRepository.TitleRead.mergeViewedAt.
 */
package com.zenvaria.tv.data.repository;

import java.util.function.LongUnaryOperator;

/**
 * LongUnaryOperator that combines a stored title-read value with the current one.
 */
public final class TitleReadOperator implements LongUnaryOperator {
    public final long plexViewedAt;

    public TitleReadOperator(long plexViewedAt) {
        this.plexViewedAt = plexViewedAt;
    }

    /**
     * Delegates to the interface default, so chaining behaves exactly as it does for any other
     * LongUnaryOperator.
     */
    public final LongUnaryOperator andThen(LongUnaryOperator operator) {
        return LongUnaryOperator.super.andThen(operator);
    }

    @Override
    public long applyAsLong(long current) {
        return ReleaseCalendarRepository.TitleRead.mergeViewedAt(plexViewedAt, current);
    }

    public final LongUnaryOperator compose(LongUnaryOperator operator) {
        return LongUnaryOperator.super.compose(operator);
    }
}
