package sgn.zendenex;

import android.content.Intent;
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
}
