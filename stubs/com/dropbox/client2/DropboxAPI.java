// Stand-in for the Dropbox SDK: the app folder lives in a folder on this machine (system property
// stubs.cloud.dir + "/dropbox", default <java.io.tmpdir>/cloud-dropbox). putFile stores, metadata
// lists, getFile reads back; each needs a linked session.
package com.dropbox.client2;

import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxUnlinkedException;
import com.dropbox.client2.session.Session;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DropboxAPI<S extends Session> {

    /** A file or folder; contents lists a folder's children. */
    public static class Entry {

        public String path;
        public boolean isDir;
        public long bytes;
        public List<Entry> contents;

        public String fileName() {
            return path.substring(path.lastIndexOf('/') + 1);
        }
    }

    private final S session;

    public DropboxAPI(S session) {
        this.session = session;
    }

    public S getSession() {
        return session;
    }

    /**
     * Unlike the real putFile, which renames the upload when a file already exists at that path,
     * this stub overwrites it; parentRev and listener are ignored.
     */
    public Entry putFile(String path, InputStream in, long length, String parentRev, Object listener)
            throws DropboxException {
        File file = file(path);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            copy(in, out);
        } catch (IOException e) {
            throw new DropboxException(e);
        }
        return entry(file, path, false);
    }

    /**
     * fileLimit, hash and rev are ignored here, and a missing path gives a plain DropboxException
     * rather than the real SDK's server error.
     */
    public Entry metadata(String path, int fileLimit, String hash, boolean list, String rev)
            throws DropboxException {
        File file = file(path);
        if (!file.exists()) {
            throw new DropboxException("not found: " + path);
        }
        return entry(file, path, list);
    }

    public void getFile(String path, String rev, OutputStream out, Object listener) throws DropboxException {
        File file = file(path);
        try (InputStream in = new FileInputStream(file)) {
            copy(in, out);
        } catch (IOException e) {
            throw new DropboxException(e);
        }
    }

    private File file(String path) throws DropboxUnlinkedException {
        if (!session.isLinked()) {
            throw new DropboxUnlinkedException();
        }
        String dir = System.getProperty("stubs.cloud.dir");
        File root = dir != null ? new File(dir, "dropbox") : new File(System.getProperty("java.io.tmpdir"), "cloud-dropbox");
        root.mkdirs();
        return new File(root, path.startsWith("/") ? path.substring(1) : path);
    }

    private static Entry entry(File file, String path, boolean list) {
        Entry entry = new Entry();
        entry.path = path.startsWith("/") ? path : "/" + path;
        entry.isDir = file.isDirectory();
        entry.bytes = file.length();
        if (list && entry.isDir) {
            entry.contents = new ArrayList<Entry>();
            String[] names = file.list();
            Arrays.sort(names);
            String base = entry.path.endsWith("/") ? entry.path : entry.path + "/";
            for (String name : names) {
                entry.contents.add(entry(new File(file, name), base + name, false));
            }
        }
        return entry;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
    }
}
