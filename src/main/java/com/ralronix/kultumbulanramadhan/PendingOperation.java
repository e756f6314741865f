package com.ralronix.kultumbulanramadhan;

/**
 * The type of the screens' pending-operation slot; no screen assigns one.
 */
class PendingOperation {
}
