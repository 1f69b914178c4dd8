package com.braririx.android.model;

import java.util.ArrayList;
import java.util.Objects;

/**
 * An artist with an id, name, image URL and genres, plus optional albums and tracks.
 */
public class Artist {

    private String id;
    private String name;
    private String imageUrl;

    private ArrayList<Album> albums;
    private ArrayList<Track> tracks;

    private String genres;
    private boolean followed;
    private int followersCount;

    /**
     * Leaves albums and tracks null and followed false.
     */
    public Artist(String id, String name, String imageUrl, String genres) {
        this.id = id;
        this.name = name;
        this.imageUrl = imageUrl;
        this.genres = genres;
    }

    public Artist(String id, String name, String imageUrl, String genres, int followersCount, boolean followed, ArrayList<Album> albums, ArrayList<Track> tracks) {
        this.id = id;
        this.name = name;
        this.imageUrl = imageUrl;
        this.genres = genres;
        this.followersCount = followersCount;
        this.followed = followed;
        this.albums = albums;
        this.tracks = tracks;
    }

    public ArrayList<Album> getAlbums() {
        return albums;
    }

    public String getId() {
        return id;
    }

    public String getGenres() {
        return genres;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }

    public ArrayList<Track> getTracks() {
        return tracks;
    }

    public boolean isFollowed() {
        return followed;
    }

    public int getFollowersCount() {
        return followersCount;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj instanceof Artist) {
            // Artists with equal ids are equal. Otherwise the fallback is identity, which was
            // already checked above, so the result is false. The other artist's id must be
            // non-null.
            if (((Artist) obj).getId().equals(this.getId()))
                return true;
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getId());
    }
}
