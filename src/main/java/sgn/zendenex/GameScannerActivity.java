/*
 * Scans a barcode with the device camera through ZXingScannerView. The first decoded text is
 * passed back to the calling activity as the "game_str" extra with RESULT_OK, and is also kept in
 * the static scannedGame. onCreate builds and starts the scanner, while onPause and onResume stop
 * and restart the camera, using cameraStopped to track its state.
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

public class GameScannerActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler {

    private ZXingScannerView scannerView;
    private boolean cameraStopped;

    /**
     * Static, so the last scanned text outlives this activity and can be read from anywhere
     * without the result intent.
     */
    public static String scannedGame;
    public void QrScanner(View view) {

    }
    @Override
    public void handleResult(final Result scanResult) {

        Log.e("handler", scanResult.getText());
        Log.e("handler", scanResult.getBarcodeFormat().toString());
        AlertDialog.Builder builder = new AlertDialog.Builder(GameScannerActivity.this);
        builder.setTitle("Scan Result");
        builder.setMessage(scanResult.getText());

        AlertDialog alertDialog = builder.create();

        // The scanned text is stored and returned as the activity result before finish(), so the
        // caller receives it in its result callback.
        scannedGame = scanResult.getText();
        //finished and pass back
        Intent intent = new Intent();
        intent.putExtra("game_str",scannedGame);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scanner_activity);
        startScanner();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(scannerView != null){
            // The scanner is stopped whenever the screen pauses, and onResume starts it again.
            scannerView.stopCamera();
            cameraStopped = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onCreate starts the camera the first time; this restarts the one onPause stopped.
        if(cameraStopped){
            scannerView.startCamera();
            cameraStopped = false;
        }
    }

    public void startScanner(){
        scannerView = new ZXingScannerView(this);
        // Replaces the layout set in onCreate with the scanner view, so the camera preview fills
        // the screen.
        setContentView(scannerView);
        // Registers this activity so that decoded barcodes are delivered to handleResult.
        scannerView.setResultHandler(this);
        scannerView.startCamera();
    }
}
