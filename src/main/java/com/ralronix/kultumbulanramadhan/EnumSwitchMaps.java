package com.ralronix.kultumbulanramadhan;

/**
 * Lookup tables that switch statements over enum values use to map an
 * enum's ordinal to a case index.
 */
final class EnumSwitchMaps {

    /**
     * Each table is sized by its enum's values().length at runtime, so every ordinal is a valid
     * index.
     */
    static final int $SwitchMap$com$ralronix$kultumbulanramadhan$PlayOrder[] = new int[PlayOrder.values().length];
    static final int $SwitchMap$com$ralronix$kultumbulanramadhan$PlaylistStatus[];
    static final int $SwitchMap$com$ralronix$kultumbulanramadhan$PlayerState[];
    static final int $SwitchMap$com$ralronix$kultumbulanramadhan$RepeatMode[];

    static {
        // Each assignment is guarded on its own. If a constant is missing at runtime,
        // NoSuchFieldError is swallowed and that slot stays 0, which matches no case index, so a
        // switch takes its default branch.
        try {
            // Case indices start at 1 in the order listed; 0 marks an unmapped ordinal. For
            // example, if SHUFFLE had ordinal 0, slot 0 would hold 2.
            $SwitchMap$com$ralronix$kultumbulanramadhan$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError _ex) {
        }
        try {
            $SwitchMap$com$ralronix$kultumbulanramadhan$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError _ex) {
        }
        // The remaining tables are allocated here, just before their slots are filled.
        $SwitchMap$com$ralronix$kultumbulanramadhan$PlaylistStatus = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$ralronix$kultumbulanramadhan$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError _ex) {
        }
        try {
            $SwitchMap$com$ralronix$kultumbulanramadhan$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError _ex) {
        }
        try {
            $SwitchMap$com$ralronix$kultumbulanramadhan$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError _ex) {
        }
        $SwitchMap$com$ralronix$kultumbulanramadhan$PlayerState = new int[PlayerState.values().length];
        try {
            $SwitchMap$com$ralronix$kultumbulanramadhan$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError _ex) {
        }
        try {
            $SwitchMap$com$ralronix$kultumbulanramadhan$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError _ex) {
        }
        try {
            $SwitchMap$com$ralronix$kultumbulanramadhan$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError _ex) {
        }
        try {
            $SwitchMap$com$ralronix$kultumbulanramadhan$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError _ex) {
        }
        $SwitchMap$com$ralronix$kultumbulanramadhan$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$ralronix$kultumbulanramadhan$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError _ex) {
        }
        try {
            $SwitchMap$com$ralronix$kultumbulanramadhan$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError _ex) {
        }
        try {
            $SwitchMap$com$ralronix$kultumbulanramadhan$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError _ex) {
        }
    }
}
