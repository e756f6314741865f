/*
 * Tags each playlist move with one of two causes, so the mover can tell a user's step from the
 * player's own.
 */
package com.ralronix.kultumbulanramadhan;

/**
 * Why a playlist moves on: MANUAL moves a screen's cursor, PLAYER is the player going on (its next
 * command or a finished track), where the repeat mode decides.
 */
enum AdvanceReason {
	MANUAL, PLAYER
}
