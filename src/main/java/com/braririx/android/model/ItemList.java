package com.braririx.android.model;

import java.util.ArrayList;

/**
 * ArrayList wrapper with a total count
 */
public class ItemList extends ArrayList<User> {

    private int totalCount;

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
