package com.melvetor.mobile.scanapp.constants;

/**
 * Defines time units in milliseconds, each built from the one before, and a nested set of fixed
 * intervals expressed in those units.
 */
public class Time {
	public static final long MILLISECOND = 1L;
	public static final long SECOND = MILLISECOND * 1000;
	public static final long MINUTE = SECOND * 60;
	public static final long HOUR = MINUTE * 60;
	/**
	 * Worked through, 1 × 1000 × 60 × 60 × 24 gives 86,400,000 ms in a DAY; starting from 1L keeps
	 * all arithmetic in long, so no int overflow arises.
	 */
	public static final long DAY = HOUR * 24;

	public static class Intervals {
		public static final long SCHEDULED_INTENT_CHECK_INTERVAL = MINUTE;
		public static final long START_SYNC_INTERVAL = Time.MINUTE * 15;
		public static final long START_AGENT_UPDATER_INTERVAL = Time.HOUR * 24;
		public static final long UPLOADING_FLAGS_RESET_INTERVAL = Time.MINUTE * 15;
		/**
		 * 180 seconds is 180,000 ms, the same length as three MINUTE units.
		 */
		public static final long NOTIFICATION_CHECK_INTERVAL = Time.SECOND * 180;
		public static final long UPLOAD_EVENT_INTERVAL = 60 * Time.SECOND;
		public static final long SEND_MESSAGE_STATUS_INTERVAL = 60 * Time.SECOND;
		public static final long SEND_PUSH_TOKEN_TO_SERVER_INTERVAL = 60 * Time.SECOND;
		public static final long SEND_DEVICE_INFO_TIMER = 24 * Time.HOUR;
		public static final long CHECK_APP_BLOCKER_INTERVAL = Time.MINUTE * 15;
        public static final long DELETE_OLD_PHOTOS = 24 * Time.HOUR;
		public static final long SCHEDULER_START_DELAY_INTERVAL = 5 * Time.SECOND;
	}


}
