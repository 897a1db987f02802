package com.lanvatia.core;

import com.lanvatia.AIEngineProxy;

/**
 * Handle of one created engine, handed to the caller by OnCreateProcessListener.onCompletion and
 * passed back to CoreService.recordStart / recordStop.
 */
public class Engine {

    private final AIEngineProxy proxy;

    public Engine(AIEngineProxy proxy) {
        this.proxy = proxy;
    }

    AIEngineProxy getProxy() {
        return proxy;
    }

    /**
     * True from recordStart until the recording has been stopped and scored.
     */
    public boolean isRunning() {
        return proxy.isRunning();
    }
}
