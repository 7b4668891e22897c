// Plain stand-in for the Google Places SDK widget's AutocompleteActivityMode (not served in a version that has it).
package com.google.android.libraries.places.widget.model;

public enum AutocompleteActivityMode { FULLSCREEN }
