/*
 * Reads a stream fully into a UTF-8 string, or fetches a URL's body that way. Both methods are
 * built on one buffered copy loop.
 */
package com.talravio.android.dictionary.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class IOUtil {
    /**
     * Reads the whole stream as UTF-8 and closes it.
     */
    public static String readAsStringAndClose(InputStream is) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(is, out);
            // The whole body is buffered before decoding, so a multi-byte UTF-8 character split
            // across two reads still decodes correctly.
            return out.toString("UTF-8");
        } finally {
            is.close();
        }
    }

    /**
     * GETs the URL and returns its body as UTF-8; a status other than 200 throws.
     */
    public static String readUrlAsString(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            int status = connection.getResponseCode();
            // A 404, for example, throws an IOException whose message holds the status and the
            // URL, before any body is read.
            if (status != HttpURLConnection.HTTP_OK)
                throw new IOException("HTTP " + status + " for " + url);
            return readAsStringAndClose(connection.getInputStream());
        } finally {
            // Runs on success and on failure alike, after readAsStringAndClose has already closed
            // the stream.
            connection.disconnect();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        // read returns -1 only at the end of the stream, so a read of 0 bytes just loops again.
        while ((n = in.read(buffer)) != -1)
            out.write(buffer, 0, n);
    }
}
