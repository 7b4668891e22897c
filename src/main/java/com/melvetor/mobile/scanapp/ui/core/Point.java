package com.melvetor.mobile.scanapp.ui.core;

/**
 * A touch point of a signature; state 1 down, 2 move, 3 up, 0 other.
 */
public class Point {
    public float x;
    public float y;
    public int state;
}
