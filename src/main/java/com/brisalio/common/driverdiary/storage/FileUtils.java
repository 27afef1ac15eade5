/*
 * Static helpers that read text from raw resources and files, zip directories and the app
 * database, extract archives, choose a bitmap sample size and build directory paths under external
 * storage. The two readers return an empty string on an IOException. The zip helpers report any
 * exception silently to ACRA and then return normally, so callers get no signal that a backup or
 * extract failed. backupDatabase closes the shared database helper before it copies the file and
 * reopens it afterwards, and it writes its archive into getBackupTempDir.
 */
package com.brisalio.common.driverdiary.storage;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.brisalio.common.driverdiary.DriverDiaryDbHelper;
import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.StringResources;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.acra.ACRA;

/**
 * Class for file utilities
 */
public class FileUtils {

    /*
     * Get the contents of a raw resource
     */
    public static CharSequence readRawResource(Context context, int resourceId) {
        BufferedReader buffreader = null;
        try {
            buffreader = new BufferedReader(
                    new InputStreamReader(context.getResources().openRawResource(resourceId)));

            StringBuilder text = new StringBuilder();
            String line;

            while ((line = buffreader.readLine()) != null) {
                // Each line, the last one included, ends with '\n', so "\r\n" line endings in the
                // source come back as '\n'.
                text.append(line).append('\n');
            }
            return text;
        } catch (IOException e) {
            // When a read fails, the method returns an empty string instead of the text read so
            // far.
            return "";
        } finally {
            if (buffreader != null) {
                try {
                    buffreader.close();
                } catch (IOException ex) {
                }
            }
        }
    }

    /*
     * Get the contents of a file
     */
    public static CharSequence readFile(Context context, File file) {
        BufferedReader buffreader = null;
        try {
            // A missing file raises FileNotFoundException, which is an IOException, so it also
            // yields "".
            buffreader = new BufferedReader(new FileReader(file));
            StringBuilder text = new StringBuilder();
            String line;

            while ((line = buffreader.readLine()) != null) {
                text.append(line).append('\n');
            }
            return text;
        } catch (IOException e) {
            return "";
        } finally {
            if (buffreader != null) {
                try {
                    buffreader.close();
                } catch (IOException ex) {
                }
            }
        }
    }

    /**
     * Recursively adds the content of the given directory to the zip file
     */
    public static final void addDirToZip(File dir, File baseDir, ZipOutputStream zout) {
        try {
            // listFiles returns null when dir is not a readable directory; files.length then
            // throws, the catch below reports it, and nothing is added.
            File[] files = dir.listFiles();
            byte data[] = new byte[2048];

            // Subdirectories recurse with the same baseDir and zout, so every entry name stays
            // relative to the top-level directory.
            for (int i = 0, nFiles = files.length; i < nFiles; ++i) {

                if (!files[i].isDirectory()) {
                    FileInputStream fi = new FileInputStream(files[i]);
                    try {
                        // The entry name is the path with baseDir's path and one separator
                        // removed. For example, with baseDir /sdcard/app, the file
                        // /sdcard/app/imgs/a.jpg becomes "imgs/a.jpg". Every file must therefore
                        // lie under baseDir.
                        ZipEntry entry = new ZipEntry(files[i].getPath().substring(baseDir.getPath().length() + 1));
                        zout.putNextEntry(entry);

                        int count;
                        while ((count = fi.read(data)) != -1) {
                            zout.write(data, 0, count);
                        }
                        zout.closeEntry();
                    } finally {
                        fi.close();
                    }
                } else
                    addDirToZip(files[i], baseDir, zout);
            }

        } catch (Exception ex) {
            // An exception stops the walk at that point. The entries already written stay in zout,
            // and closing zout is left to the caller.
            ACRA.getErrorReporter().handleSilentException(ex);
        }
    }

