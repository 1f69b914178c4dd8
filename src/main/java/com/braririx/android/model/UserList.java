package com.braririx.android.model;

import java.util.ArrayList;

/**
 * A list of users with a page number that defaults to 0.
 */
public class UserList extends ArrayList<User> {

    private int page;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
