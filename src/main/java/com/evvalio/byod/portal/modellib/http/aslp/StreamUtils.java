/*
 * Static helpers that decode an InputStream into text by copying through a reader in fixed-size
 * chunks. None of them closes the stream, reader or writer it is given.
 */
package com.evvalio.byod.portal.modellib.http.aslp;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

public class StreamUtils {
    /**
     * The system file separator character.
     */
    public static final char fileSeparator = File.separatorChar;

    /**
     * The system line separator string.
     */
    public static final String lineSeparator;

    /**
     * Finds the line separator by printing one empty line into a StringWriter, so it equals what
     * PrintWriter.println emits on this platform.
     */
    static
    {
        StringWriter buf = new StringWriter(4);
        PrintWriter  out = new PrintWriter(buf);

        out.println();

        lineSeparator = buf.toString();
    }
    /**
     * Decodes the whole stream with the named charset, or with the platform default when
     * charsetName is null, and returns it as one string.
     */
    public static String readToString(InputStream is, String charsetName)
            throws IOException
    {
        StringWriter stringWriter = new StringWriter();

        copyStreamEncoded(is, stringWriter, charsetName);

        return stringWriter.toString();
    }
    /**
     * This InputStreamReader uses the platform default charset.
     */
    public static void copyStream(InputStream in,
                                  Writer out) throws IOException
    {
        Reader sin = new InputStreamReader(in);

        copyReader(sin, out);
    }
    public static void copyStreamEncoded(InputStream in,
                                         Writer out,
                                         String charsetName)
            throws IOException
    {
        if (charsetName == null) {
            copyStream(in, out);
        } else {
            Reader sin = new InputStreamReader(in, charsetName);

            copyReader(sin, out);
        }
    }
    public static int copyReader(Reader in,
                                 Writer out) throws IOException
    {
        long size = copyReaderLong(in, out);

        // A count above Integer.MAX_VALUE is reported as -1 instead of being cut down by the int
        // cast.
        return (size > Integer.MAX_VALUE) ? -1 : (int)size;
    }
    public static long copyReaderLong(Reader in,
                                      Writer out) throws IOException
    {
        // Reads up to 4096 chars per pass and totals characters, not bytes, until read returns -1;
        // an empty reader gives 0.
        char[] buff = new char[4096];
        int    size;
        long   tot = 0;

        for (;;) {
            size = in.read(buff);

            if (-1 == size) {
                break;
            }

            out.write(buff, 0, size);

            tot += size;
        }

        return tot;
    }
}
