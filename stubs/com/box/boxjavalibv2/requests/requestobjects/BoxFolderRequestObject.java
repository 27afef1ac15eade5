// Stand-in for the Box SDK: a "create folder" request (name and parent folder id).
package com.box.boxjavalibv2.requests.requestobjects;

public class BoxFolderRequestObject {

    public final String name;
    public final String parentId;

    private BoxFolderRequestObject(String name, String parentId) {
        this.name = name;
        this.parentId = parentId;
    }

    public static BoxFolderRequestObject createFolderRequestObject(String name, String parentId) {
        return new BoxFolderRequestObject(name, parentId);
    }
}
