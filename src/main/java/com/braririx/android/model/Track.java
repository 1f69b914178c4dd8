/*
 * Represents one posted track with its metadata, counts and viewer state, built from JSON or from
 * a Parcel and passed between Android components as a Parcelable. fromJson reads every field from
 * a JSON object and hands the values to the Builder, whose build method calls the private
 * constructor. writeToParcel and the Parcel constructor must handle the same fields in the same
 * order, because the Parcel stores no field names. Equality and hashing use only trackId.
 */
package com.braririx.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Objects;

public class Track implements Parcelable {
    /**
     * The fields are public and mutable, so any holder can change a Track after it is built.
     */
    public int postId;
    public String trackId;

    public String name;
    public String artist;
    public String album;
    public String artworkUrl;
    public String previewUrl;

    public String youtubeUrl;

    public int likes, comments, listenCount;

    public boolean likedByViewer;

    /**
     * Stored exactly as received; getListenTime returns it multiplied by 1000.
     */
    public long listenTime;

    public int numUsersListened;

    /**
     * Reads in exactly the order writeToParcel writes: postId, trackId, the five text fields,
     * youtubeUrl, likes, comments, listenTime, listenCount, the liked flag and numUsersListened.
     * Changing the order on one side alone shifts every later field.
     */
    protected Track(Parcel in) {
        postId = in.readInt();
        trackId = in.readString();

        name = in.readString();
        artist = in.readString();
        album = in.readString();
        artworkUrl = in.readString();
        previewUrl = in.readString();

        youtubeUrl = in.readString();

        likes = in.readInt();
        comments = in.readInt();
        listenTime = in.readLong();

        listenCount = in.readInt();

        // The boolean is carried as an int, 1 for true and 0 for false.
        likedByViewer = in.readInt() == 1;

        numUsersListened = in.readInt();
    }

    /**
     * Copies every builder field, and any field the builder never set keeps its Java default of
     * null, 0 or false.
     */
    private Track(Builder builder) {
        postId = builder.postId;
        trackId = builder.trackId;

        name = builder.name;
        artist = builder.artist;
        album = builder.album;
        artworkUrl = builder.artworkUrl;
        previewUrl = builder.previewUrl;

        youtubeUrl = builder.youtubeUrl;

        likes = builder.likes;
        comments = builder.comments;
        listenTime = builder.listenTime;

        listenCount = builder.listenCount;

        likedByViewer = builder.likedByViewer;

        numUsersListened = builder.numUsersListened;
    }

    /**
     * Every key except liked_by_viewer is required, and a missing key or a wrong type throws
     * JSONException; liked_by_viewer falls back to false when it is absent.
     */
    public static Track fromJson(JSONObject json) throws JSONException {
        int postId = json.getInt("post_id");
        String trackId = json.getString("id");
        String name = json.getString("name");
        String albumName = json.getString("album");
        String artistName = json.getString("artist");
        String artworkUrl = json.getString("artwork_url");
        String previewUrl = json.getString("preview_url");

        String youtubeUrl = json.getString("youtube_url");
        int numOfLikes = json.getInt("likes");
        int numOfComments = json.getInt("comments");
        // listen_time is read as a string and then parsed, so "90" gives 90, while a non-numeric
        // value throws NumberFormatException, which is not caught here.
        long listenTime = Long.parseLong(json.getString("listen_time"));

        int listenCount = json.getInt("listen_count");

        boolean likedByViewer = json.optBoolean("liked_by_viewer", false);

        int numUsersListened = json.getInt("num_of_users_who_listened_preview");

        return new Track.Builder()
                .setPostId(postId)
                .setTrackId(trackId)
                .setName(name)
                .setAlbum(albumName)
                .setArtist(artistName)
                .setArtworkUrl(artworkUrl)
                .setPreviewUrl(previewUrl)
                .setYoutubeUrl(youtubeUrl)
                .setLikes(numOfLikes)
                .setComments(numOfComments)
                .setListenTime(listenTime)
                .setListenCount(listenCount)
                .setLikedByViewer(likedByViewer)
                .setNumUsersListened(numUsersListened)
                .build();
    }

