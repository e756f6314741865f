/*
 * Lists the run states that a PlaylistFile or PlaylistBuilder job can report.
 */
package com.ralronix.kultumbulanramadhan;

/**
 * The run state of a PlaylistFile or PlaylistBuilder job. Only CANCELLED is set from outside.
 */
enum CancelState {
	PENDING, RUNNING, FINISHED, FAILED, CANCELLED
}
