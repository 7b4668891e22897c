package com.ab.widgets;

/**
 * Plain stand-in for the action bar widget of the com.ab.widgets library, which no registry serves.
 * ShipmentViewerActivity2 only declares a field of this type, so it has no members.
 */
public class ActionBar {
}
