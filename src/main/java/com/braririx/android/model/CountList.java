package com.braririx.android.model;

import java.util.ArrayList;

/**
 * List of count items. The page count is set separately and is not tied to size().
 */
public class CountList extends ArrayList<CountList.CountItem> {

    private int pages;

    public int getPages() {
        return pages;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    /**
     * An immutable id, count, label and description entry.
     */
    public static class CountItem {

        private final int id;
        private final int count;
        private final String label;
        private final String description;

        public CountItem(int id, int count, String label, String description) {
            this.id = id;
            this.count = count;
            this.label = label;
            this.description = description;
        }

        public String getDescription() {
            return description;
        }

        public int getId() {
            return id;
        }

        public int getCount() {
            return count;
        }

        public String getLabel() {
            return label;
        }
    }
}
