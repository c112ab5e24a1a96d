// Stand-in for xUtils 2's StringBody, written for this project: only the members the app calls.
package com.lidroid.xutils.http.client.multipart.content;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** A plain form field, sent as UTF-8 text. */
public class StringBody implements ContentBody {

    private final byte[] content;

    public StringBody(String text) {
        this.content = text.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public String getFilename() {
        return null;
    }

    @Override
    public String getMimeType() {
        return "text/plain; charset=UTF-8";
    }

    @Override
    public long getContentLength() {
        return content.length;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        out.write(content);
    }
}
