package com.melvetor.mobile.scanapp.ui.core;

/**
 * An ordinary row of a list with a title and two summary lines.
 */
public class EntryItem implements Item {

    public final String title;
    public final String subtitle;
    public final String subtitle2;

    public EntryItem(String title, String subtitle, String subtitle2) {
        this.title = title;
        this.subtitle = subtitle;
        this.subtitle2 = subtitle2;
    }

    @Override
    public boolean isSection() {
        return false;
    }
}
