/*
 * Keeps a Dropbox access-token pair in the private "AccountPrefs" shared preferences and builds an
 * app-folder AndroidAuthSession from it. buildSession reads the pair through loadCredentials,
 * saveCredentials writes it, and clearCredentials removes it. Each method first refreshes the
 * static context from Global.getAppContext, so none depends on an earlier call.
 */
package com.brisalio.common.driverdiary.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session.AccessType;
import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.StringResources;

public class DropboxAccount {
	private static Context context;
	private static final AccessType ACCESS_TYPE = AccessType.APP_FOLDER;

	/**
	 * The app key and secret come from string resources. The session is pre-authorized only when
	 * both stored values exist; otherwise it starts with no token and must be authenticated.
	 */
	public static AndroidAuthSession buildSession() {
		context = Global.getAppContext();
		AppKeyPair appKeyPair = new AppKeyPair(context.getString(StringResources.dropbox_app_key), context.getString(StringResources.dropbox_secret));

		AndroidAuthSession session;

		String[] stored = loadCredentials();
		if (stored != null) {
			AccessTokenPair accessToken = new AccessTokenPair(stored[0], stored[1]);
			session = new AndroidAuthSession(appKeyPair, ACCESS_TYPE, accessToken);
		} else {
			session = new AndroidAuthSession(appKeyPair, ACCESS_TYPE);
		}

		return session;
	}

	/**
	 * commit writes synchronously, so a buildSession call right after this sees the new pair.
	 */
	public static void saveCredentials(String key, String secret) {
		context = Global.getAppContext();
		SharedPreferences prefs = context.getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("DropboxKey", key);
		edit.putString("DropboxSecret", secret);
		edit.commit();
	}

	private static String[] loadCredentials() {
		context = Global.getAppContext();
		SharedPreferences prefs = context.getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
		String key = prefs.getString("DropboxKey", null);
		String secret = prefs.getString("DropboxSecret", null);
		// A half-stored pair counts as none, so buildSession never gets a token with a null part.
		if (key == null || secret == null) {
			return null;
		}

		return new String[] { key, secret };
	}
	
	/**
	 * After this, buildSession returns a session without a token.
	 */
	public static void clearCredentials() {
		context = Global.getAppContext();
		SharedPreferences prefs = context.getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.remove("DropboxKey");
		edit.remove("DropboxSecret");
		edit.commit();
	}

}
