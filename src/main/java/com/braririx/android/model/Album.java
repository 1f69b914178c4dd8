/*
 * Holds one album's id, name and image URL in final fields set by the constructor; getImageUrl
 * returns the value stored as img.
 */
package com.braririx.android.model;

/**
 * An artist's album: id, name and image URL.
 */
public class Album {
    private final String id;
    private final String name;
    private final String img;

    public Album(String id, String name, String img) {
        this.id = id;
        this.name = name;
        this.img = img;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return img;
    }
}
