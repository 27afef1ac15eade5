// Stand-in for the Box SDK: the client. Box storage is a folder on this machine (system property
// stubs.cloud.dir + "/box", default <java.io.tmpdir>/cloud-box). Folder "0" is that folder; any
// other item's id is its path below it. Folders are listed and created, files uploaded and
// downloaded; each call needs authenticate(...) first.
package com.box.boxandroidlibv2;

import com.box.boxandroidlibv2.dao.BoxAndroidOAuthData;
import com.box.boxjavalibv2.authorization.OAuthRefreshListener;
import com.box.boxjavalibv2.requests.requestobjects.BoxFileUploadRequestObject;
import com.box.boxjavalibv2.requests.requestobjects.BoxFolderRequestObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BoxAndroidClient {

    /** A file or folder: id, name and type ("file" or "folder"). */
    public static class Item {

        private final String id;
        private final File file;

        Item(String id, File file) {
            this.id = id;
            this.file = file;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return file.getName();
        }

        public String getType() {
            return file.isDirectory() ? "folder" : "file";
        }
    }

    public class FoldersManager {

        public Item createFolder(BoxFolderRequestObject request) throws IOException {
            File dir = new File(file(request.parentId), request.name);
            if (!dir.mkdirs() && !dir.isDirectory()) {
                throw new IOException("cannot create " + dir);
            }
            return item(dir);
        }

        /** The files and folders directly in a folder, by name. */
        public List<Item> getFolderItems(String folderId) throws IOException {
            File dir = file(folderId);
            String[] names = dir.list();
            if (names == null) {
                throw new IOException("no folder " + folderId);
            }
            Arrays.sort(names);
            List<Item> items = new ArrayList<Item>();
            for (String name : names) {
                items.add(item(new File(dir, name)));
            }
            return items;
        }
    }

    public class FilesManager {

        public Item uploadFile(BoxFileUploadRequestObject request) throws IOException {
            File target = new File(file(request.parentId), request.name);
            Files.copy(request.file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return item(target);
        }

        /**
         * The listener and request arguments are ignored, and the copy is made without any
         * progress callbacks.
         */
        public void downloadFile(String fileId, File destination, Object listener, Object request) throws IOException {
            Files.copy(file(fileId).toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private BoxAndroidOAuthData authData;
    private final List<OAuthRefreshListener> refreshListeners = new ArrayList<OAuthRefreshListener>();

    /**
     * All four arguments are ignored and nothing is stored. The library's client keeps the client
     * id and secret for its OAuth calls.
     */
    public BoxAndroidClient(String clientId, String clientSecret, Object resourceHub, Object jsonParser) {
    }

    public void authenticate(BoxAndroidOAuthData data) {
        authData = data;
    }

    public BoxAndroidOAuthData getAuthData() {
        return authData;
    }

    public boolean isAuthenticated() {
        return authData != null && authData.getAccessToken() != null;
    }

    /** Kept; the stand-in's tokens never expire, so it is never called. */
    public void addOAuthRefreshListener(OAuthRefreshListener listener) {
        refreshListeners.add(listener);
    }

    /**
     * Always returns null in this stub, whereas the library's client returns its JSON parser.
     */
    public Object getJSONParser() {
        return null;
    }

    public FoldersManager getFoldersManager() {
        return new FoldersManager();
    }

    public FilesManager getFilesManager() {
        return new FilesManager();
    }

    private File root() {
        String dir = System.getProperty("stubs.cloud.dir");
        File root = dir != null ? new File(dir, "box") : new File(System.getProperty("java.io.tmpdir"), "cloud-box");
        root.mkdirs();
        return root;
    }

    private File file(String id) throws IOException {
        if (!isAuthenticated()) {
            throw new IOException("not signed in to Box");
        }
        return "0".equals(id) ? root() : new File(root(), id);
    }

    private Item item(File file) {
        return new Item(root().toURI().relativize(file.toURI()).getPath().replaceAll("/$", ""), file);
    }
}
