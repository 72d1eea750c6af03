package com.fenlavex.misc;

/** Texts shown outside the art: the naming prompt and the notification of each stat (Stats.HUNGER..FITNESS). */
public class Language {
	public static String NAMING;
	public static String[] NOTIFICATION;

	public static void setLanguage(String language) {
		if ("es".equals(language)) {
			NAMING = "Nombra a tu mascota";
			NOTIFICATION = new String[]{"tiene hambre!", "necesita un baño!", "tiene sueño!", "quiere hacer ejercicio!"};
		} else {
			NAMING = "Name your pet";
			NOTIFICATION = new String[]{"is hungry!", "needs a bath!", "is sleepy!", "wants to exercise!"};
		}
	}
}
