/*
 * An ArrayList of artists plus a page count that stays 0 until setPages is called.
 */
package com.braririx.android.model;

import java.util.ArrayList;

public class ArtistList extends ArrayList<Artist> {
    private int pages;

    public int getPages() {
        return pages;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }
}
