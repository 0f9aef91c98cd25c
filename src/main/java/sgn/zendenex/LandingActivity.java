package sgn.zendenex;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.game.zendenex.R;
import sgn.zendenex.manage.ManageActivity;

/**
 * Home screen that the splash opens: one entry for each screen that the player or the host starts
 * from here.
 */
public class LandingActivity extends AppCompatActivity {

    private static final int SCAN_TICKET = 8;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing);
        if (AccountPrefs.loadAccountData() == null) AccountPrefs.resetAccountData();

        openOnClick(R.id.how_to_play_btn, HowToPlay.class);
        openOnClick(R.id.help_link_btn, HelpLinkActivity.class);
        openOnClick(R.id.help_qr_btn, HelpQRActivity.class);
        openOnClick(R.id.help_split_btn, SplitActivity.class);
        openOnClick(R.id.help_limit_btn, ReadMeLimitation.class);
        scanOnClick(R.id.scan_ticket_btn, ScannerActivity.class, SCAN_TICKET);
        openOnClick(R.id.explore_claim_btn, ExploreClaimActivity.class);
        openOnClick(R.id.manage_screen_btn, ManageActivity.class);
        openOnClick(R.id.ticket_styles_btn, TicketSampleList.class);
    }

    private void openOnClick(int buttonId, final Class<?> screen) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LandingActivity.this, screen));
            }
        });
    }

    private void scanOnClick(int buttonId, final Class<?> scanner, final int requestCode) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(LandingActivity.this, scanner), requestCode);
            }
        });
    }

    /** A scanned ticket QR opens the player's tickets through the same link form that a shared link has. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SCAN_TICKET && resultCode == RESULT_OK && data != null) {
            Uri link = Uri.parse(getString(R.string.ticket_link)).buildUpon()
                    .appendQueryParameter("ticket_str", data.getStringExtra("ticket_str")).build();
            startActivity(new Intent(Intent.ACTION_VIEW, link, this, MyTicketsActivity.class));
        }
    }
}
