package com.braririx.android.model;

/**
 * A genre name with its share, stored as given without range checks.
 */
public class Genre {
    private final String name;
    private final double share;

    public Genre(String name, double share) {
        this.name = name;
        this.share = share;
    }

    public String getName() {
        return name;
    }

    public double getShare() {
        return share;
    }

}
