/*
 * Shows the auto-verification screen for one game. It reads a game id and name from the launching
 * intent, watches that game through GameViewModel2's LiveData, and reveals the manage button once
 * a game with non-blank data arrives. A pro-V1 account, read from AccountPrefs, gets its pro date
 * string in place of the free-limit label and pro card. The manage and upgrade buttons both pass
 * the id and name of the loaded game to the next screen, so they read the game field that the
 * observer sets.
 */
package sgn.zendenex.autoverify;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import app.game.zendenex.R;

import com.google.firebase.analytics.FirebaseAnalytics;

import sgn.zendenex.AccountPrefs;
import sgn.zendenex.AppHelper;
import sgn.zendenex.InputUtils;
import sgn.zendenex.JsonConverter;
import app.zendenex.claim.TabActivity;
import sgn.zendenex.db.GameEntity;
import sgn.zendenex.pojo.account.AccountData;
import sgn.zendenex.pojo.game.GameData;
import sgn.zendenex.upgrade.UpgradeActivity;
import sgn.zendenex.viewmodel.GameViewModel2;

public class AutoVerifyActivity extends AppCompatActivity {

    /**
     * Latest game delivered by the LiveData observer; stays null until the first non-null emission
     * arrives.
     */
    public GameEntity game;
    private AppCompatButton manageButton;
    private AppCompatButton upgradeButton;
    private GameViewModel2 gameViewModel;
    private TextView autoVerifyLabel;
    private TextView moreText;
    private TextView proVersionText;
    private CardView proCard;

    /**
     * Gets the activity-scoped GameViewModel2 before observing, because observeGame reads
     * gameViewModel.
     */
    private void loadGame(int gameId, String gameName) {
        gameViewModel = ViewModelProviders.of(this).get(GameViewModel2.class);
        FirebaseAnalytics.getInstance(this);
        observeGame(gameId, gameName);
    }


    private void observeGame(int gameId, String gameName) {
        LiveData<GameEntity> dataLiveData = gameViewModel.getGameLiveData(gameId);
        // The observer is bound to this activity's lifecycle; a null emission returns early, so a
        // previously received game stays in place.
        dataLiveData.observe(this, new Observer<GameEntity>() {
            @Override
            public void onChanged(@Nullable GameEntity data) {
                if (data == null) {
                    return;
                }
                game = data;
                updateManageVisibility();
            }
        });
    }


    /**
     * Only the pro-V1 case changes views; for any other account the free-limit label and pro card
     * set up in onCreate remain visible.
     */
    private void showProStatus() {
        AccountData account = AccountPrefs.loadAccountData();
        if(account.isProV1()){
            proVersionText.setVisibility(View.VISIBLE);
            proVersionText.setText(account.getProDateString());
            autoVerifyLabel.setVisibility(View.GONE);
            proCard.setVisibility(View.GONE);
        }
    }

    /**
     * The manage button is shown as soon as the game data string is non-blank, before parsing; the
     * result is true only when that JSON also parses into a non-null GameData.
     */
    private boolean updateManageVisibility() {

        if(game == null || InputUtils.isBlank(game.data)){
            return false;
        }

        manageButton.setVisibility(View.VISIBLE);

        GameData data = JsonConverter.getInstance().fromJson(game.data, GameData.class);

        return data != null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_verify);

        AppHelper.getInstance().loadConfig();

        proVersionText = findViewById(R.id.pro_version);
        autoVerifyLabel = findViewById(R.id.enter_name_label);
        moreText = findViewById(R.id.more_txt);
        int freeLimit = AppHelper.getInstance().getFreeLimit();

        // Both texts embed the free ticket limit; for example, a limit of 50 gives "(FREE up to 50
        // Tickets Game)" and "more than 50 Tickets".
        autoVerifyLabel.setText("Auto Verification of dividends\n\n(FREE up to "+freeLimit +" Tickets Game)");
        moreText.setText("For Auto Verification of more than "+freeLimit+" Tickets");

        proCard = findViewById(R.id.pro_card);


        manageButton = findViewById(R.id.manage_btn);
        upgradeButton = findViewById(R.id.upgrade_btn);

        // Hidden until updateManageVisibility finds game data for the observed game.
        manageButton.setVisibility(View.GONE);
        manageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(AutoVerifyActivity.this, TabActivity.class);
                intent.putExtra("game_id", game.id);
                intent.putExtra("game_name", game.name);
                startActivity(intent);
            }
        });

        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setClass(AutoVerifyActivity.this, UpgradeActivity.class);
                intent.putExtra("game_id", game.id);
                intent.putExtra("game_name", game.name);
                startActivity(intent);
            }
        });

        // -1 marks a missing id; then nothing is observed, game stays null and only the pro status
        // is applied.
        int gameId = getIntent().getIntExtra("game_id", -1);
        String gameName = getIntent().getStringExtra("game_name");

        if(gameId != -1) {
            loadGame(gameId, gameName);
        }

        showProStatus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        System.out.println("sgn billing *** onResume "+this);

    }
}
