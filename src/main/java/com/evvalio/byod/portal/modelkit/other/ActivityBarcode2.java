/*
 * Builds a login QR code for the signed-in user and shows it with the user's name and uid.
 * onCreate assembles the payload from PortalEnv's user and domain, and encode turns it into a
 * black-on-white bitmap. If no user is signed in, the screen closes before anything is built.
 */
package com.evvalio.byod.portal.modelkit.other;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.util.PortalEnv;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * The user's QR code: the server and the account, in the form the login screen's scanner reads
 * (an "info=" query parameter holding them as Base64 JSON), so another device can be set up from
 * it.
 */
public class ActivityBarcode2 extends BaseActivity {

    /**
     * Requested edge length of the QR image in pixels, used for both width and height.
     */
    private static final int QR_SIZE = 600;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screens_activity_info);
        ActionBar bar = setUpToolBar();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back1);
        bar.setTitle("");
        ((TextView) findViewById(R.id.common_title)).setText(R.string.screens_barcode);
        // The payload and both text rows need the user, so without one the screen finishes at
        // once.
        if (PortalEnv.getInstance().getUser() == null) {
            finish();
            return;
        }
        String domain = PortalEnv.getInstance().getDomain(this);
        JSONObject info = new JSONObject();
        info.put("uid", PortalEnv.getInstance().getUser().getUid());
        info.put("server", domain);
        // The JSON is Base64 encoded with NO_WRAP so no line breaks end up inside the query value;
        // the result has the form domain + "/r/w?info=" + the encoded JSON.
        String content = domain + "/r/w?info=" + Base64.encodeToString(info.toJSONString().getBytes(), Base64.NO_WRAP);
        ImageView codeView = (ImageView) findViewById(R.id.screens_image);
        try {
            codeView.setImageBitmap(encode(content));
        } catch (WriterException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.screens_text1)).setText(PortalEnv.getInstance().getUser().getUserName());
        ((TextView) findViewById(R.id.screens_text2)).setText(PortalEnv.getInstance().getUser().getUid());
    }

    /**
     * Sizes the bitmap from the matrix's own width and height rather than from QR_SIZE, so the
     * pixel array always matches what the writer returned.
     */
    private static Bitmap encode(String content) throws WriterException {
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Rows are stored one after another: with width 600, the module at x=3, y=2 lands
                // at index 2*600+3 = 1203.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The stride equals width because the array holds full rows with no padding.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
