package com.braririx.android.model;

import java.io.Serializable;

/**
 * A serializable venue built through VenueBuilder. All fields are final.
 */
public class Venue implements Serializable {

    private final String name;
    private final String city;
    private final String address;
    private final String zipCode;

    private final double latitude;
    private final double longitude;

    private final long timestamp;

    /**
     * The builder's id is read but not kept on Venue.
     */
    private Venue(VenueBuilder builder) {
        int id = builder.id;
        this.name = builder.name;
        this.address = builder.address;
        this.timestamp = builder.timestamp;
        this.city = builder.city;
        this.latitude = builder.latitude;
        this.longitude = builder.longitude;
        this.zipCode = builder.zipCode;
    }

    public String getCity() {
        return city;
    }

    public String getName() {
        return name;
    }

    public String getZipCode() {
        return zipCode;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getAddress() {
        return address;
    }

    public double getLongitude() {
        return longitude;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Unset fields stay at defaults: 0 for numbers and the timestamp, null for strings.
     */
    public static class VenueBuilder {
        int id;
        double latitude;
        double longitude;
        long timestamp;
        String name;
        String address;
        String city;
        String zipCode;

        public VenueBuilder withCity(String city) {
            this.city = city;
            return this;
        }

        public VenueBuilder withName(String name) {
            this.name = name;
            return this;
        }

        public VenueBuilder withZipCode(String zipCode) {
            this.zipCode = zipCode;
            return this;
        }

        public VenueBuilder withLatitude(double latitude) {
            this.latitude = latitude;
            return this;
        }

        public VenueBuilder withAddress(String address) {
            this.address = address;
            return this;
        }

        public VenueBuilder withLongitude(double longitude) {
            this.longitude = longitude;
            return this;
        }

        public VenueBuilder withId(int id) {
            this.id = id;
            return this;
        }

        public Venue build() {
            return new Venue(this);
        }

        /**
         * Converts seconds to milliseconds by appending three zeros. For example, 1700 becomes
         * "1700000", which is 1700000 ms, and -5 becomes -5000. An int input always fits in the
         * long result.
         */
        public VenueBuilder withTimestampSeconds(int timestamp) {
            String stamp = timestamp + "000";
            this.timestamp = Long.valueOf(stamp);
            return this;
        }
    }
}
