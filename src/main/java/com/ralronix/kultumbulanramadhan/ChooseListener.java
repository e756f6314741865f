/*
 * Single-method hook that is asked before a ResolveHistory choice is recorded.
 */
package com.ralronix.kultumbulanramadhan;

/**
 * May take over a choice made from a ResolveHistory; when it does, no record is added.
 */
interface ChooseListener {

	boolean shouldIntercept();
}
