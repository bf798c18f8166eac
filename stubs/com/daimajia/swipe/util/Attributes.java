/*
 * Stand-in for the AndroidSwipeLayout library (com.daimajia.swipe), which no registry serves: the
 * swipe modes that a RecyclerSwipeAdapter is set to.
 */
package com.daimajia.swipe.util;

/**
 * Settings of the swipe adapters.
 */
public class Attributes {

    /**
     * Single lets one row stay open at a time; Multiple lets any number stay open.
     */
    public enum Mode {
        Single, Multiple
    }
}
