/*
 * Event holds one event's id, name, place name, coordinates, time and participants in common, and
 * whether the user takes part. EventBuilder gathers these through chained with-methods that can be
 * called in any order, with a later call overwriting an earlier one. build() hands the builder to
 * the private constructor, which copies each field across. withDateTime is the only step that
 * converts its input, parsing date text into epoch milliseconds.
 */
package com.braririx.android.model;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * An event built through EventBuilder. Only participating can change after construction.
 */
public class Event {

    private final double latitude;
    private final double longitude;

    /**
     * Epoch milliseconds taken from the date text given to withDateTime; it stays 0 if that text
     * was never given or failed to parse.
     */
    private final long timeMillis;

    private final String name;
    private final String locationName;

    private final int id;
    private final int participantsInCommonCount;

    /**
     * The only non-final field, so setParticipating can flip it after build().
     */
    private boolean participating;

    private final ArrayList<Integer> participantsInCommon;

    /**
     * Builder values not set stay at defaults: id 0, time and coordinates 0, strings and lists null.
     */
    private Event(EventBuilder builder) {
        this.id = builder.id;
        this.name = builder.name;
        this.locationName = builder.locationName;
        this.latitude = builder.latitude;
        this.longitude = builder.longitude;
        this.timeMillis = builder.timeMillis;
        this.participantsInCommonCount = builder.participantsInCommonCount;
        // The participant list is stored by reference, not copied.
        this.participantsInCommon = builder.participantsInCommon;
        this.participating = builder.participating;
    }

    public long getTimeMillis() {
        return timeMillis;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getLocationName() {
        return locationName;
    }

    public double getLongitude() {
        return longitude;
    }

    public ArrayList<Integer> getParticipantsInCommon() {
        return participantsInCommon;
    }

    public int getParticipantsInCommonCount() {
        return participantsInCommonCount;
    }

    public boolean isParticipating() {
        return participating;
    }

    public void setParticipating(boolean participating) {
        this.participating = participating;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj instanceof Event) {
            // Equality is by int id only. Two events built without withId both have id 0 and
            // compare equal.
            if (((Event) obj).getId() == this.getId())
                return true;
        }
        // Reached only when obj is not an Event or has a different id, so Object's identity check
        // returns false here.
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Hashing by id alone keeps hashCode consistent with equals; for example, an event with id
        // 42 hashes to 42.
        return getId();
    }

    public static class EventBuilder {

        int id;
        double latitude;
        double longitude;
        long timeMillis;
        String name;
        String locationName;
        boolean participating;
        ArrayList<Integer> participantsInCommon;

        int participantsInCommonCount;

        String artists;

        public Event build() {
            // Each call makes a new Event from the builder's current values, so one builder can
            // build several events, and those events share one participant list.
            return new Event(this);
        }

        public EventBuilder withArtists(String artists) {
            this.artists = artists;
            return this;
        }

        public EventBuilder withDateTime(String dateTime) {
            // Empty input and the literal text "null" are skipped, leaving timeMillis
            // unchanged.
            if (!TextUtils.isEmpty(dateTime) && !dateTime.equals("null")) {
                // The trailing z reads a time zone after the seconds, such as a zone name like
                // GMT.
                String pattern = "yyyy-MM-dd'T'HH:mm:ssz";
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
                try {
                    // The Date that parse returns is not used; the time is read from the
                    // formatter's calendar, which parse fills with the parsed fields.
                    simpleDateFormat.parse(dateTime);
                    this.timeMillis = simpleDateFormat.getCalendar().getTimeInMillis();
                } catch (ParseException e) {
                    // On a parse failure the stack trace is printed and timeMillis keeps its
                    // earlier value, which is 0 if nothing was set.
                    e.printStackTrace();
                }
            }
            return this;
        }

        public EventBuilder withId(int id) {
            this.id = id;
            return this;
        }

        public EventBuilder withName(String name) {
            this.name = name;
            return this;
        }

        public EventBuilder withParticipating(boolean participating) {
            this.participating = participating;
            return this;
        }

        public EventBuilder withLatitude(double latitude) {
            this.latitude = latitude;
            return this;
        }

        public EventBuilder withLocationName(String locationName) {
            this.locationName = locationName;
            return this;
        }

        public EventBuilder withLongitude(double longitude) {
            this.longitude = longitude;
            return this;
        }

        public EventBuilder withParticipantsInCommon(ArrayList<Integer> participantsInCommon) {
            this.participantsInCommon = participantsInCommon;
            return this;
        }

        /**
         * The count is stored as given and is not derived from the size of the participant list.
         */
        public EventBuilder withParticipantsInCommonCount(int participantsInCommonCount) {
            this.participantsInCommonCount = participantsInCommonCount;
            return this;
        }
    }
}
