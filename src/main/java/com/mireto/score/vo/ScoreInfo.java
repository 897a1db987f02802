/*
 * Holds a user's point total and level, where the level is its own object with a numeric level and
 * a display name.
 */
package com.mireto.score.vo;

/**
 * 用户云朵与等级
 */
public class ScoreInfo {

    private int point;
    /**
     * Null when the source gave no level, so getLevel().getName() needs a null check first.
     */
    private Level level;

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public Level getLevel() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public static class Level {

        private int level;
        private String name;

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

    }
}
