/*
 * Reads NFC tags while this screen is in front and hands each one to the portal. onCreate checks
 * the adapter and builds a PendingIntent that brings tag intents back to this same instance.
 * onResume and onPause switch foreground dispatch on and off around that PendingIntent. readTag
 * handles the launching intent and every later one from onNewIntent: it formats the id, pulls the
 * text with readText, shows the id and sends both to RequestHelper.handleNFC.
 */
package com.evvalio.byod.portal.modelkit.other;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.common.http.CallBackWithProgress1;
import com.evvalio.byod.portal.modelkit.common.http.RequestHelper;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Reads an NFC tag held to the device while this screen is in front: its id (hex bytes joined by
 * ":", as the web screen's NFC writer names tags) is shown, and the id with the tag's text
 * record goes to the portal (handleNFC), whose page for the tag opens in the web screen with
 * "nfcId" and "nfcContent" for its script. A device without NFC, or with NFC off, gets an error
 * and the screen closes.
 */
public class ActivityNFCReader extends BaseActivity {

    /**
     * Null on devices without NFC; onResume and onPause check it before use.
     */
    private NfcAdapter nfcAdapter;
    /**
     * Stays null when NFC is missing or off, which keeps onResume and onPause from touching
     * dispatch.
     */
    private PendingIntent pendingIntent;
    private TextView idText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screens_activity_info);
        ActionBar bar = setUpToolBar();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back1);
        bar.setTitle("");
        ((TextView) findViewById(R.id.common_title)).setText(R.string.screens_nfc);
        ((TextView) findViewById(R.id.screens_text1)).setText(R.string.screens_nfc_hint);
        idText = (TextView) findViewById(R.id.screens_text2);

        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // An adapter that exists but is disabled gets its own message; either way the
        // non-cancelable dialog's button is the only way out, and it closes the screen.
        if (nfcAdapter == null || !nfcAdapter.isEnabled()) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.nfc_error_title)
                    .setMessage(nfcAdapter == null ? R.string.screens_nfc_none : R.string.screens_nfc_off)
                    .setCancelable(false)
                    .setPositiveButton(R.string.nfc_btn_queding, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).show();
            return;
        }
        // SINGLE_TOP makes a tag seen while this screen is in front arrive in onNewIntent instead
        // of starting a second copy.
        Intent intent = new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_MUTABLE lets the system add the tag extras to this intent when it dispatches.
        pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_MUTABLE);
        // Handles a tag that started the screen; an ordinary start has no EXTRA_TAG and readTag
        // returns at once.
        readTag(getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (nfcAdapter != null && pendingIntent != null) {
            // Foreground dispatch is allowed only while the activity is resumed, so it is switched
            // on here and off in onPause.
            nfcAdapter.enableForegroundDispatch(this, pendingIntent, null, null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (nfcAdapter != null && pendingIntent != null) {
            nfcAdapter.disableForegroundDispatch(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        readTag(intent);
    }

    private void readTag(Intent intent) {
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        // Intents without a tag, or tags without an id, are ignored.
        if (tag == null || tag.getId() == null) {
            return;
        }
        StringBuilder id = new StringBuilder();
        for (byte b : tag.getId()) {
            // Each byte is masked with 0xff so negative bytes print as two hex digits; bytes 0x04,
            // 0xA1, 0x3F give "04:A1:3F".
            id.append(id.length() > 0 ? ":" : "").append(String.format("%02X", b & 0xff));
        }
        final String nfcId = id.toString();
        final String content = readText(intent);
        // The id is shown before the request, so it stays visible even if the request fails.
        idText.setText(nfcId);
        RequestHelper.handleNFC(nfcId, content, this, new CallBackWithProgress1(this, R.string.portal_loading) {
            @Override
            public void onSuccess2(String result) {
                JSONObject data = JSONObject.parseObject(result).getJSONObject("data");
                // A reply without data or without a url opens nothing; the id stays on screen.
                if (data == null || TextUtils.isEmpty(data.getString("url"))) {
                    return;
                }
                Intent web = new Intent(getApplicationContext(), ActivityCordovaWeb.class);
                web.setData(Uri.parse(data.getString("url")));
                // Keeps the page inside the app's web screen, which receives the tag's id and text
                // as extras.
                web.putExtra(ActivityWeb.OPEN_BROWSER, false);
                web.putExtra(ActivityWeb.TAG_TITLE, data.getString("title"));
                web.putExtra("nfcId", nfcId);
                web.putExtra("nfcContent", content);
                startActivity(web);
            }
        });
    }

    /** The text of the tag's first text record (as the web screen's NFC writer writes it), or "". */
    private static String readText(Intent intent) {
        Parcelable[] messages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        if (messages == null || messages.length == 0) {
            return "";
        }
        // Only the first NDEF message is searched, and only its first well-known text record is
        // used.
        for (NdefRecord record : ((NdefMessage) messages[0]).getRecords()) {
            if (record.getTnf() == NdefRecord.TNF_WELL_KNOWN && Arrays.equals(record.getType(), NdefRecord.RTD_TEXT)) {
                byte[] payload = record.getPayload();
                // The status byte keeps the language code length in its low six bits and the
                // encoding in bit 7; status 0x02 skips 1+2 bytes and decodes the rest as UTF-8.
                int start = 1 + (payload[0] & 0x3f);
                return new String(payload, start, payload.length - start,
                        (payload[0] & 0x80) == 0 ? StandardCharsets.UTF_8 : StandardCharsets.UTF_16);
            }
        }
        return "";
    }
}
