/*
 * A Function1 that converts one element per call. It turns either an XtreamVodStream into a
 * channel through IptvRepository, or a StremioStream into a stream source through
 * SportsRepository. Each constructor fixes kind and fills the shared receiver, name and extra
 * fields with its own captured values, which invoke casts back according to kind.
 */
package com.zenvaria.tv.data.repository;

import com.zenvaria.tv.data.api.StremioStream;
import com.zenvaria.tv.data.model.Addon;

import kotlin.jvm.functions.Function1;

/**
 * Resolve Kotlin lambdas into Function1 implementations for Java call sites.
 */
public final class ResolveLambda implements Function1 {
    public final byte kind;
    public final Object receiver;
    public final String name;
    public final Object extra;

    public ResolveLambda(IptvRepository receiver, String name, Integer parser) {
        this.kind = 0;
        this.receiver = receiver;
        this.name = name;
        this.extra = parser;
    }

    /**
     * This constructor sets kind 1. Here name carries the title and extra carries the Addon,
     * matching the casts in the default branch of invoke.
     */
    public ResolveLambda(SportsRepository receiver, Addon addon, String title) {
        this.kind = 1;
        this.receiver = receiver;
        this.extra = addon;
        this.name = title;
    }

    @Override
    public Object invoke(Object argument) {
        switch (kind) {
            case 0:
                return IptvRepository.vodStreamToChannel((IptvRepository) receiver, name, (Integer) extra, (IptvRepository.XtreamVodStream) argument);
            default:
                return SportsRepository$resolvePlayback$2.toStreamSource((SportsRepository) receiver, (Addon) extra, name, (StremioStream) argument);
        }
    }
}
