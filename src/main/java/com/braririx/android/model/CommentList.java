package com.braririx.android.model;

import java.util.ArrayList;

/**
 * List of comments. The page count is set separately and is not tied to size().
 */
public class CommentList extends ArrayList<CommentList.Comment> {

    private int pages;

    public int getPages() {
        return pages;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    /**
     * An immutable comment: its id, its writer's id and username, and its text.
     */
    public static class Comment {

        private final int id;
        private final int userId;
        private final String username;
        private final String description;

        public Comment(int id, int userId, String username, String description) {
            this.id = id;
            this.userId = userId;
            this.username = username;
            this.description = description;
        }

        public String getDescription() {
            return description;
        }

        public int getId() {
            return id;
        }

        public int getUserId() {
            return userId;
        }

        public String getUsername() {
            return username;
        }
    }
}
