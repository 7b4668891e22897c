/*
 * Declares one boolean check, isSection, for implementing list entries.
 */
package com.melvetor.mobile.scanapp.ui.core;

public interface Item {
    public boolean isSection();
}
