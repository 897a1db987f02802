package com.lanvatia.cube.util;

/**
 * Switch for the resource checks in the pattern classes (VAD resource, native resources).
 */
public final class ResourceCheck {

    private static boolean enabled = true;

    private ResourceCheck() {
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
