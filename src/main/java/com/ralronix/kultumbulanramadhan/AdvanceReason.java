package com.ralronix.kultumbulanramadhan;

/**
 * Why a playlist moves on: MANUAL for the next button, COMPLETED when the player finished a
 * track, where the repeat mode decides.
 */
enum AdvanceReason {
	MANUAL, COMPLETED
}
