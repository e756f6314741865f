/*
 * Player states; PlaybackServiceConnection blinks the elapsed time when the service is Paused.
 */
package com.ralronix.kultumbulanramadhan;

enum PlayerState {
	Preparing, Stopped, Playing, Paused
}
