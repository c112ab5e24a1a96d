// Stand-in for FileDownloader's FileDownloadConnection, written for this project: the few members
// a connection must offer so that the app's OkHttp3Connection can plug into the stand-in downloader.
package com.liulishuo.filedownloader.connection;

import java.io.IOException;
import java.io.InputStream;

/** One HTTP request: headers are added, then execute() sends it and the response is read. */
public interface FileDownloadConnection {

    void addHeader(String name, String value);

    /** Sends the request; the response members below are valid afterwards. */
    void execute() throws IOException;

    int getResponseCode() throws IOException;

    String getResponseHeaderField(String name);

    InputStream getInputStream() throws IOException;

    /** Releases the connection once the body has been read (or abandoned). */
    void ending();
}
