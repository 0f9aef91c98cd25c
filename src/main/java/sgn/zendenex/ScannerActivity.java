/*
 * Full-screen barcode scanner that returns the first decoded text to the calling activity. The
 * camera starts in onCreate, stops in onPause, and restarts in onResume only if onPause stopped
 * it. The result goes into a static field and into the "ticket_str" extra with RESULT_OK, and then
 * the activity finishes.
 */
package sgn.zendenex;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.game.zendenex.R;

import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class ScannerActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler

{
    private ZXingScannerView scannerView;
    private boolean cameraStopped;
    public static String scannedTicket;

    @Override
    public void handleResult(final Result result) {
        Log.e("handler", result.getText());
        Log.e("handler", result.getBarcodeFormat().toString());

        AlertDialog.Builder builder = new AlertDialog.Builder(ScannerActivity.this);
        builder.setTitle("Scan Result");
        builder.setMessage(result.getText());
        AlertDialog alert1 = builder.create();
        // The static field still holds the last scanned text after this activity finishes,
        // alongside the intent extra.
        scannedTicket = result.getText();
        Intent intent = new Intent();
        intent.putExtra("ticket_str", scannedTicket);
        setResult(RESULT_OK, intent);
        finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scanner_activity);

        startScanner();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (scannerView != null) {
            scannerView.stopCamera();
            cameraStopped = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onCreate starts the camera the first time; this restarts the one onPause stopped.
        if (cameraStopped) {
            scannerView.startCamera();
            cameraStopped = false;
        }
    }

    public void QrScanner(View view)
    {

    }


    public void startScanner() {

        scannerView = new ZXingScannerView(this);

        // This replaces the layout set in onCreate, so the scanner view fills the screen.
        setContentView(scannerView);

        scannerView.setResultHandler(this); // Register the current class to handle scan results

        scannerView.startCamera();
    }

}
