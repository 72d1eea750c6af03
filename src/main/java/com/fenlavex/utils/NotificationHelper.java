/*
 * Fixed integer codes, one per notification kind, shared as static constants.
 */
package com.fenlavex.utils;

public class NotificationHelper {
	
	public static final int HUNGER = 0;
	public static final int HYGIENE = 1;
	public static final int SLEEP = 2;
	public static final int FITNESS = 3;
	public static final int GIFT = 5;
}
