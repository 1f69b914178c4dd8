package com.braririx.android.model;

import java.util.ArrayList;

public class TrackList2 extends ArrayList<Artist> {
    private int totalCount;

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
