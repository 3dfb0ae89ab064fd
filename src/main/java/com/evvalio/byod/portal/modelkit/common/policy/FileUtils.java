/*
 * AES helpers that encrypt files into and decrypt them out of the app's private files directory,
 * plus helpers for the external-storage path, file names and saving bitmaps. EncodeFile and
 * decodeFile both stream through a CipherInputStream in 1024-byte chunks and return a boolean
 * instead of throwing. generateKey turns a password string into the AES key that both of them
 * expect.
 */
package com.evvalio.byod.portal.modelkit.common.policy;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.Toast;

import com.evvalio.byod.portal.modelkit.R;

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
	 * 以指定密钥加密文件，写入应用私有目录下的同名文件
	 * @param context
	 * @param file
	 * @param key
	 * @return
	 */
	public static boolean EncodeFile(Context context, File file,
			Key key) {
		FileInputStream fis = null;
		CipherInputStream cis = null;
		FileOutputStream fos = null;
		try {
			fis = new FileInputStream(file);
			// "AES" selects the provider's default mode and padding, so decodeFile must ask for
			// the same transformation to read this output.
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.ENCRYPT_MODE, key);

			cis = new CipherInputStream(fis, cipher);
			// Output goes to the private files directory under the input's name only, e.g.
			// /sdcard/x/a.mobileconfig becomes files/a.mobileconfig, replacing any existing file.
			fos = context.openFileOutput(file.getName(),
					Context.MODE_PRIVATE);

			byte[] d = new byte[1024];
			int b;
			while ((b = cis.read(d, 0, d.length)) != -1)
				fos.write(d, 0, b);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// Streams are closed in reverse order of opening; closeQuietly skips the nulls left
			// when opening fails early.
			closeQuietly(fos);
			closeQuietly(cis);
			closeQuietly(fis);
		}
		return true;
	}

	/**
	 * 以指定密钥解密应用私有目录下的文件到 outFile
	 * @param context
	 * @param encFile
	 * @param outFile
	 * @param key
	 * @return
	 */
	public static boolean decodeFile(Context context, File encFile,
			File outFile, Key key) {
		try {

			// Only encFile's name is used, so input always comes from the files directory where
			// EncodeFile writes.
			FileInputStream fileInputStream = context
					.openFileInput(encFile.getName());
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.DECRYPT_MODE, key);
			CipherInputStream cipherInputStream = new CipherInputStream(
					fileInputStream, cipher);

			if (!outFile.isFile()) {
				outFile.createNewFile();
			}

			// Opening the stream truncates any earlier plaintext at outFile before the new content
			// is written.
			FileOutputStream fileOutputStream = new FileOutputStream(outFile);
			byte[] buff = new byte[1024];
			int read = 0;
			while ((read = cipherInputStream.read(buff)) != -1) {
				fileOutputStream.write(buff, 0, read);
			}

			fileOutputStream.flush();
			fileOutputStream.close();
			cipherInputStream.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any exception, such as a missing input file or a key that does not match, returns false.
		return false;
	}

	/**
	 * 生成设备密钥
	 * @param password
	 * @return
	 * @throws Exception
	 */
	public static SecretKey generateKey(String password) throws Exception {
		// The same password always gives the same 128-bit key, which is what lets a file be
		// decrypted later with a freshly derived key.
		final  byte[] keyData =  password.getBytes("UTF-8");
         final MessageDigest tmp =MessageDigest.getInstance("SHA-1");
         // 取 SHA-1 摘要的前 16 字节作为 AES 密钥
         final byte[] keyBytes = Arrays.copyOf(tmp.digest(keyData), 16);

		return new SecretKeySpec(keyBytes, "AES");
	}

	/**
	 * 获取 SD 卡路径
	 * @param context
	 * @return
	 */
	public static String getSDPath(Context context) {
		// Returns an empty string, not null, and shows a toast when external storage is not
		// mounted; the overload without arguments returns null instead.
		String sdDir = "";
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory().toString();
		} else {
			Toast.makeText(context.getApplicationContext(), R.string.portal_no_sd,
					Toast.LENGTH_SHORT).show();
		}
		return sdDir;
	}

	/**
	 * 获取 SD 路径
	 * @return
	 */
	public static String getSDPath() {
		String sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory().toString();// 获取跟目录
		}
		return sdDir;
	}

	/**
	 * 通过 path 获取文件的 name字符串
	 * @param path
	 * @return
	 */
	public static String getFileName(String path) {
		// Returns the text after the last '/', e.g. "a/b/c.txt" gives "c.txt" and "dir/" gives "".
		// A path with no '/' gives null.
		int start = path.lastIndexOf("/");
		int end = path.length();
		if (start != -1 && end != -1) {
			return path.substring(start+1, end);
		} else {
			return null;
		}
	}

	/**
	 * 将bitmap储存到手机
	 * @param bpInput
	 * @param newPath
	 * @return
	 */
	public static boolean saveFile(Bitmap bpInput, String newPath) {
		// Writes the bitmap as PNG, for which Android ignores the quality argument of 100; returns
		// false if the file cannot be opened or written.
		boolean res = true;
		try {
			FileOutputStream out = new FileOutputStream(new File(newPath));
			bpInput.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			res = false;
			e.printStackTrace();
		} catch (IOException e) {
			res = false;
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Close errors are only logged, so one failing stream does not stop the others in the finally
	 * block from closing.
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
