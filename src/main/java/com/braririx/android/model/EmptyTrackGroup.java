/*
 * Gives a TrackGroup with no owner and null songs, which getSongs turns into a new empty list.
 */
package com.braririx.android.model;

public class EmptyTrackGroup extends TrackGroup {
    public EmptyTrackGroup() {
        super(null, null);
    }
}
