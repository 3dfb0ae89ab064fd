/*
 * Encrypts a file into the app's private storage and decrypts it back out to any path, streaming
 * both ways through an AES cipher in 1 KB chunks, with generateKey turning a password string into
 * the key. The other methods are file helpers: external-storage paths, file-name extraction,
 * saving a bitmap as PNG, recursive deletion and picking a cache directory. EncodeFile and
 * decodeFile pair up by file name. The encrypted copy is stored under src.getName() in the private
 * files directory, and decodeFile reads it back by that same name, so both calls need the same
 * name and the same key. getH5PortalFilePath builds on getDiskCacheDir, using the context held by
 * AwsClient.
 */
package com.evvalio.byod.portal.modellib.policy;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.evvalio.byod.portal.modellib.AwsClient;
import com.evvalio.byod.portal.modellib.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.Key;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class FileUtils {
    /**
     * 将原数据流加密后，保存到app自己目录下的同名文件
     */
    public static boolean EncodeFile(Context context, File src, Key key) {
        // The streams are declared outside the try so the finally block can close whichever ones
        // were opened before a failure; closeQuietly skips the ones still null.
        FileInputStream fis = null;
        CipherInputStream cis = null;
        FileOutputStream fos = null;
        try {
            //构造输入流
            fis = new FileInputStream(src);
            //初始化密码器，第一个参数为加密模式，第二个为key
            Cipher cipher = Cipher.getInstance("AES");
            // Cipher.getInstance with only "AES" takes the provider's default mode and padding, so
            // decodeFile must use the same transformation string to read the output back.
            cipher.init(Cipher.ENCRYPT_MODE, key);
            //构造加密输入流
            cis = new CipherInputStream(fis, cipher);
            //输出到app私有目录下的同名文件
            fos = context.openFileOutput(src.getName(), Context.MODE_PRIVATE);
            byte[] buf = new byte[1024];
            int len = 0;
            // CipherInputStream encrypts as bytes are pulled through it, and read returns -1 only
            // after the cipher's final block has been emitted, so the loop writes the complete
            // ciphertext.
            while ((len = cis.read(buf, 0, buf.length)) != -1) {
                fos.write(buf, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Closed in reverse order of opening: output first, then the cipher stream, then the
            // raw file stream.
            closeQuietly(fos);
            closeQuietly(cis);
            closeQuietly(fis);
        }
        // Reached only when every chunk was written; any exception, such as a missing source, a
        // bad key or an I/O error, has already returned false.
        return true;
    }

    /**
     * 通过流输出至已指定目录，加密文件解密
     */
    public static boolean decodeFile(Context context, File src, File dst, Key key) {
        try {
            // Reads the encrypted copy by src's name from private storage, not from src's own
            // path. dst is created if absent and otherwise overwritten from the start.
            FileInputStream fis = context.openFileInput(src.getName());
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, key);
            CipherInputStream cis = new CipherInputStream(fis, cipher);
            if (!dst.isFile()) {
                dst.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(dst);
            byte[] buf = new byte[1024];
            int len = 0;
            while (true) {
                len = cis.read(buf);
                if (len == -1) {
                    break;
                }
                fos.write(buf, 0, len);
            }
            fos.flush();
            fos.close();
            cis.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception, for example no private file with that name, or a key
        // that does not match so decryption fails.
        return false;
    }

    public static SecretKey generateKey(String password) throws Exception {
        //generate a secret key
        SecretKeySpec skeySpec = null;
        // The password's UTF-8 bytes are hashed with SHA-1 (20 bytes) and cut to the first 16,
        // giving a 128-bit AES key. The same password always yields the same key, which is what
        // lets decodeFile undo EncodeFile. A null password throws.
        byte[] raw = password.getBytes("UTF-8");
        MessageDigest sha = MessageDigest.getInstance("SHA-1");
        raw = sha.digest(raw);
        raw = Arrays.copyOf(raw, 16);
        skeySpec = new SecretKeySpec(raw, "AES");
        return skeySpec;
    }

    /**
     * 获取SD卡路径
     */
    public static String getSDPath(Context context) {
        // Returns an empty string and shows a short toast when no medium is mounted. getSDPath()
        // below returns null in that case, so callers must check for the value that matches the
        // variant they call.
        String sdDir = "";
        boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);   // 判断sd卡是否存在
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory().toString();   // 获取根目录
        } else {
            Toast.makeText(context.getApplicationContext(), R.string.portal_no_sd, Toast.LENGTH_SHORT).show();
        }
        return sdDir;
    }

    /**
     * The same mount check, without a toast or a context; null means not mounted.
     */
    public static String getSDPath() {
        boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);   // 判断sd卡是否存在
        String sdDir = null;
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory().toString();   // 获取根目录
        }
        return sdDir;
    }

    /**
     * 截取文件名
     */
    public static String getFileName(String uri) {
        String fileName = null;
        // Example: "a/b/c.png" gives lastIndexOf 3, and substring(4, 9) yields "c.png". A string
        // with no slash returns null, and one ending in a slash returns an empty string.
        int strat = uri.lastIndexOf("/");
        int end = uri.length();
        if (strat != -1 && end != -1) {
            fileName = uri.substring(strat + 1, end);
        }
        return fileName;
    }


    /**
     * Creates or truncates the file at filePath and writes the bitmap as PNG. Returns false if the
     * path cannot be opened or writing fails.
     */
    public static boolean saveFile(Bitmap bm, String filePath) {
        File file = new File(filePath);
        try {
            FileOutputStream bos = new FileOutputStream(file);
            bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
            bos.flush();
            bos.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 删除文件夹下所有文件，或单独删除文件
     *
     * @param file     文件路径
     * @param isDelete true则递归删除文件，false只删除子文件
     */
    public static void deleteFolderFile(String file, boolean isDelete) {
        try {
            // A null or empty path does nothing.
            if (TextUtils.isEmpty(file)) {
                return;
            }
            File f = new File(file);
            // Children are always deleted recursively with isDelete true, so isDelete only decides
            // whether the top-level path itself is removed: false empties a folder but keeps it.
            if (f.isDirectory()) {
                File[] files = f.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteFolderFile(files[i].getAbsolutePath(), true);
                }
            }
            if (isDelete) {
                if (!f.isDirectory()) {
                    f.delete();
                } else {
                    // A directory is removed only once it is empty, so if any child could not be
                    // deleted the folder stays.
                    if (f.listFiles().length == 0) {
                        f.delete();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 根据传入的uniqueName获取硬盘缓存的路径地址。
     */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        String cachePath;
        // Uses the app's external cache directory when external storage is mounted or built in,
        // and the internal cache otherwise. The uniqueName subfolder is only named here, not
        // created.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            cachePath = context.getExternalCacheDir().getPath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        return new File(cachePath + File.separator + uniqueName);
    }

    /**
     * 获取portal存储位置
     */
    public static String getH5PortalFilePath(String key) {
        // Resolves to the "tempDownload" folder under the chosen cache directory, with key
        // appended as the file name.
        File cacheDir = FileUtils.getDiskCacheDir(AwsClient.getInstance().getmContext(), "tempDownload");
        return cacheDir + File.separator + key;
    }

    /**
     * Close errors are printed and swallowed, so they cannot replace the result or exception of
     * the calling method.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
