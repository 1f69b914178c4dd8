package com.braririx.android.model;

import java.util.ArrayList;
import java.util.Objects;

/**
 * A track with an id, title, artist and album, plus optional credits and songs.
 */
public class Track {

    private String id;
    private String title;
    private String artistName;

    private ArrayList<Album> credits;
    private ArrayList<Track2> songs;

    private String albumName;
    private boolean explicit;
    private int itemId;

    /**
     * Leaves credits and songs null and explicit false.
     */
    public Track(String id, String title, String artistName, String albumName) {
        this.id = id;
        this.title = title;
        this.artistName = artistName;
        this.albumName = albumName;
    }

    public Track(String id, String title, String artistName, String albumName, int itemId, boolean explicit, ArrayList<Album> credits, ArrayList<Track2> songs) {
        this.id = id;
        this.title = title;
        this.artistName = artistName;
        this.albumName = albumName;
        this.itemId = itemId;
        this.explicit = explicit;
        this.credits = credits;
        this.songs = songs;
    }

    public ArrayList<Album> getCredits() {
        return credits;
    }

    public String getId() {
        return id;
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getArtistName() {
        return artistName;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<Track2> getSongs() {
        return songs;
    }

    public boolean isExplicit() {
        return explicit;
    }

    public int getItemId() {
        return itemId;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj instanceof Track) {
            // Tracks with equal ids are equal. Otherwise the fallback is identity, which was
            // already checked above, so the result is false. The other track's id must be
            // non-null.
            if (((Track) obj).getId().equals(this.getId()))
                return true;
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getId());
    }
}
