package com;

/**
 * Stand-in for the ad loader that the app calls after building its banner (not served by any
 * registry here). It loads no ad.
 */
public class PinkiePie {
    public static void DianePie() {
    }
}
