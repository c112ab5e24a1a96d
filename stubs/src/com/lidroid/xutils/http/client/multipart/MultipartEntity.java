// Stand-in for xUtils 2's MultipartEntity, written for this project: only the members the app calls.
// A multipart/form-data body that can be written to a connection (writeTo, with getContentType and
// getContentLength for the headers) or read as bytes (getContent).
package com.lidroid.xutils.http.client.multipart;

import com.lidroid.xutils.http.client.multipart.content.ContentBody;

import org.apache.http.entity.AbstractHttpEntity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MultipartEntity extends AbstractHttpEntity {

    private final String boundary = "----xUtilsBoundary" + UUID.randomUUID().toString().replace("-", "");
    private final List<String> names = new ArrayList<String>();
    private final List<ContentBody> bodies = new ArrayList<ContentBody>();

    public MultipartEntity() {
        setContentType("multipart/form-data; boundary=" + boundary);
    }

    public void addPart(String name, ContentBody body) {
        names.add(name);
        bodies.add(body);
    }

    private byte[] partHeader(int i) {
        ContentBody body = bodies.get(i);
        StringBuilder sb = new StringBuilder();
        sb.append("--").append(boundary).append("\r\n");
        sb.append("Content-Disposition: form-data; name=\"").append(quote(names.get(i))).append('"');
        if (body.getFilename() != null) {
            sb.append("; filename=\"").append(quote(body.getFilename())).append('"');
        }
        sb.append("\r\nContent-Type: ").append(body.getMimeType()).append("\r\n\r\n");
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String quote(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private byte[] closing() {
        return ("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public long getContentLength() {
        long length = closing().length;
        for (int i = 0; i < bodies.size(); i++) {
            long bodyLength = bodies.get(i).getContentLength();
            if (bodyLength < 0) {
                return -1;
            }
            length += partHeader(i).length + bodyLength + 2;
        }
        return length;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        for (int i = 0; i < bodies.size(); i++) {
            out.write(partHeader(i));
            bodies.get(i).writeTo(out);
            out.write('\r');
            out.write('\n');
        }
        out.write(closing());
        out.flush();
    }

    @Override
    public InputStream getContent() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        writeTo(bytes);
        return new ByteArrayInputStream(bytes.toByteArray());
    }

    @Override
    public boolean isRepeatable() {
        // Apache's multipart entity is repeatable only while every part has a known length; this
        // stub always answers true.
        return true;
    }

    @Override
    public boolean isStreaming() {
        return false;
    }
}
