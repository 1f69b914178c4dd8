package com.braririx.android.model;

import java.util.ArrayList;

/**
 * Immutable post details built through PostDetailsBuilder.
 */
public class PostDetails {

    private final String title;
    private final String artistName;
    private final String description;

    private final int plays;
    private final int likes;
    private final int total;
    private final int position;
    private final int count;
    private final int rank;

    private final boolean featured;
    private final boolean publicFlag;
    private final ArrayList<Credit> credits;
    private final ArrayList<Artist> tracks;
    private final ArrayList<Track> songs;
    private final ArrayList<Track> relatedSongs;

    /**
     * Values not set on the builder stay at their defaults: 0 for ints, false for booleans, null
     * for strings and lists.
     */
    private PostDetails(PostDetailsBuilder builder) {
        this.title = builder.title;
        this.artistName = builder.artistName;
        this.description = builder.description;
        String label1 = builder.label;

        this.plays = builder.plays;
        this.rank = builder.rank;
        this.count = builder.count;
        this.likes = builder.likes;
        this.position = builder.position;
        this.publicFlag = builder.publicFlag;
        this.featured = builder.featured;
        // Lists are stored by reference, so later changes through the builder's lists or the
        // getters show up here.
        this.credits = builder.credits;
        this.tracks = builder.tracks;
        this.songs = builder.songs;
        this.relatedSongs = builder.relatedSongs;
        this.total = builder.total;
    }

    public int getPosition() {
        return position;
    }

    public int getCount() {
        return count;
    }

    public int getRank() {
        return rank;
    }

    public ArrayList<Artist> getTracks() {
        return tracks;
    }

    public int getPlays() {
        return plays;
    }

    public ArrayList<Credit> getCredits() {
        return credits;
    }

    public String getTitle() {
        return title;
    }

    public int getLikes() {
        return likes;
    }

    public String getArtistName() {
        return artistName;
    }

    public int getTotal() {
        return total;
    }

    public ArrayList<Track> getSongs() {
        return songs;
    }

    public ArrayList<Track> getRelatedSongs() {
        return relatedSongs;
    }

    public String getDescription() {
        return description;
    }

    public boolean isFeatured() {
        return featured;
    }

    public boolean isPublic() {
        return publicFlag;
    }

    /**
     * Each setter returns the builder for chaining, and build() can be called with any subset set.
     */
    public static class PostDetailsBuilder {

        int position;
        int plays;
        int rank;
        int count;
        int likes;
        int total;
        boolean featured;
        boolean publicFlag;
        String label;
        String title;
        String artistName;
        String description;

        ArrayList<Credit> credits;
        ArrayList<Artist> tracks;
        ArrayList<Track> songs;
        ArrayList<Track> relatedSongs;

        public PostDetails build() {
            return new PostDetails(this);
        }

        public PostDetailsBuilder withPosition(int position) {
            this.position = position;
            return this;
        }

        /**
         * The label setter accepts a value that build() does not keep in PostDetails.
         */
        public PostDetailsBuilder withLabel(String label) {
            this.label = label;
            return this;
        }

        public PostDetailsBuilder withTracks(ArrayList<Artist> tracks) {
            this.tracks = tracks;
            return this;
        }

        public PostDetailsBuilder withPlays(int plays) {
            this.plays = plays;
            return this;
        }

        public PostDetailsBuilder withRank(int rank) {
            this.rank = rank;
            return this;
        }

        public PostDetailsBuilder withCredits(ArrayList<Credit> credits) {
            this.credits = credits;
            return this;
        }

        public PostDetailsBuilder withFeatured(boolean featured) {
            this.featured = featured;
            return this;
        }

        public PostDetailsBuilder withPublic(boolean publicFlag) {
            this.publicFlag = publicFlag;
            return this;
        }

        public PostDetailsBuilder withTitle(String title) {
            this.title = title;
            return this;
        }

        public PostDetailsBuilder withCount(int count) {
            this.count = count;
            return this;
        }

        public PostDetailsBuilder withLikes(int likes) {
            this.likes = likes;
            return this;
        }

        public PostDetailsBuilder withArtistName(String artistName) {
            this.artistName = artistName;
            return this;
        }

        public PostDetailsBuilder withTotal(int total) {
            this.total = total;
            return this;
        }

        public PostDetailsBuilder withSongs(ArrayList<Track> songs) {
            this.songs = songs;
            return this;
        }

        public PostDetailsBuilder withRelatedSongs(ArrayList<Track> relatedSongs) {
            this.relatedSongs = relatedSongs;
            return this;
        }

        public PostDetailsBuilder withDescription(String description) {
            this.description = description;
            return this;
        }
    }
}
