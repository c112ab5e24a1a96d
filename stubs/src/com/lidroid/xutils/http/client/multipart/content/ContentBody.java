// Stand-in for xUtils 2's multipart ContentBody, written for this project: what MultipartEntity
// needs from a part.
package com.lidroid.xutils.http.client.multipart.content;

import java.io.IOException;
import java.io.OutputStream;

/** The content of one form-data part. */
public interface ContentBody {

    /** The file name sent with the part, or null for a plain field. */
    String getFilename();

    String getMimeType();

    long getContentLength();

    void writeTo(OutputStream out) throws IOException;
}
