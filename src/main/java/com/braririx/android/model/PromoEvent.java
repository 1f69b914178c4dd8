/*
 * Carries a promotion's name, venue, coupon code, image URL, coordinates and time in milliseconds.
 * Values are gathered on PromoEventBuilder, and build() hands the builder to the private
 * constructor, which copies them into final fields. Being Serializable, the finished object can be
 * written with Java serialization, and all of its fields are strings or primitives.
 */
package com.braririx.android.model;

import java.io.Serializable;

/**
 * A serializable promo event built through PromoEventBuilder. All fields are final.
 */
public class PromoEvent implements Serializable {

    private final String name;
    private final String couponCode;
    private final String venueName;
    private final String imageUrl;

    /**
     * Coordinates are stored without range checks and are 0 when the matching setter was not
     * called.
     */
    private final double latitude;
    private final double longitude;

    /**
     * Milliseconds, as produced by withTimestampSeconds; no setter takes milliseconds directly.
     */
    private final long timestamp;

    /**
     * The builder's id is not kept on PromoEvent.
     */
    private PromoEvent(PromoEventBuilder builder) {
        this.name = builder.name;
        this.venueName = builder.venueName;
        this.timestamp = builder.timestamp;
        this.couponCode = builder.couponCode;
        this.latitude = builder.latitude;
        this.longitude = builder.longitude;
        this.imageUrl = builder.imageUrl;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getVenueName() {
        return venueName;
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
    public static class PromoEventBuilder {
        int id;
        double latitude;
        double longitude;
        long timestamp;
        String name;
        String venueName;
        String couponCode;
        String imageUrl;

        public PromoEventBuilder withCouponCode(String couponCode) {
            this.couponCode = couponCode;
            return this;
        }

        public PromoEventBuilder withName(String name) {
            this.name = name;
            return this;
        }

        public PromoEventBuilder withImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public PromoEventBuilder withLatitude(double latitude) {
            this.latitude = latitude;
            return this;
        }

        public PromoEventBuilder withVenueName(String venueName) {
            this.venueName = venueName;
            return this;
        }

        public PromoEventBuilder withLongitude(double longitude) {
            this.longitude = longitude;
            return this;
        }

        public PromoEventBuilder withId(int id) {
            this.id = id;
            return this;
        }

        /**
         * Each call creates a new PromoEvent from the current values; later setter calls on the
         * same builder do not change events already built, since every field is a primitive or an
         * immutable String.
         */
        public PromoEvent build() {
            return new PromoEvent(this);
        }

        /**
         * Converts seconds to milliseconds by appending three zeros. For example, 1700 becomes
         * "1700000", which is 1700000 ms, and -5 becomes -5000. An int input always fits in the
         * long result.
         */
        public PromoEventBuilder withTimestampSeconds(int timestamp) {
            // Concatenation yields the decimal digits followed by three zeros, so 42 gives
            // "42000", the same as 42 * 1000 in long arithmetic.
            String stamp = timestamp + "000";
            this.timestamp = Long.valueOf(stamp);
            return this;
        }
    }
}
