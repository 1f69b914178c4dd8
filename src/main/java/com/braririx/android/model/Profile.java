/*
 * Carries a user's profile: names, counts, follow and block flags, genres, artists and two track
 * lists. A caller sets any subset on ProfileBuilder, then build() hands the builder to the private
 * constructor, which copies each kept builder field into a final field. After that Profile offers
 * only getters, though whoever holds its lists can still change them.
 */
package com.braririx.android.model;

import java.util.ArrayList;

/**
 * Immutable user profile built through ProfileBuilder.
 */
public class Profile {

    private final String name;
    private final String surname;
    private final String username;

    private final int followersCount;
    private final int likes;
    /**
     * A page count given through withPages, stored as given and independent of the size of any
     * list here.
     */
    private final int pages;
    private final int artistsCount;
    private final int playsCount;
    private final int followingCount;

    /**
     * Both flags default to false when withBlocked or withFollowing is not called.
     */
    private final boolean blocked;
    private final boolean following;
    private final ArrayList<Genre> genres;
    private final ArrayList<Artist> artists;
    private final ArrayList<Track> tracks;
    private final ArrayList<Track> mostListenedTracks;

    /**
     * Values not set on the builder stay at their defaults: 0 for ints, false for booleans, null
     * for strings and lists.
     */
    private Profile(ProfileBuilder builder) {
        this.name = builder.name;
        this.surname = builder.surname;
        this.username = builder.username;

        // Counts are copied as given, and nothing ties them to the lists, so artistsCount can
        // differ from artists.size(), and a count that was never set stays 0.
        this.followersCount = builder.followersCount;
        this.followingCount = builder.followingCount;
        this.playsCount = builder.playsCount;
        this.likes = builder.likes;
        this.artistsCount = builder.artistsCount;
        this.following = builder.following;
        this.blocked = builder.blocked;
        // Lists are stored by reference, so later changes through the builder's lists or the
        // getters show up here.
        this.genres = builder.genres;
        this.artists = builder.artists;
        this.tracks = builder.tracks;
        this.mostListenedTracks = builder.mostListenedTracks;
        this.pages = builder.pages;
    }

    public int getArtistsCount() {
        return artistsCount;
    }

    public int getPlaysCount() {
        return playsCount;
    }

    public int getFollowingCount() {
        return followingCount;
    }

    public ArrayList<Artist> getArtists() {
        return artists;
    }

    public int getFollowersCount() {
        return followersCount;
    }

    public ArrayList<Genre> getGenres() {
        return genres;
    }

    public String getName() {
        return name;
    }

    public int getLikes() {
        return likes;
    }

    public String getSurname() {
        return surname;
    }

    public int getPages() {
        return pages;
    }

    public ArrayList<Track> getTracks() {
        return tracks;
    }

    /**
     * This list is separate from tracks only if the builder was given two different lists; passing
     * the same ArrayList to both setters makes both getters return it.
     */
    public ArrayList<Track> getMostListenedTracks() {
        return mostListenedTracks;
    }

    public String getUsername() {
        return username;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public boolean isFollowing() {
        return following;
    }

    /**
     * Each setter returns the builder for chaining, and build() can be called with any subset set.
     */
    public static class ProfileBuilder {

        /**
         * Fields are package-private, so the Profile constructor reads them directly and other
         * classes in the model package can also read or set them without the setters.
         */
        int artistsCount;
        int followersCount;
        int followingCount;
        int playsCount;
        int likes;
        int pages;
        boolean blocked;
        boolean following;
        String firebaseToken;
        String name;
        String surname;
        String username;

        ArrayList<Genre> genres;
        ArrayList<Artist> artists;
        ArrayList<Track> tracks;
        ArrayList<Track> mostListenedTracks;

        /**
         * Each call creates a new Profile from the builder's current values, so one builder can
         * produce several profiles, and all of them share the same list objects.
         */
        public Profile build() {
            return new Profile(this);
        }

        public ProfileBuilder withArtistsCount(int artistsCount) {
            this.artistsCount = artistsCount;
            return this;
        }

        /**
         * The Firebase token setter accepts a value that build() does not keep in Profile.
         */
        public ProfileBuilder withFirebaseToken(String firebaseToken) {
            this.firebaseToken = firebaseToken;
            return this;
        }

        public ProfileBuilder withArtists(ArrayList<Artist> artists) {
            this.artists = artists;
            return this;
        }

        public ProfileBuilder withFollowersCount(int followersCount) {
            this.followersCount = followersCount;
            return this;
        }

        public ProfileBuilder withFollowingCount(int followingCount) {
            this.followingCount = followingCount;
            return this;
        }

        public ProfileBuilder withGenres(ArrayList<Genre> genres) {
            this.genres = genres;
            return this;
        }

        public ProfileBuilder withBlocked(boolean blocked) {
            this.blocked = blocked;
            return this;
        }

        public ProfileBuilder withFollowing(boolean following) {
            this.following = following;
            return this;
        }

        /**
         * Calling a setter again replaces the earlier value; the last call before build() wins.
         */
        public ProfileBuilder withName(String name) {
            this.name = name;
            return this;
        }

        public ProfileBuilder withPlaysCount(int playsCount) {
            this.playsCount = playsCount;
            return this;
        }

        public ProfileBuilder withLikes(int likes) {
            this.likes = likes;
            return this;
        }

        public ProfileBuilder withSurname(String surname) {
            this.surname = surname;
            return this;
        }

        /**
         * No range check: 0 or a negative page count is stored as given.
         */
        public ProfileBuilder withPages(int pages) {
            this.pages = pages;
            return this;
        }

        /**
         * Stores the caller's ArrayList itself; passing null clears any list set before.
         */
        public ProfileBuilder withTracks(ArrayList<Track> tracks) {
            this.tracks = tracks;
            return this;
        }

        public ProfileBuilder withMostListenedTracks(ArrayList<Track> mostListenedTracks) {
            this.mostListenedTracks = mostListenedTracks;
            return this;
        }

        public ProfileBuilder withUsername(String username) {
            this.username = username;
            return this;
        }
    }
}
