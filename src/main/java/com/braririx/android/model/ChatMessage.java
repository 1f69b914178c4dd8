/*
 * Keeps one message's sender id, recipient id, text and time in final fields and lets Android pass
 * it between components as a Parcelable, with CREATOR rebuilding each instance through the Parcel
 * constructor.
 */
package com.braririx.android.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One chat message from one user to another; time is in seconds since the epoch.
 */
public class ChatMessage implements Parcelable {
    private final int fromUserId;
    private final int toUserId;
    private final String text;
    private final int time;

    public ChatMessage(int fromUserId, int toUserId, String text, int time) {
        this.fromUserId = fromUserId;
        this.toUserId = toUserId;
        this.text = text;
        this.time = time;
    }

    /**
     * Reads sender id, recipient id, text and time in the same order writeToParcel writes them;
     * changing either order alone would put values into the wrong fields.
     */
    protected ChatMessage(Parcel in) {
        fromUserId = in.readInt();
        toUserId = in.readInt();
        text = in.readString();
        time = in.readInt();
    }

    public int getSenderId() {
        return fromUserId;
    }

    public String getText() {
        return text;
    }

    public int getTime() {
        return time;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(fromUserId);
        dest.writeInt(toUserId);
        dest.writeString(text);
        dest.writeInt(time);
    }

    public static final Creator<ChatMessage> CREATOR = new Creator<ChatMessage>() {
        @Override
        public ChatMessage createFromParcel(Parcel in) {
            return new ChatMessage(in);
        }

        @Override
        public ChatMessage[] newArray(int size) {
            return new ChatMessage[size];
        }
    };
}
