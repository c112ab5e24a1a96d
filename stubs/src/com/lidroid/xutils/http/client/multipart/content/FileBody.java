// Stand-in for xUtils 2's FileBody, written for this project: only the members the app calls.
package com.lidroid.xutils.http.client.multipart.content;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

/** A file part: sent under the file's own name, with a type guessed from that name. */
public class FileBody implements ContentBody {

    private final File file;

    public FileBody(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    @Override
    public String getFilename() {
        return file.getName();
    }

    @Override
    public String getMimeType() {
        // The library's FileBody(File) always sends application/octet-stream. This stub guesses
        // the type from the file name and falls back to that only when no guess is found.
        String type = URLConnection.guessContentTypeFromName(file.getName());
        return type != null ? type : "application/octet-stream";
    }

    @Override
    public long getContentLength() {
        return file.length();
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
    }
}
