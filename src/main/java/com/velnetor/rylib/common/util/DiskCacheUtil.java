/*
 * Stores bitmaps as PNG files on external storage and reads them back, naming each file by the hex
 * DES encryption of the image URL. saveBitmap and loadBitmap derive the name the same way, so a
 * file is found only if encrypting the same URL yields the same text each time. Both methods
 * return quietly when external storage is not mounted. ImageLoaderUtil and NetworkCacheUtil use
 * this class as their disk tier.
 */
package com.velnetor.rylib.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class DiskCacheUtil {

    // 缓存文件的保存路径
    private static final String CACHE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() +
            "";

    /**
     * 缓存图片<br>
     * 采用了Bitmap.compress方式去压缩图片
     *
     * @param imageUrl
     * @param bitmap
     */
    public void saveBitmap(String imageUrl, Bitmap bitmap) {
        // 1.判断SDcard是否可用
        if (!isSdCardMounted()) {
            return;
        }
        // 2.存储图片到SDcard上
        // 2.1 以url加密后的字符串为文件名
        String fileName = DesUtil.encrypt(imageUrl);
        // 将文件路径和文件名拼在一起
        File file = new File(CACHE_DIR, fileName);

        // 在保存图片前判该目录是否存在，要不然可能出现没有目录导致图片无法保存
        File fileDir = file.getParentFile();
        // The parent directories are created even when bitmap is null.
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        // A null bitmap writes no file. Try-with-resources closes the stream, and PNG is lossless,
        // so the quality value of 100 has no effect.
        if (bitmap != null) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                // 2.2 Bitmap从内存中写到磁盘，存一个png图片
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 加载图片<br>
     * 采用了BitmapFactory.decodeStream方式来加载Bitmap
     *
     * @param imageUrl
     * @return
     */
    public Bitmap loadBitmap(String imageUrl) {
        // 1.判断SDcard是否可用
        if (!isSdCardMounted()) {
            // SDcard不可用了，就不加载图片了，程序按照正常流程走
            return null;
        }
        // 2.判断是否有缓存文件
        String fileName = DesUtil.encrypt(imageUrl);
        File file = new File(CACHE_DIR, fileName);
        if (file.exists()) {
            // 3.拿到缓存文件的时候，尝试着去加载
            try (FileInputStream in = new FileInputStream(file)) {
                // decodeStream returns null for content that is not a decodable image, and that
                // null is passed straight back. An IOException falls through to the final null.
                return BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        // 如果没有拿到缓存的图片文件，返回null
        // 应用程序就按照正常的逻辑处理，去网络上获取图片（需要声明网络访问的权限）
        return null;
    }

    /**
     * 判断SDcard是否可用
     *
     * @return
     */
    private boolean isSdCardMounted() {
        // Only the MEDIA_MOUNTED state counts, so a read-only mount makes both methods skip the
        // cache.
        return Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState());
    }
}
