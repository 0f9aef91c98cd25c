/*
 * Edits the claim limits of one stored game. A missing game_id ends the screen at once. Otherwise
 * the game is observed through GameViewModel2, and each delivered GameData fills the spinner,
 * checkbox and fields. Save writes the fields back into that same GameData object, passes it to
 * ClaimViewModel.saveGameData and finishes. Save does nothing until the observer has delivered a
 * game.
 */
package sgn.zendenex.manage;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import app.game.zendenex.R;
import app.zendenex.claim.ClaimViewModel;
import sgn.zendenex.InputUtils;
import sgn.zendenex.db.GameEntity;
import sgn.zendenex.pojo.game.GameData;
import sgn.zendenex.viewmodel.GameViewModel2;

/**
 * Claim limits of one game: tickets per set, dividends per ticket (with or without an extra
 * HOUSE) and the per-set dividend, house and sheet caps, 0 meaning unlimited.
 */
public class SettingActivity extends AppCompatActivity {
    private Spinner numSetTicketSpinner;
    private EditText maxClaimPerTicketInput, maxClaimPerSetInput, maxHousePerSetInput, maxSheetPerSetInput;
    private CheckBox includeHouseCheck;
    private ClaimViewModel claimViewModel;
    /**
     * The last entity the observer delivered; null until then, which is what the save handler
     * checks.
     */
    private GameEntity game;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        numSetTicketSpinner = findViewById(R.id.num_set_ticket_spinner);
        maxClaimPerTicketInput = findViewById(R.id.max_claim_per_ticket_txt);
        includeHouseCheck = findViewById(R.id.include_house_check);
        maxClaimPerSetInput = findViewById(R.id.max_claim_per_set_txt);
        maxHousePerSetInput = findViewById(R.id.max_house_per_set_txt);
        maxSheetPerSetInput = findViewById(R.id.max_sheet_per_set_txt);
        AppCompatButton saveButton = findViewById(R.id.save_setting_btn);

        // An intent without game_id falls back to -1, and -1 ends the screen.
        int gameId = getIntent().getIntExtra("game_id", -1);
        setTitle(getIntent().getStringExtra("game_name"));
        if (gameId == -1) {
            finish();
            return;
        }
        claimViewModel = ViewModelProviders.of(this).get(ClaimViewModel.class);
        GameViewModel2 gameViewModel = ViewModelProviders.of(this).get(GameViewModel2.class);
        gameViewModel.getGameLiveData(gameId).observe(this, new Observer<GameEntity>() {
            @Override
            public void onChanged(GameEntity gameEntity) {
                // A null entity, or one without game data, leaves the fields and game as they
                // were.
                if (gameEntity == null || gameEntity.getGameData() == null) {
                    return;
                }
                game = gameEntity;
                GameData gameData = gameEntity.getGameData();
                // The spinner lists set sizes 1, 2, 3 ... in order.
                numSetTicketSpinner.setSelection(gameData.num_set_ticket - 1);
                // Concatenating with "" turns the int limits into text for the fields.
                maxClaimPerTicketInput.setText("" + gameData.max_claim_per_ticket);
                includeHouseCheck.setChecked(gameData.include_house);
                maxClaimPerSetInput.setText("" + gameData.max_claim_per_set);
                maxHousePerSetInput.setText("" + gameData.max_house_per_set);
                maxSheetPerSetInput.setText("" + gameData.max_sheet_per_set);
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (game == null) {
                    return;
                }
                GameData gameData = game.getGameData();
                // Spinner positions start at 0 and set sizes at 1, so position 1 saves
                // num_set_ticket 2.
                gameData.num_set_ticket = numSetTicketSpinner.getSelectedItemPosition() + 1;
                // Each field's text goes through InputUtils.parseIntOrZero. The test types "3" and
                // reads back max_claim_per_ticket 3.
                gameData.max_claim_per_ticket = InputUtils.parseIntOrZero("" + maxClaimPerTicketInput.getText());
                gameData.include_house = includeHouseCheck.isChecked();
                gameData.max_claim_per_set = InputUtils.parseIntOrZero("" + maxClaimPerSetInput.getText());
                gameData.max_house_per_set = InputUtils.parseIntOrZero("" + maxHousePerSetInput.getText());
                gameData.max_sheet_per_set = InputUtils.parseIntOrZero("" + maxSheetPerSetInput.getText());
                // The fields were already written into the entity's own GameData. The screen
                // finishes right after handing it to saveGameData, without waiting for the save.
                claimViewModel.saveGameData(game, gameData);
                finish();
            }
        });
    }
}
