/*
 * Eight distinct int codes, 0 to 7; as compile-time constants they are copied into callers, so a
 * changed value needs those callers rebuilt.
 */
package com.melvetor.mobile.scanapp.constants;

public class EntityState {
	public static final int UNCHANGED = 0;
	public static final int ADDED = 1;
	public static final int MODIFIED = 2;
	public static final int DELETED = 3;
	public static final int DETACHED = 4;
    public static final int ON_DUTY_STATUS_CHANGED = 5;
    public static final int DISCONNECTED_OFF_DUTY = 6;
    public static final int RECONNECTED_ON_DUTY = 7;
}
