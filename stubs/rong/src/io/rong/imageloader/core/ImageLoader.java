// Stand-in for the IM SDK's bundled image loader (io.rong.imageloader.core.ImageLoader): decodes the
// image an URI names (http(s), file://, content://, assets://, drawable://<id> or a plain path),
// scaled down to about the given size, off the main thread, and sets it on the view.
package io.rong.imageloader.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import io.rong.imageloader.core.assist.ImageSize;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ImageLoader {
    private static final ImageLoader INSTANCE = new ImageLoader();

    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            // A daemon thread: a pending load never keeps the process alive.
            Thread thread = new Thread(r, "rc-image-loader");
            thread.setDaemon(true);
            return thread;
        }
    });
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    /**
     * Works without any init call; the library's loader throws an IllegalStateException until
     * ImageLoader.init has been given a configuration.
     */
    public void displayImage(final String uri, final ImageView imageView, final ImageSize size) {
        // A null URI or view is ignored; the library throws for a null view and, for a null URI,
        // clears the view or shows its empty-URI image.
        if (uri == null || imageView == null) {
            return;
        }
        // The URI replaces any tag the app had set on the view; the library tracks views in its
        // own map and leaves tags alone.
        imageView.setTag(uri);
        final Context context = imageView.getContext().getApplicationContext();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(context, uri, size);
                if (bitmap == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A view recycled for another URI in the meantime keeps its new image.
                        if (uri.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private Bitmap load(Context context, String uri, ImageSize size) {
        byte[] data;
        try {
            data = read(context, uri);
        } catch (IOException | RuntimeException e) {
            return null;
        }
        if (data == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int sample = 1;
        if (size != null && size.getWidth() > 0 && size.getHeight() > 0) {
            while (options.outWidth / (sample * 2) >= size.getWidth() && options.outHeight / (sample * 2) >= size.getHeight()) {
                sample *= 2;
            }
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    private byte[] read(Context context, String uri) throws IOException {
        if (uri.startsWith("drawable://")) {
            int id = Integer.parseInt(uri.substring("drawable://".length()));
            return readAll(context.getResources().openRawResource(id));
        } else if (uri.startsWith("assets://")) {
            return readAll(context.getAssets().open(uri.substring("assets://".length())));
        } else if (uri.startsWith("content://") || uri.startsWith("file://")) {
            return readAll(context.getContentResolver().openInputStream(Uri.parse(uri)));
        } else if (uri.startsWith("http://") || uri.startsWith("https://")) {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
            try {
                if (connection.getResponseCode() / 100 != 2) {
                    return null;
                }
                return readAll(connection.getInputStream());
            } finally {
                connection.disconnect();
            }
        } else if (uri.startsWith("/")) {
            return readAll(new FileInputStream(uri));
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
