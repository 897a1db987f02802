package com.lanvatia.cube.pattern;

/**
 * Protocol of the cloud connection, written into the cloud settings as its value.
 */
public enum Protocol {
    WEBSOCKET("websocket");

    private final String value;

    Protocol(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