    public String getAlbum() {
        return album;
    }

    public String getArtist() {
        return artist;
    }

    public String getArtworkUrl() {
        return artworkUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getComments() {
        return comments;
    }

    @Override
    public boolean equals(Object obj) {
        // Two tracks are equal when their trackIds match, whatever their other fields; if the
        // argument's trackId is null, equals throws NullPointerException.
        if (obj == this) {
            return true;
        }
        if (obj instanceof Track) {
            return ((Track) obj).getTrackId().equals(getTrackId());
        }
        // For a non-Track argument this falls back to Object.equals, which is false here because
        // the identity check above already failed.
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Matches equals, since equal trackIds give equal hashes; a null trackId hashes to 0.
        return Objects.hashCode(getTrackId());
    }

    public int getLikes() {
        return likes;
    }

    /**
     * Scales the stored value, so a stored 90 is returned as 90000; the Parcel and the Builder
     * carry the unscaled value.
     */
    public long getListenTime() {
        return listenTime * 1000;
    }

    public int getNumUsersListened() {
        return numUsersListened;
    }

    public int getPostId() {
        return postId;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public String getTrackId() {
        return trackId;
    }

    public String getName() {
        return name;
    }

    public String getYoutubeUrl() {
        return youtubeUrl;
    }

    public boolean isLikedByViewer() {
        return likedByViewer;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in the same order as the Parcel constructor reads.
        dest.writeInt(postId);
        dest.writeString(trackId);

        dest.writeString(name);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeString(artworkUrl);
        dest.writeString(previewUrl);

        dest.writeString(youtubeUrl);

        dest.writeInt(likes);
        dest.writeInt(comments);
        dest.writeLong(listenTime);

        dest.writeInt(listenCount);

        dest.writeInt(likedByViewer ? 1 : 0);

        dest.writeInt(numUsersListened);
    }

    /**
     * Each setter returns the builder for chaining, and any setter may be skipped.
     */
    public static class Builder {
        int postId;
        String trackId;

        String name;
        String artist;
        String album;
        String artworkUrl;
        String previewUrl;

        String youtubeUrl;

        int likes, comments;
        long listenTime;

        int listenCount;

        boolean likedByViewer;

        int numUsersListened;

        /**
         * Each call creates a new Track from the builder's current values, so one builder can
         * produce several tracks.
         */
        public Track build() {
            return new Track(this);
        }

        public Builder setAlbum(String album) {
            this.album = album;
            return this;
        }

        public Builder setArtist(String artist) {
            this.artist = artist;
            return this;
        }

        public Builder setArtworkUrl(String artworkUrl) {
            this.artworkUrl = artworkUrl;
            return this;
        }

        public Builder setComments(int comments) {
            this.comments = comments;
            return this;
        }

        public Builder setLikedByViewer(boolean likedByViewer) {
            this.likedByViewer = likedByViewer;
            return this;
        }

        public Builder setLikes(int likes) {
            this.likes = likes;
            return this;
        }

        public Builder setListenCount(int listenCount) {
            this.listenCount = listenCount;
            return this;
        }

        public Builder setListenTime(long listenTime) {
            this.listenTime = listenTime;
            return this;
        }

        public Builder setNumUsersListened(int numUsersListened) {
            this.numUsersListened = numUsersListened;
            return this;
        }

        public Builder setPostId(int postId) {
            this.postId = postId;
            return this;
        }

        public Builder setPreviewUrl(String previewUrl) {
            this.previewUrl = previewUrl;
            return this;
        }

        public Builder setTrackId(String trackId) {
            this.trackId = trackId;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setYoutubeUrl(String youtubeUrl) {
            this.youtubeUrl = youtubeUrl;
            return this;
        }
    }

    /**
     * Android uses CREATOR to rebuild Tracks from a Parcel; newArray returns an array of the
     * requested size filled with nulls.
     */
    public static final Creator<Track> CREATOR = new Creator<Track>() {
        @Override
        public Track createFromParcel(Parcel in) {
            return new Track(in);
        }

        @Override
        public Track[] newArray(int size) {
            return new Track[size];
        }
    };
}
