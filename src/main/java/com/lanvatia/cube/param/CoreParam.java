package com.lanvatia.cube.param;

/**
 * Params an engine is created from. The online flag chooses the cloud or the native core.
 */
public abstract class CoreParam {

    private final boolean online;

    protected CoreParam(boolean online) {
        this.online = online;
    }

    public boolean isOnline() {
        return online;
    }

    /**
     * The engine config as JSON text.
     */
    public abstract String getCoreCreateParams() throws Exception;
}
