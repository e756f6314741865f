/*
 * Builds one int table per enum, indexed by ordinal, giving each listed constant a 1-based case
 * number. Example: SHUFFLE maps to 2 whatever its ordinal. Constants that are not listed keep the
 * array default of 0, which no assigned entry uses. Each store has its own try that swallows
 * NoSuchFieldError, so if one constant is absent at run time the rest are still mapped.
 */
package com.ralronix.kultumbulanramadhan;

/**
 * Lookup tables that switch statements over enum values use to map an
 * enum's ordinal to a case index.
 */
final class EnumSwitchMaps {

    /**
     * Sizing from values().length makes every ordinal of the enum a valid index.
     */
    static final int[] playOrderLookup = new int[PlayOrder.values().length];
    static final int[] playlistStatusLookup;
    static final int[] playerStateLookup;
    static final int[] repeatModeLookup;

    static {
        try {
            playOrderLookup[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {
        }
        try {
            playOrderLookup[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {
        }
        // Each table is allocated just before its entries are stored, all within this one static
        // block, so the final fields are assigned exactly once.
        playlistStatusLookup = new int[PlaylistStatus.values().length];
        try {
            playlistStatusLookup[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {
        }
        try {
            playlistStatusLookup[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {
        }
        try {
            playlistStatusLookup[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {
        }
        playerStateLookup = new int[PlayerState.values().length];
        try {
            playerStateLookup[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {
        }
        try {
            playerStateLookup[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {
        }
        try {
            playerStateLookup[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {
        }
        try {
            playerStateLookup[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError ex) {
        }
        repeatModeLookup = new int[RepeatMode.values().length];
        try {
            repeatModeLookup[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {
        }
        try {
            repeatModeLookup[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {
        }
        try {
            repeatModeLookup[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {
        }
    }
}
