package com.brisalio.common.driverdiary.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.box.boxandroidlibv2.BoxAndroidClient;
import com.box.boxandroidlibv2.dao.BoxAndroidOAuthData;
import com.box.boxjavalibv2.authorization.OAuthRefreshListener;
import com.box.boxjavalibv2.interfaces.IAuthData;
import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.StringResources;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the Box client used for backups. Its tokens are kept in AccountPrefs ("BoxAccessToken",
 * "BoxRefreshToken"), so a client can be rebuilt without any screen. Backups live in the
 * "DriverDiary" folder under the root folder "0".
 */
public class BoxAccount {
	private static BoxAndroidClient client;
	static BooleanCallback authListener;
	static BooleanListener logoutListener;

	/**
	 * The current client, rebuilt from the stored tokens when there is none; null when no tokens
	 * are stored.
	 */
	public static BoxAndroidClient getClient() {
		if (client == null) {
			SharedPreferences prefs = prefs();
			String accessToken = prefs.getString("BoxAccessToken", null);
			if (accessToken != null) {
				Context context = Global.getAppContext();
				BoxAndroidClient stored = new BoxAndroidClient(context.getString(StringResources.box_client_id),
						context.getString(StringResources.box_client_secret), null, null);
				stored.authenticate(new BoxAndroidOAuthData(accessToken, prefs.getString("BoxRefreshToken", null)));
				stored.addOAuthRefreshListener(new OAuthRefreshListener() {
					@Override
					public void onRefresh(IAuthData authData) {
						saveAuth(authData);
					}
				});
				client = stored;
			}
		}
		return client;
	}

	/**
	 * Takes over a freshly authenticated client and stores its tokens.
	 */
	public static void setClient(BoxAndroidClient boxClient) {
		client = boxClient;
		if (boxClient != null && boxClient.getAuthData() != null) {
			saveAuth(boxClient.getAuthData());
		}
	}

	public static void setAuthListener(BooleanCallback listener) {
		authListener = listener;
	}

	public static void setLogoutListener(BooleanListener listener) {
		logoutListener = listener;
	}

	public static void saveAuth(IAuthData authData) {
		prefs().edit()
				.putString("BoxAccessToken", authData.getAccessToken())
				.putString("BoxRefreshToken", authData.getRefreshToken())
				.commit();
	}

	/**
	 * Forgets the client and its stored tokens.
	 */
	static void clearAuth() {
		client = null;
		prefs().edit().remove("BoxAccessToken").remove("BoxRefreshToken").commit();
	}

	/**
	 * The id of the DriverDiary folder, or "0" when it does not exist yet.
	 */
	public static String getDriverDiaryFolderId() throws Exception {
		for (BoxAndroidClient.Item item : items("0")) {
			if (item.getType().equals("folder") && "DriverDiary".equals(item.getName())) {
				return item.getId();
			}
		}
		return "0";
	}

	/**
	 * The id of the backup file with this name in the DriverDiary folder, or null.
	 */
	public static String searchId(String name) throws Exception {
		String folderId = getDriverDiaryFolderId();
		if (!folderId.equals("0")) {
			for (BoxAndroidClient.Item item : items(folderId)) {
				if (item.getType().equals("file") && name.equals(item.getName())) {
					return item.getId();
				}
			}
		}
		return null;
	}

	/**
	 * Names of the backup files in the DriverDiary folder; empty when there is no folder yet.
	 */
	public static List<String> listFileNames() throws Exception {
		List<String> names = new ArrayList<String>();
		String folderId = getDriverDiaryFolderId();
		if (!folderId.equals("0")) {
			for (BoxAndroidClient.Item item : items(folderId)) {
				if (item.getType().equals("file")) {
					names.add(item.getName());
				}
			}
		}
		return names;
	}

	private static List<BoxAndroidClient.Item> items(String folderId) throws Exception {
		return getClient().getFoldersManager().getFolderItems(folderId);
	}

	private static SharedPreferences prefs() {
		return Global.getAppContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
	}
}
