/*
 * Reads a whole stream into memory and closes resources while ignoring close failures; the two
 * helpers are independent, and readBytes never closes the stream it reads.
 */
package com.wellevia.activity.utils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public class IoUtils {

    /**
     * Copies in 8 KB chunks into a growing buffer until read reports no more bytes, then returns
     * one array; the caller still owns the stream and must close it.
     */
    public static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ignored) {
        }
    }
}
