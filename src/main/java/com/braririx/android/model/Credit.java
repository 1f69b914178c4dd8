package com.braririx.android.model;

/**
 * A credit name with its share, stored as given without range checks.
 */
public class Credit {
    private final String name;
    private final double share;

    public Credit(String name, double share) {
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
