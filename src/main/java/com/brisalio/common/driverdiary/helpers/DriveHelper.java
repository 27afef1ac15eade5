package com.brisalio.common.driverdiary.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.StringResources;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds the Google account chosen for Drive backups (AccountPrefs "DriveAccount") and the Drive
 * service built for it, so the backup and restore tasks, foreground or background, share one.
 */
public class DriveHelper {
	/**
	 * Non-null once the stored account is usable: set when an account is saved, and by
	 * GetTokenTask when a token was fetched for it.
	 */
	public static String accountName;
	public static BooleanCallback authListener;
	private static BooleanListener logoutListener;
	private static Drive drive;

	private static final String FOLDER_QUERY = "mimeType = 'application/vnd.google-apps.folder' and title = 'DriverDiary' and trashed=false";

	public static void setAuthListener(BooleanCallback listener) {
		authListener = listener;
	}

	public static void setLogoutListener(BooleanListener listener) {
		logoutListener = listener;
	}

	/**
	 * The stored Google account name, or null when none was chosen.
	 */
	public static String getAccount() {
		return prefs().getString("DriveAccount", null);
	}

	public static String getAccountName() {
		return accountName;
	}

	public static void saveAccount(String name) {
		prefs().edit().putString("DriveAccount", name).commit();
		accountName = name;
		drive = null;
	}

	public static void clearAccount() {
		prefs().edit().remove("DriveAccount").commit();
		accountName = null;
		drive = null;
		if (logoutListener != null) {
			logoutListener.onResult(true);
		}
	}

	public static GoogleAccountCredential createCredential() {
		GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(Global.getAppContext(),
				Arrays.asList(DriveScopes.DRIVE_FILE));
		credential.setSelectedAccountName(getAccount());
		return credential;
	}

	/**
	 * The Drive service for the stored account, built on first use.
	 */
	public static Drive getDrive() {
		Drive service = drive;
		if (service == null) {
			service = new Drive.Builder(AndroidHttp.newCompatibleTransport(), AndroidJsonFactory.getDefaultInstance(),
					createCredential()).setApplicationName(Global.getAppContext().getString(StringResources.app_name)).build();
			drive = service;
		}
		return service;
	}

	public static void setDrive(Drive service) {
		drive = service;
	}

	/**
	 * The untrashed file with this title in the DriverDiary folder, or null.
	 */
	public static File findFile(String title) throws IOException {
		String folderId = folderId();
		if (folderId == null) {
			return null;
		}
		FileList files = getDrive().files().list()
				.setQ("'" + folderId + "' in parents and title = '" + title.replace("'", "\\'") + "' and trashed=false").execute();
		return files.getItems().isEmpty() ? null : files.getItems().get(0);
	}

	/**
	 * Titles of the backups in the DriverDiary folder; empty when there is no folder yet.
	 */
	public static List<String> listFiles() throws IOException {
		List<String> names = new ArrayList<String>();
		String folderId = folderId();
		if (folderId != null) {
			Drive.Files.List request = getDrive().files().list().setQ("'" + folderId + "' in parents and trashed=false");
			do {
				FileList files = request.execute();
				for (File file : files.getItems()) {
					names.add(file.getTitle());
				}
				request.setPageToken(files.getNextPageToken());
			} while (request.getPageToken() != null && request.getPageToken().length() > 0);
		}
		return names;
	}

	private static String folderId() throws IOException {
		FileList folders = getDrive().files().list().setQ(FOLDER_QUERY).execute();
		return folders.getItems().isEmpty() ? null : folders.getItems().get(0).getId();
	}

	private static SharedPreferences prefs() {
		return Global.getAppContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
	}
}
