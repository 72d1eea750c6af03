/*
 * User-facing text and links are kept in one place as constants, with most messages built from
 * PetName by compile-time concatenation.
 */
package com.fenlavex.names;

public class AppStrings {


	//The name/type of your Virtual Pet
	public static final String PetName = "Moy";
	public static final String PetType = "Moy";

	/**
	 * The same app page is reached two ways, as a web URL here and as a market-scheme URI below.
	 */
	public static final String gameWeb = "http://play.google.com/store/apps/details?id=com.example.app";
	public static final String gameMarket = "market://details?id=com.example.app";
	
	public static final String facebook = "https://social.example/pages/sample-page";
	public static final String notif_title = PetName;
	
	/**
	 * This evaluates to "Share Moy!" with the current PetName.
	 */
	public static final String share_prompt = "Share " + PetName + "!";
	public static final String share_title = "Here's a picture of " + PetName + "!";
	/**
	 * The game title is written out here instead of using PetName, so renaming the pet does not
	 * change this text or share_pic_description.
	 */
	public static final String share_description = "You can also get your own cute pet by downloading " +
			"Moy 6 the Virtual Pet Game! ";
	
	public static final String gift_title = "Gift for your " + PetName +"!";
	public static final String gift_description = "Can you find it? ;)";
	
	public static final String share_pic_title = "Drawing of my " + PetName;
	public static final String share_pic_description = "I made this beautiful drawing with " 
			+ "Moy 6 the Virtual Pet Game!";


}
