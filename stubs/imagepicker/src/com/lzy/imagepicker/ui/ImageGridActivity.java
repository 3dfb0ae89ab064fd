// Stand-in for ImagePicker's ImageGridActivity: a grid of the device's images to pick from (at most
// LIMIT), or with TAKE a photo from the camera app (stamped with the time when TIMEMARKER); the
// picked images come back as ImageItems under "extra_result_items" with result code 1004.
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.imagepicker.bean.ImageItem;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Has no folder list, preview screen or crop step, unlike ImagePicker's ImageGridActivity; a tap
 * on an image toggles its pick, where ImagePicker opens a preview in multi-pick mode and returns
 * the tapped image at once in single-pick mode.
 */
public class ImageGridActivity extends Activity {

    private static final int RESULT_CODE_ITEMS = 1004;
    private static final String EXTRA_RESULT_ITEMS = "extra_result_items";
    private static final int REQUEST_CAMERA = 1;
    private static final int COLUMNS = 3;
    private static final String STATE_PHOTO_URI = "photoUri";

    private final List<ImageItem> images = new ArrayList<>();
    private ArrayList<ImageItem> selected;
    private int limit;
    private Uri photoUri;
    private TextView countView;
    private BaseAdapter adapter;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        limit = intent.getIntExtra("LIMIT", 9);
        selected = (ArrayList<ImageItem>) intent.getSerializableExtra("IMAGES");
        if (selected == null) {
            selected = new ArrayList<>();
        }
        if (intent.getBooleanExtra("TAKE", false)) {
            if (savedInstanceState != null) {
                photoUri = savedInstanceState.getParcelable(STATE_PHOTO_URI);
            } else {
                // Starts the camera without asking for the camera permission, which ImagePicker's
                // grid requests at run time first.
                takePhoto();
            }
            return;
        }
        // Reads the images without asking for the storage permission, unlike ImagePicker's grid,
        // which requests it at run time; without it this stub shows an empty grid.
        loadImages();
        buildGrid();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_PHOTO_URI, photoUri);
    }

    private void takePhoto() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME,
                "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (camera.resolveActivity(getPackageManager()) != null) {
            photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        if (photoUri == null) {
            finish();
            return;
        }
        camera.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(camera, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        if (resultCode == RESULT_OK && photoUri != null) {
            if (getIntent().getBooleanExtra("TIMEMARKER", false)) {
                stampTime(photoUri);
            }
            ImageItem item = itemFor(photoUri);
            if (item != null) {
                ArrayList<ImageItem> result = new ArrayList<>();
                result.add(item);
                setResult(RESULT_CODE_ITEMS, new Intent().putExtra(EXTRA_RESULT_ITEMS, result));
            }
        } else if (photoUri != null) {
            getContentResolver().delete(photoUri, null, null);
        }
        finish();
    }

    /** Writes the current time into the bottom right corner of the photo. */
    private void stampTime(Uri uri) {
        try {
            Bitmap photo;
            try (java.io.InputStream in = getContentResolver().openInputStream(uri)) {
                photo = BitmapFactory.decodeStream(in);
            }
            if (photo == null) {
                return;
            }
            Bitmap stamped = photo.copy(Bitmap.Config.ARGB_8888, true);
            photo.recycle();
            Canvas canvas = new Canvas(stamped);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.YELLOW);
            paint.setTextSize(stamped.getHeight() / 30f);
            paint.setShadowLayer(2, 1, 1, Color.BLACK);
            paint.setTextAlign(Paint.Align.RIGHT);
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
            float margin = paint.getTextSize();
            canvas.drawText(time, stamped.getWidth() - margin, stamped.getHeight() - margin, paint);
            try (OutputStream out = getContentResolver().openOutputStream(uri, "wt")) {
                stamped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            stamped.recycle();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private ImageItem itemFor(Uri uri) {
        String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME};
        try (Cursor c = getContentResolver().query(uri, columns, null, null, null)) {
            if (c == null || !c.moveToFirst()) {
                return null;
            }
            ImageItem item = new ImageItem();
            item.path = c.getString(0);
            item.name = c.getString(1);
            item.size = item.path == null ? 0 : new File(item.path).length();
            return item;
        }
    }

    private void loadImages() {
        String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.SIZE};
        try (Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (c != null && c.moveToNext()) {
                ImageItem item = new ImageItem();
                item.path = c.getString(0);
                item.name = c.getString(1);
                item.size = c.getLong(2);
                if (item.path != null) {
                    images.add(item);
                }
            }
        } catch (SecurityException e) {
            // no access to the device's images: the grid stays empty
        }
    }

    private int selectedIndex(ImageItem item) {
        for (int i = 0; i < selected.size(); i++) {
            if (item.path.equals(selected.get(i).path)) {
                return i;
            }
        }
        return -1;
    }

    private void buildGrid() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        bar.setPadding(pad, pad, pad, pad);
        countView = new TextView(this);
        bar.addView(countView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        TextView done = new TextView(this);
        done.setText(android.R.string.ok);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CODE_ITEMS, new Intent().putExtra(EXTRA_RESULT_ITEMS, selected));
                finish();
            }
        });
        bar.addView(done);
        root.addView(bar);

        GridView grid = new GridView(this);
        grid.setNumColumns(COLUMNS);
        final int cell = getResources().getDisplayMetrics().widthPixels / COLUMNS;
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public Object getItem(int position) {
                return images.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                FrameLayout frame = (FrameLayout) convertView;
                ImageView image;
                if (frame == null) {
                    frame = new FrameLayout(ImageGridActivity.this);
                    frame.setLayoutParams(new GridView.LayoutParams(cell, cell));
                    image = new ImageView(ImageGridActivity.this);
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    frame.addView(image, new FrameLayout.LayoutParams(cell, cell));
                } else {
                    image = (ImageView) frame.getChildAt(0);
                }
                ImageItem item = images.get(position);
                // Decodes the thumbnail itself on the main thread, whereas ImagePicker hands every
                // image to the ImageLoader the app sets on its ImagePicker instance.
                image.setImageBitmap(thumbnail(item.path, cell));
                // a picked image shows darkened
                image.setColorFilter(selectedIndex(item) >= 0 ? 0x88000000 : Color.TRANSPARENT);
                return frame;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImageItem item = images.get(position);
                int index = selectedIndex(item);
                if (index >= 0) {
                    selected.remove(index);
                } else if (selected.size() < limit) {
                    selected.add(item);
                }
                showCount();
                adapter.notifyDataSetChanged();
            }
        });
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        showCount();
    }

    private void showCount() {
        countView.setText(selected.size() + "/" + limit);
    }

    private static Bitmap thumbnail(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
