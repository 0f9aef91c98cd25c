/*
 * Home screen: onCreate makes sure account data exists, connects each button to the screen it
 * opens, and fills the saved games list. Most buttons start their screen directly through
 * openOnClick. Ticket scanning goes through scanOnClick and returns to onActivityResult, which
 * turns the scanned text into a ticket link for MyTicketsActivity. Hosting a new game and tapping
 * a saved one both end in openGame, which starts GameActivity with the game_id, game_name and
 * brain_game extras. A new game is sent with id -1.
 */
package sgn.zendenex;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.game.zendenex.R;
import sgn.zendenex.db.GameEntity;
import sgn.zendenex.offline.OfflineGameAdapter;
import sgn.zendenex.offline.OfflineGameViewModel;
import sgn.zendenex.pojo.game.GameData;
import sgn.zendenex.pojo.game.GameWithTicketHashList;
import sgn.zendenex.manage.ManageActivity;

/**
 * Home screen that the splash opens: one entry for each screen that the player or the host starts
 * from here.
 */
public class LandingActivity extends AppCompatActivity {

    /**
     * Request code that pairs the scanner's result with onActivityResult; results that carry any
     * other code are ignored there.
     */
    private static final int SCAN_TICKET = 8;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing);
        // Fresh account data is created only when loading returns null; existing data is left as
        // it is.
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
        findViewById(R.id.host_game_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hostGame();
            }
        });
        showSavedGames();
    }

    /**
     * Asks for the game's name and whether it is a brain game; GameActivity creates the game
     * (game_id -1) under that name.
     */
    private void hostGame() {
        // The form is built in code: a name field over a brain-game checkbox in a vertical
        // LinearLayout that serves as the dialog's view.
        final EditText nameTxt = new EditText(this);
        nameTxt.setHint("Game name");
        final CheckBox brainBox = new CheckBox(this);
        brainBox.setText("Brain game");
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        form.addView(nameTxt);
        form.addView(brainBox);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Host game");
        builder.setView(form);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Appending "" turns the Editable into a String, and the text then goes through
                // normalizeSpaces before the blank check. A name that isBlank reports as blank
                // closes the dialog without opening a game.
                String name = InputUtils.normalizeSpaces(nameTxt.getText() + "");
                if (!InputUtils.isBlank(name)) {
                    openGame(-1, name, brainBox.isChecked());
                }
            }
        });
        // A null listener means Cancel only dismisses the dialog.
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    /**
     * The saved games list: a tap opens the game, its delete icon asks and then removes it.
     */
    private void showSavedGames() {
        // The view model is scoped to this activity and is handed to the adapter as well as
        // observed below.
        OfflineGameViewModel viewModel = ViewModelProviders.of(this).get(OfflineGameViewModel.class);
        // The adapter starts with an empty list and is filled only by the observer.
        final OfflineGameAdapter adapter = new OfflineGameAdapter(this, new ArrayList<GameWithTicketHashList>(),
                new OfflineGameAdapter.GameClickListener() {
                    @Override
                    public void onGameClick(GameEntity game) {
                        GameData gameData = game.getGameData();
                        // The brain flag comes from the stored game data, so a game whose data is
                        // null opens as a non-brain game.
                        openGame(game.id, game.name, gameData != null && gameData.isBrain());
                    }
                }, viewModel);
        RecyclerView gameList = findViewById(R.id.saved_games_list);
        gameList.setLayoutManager(new LinearLayoutManager(this));
        gameList.setAdapter(adapter);
        // The observer is tied to this activity's lifecycle, and each change in the stored games
        // replaces the adapter's contents through updateGames.
        viewModel.getGames().observe(this, new Observer<List<GameWithTicketHashList>>() {
            @Override
            public void onChanged(List<GameWithTicketHashList> games) {
                adapter.updateGames(games);
            }
        });
    }

    /**
     * GameActivity receives these three extras. hostGame passes -1 as gameId, and a saved game
     * passes its stored id.
     */
    private void openGame(int gameId, String gameName, boolean brainGame) {
        Intent intent = new Intent(this, GameActivity.class);
        intent.putExtra("game_id", gameId);
        intent.putExtra("game_name", gameName);
        intent.putExtra("brain_game", brainGame);
        startActivity(intent);
    }

    /**
     * The screen class is captured final so the click handler can start it later.
     */
    private void openOnClick(int buttonId, final Class<?> screen) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LandingActivity.this, screen));
            }
        });
    }

    /**
     * Unlike openOnClick, this starts the scanner for a result, with requestCode as the key that
     * onActivityResult checks.
     */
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
        // Only a scan that returns RESULT_OK with data goes further; a cancelled scan or a null
        // intent does nothing.
        if (requestCode == SCAN_TICKET && resultCode == RESULT_OK && data != null) {
            // The ticket_link string resource is parsed and the scanner's ticket_str extra is
            // added to it as a query parameter.
            Uri link = Uri.parse(getString(R.string.ticket_link)).buildUpon()
                    .appendQueryParameter("ticket_str", data.getStringExtra("ticket_str")).build();
            // An explicit intent carrying ACTION_VIEW and the link as its data sends the link only
            // to MyTicketsActivity.
            startActivity(new Intent(Intent.ACTION_VIEW, link, this, MyTicketsActivity.class));
        }
    }
}
