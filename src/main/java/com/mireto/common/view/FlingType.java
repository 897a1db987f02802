/*
 * Two values, X and Y, one for each drag axis.
 */
package com.mireto.common.view;

/**
 * 图表可拖动的方向
 */
public enum FlingType {
    X, Y
}
