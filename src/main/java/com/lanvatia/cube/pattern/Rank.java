package com.lanvatia.cube.pattern;

/**
 * Score scale of a request: rank100 scores 0 to 100.
 */
public enum Rank {
    rank100(100);

    private final int value;

    Rank(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
