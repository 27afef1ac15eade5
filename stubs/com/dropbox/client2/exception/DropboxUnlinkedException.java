// Stand-in for the Dropbox SDK: a request made without a linked session.
package com.dropbox.client2.exception;

public class DropboxUnlinkedException extends DropboxException {

    public DropboxUnlinkedException() {
        super("session is not linked");
    }
}
