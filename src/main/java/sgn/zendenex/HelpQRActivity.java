/*
 * Shows the static help screen about opening a ticket through a QR code, with the title set in
 * code.
 */
package sgn.zendenex;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.game.zendenex.R;

public class HelpQRActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_qr);
        setTitle("Open Ticket Through QR CODE");
    }
}
