package com.braririx.android.model;

import java.util.ArrayList;

public class TrackGroup {

    private final User owner;
    private final ArrayList<Track> songs;

    public TrackGroup(User owner, ArrayList<Track> songs) {
        this.owner = owner;
        this.songs = songs;
    }

    public ArrayList<Track> getSongs() {
        // A null list gives a new empty list each call, so additions to it are not kept.
        return songs == null ? new ArrayList<>() : songs;
    }

    public User getOwner() {
        return owner;
    }

    @Override
    public boolean equals(Object obj) {
        // The same owner's group with the same songs, so a list that checks contains adds it once.
        return obj instanceof TrackGroup && ((TrackGroup) obj).getOwner().getId() == owner.getId()
                && ((TrackGroup) obj).getSongs().equals(getSongs());
    }
}
