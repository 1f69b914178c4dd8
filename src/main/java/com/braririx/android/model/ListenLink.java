package com.braririx.android.model;

/**
 * A named link where a track can be listened to.
 */
public class ListenLink {
    private final String name;
    private final String url;

    public ListenLink(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