    /**
     * Zip the database into the backup temp directory
     */
    public static final void backupDatabase(Context context) {
        try {
            byte[] data = new byte[2048];

            // The helper is closed so that the database file is not written while it is being
            // copied.
            DriverDiaryDbHelper.getInstance(context).close();

            File databasePath = context.getDatabasePath("driverdiary");
            File zipFile = new File(getBackupTempDir(), "database.zip");
            // The temp directory is created if it is missing. createNewFile does nothing when the
            // archive already exists, and the FileOutputStream below truncates it.
            zipFile.getParentFile().mkdirs();

            zipFile.createNewFile();
            FileOutputStream fos = new FileOutputStream(zipFile);
            ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(fos));
            try {
                FileInputStream fi = new FileInputStream(databasePath);
                try {
                    // The archive always holds a single entry named database.ddb, whatever the
                    // database file is called on disk.
                    ZipEntry entry = new ZipEntry("database.ddb");
                    zos.putNextEntry(entry);

                    int count;
                    while ((count = fi.read(data)) != -1) {
                        zos.write(data, 0, count);
                    }
                    zos.closeEntry();
                } finally {
                    fi.close();
                }
            } finally {
                try {
                    // Closing the zip stream flushes the buffer and writes the archive's central
                    // directory. The nested finally still closes fos if this step throws.
                    zos.close();
                } finally {
                    fos.close();
                }
            }
            // The database is reopened only when every earlier step succeeded; an exception skips
            // this line.
            DriverDiaryDbHelper.getInstance(context).getWritableDatabase();
        } catch (Exception ex) {
            ACRA.getErrorReporter().handleSilentException(ex);
        }
    }

    /**
     * Unzip the given file and put it in its contained directories
     */
    public static final void unzip(File zipfile, File directory) {
        try {
            ZipFile zfile = new ZipFile(zipfile);
            try {
                Enumeration<?> entries = zfile.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = (ZipEntry) entries.nextElement();
                    File file = new File(directory, entry.getName());
                    // skip entries that would end up outside the target directory
                    if (!file.getCanonicalPath().startsWith(directory.getCanonicalPath() + File.separator)) {
                        continue;
                    }
                    if (entry.isDirectory()) {
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                    } else {
                        // Parent directories are created here because an archive can list a file
                        // before its directory entry, or have no directory entry at all.
                        if (!file.getParentFile().exists()) {
                            file.getParentFile().mkdirs();
                        }

                        InputStream in = zfile.getInputStream(entry);
                        try {
                            // An existing file at the same path is overwritten.
                            BufferedOutputStream bos = new BufferedOutputStream(
                                    new FileOutputStream(file));
                            try {
                                byte[] buffer = new byte[8192];
                                int l;
                                while ((l = in.read(buffer)) != -1) {
                                    bos.write(buffer, 0, l);
                                }
                            } finally {
                                bos.close();
                            }
                        } finally {
                            in.close();
                        }
                    }

                }
            } finally {
                zfile.close();
            }

        } catch (Exception ex) {
            // An exception stops the extract at that point, and files written before it stay on
            // disk.
            ACRA.getErrorReporter().handleSilentException(ex);
        }
    }

    /**
     * Return the calculated sample size based on the required parameters
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        // outWidth and outHeight must already be filled, for example by a bounds-only decode; 1
        // means no subsampling.
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // For a landscape image the ratio uses height against reqHeight, otherwise width
            // against reqWidth. For example, 4000x3000 with a request of 800x600 gives
            // round(3000/600) = 5. The result can round to 0 when the side used is under half its
            // requested size.
            if (width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
        }
        return inSampleSize;
    }

    /**
     * Return the backup directory
     */
    public static File getBackupDir() {
        // The path string resource is appended directly to the storage root, so it must begin with
        // a separator. Each getter reads it through Global's application context.
        return new File(Environment.getExternalStorageDirectory()
                + Global.getAppContext().getString(StringResources.backup_path));
    }

    /**
     * Return the backup temp directory
     */
    public static File getBackupTempDir() {
        return new File(Environment.getExternalStorageDirectory()
                + Global.getAppContext().getString(StringResources.backup_temp_path));
    }

    public static File getImagesDir() {
        return new File(Environment.getExternalStorageDirectory()
                + Global.getAppContext().getString(StringResources.images_path));
    }

    public static File getDocsDir() {
        return new File(Environment.getExternalStorageDirectory()
                + Global.getAppContext().getString(StringResources.docs_path));
    }

    public static File getFilesDir() {
        return new File(Environment.getExternalStorageDirectory()
                + Global.getAppContext().getString(StringResources.files_path));
    }
}
