package com.lanvatia.cube.util;

/**
 * Switch for the resource checks in the pattern classes (VAD resource, native resources).
 */
public final class a {

    private static boolean p = true;

    private a() {
    }

    public static boolean p() {
        return p;
    }
}
