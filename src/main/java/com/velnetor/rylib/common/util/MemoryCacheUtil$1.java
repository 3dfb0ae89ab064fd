package com.velnetor.rylib.common.util;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

class MemoryCacheUtil$1 extends LruCache<String, Bitmap> {
  MemoryCacheUtil$1(MemoryCacheUtil memoryCacheUtil, int maxSize) {
    super(maxSize);
  }

  protected int sizeOf(String key, Bitmap bitmap) {
    return bitmap.getRowBytes() * bitmap.getHeight();
  }
}
