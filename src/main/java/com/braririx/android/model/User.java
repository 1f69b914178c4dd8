/*
 * Represents a user, with an optional map position, and lets Android pass it between components as
 * a Parcelable. The Parcel constructor reads id, username, name, surname and location in exactly
 * the order writeToParcel writes them, so the two must change together.
 */
package com.braririx.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

/**
 * A user with an id, username, name and surname, and a location when the server gives one.
 */
public class User implements Parcelable {
    private final int id;
    private final String username;
    private final String name;
    private final String surname;

    private final LatLng location;

    /**
     * Leaves location null; writeParcelable writes a null marker for it, and readParcelable
     * returns null again on the other side.
     */
    public User(int id, String username, String name, String surname) {
        this(id, username, name, surname, null);
    }

    public User(int id, String username, String name, String surname, LatLng location) {
        this.id = id;
        this.username = username;
        this.name = name;
        this.surname = surname;
        this.location = location;
    }

    protected User(Parcel in) {
        id = in.readInt();
        username = in.readString();
        name = in.readString();
        surname = in.readString();
        // The class loader of LatLng is passed so the platform can resolve the LatLng class when
        // it rebuilds the location.
        location = in.readParcelable(LatLng.class.getClassLoader());
    }

    public int getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getName() {
        return name;
    }

    public String getSurname() {
        return surname;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(username);
        dest.writeString(name);
        dest.writeString(surname);
        dest.writeParcelable(location, flags);
    }

    /**
     * The platform uses this to rebuild users from a Parcel and to create typed arrays of them.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
