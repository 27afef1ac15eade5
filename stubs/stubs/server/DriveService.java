// Stand-in for Google Drive's v2 API (www.googleapis.com), only what the app calls: file lists by query,
// folder creation, resumable upload, download by downloadUrl, and about. Files live in memory for the server's
// life. A request without an OAuth bearer token is refused with 401, as Drive does.
package stubs.server;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public final class DriveService {
    static final String ROOT = "https://www.googleapis.com";
    private static final String FOLDER = "application/vnd.google-apps.folder";
    /** One clause of the q forms the app sends: title = '…', mimeType = '…', '…' in parents, trashed=…. */
    private static final Pattern CLAUSE = Pattern.compile("\\s*(?:(title|mimeType)\\s*=\\s*'((?:[^'\\\\]|\\\\.)*)'"
            + "|'((?:[^'\\\\]|\\\\.)*)'\\s+in\\s+parents|trashed\\s*=\\s*(true|false))\\s*(and\\b|$)");

    private static final class DriveFile {
        String id;
        String title;
        String mimeType;
        List<String> parents = new ArrayList<String>();
        boolean trashed;
        byte[] content;
    }

    private final Map<String, DriveFile> files = new LinkedHashMap<String, DriveFile>();
    private final Map<String, DriveFile> uploads = new LinkedHashMap<String, DriveFile>();
    private int nextId = 1;

    /** Titles of the stored files, folders included, in the order they were made. */
    public synchronized List<String> titles() {
        List<String> titles = new ArrayList<String>();
        for (DriveFile file : files.values()) {
            titles.add(file.title);
        }
        return titles;
    }

    synchronized StandInServer.Reply handle(String method, String path, Map<String, String> query,
            Map<String, List<String>> headers, byte[] body) {
        // Any value after "Bearer " passes here; Drive itself checks the token and answers 401 for
        // one that is invalid or expired.
        if (first(headers, "Authorization") == null || !first(headers, "Authorization").startsWith("Bearer ")) {
            return error(401, "Login Required");
        }
        if ("gzip".equalsIgnoreCase(first(headers, "Content-encoding"))) {
            body = gunzip(body);
        }
        if (path.equals("/drive/v2/about") && method.equals("GET")) {
            Map<String, Object> user = new LinkedHashMap<String, Object>();
            user.put("kind", "drive#user");
            user.put("displayName", "Stand-in user");
            Map<String, Object> about = new LinkedHashMap<String, Object>();
            about.put("kind", "drive#about");
            about.put("name", "Stand-in user");
            about.put("user", user);
            about.put("rootFolderId", "root");
            return StandInServer.Reply.json(200, about);
        }
        if (path.equals("/drive/v2/files") && method.equals("GET")) {
            return list(query);
        }
        if (path.equals("/drive/v2/files") && method.equals("POST")) {
            DriveFile file = fromMetadata(body, null);
            store(file, new byte[0]);
            return StandInServer.Reply.json(200, metadata(file));
        }
        if (path.startsWith("/drive/v2/files/") && method.equals("GET")) {
            DriveFile file = files.get(path.substring("/drive/v2/files/".length()));
            if (file == null) {
                return error(404, "File not found");
            }
            if ("media".equals(query.get("alt"))) {
                // Downloads are always typed application/octet-stream here, whatever mimeType the
                // file was stored with; Drive sends the file's own content type.
                return new StandInServer.Reply(200, "application/octet-stream", file.content);
            }
            return StandInServer.Reply.json(200, metadata(file));
        }
        // Only the resumable upload type is served; the multipart and media upload types that
        // Drive also takes fall through to the 404 below.
        if (path.equals("/upload/drive/v2/files") && "resumable".equals(query.get("uploadType"))) {
            if (method.equals("POST")) {
                String uploadId = "u" + nextId++;
                uploads.put(uploadId, fromMetadata(body, first(headers, "X-upload-content-type")));
                StandInServer.Reply reply = new StandInServer.Reply(200, "text/plain", "");
                reply.headers.put("Location", ROOT + "/upload/drive/v2/files?uploadType=resumable&upload_id=" + uploadId);
                return reply;
            }
            // The whole content must arrive in one PUT. The session is removed as soon as it is
            // looked up, so there is no Content-Range handling and no 308 reply for a partial
            // chunk as Drive gives, and a second PUT to the same upload_id gets 404.
            DriveFile file = uploads.remove(query.get("upload_id"));
            if (method.equals("PUT") && file != null) {
                store(file, body);
                return StandInServer.Reply.json(200, metadata(file));
            }
            return error(404, "No such upload");
        }
        return error(404, "Not Found");
    }

    /** The files the q names, in pages of maxResults (default 100); nextPageToken is the next start index. */
    private StandInServer.Reply list(Map<String, String> query) {
        String title = null;
        String mimeType = null;
        String parent = null;
        Boolean trashed = null;
        String q = query.get("q");
        if (q != null) {
            // Only clauses of these four forms joined by and are understood; or, not, contains,
            // parentheses and the other fields that Drive's query language allows are answered
            // with 400 here.
            Matcher clause = CLAUSE.matcher(q);
            int at = 0;
            while (at < q.length()) {
                if (!clause.find(at) || clause.start() != at) {
                    return error(400, "Invalid query");
                }
                if ("title".equals(clause.group(1))) {
                    title = unescape(clause.group(2));
                } else if ("mimeType".equals(clause.group(1))) {
                    mimeType = unescape(clause.group(2));
                } else if (clause.group(3) != null) {
                    parent = unescape(clause.group(3));
                } else {
                    trashed = Boolean.valueOf(clause.group(4));
                }
                at = clause.end();
                if (clause.group(5).isEmpty() && at < q.length()) {
                    return error(400, "Invalid query");
                }
            }
        }
        List<Object> matches = new ArrayList<Object>();
        for (DriveFile file : files.values()) {
            if ((title == null || title.equals(file.title)) && (mimeType == null || mimeType.equals(file.mimeType))
                    && (parent == null || file.parents.contains(parent))
                    && (trashed == null || trashed == file.trashed)) {
                matches.add(metadata(file));
            }
        }
        int start = query.containsKey("pageToken") ? Integer.parseInt(query.get("pageToken")) : 0;
        int size = query.containsKey("maxResults") ? Integer.parseInt(query.get("maxResults")) : 100;
        int end = Math.min(matches.size(), start + size);
        Map<String, Object> list = new LinkedHashMap<String, Object>();
        list.put("kind", "drive#fileList");
        if (end < matches.size()) {
            list.put("nextPageToken", String.valueOf(end));
        }
        list.put("items", matches.subList(Math.min(start, end), end));
        return StandInServer.Reply.json(200, list);
    }

    private DriveFile fromMetadata(byte[] body, String uploadType) {
        Map<String, Object> json = body.length == 0 ? Collections.<String, Object>emptyMap()
                : Json.object(Json.parse(new String(body, StandardCharsets.UTF_8)));
        DriveFile file = new DriveFile();
        file.title = json.containsKey("title") ? String.valueOf(json.get("title")) : "Untitled";
        file.mimeType = (String) json.get("mimeType");
        if (file.mimeType == null) {
            file.mimeType = uploadType == null || uploadType.isEmpty() ? "application/octet-stream" : uploadType;
        }
        if (json.get("parents") != null) {
            for (Object parent : Json.list(json.get("parents"))) {
                file.parents.add(String.valueOf(Json.object(parent).get("id")));
            }
        } else {
            file.parents.add("root");
        }
        return file;
    }

    private void store(DriveFile file, byte[] content) {
        file.id = "f" + nextId++;
        file.content = content;
        files.put(file.id, file);
    }

    private static Map<String, Object> metadata(DriveFile file) {
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        json.put("kind", "drive#file");
        json.put("id", file.id);
        json.put("title", file.title);
        json.put("mimeType", file.mimeType);
        List<Object> parents = new ArrayList<Object>();
        for (String parent : file.parents) {
            Map<String, Object> reference = new LinkedHashMap<String, Object>();
            reference.put("kind", "drive#parentReference");
            reference.put("id", parent);
            parents.add(reference);
        }
        json.put("parents", parents);
        json.put("labels", Collections.singletonMap("trashed", file.trashed));
        if (!FOLDER.equals(file.mimeType)) {
            json.put("fileSize", String.valueOf(file.content.length));
            json.put("downloadUrl", ROOT + "/drive/v2/files/" + file.id + "?alt=media");
        }
        return json;
    }

    private static StandInServer.Reply error(int status, String message) {
        Map<String, Object> error = new LinkedHashMap<String, Object>();
        error.put("code", status);
        error.put("message", message);
        return StandInServer.Reply.json(status, Collections.singletonMap("error", error));
    }

    private static String unescape(String quoted) {
        return quoted.replaceAll("\\\\(.)", "$1");
    }

    private static String first(Map<String, List<String>> headers, String name) {
        List<String> values = headers.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    private static byte[] gunzip(byte[] body) {
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(body))) {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
