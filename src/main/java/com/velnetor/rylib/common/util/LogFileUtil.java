/*
 * Writes text to a log file and makes up names for new log files.
 */
package com.velnetor.rylib.common.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.Random;

/**
 * 说明： 日志文件管理器
 */
public class LogFileUtil {

    /**
     * 写日志文件
     *
     * @param dir      目录名
     * @param fileName 文件名
     * @param data     数据
     * @return true：成功
     */
    public static boolean writeFile(File dir, String fileName, String data) {
        // The file is opened without append, so an existing file of that name is replaced. true is
        // returned only after the UTF-8 text has been flushed and the stream closed, and every I/O
        // failure yields false.
        boolean success = false;
        OutputStream s;
        File ff = new File(dir, fileName);
        try {
            s = new FileOutputStream(ff);
            OutputStreamWriter ow = new OutputStreamWriter(s, "UTF-8");
            ow.write(data);
            ow.flush();
            s.close();
            success = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * 创建日志文件名 KLog_xxx.txt
     *
     * @return
     */
    public static String createLogFileName() {
        Random r = new Random();
        // Adds a random 0 to 9999 to the current milliseconds and drops the first four digits, so
        // 1234567890123 gives KLog_567890123.txt. The random part means names are not in strict
        // time order, and two calls can produce the same name.
        String fileName = "KLog_"
                + Long.toString(System.currentTimeMillis() + r.nextInt(10000))
                .substring(4) + ".txt";
        return fileName;
    }

}
