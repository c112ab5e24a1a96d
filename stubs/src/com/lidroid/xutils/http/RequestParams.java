// Stand-in for xUtils 2's RequestParams, written for this project: only the members the app calls.
package com.lidroid.xutils.http;

import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.FileBody;
import com.lidroid.xutils.http.client.multipart.content.StringBody;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Form fields of a request. Sent urlencoded (UTF-8), or as multipart/form-data once a file is
 * among them.
 */
public class RequestParams {

    private final List<String> names = new ArrayList<String>();
    private final List<Object> values = new ArrayList<Object>();
    private boolean hasFile;

    public void addBodyParameter(String name, String value) {
        names.add(name);
        values.add(value == null ? "" : value);
    }

    public void addBodyParameter(String name, File file) {
        names.add(name);
        values.add(file);
        hasFile = true;
    }

    /** The fields as name=value&... in UTF-8, for a GET query or an urlencoded body. */
    public String toQueryString() {
        StringBuilder sb = new StringBuilder();
        try {
            for (int i = 0; i < names.size(); i++) {
                if (values.get(i) instanceof File) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(names.get(i), "UTF-8")).append('=')
                        .append(URLEncoder.encode((String) values.get(i), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    /** The request body: multipart when a file was added, else urlencoded. */
    public HttpEntity getEntity() {
        if (!hasFile) {
            ByteArrayEntity entity = new ByteArrayEntity(toQueryString().getBytes(StandardCharsets.UTF_8));
            entity.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
            return entity;
        }
        MultipartEntity entity = new MultipartEntity();
        for (int i = 0; i < names.size(); i++) {
            Object value = values.get(i);
            if (value instanceof File) {
                entity.addPart(names.get(i), new FileBody((File) value));
            } else {
                entity.addPart(names.get(i), new StringBody((String) value));
            }
        }
        return entity;
    }
}
