/*
 * Holds four static tables, one per enum, that turn a constant's ordinal into a small case number
 * for switch statements elsewhere. Each table is sized from values(), so every ordinal has a slot,
 * and a slot left unassigned stays 0, which matches no case. Every assignment sits in its own try,
 * so a constant missing at run time raises NoSuchFieldError for that slot alone and the remaining
 * slots still fill.
 */
package com.ralronix.kultumbulanramadhan;

/**
 * Lookup tables that map enum ordinals to switch case numbers.
 */
final class Audio149676EnumSwitchMap {
    /**
     * For example, SHUFFLE maps to 2 whatever its ordinal is, so reordering the enum does not
     * disturb the case numbers.
     */
    static final int[] shuffleModeLookup = new int[PlayOrder.values().length];
    static final int[] storageErrorLookup;
    static final int[] playerStateLookup;
    static final int[] repeatModeLookup;

    static {
        try {
            shuffleModeLookup[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } 
        catch (NoSuchFieldError ex) {}
        try {
            shuffleModeLookup[PlayOrder.SHUFFLE.ordinal()] = 2;
        } 
        catch (NoSuchFieldError ex) {}
        storageErrorLookup = new int[PlaylistStatus.values().length];
        try {
            storageErrorLookup[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } 
        catch (NoSuchFieldError ex) {}
        try {
            storageErrorLookup[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } 
        catch (NoSuchFieldError ex) {}
        try {
            storageErrorLookup[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } 
        catch (NoSuchFieldError ex) {}
        // Preparing maps to 1, Stopped to 2, Playing to 3 and Paused to 4; any constant not listed
        // reads 0.
        playerStateLookup = new int[PlayerState.values().length];
        try {
            playerStateLookup[PlayerState.Preparing.ordinal()] = 1;
        } 
        catch (NoSuchFieldError ex) {}
        try {
            playerStateLookup[PlayerState.Stopped.ordinal()] = 2;
        } 
        catch (NoSuchFieldError ex) {}
        try {
            playerStateLookup[PlayerState.Playing.ordinal()] = 3;
        } 
        catch (NoSuchFieldError ex) {}
        try {
            playerStateLookup[PlayerState.Paused.ordinal()] = 4;
        } 
        catch (NoSuchFieldError ex) {}
        repeatModeLookup = new int[RepeatMode.values().length];
        try {
            repeatModeLookup[RepeatMode.OFF.ordinal()] = 1;
        } 
        catch (NoSuchFieldError ex) {}
        try {
            repeatModeLookup[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } 
        catch (NoSuchFieldError ex) {}
        try {
            repeatModeLookup[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } 
        catch (NoSuchFieldError ex) {}
    }
}
