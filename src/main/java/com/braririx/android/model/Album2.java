package com.braririx.android.model;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * An album model built through AlbumBuilder. Only explicit can change after construction.
 */
public class Album2 {

    private final double rating;
    private final double duration;

    private final long releaseTimeMillis;

    private final String name;
    private final String artworkUrl;

    private final int id;
    private final int trackCount;

    private boolean explicit;

    private final ArrayList<Integer> genreIds;

    /**
     * Builder values not set stay at defaults: id 0, times and ratings 0, strings and lists null.
     */
    private Album2(AlbumBuilder builder) {
        this.id = builder.id;
        this.name = builder.name;
        String dateLabel1 = builder.dateLabel;
        this.artworkUrl = builder.artworkUrl;
        this.rating = builder.rating;
        this.duration = builder.duration;
        this.releaseTimeMillis = builder.releaseTimeMillis;
        this.trackCount = builder.trackCount;
        // The genre list is stored by reference, not copied.
        this.genreIds = builder.genreIds;
        this.explicit = builder.explicit;
    }

    public long getReleaseTimeMillis() {
        return releaseTimeMillis;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getRating() {
        return rating;
    }

    public String getArtworkUrl() {
        return artworkUrl;
    }

    public double getDuration() {
        return duration;
    }

    public ArrayList<Integer> getGenreIds() {
        return genreIds;
    }

    public int getTrackCount() {
        return trackCount;
    }

    public boolean isExplicit() {
        return explicit;
    }

    public void setExplicit(boolean explicit) {
        this.explicit = explicit;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj instanceof Album2) {
            // Equality is by int id only. Two albums built without withId both have id 0 and
            // compare equal.
            if (((Album2) obj).getId() == this.getId())
                return true;
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return getId();
    }

    public static class AlbumBuilder {

        int id;
        double rating;
        double duration;
        long releaseTimeMillis;
        String name;
        String artworkUrl;
        boolean explicit;
        ArrayList<Integer> genreIds;

        int trackCount;

        String dateLabel;

        public Album2 build() {
            return new Album2(this);
        }

        public AlbumBuilder withDateLabel(String dateLabel) {
            this.dateLabel = dateLabel;
            return this;
        }

        public AlbumBuilder withReleaseDate(String releaseDate) {
            // Empty input and the literal text "null" are skipped, leaving releaseTimeMillis
            // unchanged.
            if (!TextUtils.isEmpty(releaseDate) && !releaseDate.equals("null")) {
                // Expects a timestamp with a zone name or offset right after the seconds, with no
                // separator between them.
                String pattern = "yyyy-MM-dd'T'HH:mm:ssz";
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
                try {
                    simpleDateFormat.parse(releaseDate);
                    // Reads the time from the formatter's calendar, which parse filled in.
                    this.releaseTimeMillis = simpleDateFormat.getCalendar().getTimeInMillis();
                } catch (ParseException e) {
                    // On a parse failure the earlier value is kept, which is 0 unless set before.
                    e.printStackTrace();
                }
            }
            return this;
        }

        public AlbumBuilder withId(int id) {
            this.id = id;
            return this;
        }

        public AlbumBuilder withName(String name) {
            this.name = name;
            return this;
        }

        public AlbumBuilder withExplicit(boolean explicit) {
            this.explicit = explicit;
            return this;
        }

        public AlbumBuilder withRating(double rating) {
            this.rating = rating;
            return this;
        }

        public AlbumBuilder withArtworkUrl(String artworkUrl) {
            this.artworkUrl = artworkUrl;
            return this;
        }

        public AlbumBuilder withDuration(double duration) {
            this.duration = duration;
            return this;
        }

        public AlbumBuilder withGenreIds(ArrayList<Integer> genreIds) {
            this.genreIds = genreIds;
            return this;
        }

        public AlbumBuilder withTrackCount(int trackCount) {
            this.trackCount = trackCount;
            return this;
        }
    }
}
