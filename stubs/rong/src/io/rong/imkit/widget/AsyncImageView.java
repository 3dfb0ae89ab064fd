// Stand-in for the IM kit's image view (io.rong.imkit.widget.AsyncImageView): loads the image an URI
// names off the main thread.
package io.rong.imkit.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import io.rong.imageloader.core.ImageLoader;
import io.rong.imageloader.core.assist.ImageSize;

public class AsyncImageView extends ImageView {

    public AsyncImageView(Context context) {
        super(context);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setResource(Uri uri) {
        if (uri == null) {
            return;
        }
        int size = Math.max(getWidth(), getHeight());
        ImageLoader.getInstance().displayImage(uri.toString(), this, size > 0 ? new ImageSize(size, size) : null);
    }
}
