// Stand-in for the Box SDK: an "upload file" request (parent folder id, name, local file).
package com.box.boxjavalibv2.requests.requestobjects;

import java.io.File;

public class BoxFileUploadRequestObject {

    public final String parentId;
    public final String name;
    public final File file;

    private BoxFileUploadRequestObject(String parentId, String name, File file) {
        this.parentId = parentId;
        this.name = name;
        this.file = file;
    }

    public static BoxFileUploadRequestObject uploadFileRequestObject(String parentId, String name, File file,
            Object jsonParser) {
        return new BoxFileUploadRequestObject(parentId, name, file);
    }
}
