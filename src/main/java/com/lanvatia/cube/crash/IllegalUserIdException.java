package com.lanvatia.cube.crash;

/**
 * Thrown when the native engine is asked for without a configured user id.
 */
public class IllegalUserIdException extends RuntimeException {

    public IllegalUserIdException() {
        super("user id is required by the native engine.");
    }
}
