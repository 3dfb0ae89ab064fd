/*
 * Reads a reply body into memory for AslpAsyncTask.
 */
package com.evvalio.apps.tools.aslp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a whole stream into bytes or text; the stream is closed afterwards.
 */
public class IOUtils {

    public static byte[] toByteArray(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // Reads in 4096-byte chunks until read returns -1. The finally block closes the stream
            // even when a read throws.
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }

    public static String toString(InputStream in, String charset) throws IOException {
        // The bytes are decoded only after the whole stream is read, so multi-byte characters
        // split across chunks stay intact. An unknown charset name throws
        // UnsupportedEncodingException, which is an IOException.
        return new String(toByteArray(in), charset);
    }
}
