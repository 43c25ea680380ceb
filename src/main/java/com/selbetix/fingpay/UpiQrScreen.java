/*
 * Renders the UPI payment link held in Globals.upiResponseQr as a black-and-white QR bitmap and
 * shows it next to the amount from the launching intent. Payment is neither polled nor checked
 * here. When Done is pressed, close() reads the same shared reply again, takes the amount from the
 * link's "am" query parameter and returns RESULT_OK with the reply's status and message.
 * Globals.upiResponseQr has to be set before this activity starts; if it is not, the QR stays
 * blank and the result carries only TRANS_TYPE and an empty RRN.
 */
package com.selbetix.fingpay;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.selbetix.fingpay.data.UpiCollectQrResponse;
import com.selbetix.fingpay.utils.Globals;
import com.selbetix.fingpay.utils.Utils;

/**
 * Shows the dynamic UPI QR from the gateway's reply (Globals.upiResponseQr) with the amount that
 * UPIScreen passes as AMOUNT; Done hands the request's outcome (TRANS_TYPE 9) to the host.
 */
public class UpiQrScreen extends Activity {

    /**
     * This is the side, in pixels, of both the encoded matrix and the bitmap, so the bitmap holds
     * 512 × 512 = 262,144 ARGB pixels, about 1 MB.
     */
    private static final int QR_SIZE = 512;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upi_qr_screen);

        TextView amountTv = (TextView) findViewById(R.id.tv_amount);
        ImageView qrIv = (ImageView) findViewById(R.id.iv_qr);
        Button doneBtn = (Button) findViewById(R.id.btn_done);

        amountTv.setText("\u20B9 " + getIntent().getStringExtra("AMOUNT"));
        UpiCollectQrResponse response = Globals.upiResponseQr;
        // A null reply or a data string that fails Utils.isValidString leaves the ImageView empty
        // instead of encoding nothing.
        if (null != response && Utils.isValidString(response.getData())) {
            try {
                qrIv.setImageBitmap(qrBitmap(response.getData()));
            } catch (WriterException e) {
                // An encoding failure is only logged, so the screen stays open without a QR and
                // Done still returns a result.
                Utils.logE(e.toString());
            }
        }

        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    /**
     * Encodes the text into a QR_SIZE square matrix, then copies each module into a row-major
     * pixel array at index y * QR_SIZE + x. For example, x = 3, y = 2 lands at 2 * 512 + 3 = 1027.
     */
    private Bitmap qrBitmap(String text) throws WriterException {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
        int[] pixels = new int[QR_SIZE * QR_SIZE];
        for (int y = 0; y < QR_SIZE; y++) {
            for (int x = 0; x < QR_SIZE; x++) {
                pixels[y * QR_SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, QR_SIZE, QR_SIZE, Bitmap.Config.ARGB_8888);
    }

    /**
     * The payment itself happens in the customer's UPI app, so no RRN is known here.
     */
    private void close() {
        UpiCollectQrResponse response = Globals.upiResponseQr;
        Intent intent = new Intent();
        intent.putExtra("TRANS_TYPE", 9);
        if (null != response) {
            // The reported amount comes from the link itself, not from the AMOUNT extra. A link
            // with "am=150.00" gives 150.0, and a link without "am" gives 0. Both branches of the
            // ternary are promoted to double, so the extra is always a double.
            String amount = Uri.parse(response.getData()).getQueryParameter("am");
            intent.putExtra("TRANS_AMOUNT", Utils.isValidString(amount) ? Double.valueOf(amount) : 0);
            intent.putExtra("MESSAGE", response.getMessage());
            intent.putExtra("TRANS_STATUS", response.isStatus());
        }
        // RRN is put on both paths, so the host always finds the key.
        intent.putExtra("RRN", "");
        // The result must be set before finish() for the caller to receive it.
        setResult(RESULT_OK, intent);
        finish();
    }
}
