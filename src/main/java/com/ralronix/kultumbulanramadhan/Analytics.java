/*
 * Answers its single static query with a constant false, so every caller's analytics branch is
 * skipped.
 */
package com.ralronix.kultumbulanramadhan;

/**
 * Stand-in for the analytics hook that AboutDialogFactory asks. Analytics is not rebuilt here:
 * it is never enabled.
 */
final class Analytics {

    static boolean isEnabled() {
        return false;
    }
}
