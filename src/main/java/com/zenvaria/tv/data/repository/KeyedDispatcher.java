package com.zenvaria.tv.data.repository;

import com.zenvaria.tv.data.model.Profile;

import java.io.Serializable;
import java.util.List;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Ref;

/**
 * Keyed Function1 adaptation for Kotlin lambda calls from Java.
 */
public final class KeyedDispatcher implements Function1 {

    public final byte kind;
    /**
     * Its type depends on kind: a String for 0 and 1, an Ref.ObjectRef for any other value. It is cast
     * only when invoke runs.
     */
    public final Serializable key;

    public KeyedDispatcher(Serializable key, byte kind) {
        this.kind = kind;
        this.key = key;
    }

    @Override
    public Object invoke(Object selector) {
        switch (kind) {

            case 0:
                return IptvRepository$resetGroupOrder$2.matchesGroup((String) key, (String) selector);

            case 1:
                return ProfileRepository$deleteProfile$2.hasProfileId((String) key, (Profile) selector);
            default:
                return PartialVodResultsKt$withPartialVodResults$2.onPartialResults((Ref.ObjectRef) key, (List) selector);
        }
    }
}
