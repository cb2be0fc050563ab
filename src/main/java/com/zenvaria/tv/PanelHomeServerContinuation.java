package com.zenvaria.tv;

import com.zenvaria.tv.data.repository.HomeServerRepository;

import org.json.JSONArray;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

/**
 * Resumes the panel's home-server chain after a connect that suspended: whatever the outcome, the
 * next server in the list is connected.
 */
final class PanelHomeServerContinuation implements Continuation<Object> {
    private final HomeServerRepository repository;
    private final JSONArray homeServers;
    private final int nextIndex;

    PanelHomeServerContinuation(HomeServerRepository repository, JSONArray homeServers, int nextIndex) {
        this.repository = repository;
        this.homeServers = homeServers;
        this.nextIndex = nextIndex;
    }

    @Override
    public CoroutineContext getContext() {
        return EmptyCoroutineContext.INSTANCE;
    }

    @Override
    public void resumeWith(Object result) {
        PanelHooks.connectHomeServerAt(repository, homeServers, nextIndex);
    }
}
