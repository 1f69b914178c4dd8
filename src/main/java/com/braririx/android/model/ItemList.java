package com.braririx.android.model;

import java.util.ArrayList;

/**
 * A list of users with a page count
 */
public class ItemList extends ArrayList<User> {

    private int pages;

    public int getPages() {
        return pages;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }
}
