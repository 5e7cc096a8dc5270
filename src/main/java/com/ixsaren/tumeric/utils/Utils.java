/*
 * Holds app-wide constants, among them the name DatabaseHandler uses for its SQLite database, plus
 * a network check.
 */
package com.ixsaren.tumeric.utils;

import android.content.Context;
import android.net.ConnectivityManager;

public class Utils {

	public static String URL = "http://maker-clients.example/clients/mobile/Turmeric/";

	public static String NAME = "SanEasy";
	
	public static String WEBPAGEURL =  "mobileturmeric.php";
	
	public static String FTRURL = "http://maker.example";
	
	
	
	public static class Config {
		public static final boolean DEVELOPER_MODE = false;
	}
	
	public static boolean isDataConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// True only when there is an active network that is both available and connected. No
		// active network gives false.
		return (connectivityManager.getActiveNetworkInfo() != null)
				&& (connectivityManager.getActiveNetworkInfo().isAvailable())
				&& (connectivityManager.getActiveNetworkInfo().isConnected());

	}
}
