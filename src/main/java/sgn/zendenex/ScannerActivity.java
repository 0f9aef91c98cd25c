package sgn.zendenex;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.game.zendenex.R;

/**
 * Scans a ticket code, returns its text as "ticket_str" with RESULT_OK, and finishes.
 */
public class ScannerActivity extends AppCompatActivity implements h.a.a.b.a_2.b_2

{
    private h.a.a.b.a_2 scannerView;
    public static String scannedTicket;

    @Override
    public void a(final c.a.j.r result) {
        Log.e("handler", result.e());
        Log.e("handler", result.a().toString());

        AlertDialog.Builder builder = new AlertDialog.Builder(ScannerActivity.this);
        builder.setTitle("Scan Result");
        builder.setMessage(result.e());
        AlertDialog alert1 = builder.create();
        // The text is also kept in the static scannedTicket, so it outlives this activity.
        scannedTicket = result.e();
        String[] splitted = scannedTicket.split(",");
        String ticketStr = scannedTicket;
        Intent intent = new Intent();
        intent.putExtra("ticket_str", ticketStr);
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

        // scannerView is null until startScanner has run.
        if (scannerView != null) {
            scannerView.b();
        }
    }

    public void QrScanner(View view)
    {

    }


    public void startScanner() {

        scannerView = new h.a.a.b.a_2(this);

        // Replaces the layout set in onCreate with the scanner view.
        setContentView(scannerView);

        scannerView.setResultHandler(this); // Register the current class to handle scan results

        scannerView.a();
    }

}
