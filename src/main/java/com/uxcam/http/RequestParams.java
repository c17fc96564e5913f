/*
 * Collects string fields and files for a POST body and turns them into an ordered list of byte
 * arrays and File objects. getContentType picks the encoding, getContentLength sums that list, and
 * writeTo streams it. With no file the body is a single url-encoded byte array. Once any file is
 * put, the body becomes multipart: fields before files, each part framed by the fixed boundary,
 * then a closing delimiter. getContentLength and writeTo each rebuild the list through parts(), so
 * the reported length matches the bytes written as long as fields and files do not change between
 * the two calls.
 */
package com.uxcam.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Form fields of a POST: url-encoded, or multipart (fields first, then files) when a file is put.
 */
public class RequestParams {
    /**
     * Used by getContentType and by every delimiter in parts(), so the header and the body always
     * name the same boundary.
     */
    private static final String BOUNDARY = "----uxcam-form-boundary-7d93a1";

    /**
     * LinkedHashMap keeps put order, which is the order of the fields in the body; putting a key
     * again replaces its value but keeps its first position.
     */
    private final Map<String, String> fields = new LinkedHashMap<String, String>();
    private final Map<String, File> files = new LinkedHashMap<String, File>();

    /**
     * A null value leaves the field out.
     */
    public void put(String key, String value) {
        if (value != null) {
            fields.put(key, value);
        }
    }

    public void put(String key, long value) {
        fields.put(key, Long.toString(value));
    }

    public void put(String key, File file) throws FileNotFoundException {
        // Checked when the file is put, so a missing path or a directory fails here rather than
        // partway through writing the body.
        if (file == null || !file.isFile()) {
            throw new FileNotFoundException(String.valueOf(file));
        }
        files.put(key, file);
    }

    String getContentType() {
        // Any single file switches the whole body to multipart; with none, even an empty field map
        // gives the url-encoded type.
        return files.isEmpty() ? "application/x-www-form-urlencoded" : "multipart/form-data; boundary=" + BOUNDARY;
    }

    /**
     * The body in order: byte arrays and files.
     */
    private List<Object> parts() throws UnsupportedEncodingException {
        List<Object> parts = new ArrayList<Object>();
        if (files.isEmpty()) {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> field : fields.entrySet()) {
                // The separator goes before every pair but the first, so fields a=1 and b="x y"
                // give a=1&b=x+y.
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(field.getValue(), "UTF-8"));
            }
            // With no fields this is one empty array, giving a content length of 0.
            parts.add(body.toString().getBytes("UTF-8"));
            return parts;
        }
        for (Map.Entry<String, String> field : fields.entrySet()) {
            parts.add(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + field.getKey()
                    + "\"\r\n\r\n" + field.getValue() + "\r\n").getBytes("UTF-8"));
        }
        for (Map.Entry<String, File> file : files.entrySet()) {
            parts.add(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + file.getKey()
                    + "\"; filename=\"" + file.getValue().getName()
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            // The File itself is added rather than its bytes; getContentLength takes its length()
            // and writeTo streams it.
            parts.add(file.getValue());
            parts.add("\r\n".getBytes("UTF-8"));
        }
        // The closing delimiter has two trailing dashes after the boundary.
        parts.add(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
        return parts;
    }

    long getContentLength() throws UnsupportedEncodingException {
        long length = 0;
        for (Object part : parts()) {
            // Files count by their size on disk at this moment, and byte arrays by their length,
            // in the same sequence that writeTo sends.
            length += part instanceof File ? ((File) part).length() : ((byte[]) part).length;
        }
        return length;
    }

    /**
     * Writes the body, telling the listener how many bytes went out.
     */
    void writeTo(OutputStream out, HttpClient.ProgressListener listener, long total) throws IOException {
        // A running total over all parts, so the listener sees cumulative bytes towards total, not
        // per-part progress.
        long sent = 0;
        for (Object part : parts()) {
            if (part instanceof File) {
                InputStream in = new FileInputStream((File) part);
                try {
                    byte[] buffer = new byte[16384];
                    int n;
                    // read returns -1 at end of file, which ends the loop.
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                        sent += n;
                        // Called once for each chunk of up to 16384 bytes, so a large file
                        // produces many progress calls.
                        listener.onProgress(sent, total);
                    }
                } finally {
                    in.close();
                }
            } else {
                out.write((byte[]) part);
                sent += ((byte[]) part).length;
                listener.onProgress(sent, total);
            }
        }
    }
}
