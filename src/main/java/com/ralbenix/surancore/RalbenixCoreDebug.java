package com.ralbenix.surancore;

/**
 * Holds a compile-time logging flag; logging guarded by LOG stays off while false.
 */
public class RalbenixCoreDebug {

    // Debug logging flag
    public static final boolean LOG = false;
}
