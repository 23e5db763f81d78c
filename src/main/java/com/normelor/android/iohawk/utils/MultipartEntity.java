/*
 * Builds a multipart/form-data body in memory for an Apache HttpEntity upload. addPart appends a
 * token text part and a file part to a byte buffer. Each accessor that hands out the body (length,
 * stream or writeTo) rebuilds it as a copy of that buffer with the closing boundary appended.
 * Because the closing delimiter is added only on read, every call to addPart adds another token
 * part and file part before it.
 */
package com.normelor.android.iohawk.utils;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * multipart/form-data 请求体, boundary AaB03x (the one the callers put in the Content-Type header).
 */
public class MultipartEntity implements HttpEntity {

    private static final String BOUNDARY = "AaB03x";
    /**
     * Holds all parts written so far, without the closing boundary; only addPart and write add to
     * it.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    /** Adds the token as the text field "token" and the stream as the file field. */
    public void addPart(String token, String fieldName, String fileName, InputStream data) {
        try {
            // Lines end in CRLF, and the blank line after the headers separates them from the
            // token value.
            write("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"token\"\r\n\r\n" + token + "\r\n");
            // The file part is typed application/octet-stream whatever the file name is.
            write("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + fileName
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
            byte[] b = new byte[4096];
            // Copies the stream in chunks of up to 4096 bytes until read returns -1. The stream is
            // not closed here.
            for (int n; (n = data.read(b)) != -1; ) {
                out.write(b, 0, n);
            }
            // This CRLF ends the file content, so the next delimiter starts on its own line.
            write("\r\n");
        } catch (IOException e) {
            // If reading fails, the exception is only printed, and whatever was already written,
            // including a partial file, stays in the buffer.
            e.printStackTrace();
        }
    }

    private void write(String s) throws IOException {
        out.write(s.getBytes(StandardCharsets.UTF_8));
    }

    /** The body with the closing boundary. */
    private byte[] body() {
        // The closing delimiter is 12 bytes. For example, 100 buffered bytes produce a 112-byte
        // body.
        byte[] end = ("--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8);
        byte[] all = new byte[out.size() + end.length];
        System.arraycopy(out.toByteArray(), 0, all, 0, out.size());
        System.arraycopy(end, 0, all, out.size(), end.length);
        return all;
    }

    @Override
    public boolean isRepeatable() {
        // Repeatable because every read rebuilds the body from the same buffer.
        return true;
    }

    @Override
    public boolean isChunked() {
        return false;
    }

    @Override
    public long getContentLength() {
        // Builds the full body only to measure it, so the length counts the closing boundary and
        // matches what writeTo sends.
        return body().length;
    }

    @Override
    public Header getContentType() {
        // The boundary here must match the one written between the parts.
        return new BasicHeader("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
    }

    @Override
    public Header getContentEncoding() {
        return null;
    }

    @Override
    public InputStream getContent() {
        return new ByteArrayInputStream(body());
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        outstream.write(body());
    }

    @Override
    public boolean isStreaming() {
        // Not streaming, because the content comes from memory and not from a connection.
        return false;
    }

    @Override
    public void consumeContent() {
    }
}
