/*
 * Attaches a camera photo, a gallery image or any openable document to a record as a row in the
 * files provider. Each button starts an outside activity through startForResult with its own
 * request code. onActivityResult then finds the stored file name and inserts the row. For the
 * camera, the file name is chosen before the launch and kept in cameraFileName, which survives
 * recreation through the instance state. The gallery and file results are copied in by copyToDir.
 * A successful insert sets attached, and onResume closes the dialog once it is back in front.
 */
package com.brisalio.common.driverdiary.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.brisalio.common.driverdiary.DriverDiaryViewIds;
import com.brisalio.common.driverdiary.Layout;
import com.brisalio.common.driverdiary.StringResources;
import com.brisalio.common.driverdiary.helpers.DateUtils;
import com.brisalio.common.driverdiary.providers.FilesColumns;
import com.brisalio.common.driverdiary.storage.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import org.acra.ACRA;

/**
 * Attaches a photo or a document to a record (DetailFragment's attach menu, pro accounts). The
 * photo is taken with the camera or picked from the gallery and stored in the images directory; a
 * document is picked and copied to the docs directory. Each becomes a files row whose itemId is
 * the record's "id"; the detail view lists it when it resumes.
 */
public class AttachDialog extends DialogFragment {
	/**
	 * Request codes tell the results apart; any code except REQUEST_FILE is stored as an image.
	 */
	static final int REQUEST_CAMERA = 1;
	static final int REQUEST_GALLERY = 2;
	static final int REQUEST_FILE = 3;

	/** The image file the camera is asked to write, kept until its result arrives. */
	String cameraFileName;
	/** Set when a file was attached; the dialog closes when its activity resumes. */
	boolean attached;

	public static AttachDialog newInstance(long id, int viewId, String itemId) {
		// itemId is the value written to each new row's itemId column.
		AttachDialog dialog = new AttachDialog();
		Bundle args = new Bundle();
		args.putLong("id", id);
		args.putInt("viewId", viewId);
		args.putString("itemId", itemId);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the name chosen before the camera started, so a result arriving after
		// recreation still finds its file.
		if (savedInstanceState != null)
			cameraFileName = savedInstanceState.getString("cameraFileName");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("cameraFileName", cameraFileName);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(Layout.dialog_attachments, container, false);
		// getDialog is null when the fragment is shown embedded rather than as a dialog.
		if (getDialog() != null)
			getDialog().setTitle(StringResources.attach_title);

		Button camera = (Button) view.findViewById(DriverDiaryViewIds.btnAttachCamera);
		camera.setText(StringResources.attach_camera);
		camera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Millisecond time keeps names apart, e.g. "IMG_123456789.jpg".
				cameraFileName = "IMG_" + System.currentTimeMillis() + ".jpg";
				File dir = FileUtils.getImagesDir();
				// The camera app writes into this directory, so it must exist before the launch.
				dir.mkdirs();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(dir, cameraFileName)));
				startForResult(intent, REQUEST_CAMERA);
			}
		});
		Button gallery = (Button) view.findViewById(DriverDiaryViewIds.btnAttachGallery);
		gallery.setText(StringResources.attach_gallery);
		gallery.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startForResult(intent, REQUEST_GALLERY);
			}
		});
		Button file = (Button) view.findViewById(DriverDiaryViewIds.btnAttachFile);
		file.setText(StringResources.attach_file);
		file.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("*/*");
				// Only content that can be opened as a stream is offered, which is what copyToDir
				// reads.
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				startForResult(intent, REQUEST_FILE);
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// onActivityResult runs before onResume, so a flag set there closes the dialog as soon as
		// it shows again.
		if (attached)
			dismiss();
	}

	private void startForResult(Intent intent, int requestCode) {
		try {
			startActivityForResult(intent, requestCode);
		} catch (Exception e) {
			ACRA.getErrorReporter().handleSilentException(e);
			Toast.makeText(getActivity(), StringResources.attach_no_app, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed pick adds nothing and leaves the dialog open.
		if (resultCode != Activity.RESULT_OK)
			return;
		try {
			String fileName = null;
			boolean isImage = requestCode != REQUEST_FILE;
			if (requestCode == REQUEST_CAMERA) {
				// The camera result is judged by whether the file was written, not by the returned
				// intent.
				if (cameraFileName != null && new File(FileUtils.getImagesDir(), cameraFileName).exists())
					fileName = cameraFileName;
			} else if (data != null && data.getData() != null) {
				fileName = copyToDir(data.getData(), isImage ? FileUtils.getImagesDir() : FileUtils.getDocsDir());
			}
			// No file means no row and no toast.
			if (fileName == null)
				return;

			ContentValues values = new ContentValues();
			// The row gets a random UUID; both timestamps are read separately from the current
			// time.
			values.put("id", UUID.randomUUID().toString());
			values.put("name", fileName);
			values.put("itemId", getArguments().getString("itemId"));
			values.put("fileName", fileName);
			values.put("isImage", isImage ? 1 : 0);
			values.put("dt", DateUtils.getCurrentDateTime());
			values.put("updateDt", DateUtils.getCurrentDateTime());
			getActivity().getContentResolver().insert(FilesColumns.CONTENT_URI, values);
			Toast.makeText(getActivity(), StringResources.attach_success, Toast.LENGTH_SHORT).show();
			// Set only after the insert and toast succeed, so a failure keeps the dialog open.
			attached = true;
		} catch (Exception e) {
			// Errors are reported silently; the user sees no message.
			ACRA.getErrorReporter().handleSilentException(e);
		}
	}

	/**
	 * Copies the picked content into dir under its display name, numbered when that name is taken,
	 * and returns the name used.
	 */
	private String copyToDir(Uri uri, File dir) throws Exception {
		// Used when the provider gives no display name.
		String name = uri.getLastPathSegment();
		Cursor cursor = getActivity().getContentResolver().query(uri, new String[] { OpenableColumns.DISPLAY_NAME }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst() && !cursor.isNull(0))
				name = cursor.getString(0);
			cursor.close();
		}
		// Keeps only the last path part, so "a/b.pdf" becomes "b.pdf" and the copy stays inside
		// dir.
		name = new File(name).getName();
		dir.mkdirs();
		File target = new File(dir, name);
		// With "doc.pdf" taken, tries "1_doc.pdf", then "2_doc.pdf", always prefixing the original
		// name.
		for (int i = 1; target.exists(); i++)
			target = new File(dir, i + "_" + name);

		InputStream in = getActivity().getContentResolver().openInputStream(uri);
		OutputStream out = null;
		try {
			out = new FileOutputStream(target);
			byte[] buffer = new byte[8192];
			int count;
			// Copies in 8 KB chunks until read returns -1 at the end of the stream.
			while ((count = in.read(buffer)) > 0)
				out.write(buffer, 0, count);
		} finally {
			// Both streams are closed even when the copy fails; the exception still reaches
			// onActivityResult.
			in.close();
			if (out != null)
				out.close();
		}
		// The name actually used, including any number prefix, becomes the row's name and
		// fileName.
		return target.getName();
	}
}
