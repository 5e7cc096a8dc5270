/*
 * Keeps the login flag and the trader's code, name and licence, plus any strings written through
 * setSharedPrefns, in one private preferences file. Every write uses commit, so it is on disk when
 * the call returns.
 */
package com.ixsaren.tumeric.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The trader's session and the device id, kept in the app's shared preferences under Utils.NAME.
 */
public class SessionManager {

	private static final String IS_LOGIN = "IsLoggedIn";

	SharedPreferences pref;

	public SessionManager(Context context) {
		pref = context.getSharedPreferences(Utils.NAME, Context.MODE_PRIVATE);
	}

	public void setSharedPrefns(String key, String value) {
		pref.edit().putString(key, value).commit();
	}

	/**
	 * Returns the stored value, or the text "null" when nothing is stored under the key.
	 */
	public String getSharedprefns(String key) {
		return pref.getString(key, "null");
	}

	/**
	 * All four values go in one commit, so isLoggedIn is true only together with the trader fields
	 * written by this call.
	 */
	public void createLoginSession(String tradercode, String tradername, String licenceno) {
		pref.edit().putBoolean(IS_LOGIN, true).putString("tradercode", tradercode)
				.putString("tradername", tradername).putString("licenceno", licenceno).commit();
	}

	public boolean isLoggedIn() {
		// This is false while the flag is absent, that is, before the first login or after
		// logoutUser.
		return pref.getBoolean(IS_LOGIN, false);
	}

	/**
	 * Ends the session and forgets the trader; the device id stays.
	 */
	public void logoutUser() {
		// Only these four keys are removed. Any other key written by setSharedPrefns is left in
		// place.
		pref.edit().remove(IS_LOGIN).remove("tradercode").remove("tradername")
				.remove("licenceno").commit();
	}
}
