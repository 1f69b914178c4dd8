/*
 * Single-method interface through which each task here hands back its result, called from
 * onPostExecute and, in TrackUploadTask, also from the constructor.
 */
package com.braririx.android.callback;

public interface Callback<T> {
    void onResult(T result);
}
