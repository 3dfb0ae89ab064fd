/*
 * Lets the user place a picture under a fixed square frame and saves what lies inside it. onCreate
 * decodes the picture at a bounded size. It then waits for the clip view's first real layout to
 * scale and centre the picture (placeImage), because view sizes are zero before that. onTouch
 * edits a single Matrix that both the ImageView and clip use, so what is cut is exactly what was
 * shown. clip redraws the picture through that matrix at the image view's size, cuts the square,
 * scales it to OUTPUT_SIZE and hands back the saved file.
 */
package com.evvalio.byod.portal.modelkit.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.common.util.ToastUtil;
import com.evvalio.byod.portal.modelkit.other.BaseActivity;
import com.evvalio.byod.portal.modelkit.widget.ClipView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Crops a picture (the Uri string "filepath") to the square of ClipView: the picture is moved
 * with one finger and zoomed with two. OK writes the square as a PNG file and returns its file
 * Uri string as "BITMAP" with RESULT_OK.
 */
public class ClipActivity extends BaseActivity implements View.OnTouchListener {

    /**
     * Side in pixels of the saved square, whatever size the frame has on screen.
     */
    private static final int OUTPUT_SIZE = 400;
    /**
     * Longest side allowed for the decoded picture, which keeps its memory use bounded.
     */
    private static final int MAX_DECODE_SIZE = 1600;

    private ImageView imageView;
    private View clipView;
    /**
     * Null only if decoding failed, and onCreate then closes the screen, so the other methods can
     * rely on it.
     */
    private Bitmap bitmap;
    /**
     * The picture's current transform in image-view pixels; savedMatrix is its snapshot at the
     * start of each gesture.
     */
    private final Matrix matrix = new Matrix();
    private final Matrix savedMatrix = new Matrix();
    private final PointF start = new PointF();
    private final PointF mid = new PointF();
    private float oldDist = 1f;
    /**
     * 0 is idle, 1 is dragging with one finger, 2 is zooming with two.
     */
    private int mode;
    private boolean placed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screens_activity_clip);
        imageView = (ImageView) findViewById(R.id.screens_image);
        clipView = findViewById(R.id.screens_clip);
        String filepath = getIntent().getStringExtra("filepath");
        bitmap = TextUtils.isEmpty(filepath) ? null : decode(Uri.parse(filepath));
        if (bitmap == null) {
            ToastUtil.showToast(this, R.string.portal_openfile_err);
            finish();
            return;
        }
        imageView.setImageBitmap(bitmap);
        imageView.setOnTouchListener(this);
        clipView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // A width above zero means the frame has a real size; the flag keeps any later
                // layout pass from undoing the user's moves.
                if (!placed && right - left > 0) {
                    placed = true;
                    placeImage();
                }
            }
        });
        findViewById(R.id.screens_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.screens_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clip();
            }
        });
    }

    /**
     * Reads the picture twice: first only its size, then its pixels at a power-of-two sample size.
     */
    private Bitmap decode(Uri uri) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, bounds);
            in.close();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // Doubles until both sides fit: a 4000 by 3000 picture goes from 1 to 2 (2000 is still
            // too wide) to 4, and decodes at 1000 by 750.
            while (bounds.outWidth / options.inSampleSize > MAX_DECODE_SIZE || bounds.outHeight / options.inSampleSize > MAX_DECODE_SIZE) {
                options.inSampleSize *= 2;
            }
            in = getContentResolver().openInputStream(uri);
            Bitmap result = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Scales the picture so that it covers the square and centres it on it.
     */
    private void placeImage() {
        float side = clipView.getWidth() - 2 * ClipView.BORDERDISTANCE;
        // Taking the larger ratio makes both sides at least the square's side: with side 600, a
        // 1200 by 800 picture gives max(0.5, 0.75) = 0.75, so it is drawn at 900 by 600.
        float scale = Math.max(side / bitmap.getWidth(), side / bitmap.getHeight());
        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postTranslate((imageView.getWidth() - bitmap.getWidth() * scale) / 2, (imageView.getHeight() - bitmap.getHeight() * scale) / 2);
        imageView.setImageMatrix(matrix);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The snapshot lets each move rebuild the matrix from it with the total offset
                // since the press, instead of adding up small steps.
                savedMatrix.set(matrix);
                start.set(event.getX(), event.getY());
                mode = 1;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                oldDist = spacing(event);
                // Fingers closer than 10 pixels are ignored, so the ratio newDist / oldDist never
                // divides by a near-zero distance.
                if (oldDist > 10f) {
                    savedMatrix.set(matrix);
                    // The zoom pivots on the midpoint between the two fingers at the start of the
                    // pinch.
                    mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                    mode = 2;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == 1) {
                    matrix.set(savedMatrix);
                    matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
                } else if (mode == 2) {
                    float newDist = spacing(event);
                    if (newDist > 10f) {
                        matrix.set(savedMatrix);
                        // The scale is relative to the snapshot: fingers moving from 200 to 300
                        // pixels apart zoom to 1.5 times the size at the pinch start.
                        float scale = newDist / oldDist;
                        matrix.postScale(scale, scale, mid.x, mid.y);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any finger ends the gesture; the remaining finger does not drag until it
                // is pressed again.
                mode = 0;
                break;
            default:
                break;
        }
        imageView.setImageMatrix(matrix);
        return true;
    }

    private static float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    private void clip() {
        // The square is the frame's width less the border on both sides, and it is centred
        // vertically in the frame.
        int side = clipView.getWidth() - 2 * ClipView.BORDERDISTANCE;
        int top = (clipView.getHeight() - side) / 2;
        if (side <= 0) {
            return;
        }
        // Drawing through the same matrix reproduces what the user sees, in image-view
        // coordinates, so the square can be cut by position.
        Bitmap screen = Bitmap.createBitmap(imageView.getWidth(), imageView.getHeight(), Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(screen);
        canvas.drawBitmap(bitmap, matrix, null);
        Bitmap square = Bitmap.createBitmap(screen, ClipView.BORDERDISTANCE, Math.max(top, 0), side, Math.min(side, screen.getHeight()));
        // Filtered scaling to OUTPUT_SIZE; any part of the square the picture does not cover stays
        // transparent.
        Bitmap output = Bitmap.createScaledBitmap(square, OUTPUT_SIZE, OUTPUT_SIZE, true);
        // The time in the name keeps a new clip from overwriting an earlier one.
        File file = new File(getCacheDir(), "clip_" + System.currentTimeMillis() + ".png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality argument has no effect.
            output.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast(this, R.string.upload_error);
            return;
        }
        Intent result = new Intent();
        result.putExtra("BITMAP", Uri.fromFile(file).toString());
        setResult(RESULT_OK, result);
        finish();
    }
}
