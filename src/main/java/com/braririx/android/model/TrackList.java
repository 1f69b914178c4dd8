package com.braririx.android.model;

import java.util.ArrayList;

/**
 * A track list with an int sort order that defaults to 0.
 */
public class TrackList extends ArrayList<Track> {

    private int sortOrder;

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }
}
