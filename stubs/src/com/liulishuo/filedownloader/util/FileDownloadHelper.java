// Stand-in for FileDownloader's FileDownloadHelper, written for this project: only the
// connection-creator interface the app implements.
package com.liulishuo.filedownloader.util;

import com.liulishuo.filedownloader.connection.FileDownloadConnection;

import java.io.IOException;

public class FileDownloadHelper {

    /** Makes the connection used for each download request. */
    public interface ConnectionCreator {
        FileDownloadConnection create(String url) throws IOException;
    }
}
