/*
 * Tests that the QR code on ActivityBarcode2 can be scanned by another login screen. The test
 * reads the bitmap the screen shows and decodes it with ZXing. It then feeds the decoded text to
 * ActivityLogin as the scanner's result. The login screen must fill in the account and use the
 * encoded server address.
 */
package com.evvalio.byod.portal.modelkit.other;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;

import com.evvalio.byod.portal.ActivityLogin;
import com.evvalio.byod.portal.R;
import com.evvalio.byod.portal.start.Host;
import com.evvalio.byod.portal.start.PortalCase;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.zxing.activity.CaptureActivity2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The user's QR code, as the settings page opens it: another device's login screen reads it. */
@RunWith(RobolectricTestRunner.class)
public class ActivityBarcode2Test extends PortalCase {

    @Test
    public void theLoginScannerReadsTheAccountAndServerFromTheCode() throws Exception {
        Activity home = Host.home(server, "alice", "alice123");
        // as the settings page's QR code entry starts it
        Activity barcode = Host.open(new Intent(home, ActivityBarcode2.class));
        // Reads the code from the drawable of screens_image, which must be a BitmapDrawable.
        String code = read(((BitmapDrawable) ((ImageView) barcode.findViewById(R.id.screens_image)).getDrawable()).getBitmap());

        // a login screen (which starts from its fixed address) scans it
        Activity other = Host.open(new Intent(home, ActivityLogin.class));
        Host.click(other, R.id.saoma_lay);
        // Checks that the scan tap starts CaptureActivity2. The test then answers that intent
        // itself, with the decoded text in the result extra, in place of a camera scan.
        Intent scan = Host.nextStarted(other, CaptureActivity2.class);
        shadowOf(other).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", code));
        // Lets the main looper process the delivered result before the screen is read.
        Host.idle();

        // No toast, so the login screen reported no error on the scanned text.
        assertEquals(null, Host.toast());
        assertEquals("alice", ((EditText) other.findViewById(R.id.txtAccount)).getText().toString());
        // the server screen opens on the address read from the code
        Host.click(other, R.id.server_title);
        // The server screen must receive the stub server's own URL as its domain extra, which
        // shows that the address came from the code.
        assertEquals(server.getUrl(), Host.nextStarted(other, ServerActivity.class).getStringExtra("domain"));
    }

    private static String read(Bitmap bitmap) throws Exception {
        // Copies the bitmap row by row into an ARGB int array; the stride is the width, so there
        // is no padding between rows.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Builds luminance from the pixels, binarizes with HybridBinarizer and lets
        // MultiFormatReader detect the format. If no code is found, decode throws and the test
        // fails.
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }
}
