package com.ralronix.kultumbulanramadhan;

import android.os.AsyncTask;

/**
 * A track-info load running off the main thread; the screens keep one and cancel it.
 */
abstract class TrackInfoTask<P> extends AsyncTask<P, Void, Object> {
}
