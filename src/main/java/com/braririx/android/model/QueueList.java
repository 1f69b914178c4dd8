package com.braririx.android.model;

import java.util.ArrayList;

public class QueueList extends ArrayList<QueueList.QueueEntry> {
    private int pages;

    public int getPages() {
        return pages;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    public static class QueueEntry {
        private final String name;
        private final User song;
        private final Track track;
        private final long timestamp;

        public QueueEntry(String name, int index, User user, Track track, long currentTime) {
            this.name = name;
            this.song = user;
            this.track = track;
            this.timestamp = currentTime;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public Track getTrack() {
            return track;
        }

        public String getName() {
            return name;
        }

        public User getSong() {
            return song;
        }
    }
}
