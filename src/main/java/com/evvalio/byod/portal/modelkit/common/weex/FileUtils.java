/*
 * Reads a local file path into one string, returning null for a null context or empty path, and an
 * empty string when the file is missing or a read fails.
 */
package com.evvalio.byod.portal.modelkit.common.weex;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileUtils {
    /**
     * Reads the whole file as text with the platform default charset, in 4096-char chunks; an
     * IOException is printed and yields "" rather than an exception.
     */
    public static String loadSDFile(String localUrl, Context context) {
        if (context == null || TextUtils.isEmpty(localUrl)) {
            return null;
        }
        File file = new File(localUrl);
        if (file.exists() && file.isFile()) {
            String content = "";
            InputStream inputStream = null;
            BufferedReader reader = null;
            try {
                String filePath = file.getAbsolutePath();
                inputStream = new FileInputStream(filePath);
                // The capacity is a sizing hint of the bytes available plus 10; for single-byte
                // text the char count never exceeds the byte count, so a 1000-byte file gets 1010
                // and needs no growth.
                StringBuilder builder = new StringBuilder(
                        10 + inputStream.available());
                reader = new BufferedReader(new InputStreamReader(inputStream));
                int size = 4096;
                char[] charArray = new char[size];
                int len = 0;
                while ((len = reader.read(charArray)) > 0) {
                    builder.append(charArray, 0, len);
                }
                // Assigned only after the loop finishes, so a failure mid-read returns "" and
                // never partial text.
                content = builder.toString();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Close errors are ignored so that content already read is still returned.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        // swallow
                    }
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        // swallow
                    }
                }
            }
            return content;
        }
        return "";
    }
}
