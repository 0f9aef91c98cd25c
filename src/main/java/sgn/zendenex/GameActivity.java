/*
 * Runs one game's setup screen: it lists the players and their tickets, and lets the host add
 * players, generate, cancel or share tickets, and start, resume or continue rounds. The game
 * LiveData from GameViewModel2 drives the screen; each emission is stored in mGameModel and
 * redrawn by onUpdateGameUI and setMaxClaimInfo. Opening a player row fills mContainer with that
 * player's ticket sets and sets mCurrentPlayerData, mCurrentPlayerName, mNumTicketStr and
 * mCurrentTicketText, which the QR, image and link sharing paths read later. Link sharing runs
 * uploadGame with a 5-second timeout on mHandler, and the upload-result observer then picks all
 * players or only the current one by mOnlineShare. One dialog built in initAlertDialog serves both
 * adding players and showing QR codes; LiveData delivers only once the activity is started, so its
 * views are bound before any observer touches them.
 */
package sgn.zendenex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import app.game.zendenex.R;
import sgn.zendenex.adapter.BrainSpinnerAdapter;
import sgn.zendenex.adapter.PlayerTicketAdapter;
import sgn.zendenex.adapter.SpinnerItem;
import sgn.zendenex.autoverify.AutoVerifyActivity;
import sgn.zendenex.billing.BillingActivity;
import app.zendenex.claim.ClaimViewModel;
import app.zendenex.claim.TabActivity;
import sgn.zendenex.db.TicketHash;
import sgn.zendenex.pojo.account.AccountData;
import sgn.zendenex.pojo.fbranding.FTicket;
import sgn.zendenex.pojo.game.GameData;
import sgn.zendenex.pojo.game.GameWithTicketHashList;
import sgn.zendenex.pojo.game.PlayerTicketData;
import sgn.zendenex.pojo.game.ZendenexTicketData;
import sgn.zendenex.pojo.game.TicketHashData;
import sgn.zendenex.pojo.log.DBalance;
import sgn.zendenex.pojo.log.DGenBalance;
import sgn.zendenex.pojo.log.Upload;
import sgn.zendenex.theme.ThemeActivity;
import sgn.zendenex.upgrade.UpgradeActivity;
import sgn.zendenex.viewmodel.GameViewModel2;

/**
 * Receives the adapter's delete, count and row-click callbacks, because it passes itself as the
 * OnTicketEditListener when it builds PlayerTicketAdapter.
 */
public class GameActivity extends AppCompatActivity implements PlayerTicketAdapter.OnTicketEditListener {

    /**
     * Supplies the observed game, the QR bitmap and the upload result, and every change to the
     * stored game goes through it.
     */
    private GameViewModel2 mViewModel;
    private ImageView mQRImg;
    private ProgressBar mTicketProgress;

    private ProgressBar mProgressBar;
    /**
     * Created once in initAlertDialog and reused both to add a player and to show a player's QR
     * code; which part shows is chosen by toggling mButtonsLayout, mGeneratingLayout and
     * mTicketsGenerated.
     */
    AlertDialog mAlertDialog;
    AppCompatButton mShareByAllGame;
    AppCompatButton mShareByQR;

    private EditText mNumTxt;
    private EditText mPlayerNameTxt;
    AppCompatButton mCreateBtn;
    AppCompatButton mDiscardBtn;
    AppCompatButton mCancelQRBtn;
    AppCompatButton mShareQRBtn;
    AppCompatButton mSoldBtn;
    AppCompatButton mDeletePlayers;
    AppCompatButton mUpgrade;
    AppCompatButton mMyTickets;
    AppCompatButton mChangeTheme;
    AppCompatButton mGenerateTickets;
    AppCompatButton mResetGame;
    AppCompatButton mNextRound;
    AppCompatButton mAutoVerify;
    RelativeLayout mButtonsLayout;
    RelativeLayout mTicketsGenerated;
    RelativeLayout mGeneratingLayout;
    TextView mQrError;
    TextView mShareTxt;
    TextView mScanTxt;

    /**
     * Set just before startShareAllPlayers: true shares every player's link and false only the
     * open player's link, once the upload result arrives.
     */
    boolean mOnlineShare = false;
    RecyclerView mGroupList;
    PlayerTicketAdapter mAdapter;
    RelativeLayout mPlayerList;
    RelativeLayout mBottomBar;
    LinearLayout mContainer;
    NestedScrollView mPlayerScrollView;
    RelativeLayout mTicketLayout;

    ProgressDialog mProgress;
    Spinner mSpinner;
    LinearLayout mStartBar;
    View mGameHeader;

    /**
     * Latest game emitted by the LiveData, and null until the game exists; most handlers read it
     * directly and return early when it is null.
     */
    private GameWithTicketHashList mGameModel;

    private ImageView mPlusBtn;
    private ImageView mMinusBtn;
    private TextView mPlusMinusTxt;
    private TextView mStartWithLabel;
    private TextView mHowManyTxt;
    private View mPlusMinusLayout;

    /**
     * Any message delivered here means link creation timed out; see startShareAllPlayers.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Reached only through the 5-second message sent in startShareAllPlayers, so the error
            // appears when no upload result has cleared the handler in time.
            showTicketError();
            return false;
        }
    });

    /**
     * Ticket count typed into the dialog. It stays 0 when the field is empty or above 30, and it
     * is reset when the dialog opens and after a player is added.
     */
    private int mNumTicket = 0;

    /**
     * Completes the link-sharing flow: it hides the progress, cancels the pending timeout and
     * shares according to mOnlineShare, or shows the error dialog when the upload failed.
     */
    private void observeUploadResult() {
        mViewModel.getUploadResult().observe(this,
                new Observer<Boolean>() {
                    @Override
                    public void onChanged(Boolean success) {
                        mProgress.dismiss();
                        // Dropping the timeout message here keeps showTicketError from firing
                        // later for an upload that has already reported back.
                        mHandler.removeCallbacksAndMessages(null);

                        if (success) {
                            if (mOnlineShare) {
                                shareAllTicketOnline();
                            } else {
                                sharePlayerTicketLink();
                            }
                        } else {

                            showTicketError();
                        }
                    }
                });
    }

    /**
     * Puts the bitmap produced by generateQrCode into the dialog and replaces the spinner with a
     * caption built from the name and count that onPlayerSelected stored.
     */
    private void observeQrCode() {
        mViewModel.getQrCodeBitmap().observe(this,
                new Observer<Bitmap>() {
                    @Override
                    public void onChanged(Bitmap bitmap) {
                        mQRImg.setImageBitmap(bitmap);
                        mTicketProgress.setVisibility(View.GONE);
                        // With a player named "rose" who has 6 tickets, the caption reads "ROSE,
                        // Scan Below QR Code" followed by "To Get 6 Tickets" on a second line.
                        mScanTxt.setText(mCurrentPlayerName.toUpperCase() + ", Scan Below QR Code \nTo Get " + mNumTicketStr + " Tickets");
                    }
                }
        );
    }

    /**
     * The three strings below are set by onPlayerSelected and read by the QR caption, the share
     * texts and getPlayerTitle; they stay empty until a player row has been opened.
     */
    String mCurrentPlayerName = "";
    String mNumTicketStr = "";
    String mCurrentTicketText = "";

    // Spinner Drop down elements
    private ArrayList<SpinnerItem> brainGameOptions;

    /**
     * Brain option chosen in the dialog spinner. It is cleared to null when the dialog opens, and
     * the create handler refuses a brain game while it is null or holds AppHelper.brainGameSelect.
     */
    private SpinnerItem mSelectedItem;

    /**
     * Logs usage just before play starts by uploading one record through FirestoreUploader, keyed
     * by the account id: a DBalance with type 2 for premium accounts, or a DGenBalance with type 3
     * for free ones.
     */
    private void onQRImageShare() {

        // onUpdateGameUI sets this text only while no round is in progress, so resuming a started
        // round uploads nothing.
        if (mStartGame.getText().equals("Start Game")) {
            GameWithTicketHashList gameModel = mGameModel;
            if (gameModel != null) {
                GameData gameData = gameModel.getGameData();
                AccountData accountData = AccountPrefs.loadAccountData();
                if (gameData != null && accountData != null) {
                    // An account counts as premium when it has a plan or the pro v1 flag, and
                    // either one selects the DBalance record.
                    boolean premium = accountData.plan != null || accountData.isProV1();

                    int totalTickets = GameViewModel2.countRequestedTickets(mGameModel);
                    int players = GameViewModel2.countPlayers(mGameModel);

                    Upload upload;
                    String docID;
                    int type;

                    if (premium) {
                        // The plan maximum falls back to 0 when only the pro v1 flag made the
                        // account premium.
                        upload = new DBalance(
                                accountData.plan != null ? accountData.plan.max : 0,
                                accountData.pro_v1_start_date,
                                accountData.pro_v1_end_date,
                                accountData.isProV1(),
                                gameData.game_id, totalTickets,
                                players, gameData.isBrain(), gameData.round,
                                gameData.isPremiumActive());

                        docID = accountData.account_id + "";
                        type = 2;

                    } else {
                        // Free accounts are logged only when AppHelper allows it; otherwise the
                        // method returns before any upload.
                        if (AppHelper.getInstance().shouldLogGenBalance()) {
                            upload = new DGenBalance(gameData.game_id, totalTickets,
                                    players, gameData.isBrain(), gameData.round);
                            type = 3;
                            docID = accountData.account_id + "";
                        } else {
                            return;
                        }
                    }

                    FirestoreUploader.uploadDocument(docID, upload, type);
                }
            }
        }
    }

    /**
     * Builds one message for the whole game: a header with the game id and round, then for each
     * player a name line with the ticket count and that player's web link. It returns without
     * sharing when there is no game, no ticket hashes or no player tickets.
     */
    private void shareAllTicketOnline() {
        if (mGameModel == null) {
            return;
        }

        if (InputUtils.isEmptyList(mGameModel.ticketHashList)) {
            return;
        }

        List<PlayerTicketData> allPlayerTicketData = GameViewModel2.getAllPlayerTickets(mGameModel);

        if (InputUtils.isEmptyList(allPlayerTicketData)) {
            return;
        }

        GameData gameData = mGameModel.getGameData();

        String gameRoundStr = "";
        // Round 1 adds no suffix, while round 3 appends " ( Round 3 )" to the header.
        if (gameData.round > 1) {
            gameRoundStr = " ( Round " + gameData.round + " )";
        }
        String connectedTxt = "Tickets for Game - " + gameData.game_id + gameRoundStr;
        connectedTxt += "\n";

        for (int i = 0; i < allPlayerTicketData.size(); i++) {
            PlayerTicketData data = allPlayerTicketData.get(i);

            // A player named "rose" with 6 tickets gets the line "ROSE ( 6 Tickets )", and the
            // link goes on the next line.
            String nameLink = data.name.toUpperCase() + " ( " + data.ticket_list.size() + " " + "Tickets" + " )";
            connectedTxt += "\n" + nameLink + "\n";
            String webLink = getOnlineGameStr(data);
            connectedTxt += webLink + "\n";
        }

        shareOnline(connectedTxt);
    }

    /**
     * Sends plain text through the system share chooser and logs a "link_shared_wa" analytics
     * event with success 1 before the chooser opens.
     */
    private void shareOnline(String connectedTxt) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, connectedTxt);

        Bundle bundle = new Bundle();
        bundle.putInt("success", 1);
        mFirebaseAnalytics.logEvent("link_shared_wa", bundle);

        Intent openInChooser = Intent.createChooser(sharingIntent, "Share");
        startActivity(openInChooser);
    }

    /**
     * Shares the link of the player opened last; it depends on mCurrentPlayerData,
     * mCurrentPlayerName and mNumTicketStr, which onPlayerSelected set.
     */
    private void sharePlayerTicketLink() {
        GameData gameData = mGameModel.getGameData();
        String gameRoundStr = "";
        if (gameData.round > 1) {
            gameRoundStr = " ( Round " + gameData.round + " )";
        }

        String connectedTxt = "Game - " + gameData.game_id + gameRoundStr;

        connectedTxt += "\n\n" + getPlayerTitle() + "\n"
                + "\n";

        // getOnlineGameStr returns null when the game JSON cannot be parsed, and string
        // concatenation then adds the text "null".
        String webLink = getOnlineGameStr(mCurrentPlayerData);
        connectedTxt += "Web Link: Click to open in any browser \n\n " + webLink;

        shareOnline(connectedTxt);
    }

    /**
     * Opens the shared dialog in its QR state: the button and generated sections are hidden, and
     * the old image is cleared while the spinner waits for observeQrCode.
     */
    private void showQrDialog() {
        mAlertDialog.show();
        mButtonsLayout.setVisibility(View.GONE);
        mTicketsGenerated.setVisibility(View.GONE);

        mTicketProgress.setVisibility(View.VISIBLE);
        mQRImg.setImageBitmap(null);
    }

    /**
     * Confirms the dialog's discard button. Confirming only dismisses the ticket dialog, while
     * cancel leaves that dialog open.
     */
    private void discardAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Discard Tickets ?");
        builder.setMessage("Are you sure none had scanned these Tickets?. This will discard these Tickets from Game. Do you still want to continue?");
        builder.setPositiveButton(R.string.discard_ticket, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mAlertDialog.dismiss();
            }
        });

        builder.setNegativeButton(android.R.string.cancel,
                null);
        builder.show();
    }

    /**
     * Called both by a failed upload result and by the timeout message. Dismissing the progress
     * and clearing the handler first means the timeout cannot fire again after this dialog is
     * shown.
     */
    private void showTicketError() {
        mProgress.dismiss();
        mHandler.removeCallbacksAndMessages(null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Error");

        builder.setMessage("There is some error in Ticket Link creation.\n\n Please check your internet connection.");
        builder.setNegativeButton(android.R.string.ok,
                null);
        builder.show();
    }

    /**
     * Puts the shared dialog back into its add-player state: the chosen brain option, name and
     * count are cleared, the view model's pending text is cleared, and the sold and discard
     * buttons replace the QR share and cancel ones.
     */
    private void onCreateNewTicket() {
        mAlertDialog.show();
        mSelectedItem = null;
        mSpinner.setSelection(0);

        // Parses the game again from its stored JSON; the brain spinner is hidden for games that
        // are not brain games.
        GameData gameData = JsonConverter.getInstance().fromJson(mGameModel.gameEntity.data, GameData.class);
        if (!gameData.isBrain()) {
            mSpinner.setVisibility(View.GONE);
        }

        mButtonsLayout.setVisibility(View.GONE);
        mGeneratingLayout.setVisibility(View.VISIBLE);
        mTicketsGenerated.setVisibility(View.GONE);
        mViewModel.clearPendingText();

        mTicketProgress.setVisibility(View.VISIBLE);
        mQRImg.setImageBitmap(null);
        // mNumTicket is reset together with the field, so a count from the previous player cannot
        // carry over if the watcher does not fire.
        mNumTicket = 0;
        mNumTxt.setText("");
        mPlayerNameTxt.setText("");
        mNumTxt.requestFocus();

        mShareQRBtn.setVisibility(View.GONE);
        mCancelQRBtn.setVisibility(View.GONE);
        mSoldBtn.setVisibility(View.VISIBLE);
        mDiscardBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Subscribes to the game with gameId. On each emission it stores the model, asks the view
     * model to create the game when none exists and a name was passed, and then redraws the
     * screen.
     */
    private void observeGame(int gameId, String gameName, boolean brainGame) {
        mViewModel.getGameWithTicketHashLiveData(gameId).observe(this,
                new Observer<GameWithTicketHashList>() {
                    @Override
                    public void onChanged(GameWithTicketHashList gameModel) {
                        System.out.println("observeCurrentGame");

                        mGameModel = gameModel;

                        // A null model with a blank name creates nothing, and both UI methods
                        // below return early when the model is null.
                        if (gameModel == null) {
                            // create new game
                            if (!InputUtils.isBlank(gameName)) {
                                // The view model receives the still-null model together with the
                                // id, name and brain flag to build the new game.
                                mViewModel.createGame(
                                        gameModel,
                                        gameId,
                                        gameName,
                                        brainGame);
                            }
                        } else {
                            mGameModel = gameModel;
                        }

                        onUpdateGameUI(gameModel);
                        setMaxClaimInfo(gameModel);
                    }
                });
    }

    /**
     * Shows the claim limits only when auto verification is on for the game. All five labels start
     * hidden, so a game without auto verification, or one whose data fails to parse, shows none of
     * them.
     */
    private void setMaxClaimInfo(GameWithTicketHashList gameModel) {
        mNumClaimTxt.setVisibility(View.GONE);

        mNumSetTicketTxt.setVisibility(View.GONE);
        mNumClaimPerSetTxt.setVisibility(View.GONE);
        mNumHousePerSetTxt.setVisibility(View.GONE);
        mNumSheetPerSetTxt.setVisibility(View.GONE);

        System.out.println(" mAccountEntity setMaxClaimInfo");

        boolean autoVerifyEnabled = ClaimViewModel.isAutoVerifyEnabled(gameModel);

        if (!autoVerifyEnabled) {
            return;
        }

        if (gameModel == null || gameModel.gameEntity == null) {
            return;
        }

        // Reads mGameModel rather than the argument; observeGame assigns the same model to
        // mGameModel before it calls this method.
        GameData gameData = JsonConverter.getInstance().fromJson(mGameModel.gameEntity.data, GameData.class);

        if (gameData == null) {
            return;
        }

        mNumClaimTxt.setVisibility(View.VISIBLE);


        mNumSetTicketTxt.setVisibility(View.VISIBLE);
        mNumClaimPerSetTxt.setVisibility(View.VISIBLE);
        mNumHousePerSetTxt.setVisibility(View.VISIBLE);
        mNumSheetPerSetTxt.setVisibility(View.VISIBLE);


        int num_set_ticket = gameData.num_set_ticket;
        int max_claim_per_ticket = gameData.max_claim_per_ticket;
        boolean include_house = gameData.include_house;
        int max_claim_per_set = gameData.max_claim_per_set;
        int max_house_per_set = gameData.max_house_per_set;
        int max_sheet_per_set = gameData.max_sheet_per_set;

        // A per-ticket limit of 0 means unlimited; with include_house the text instead says that
        // only a HOUSE can be claimed.
        if (max_claim_per_ticket == 0) {
            mNumClaimTxt.setText("Unlimited dividends per ticket");

            if (include_house) {
                mNumClaimTxt.setText("No dividend, Only HOUSE");
            }
        }

        // A limit of 2 with include_house reads "Max. 2 dividends Per Ticket + 1 HOUSE"; without
        // include_house the HOUSE is counted inside the 2.
        if (max_claim_per_ticket > 0) {
            mNumClaimTxt.setText("Max. " + max_claim_per_ticket + " dividends Per Ticket (Including HOUSE)");

            if (include_house) {
                mNumClaimTxt.setText("Max. " + max_claim_per_ticket + " dividends Per Ticket" + " + 1 HOUSE");
            }
        }

        String setTitle = "NO SETWISE Dividends Added";

        // A set size of 1 means the game has no setwise limits; a size of 6 gives "SETWISE Game :
        // ( 6 Tickets)" and leads on to the per-set labels.
        if (num_set_ticket != 1) {
            setTitle = "SETWISE Game : ( " + num_set_ticket + " Tickets)";
        }

        mNumSetTicketTxt.setText(setTitle);

        // With no sets, the per-set labels are hidden again and the method stops here.
        if (num_set_ticket == 1) {
            mNumClaimPerSetTxt.setVisibility(View.GONE);
            mNumHousePerSetTxt.setVisibility(View.GONE);
            mNumSheetPerSetTxt.setVisibility(View.GONE);
            return;
        }

        mNumClaimPerSetTxt.setVisibility(View.VISIBLE);
        mNumHousePerSetTxt.setVisibility(View.VISIBLE);
        mNumSheetPerSetTxt.setVisibility(View.VISIBLE);

        // For each per-set limit, 0 reads as unlimited and any positive value as a maximum; house
        // and sheet texts start with "+" on their own line so they read as additions.
        if (max_claim_per_set == 0) {
            mNumClaimPerSetTxt.setText("Unlimited Dividends Per Set");
        }

        if (max_house_per_set == 0) {
            mNumHousePerSetTxt.setText("+\nUnlimited Houses Per Set");
        }

        if (max_sheet_per_set == 0) {
            mNumSheetPerSetTxt.setText("+\nUnlimited Sheet Claims Per Set");
        }

        if (max_claim_per_set > 0) {
            mNumClaimPerSetTxt.setText("Max. " + max_claim_per_set + " Dividend Per Set");
        }

        if (max_house_per_set > 0) {
            mNumHousePerSetTxt.setText("+\nMax. " + max_house_per_set + " House Per Set");
        }

        if (max_sheet_per_set > 0) {
            mNumSheetPerSetTxt.setText("+\nMax. " + max_sheet_per_set + " Sheet Claims Per Set");
        }

        // When a set dividend cap exists but the house or sheet cap is 0, those claims are folded
        // into the dividend text and their own labels are hidden. With claim 3, house 0 and sheet
        // 2, the text reads "Max. 3 Dividend Per Set (including Houses)" and the sheet label stays
        // shown.
        if (max_claim_per_set > 0) {
            if (max_house_per_set == 0 && max_sheet_per_set == 0) {
                mNumClaimPerSetTxt.setText("Max. " + max_claim_per_set + " Dividend Per Set \n(including Houses and Sheet Claims)");
                mNumHousePerSetTxt.setVisibility(View.GONE);
                mNumSheetPerSetTxt.setVisibility(View.GONE);
            } else if (max_house_per_set == 0) {
                mNumClaimPerSetTxt.setText("Max. " + max_claim_per_set + " Dividend Per Set \n(including Houses)");
                mNumHousePerSetTxt.setVisibility(View.GONE);
            } else if (max_sheet_per_set == 0) {
                mNumClaimPerSetTxt.setText("Max. " + max_claim_per_set + " Dividend Per Set \n(including Sheet Claims)");
                mNumSheetPerSetTxt.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Redraws the screen from one model: the crash keys, the player list, the default ticket
     * count, the header, the totals, and which actions are offered in each phase of the game.
     */
    private void onUpdateGameUI(GameWithTicketHashList gameModel) {

        if (gameModel == null || gameModel.gameEntity == null) {
            return;
        }

        // Reads mGameModel, which observeGame has just set to this same model.
        GameData gameData = mGameModel.gameEntity.getGameData();

        if (gameData == null) {
            return;
        }

        // The custom keys attach the game's identity and size to any later crash report.
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

        crashlytics.setCustomKey("game_id", gameData.game_id);
        crashlytics.setCustomKey("round", gameData.round);
        crashlytics.setCustomKey("online_game_id", gameData.getOnlineGameId());
        crashlytics.setCustomKey("brain_game", gameData.isBrain());

        onUpdateStartButton(gameData);

        List<PlayerTicketData> playerList = GameViewModel2.getAllPlayerTickets(gameModel);
        mAdapter.setData(playerList, gameData);
        // The stepper shows the game's default ticket count, so a plus or minus tap shows up here
        // on the next emission.
        mPlusMinusTxt.setText(gameData.default_num_ticket + "");

        mGameHeaderTxt.setText(mGameModel.gameEntity.name.toUpperCase());

        if (gameData.round > 1) {
            // From round 2 on, the header adds the round, for example "MYGAME ROUND 2".
            mGameHeaderTxt.setText(mGameModel.gameEntity.name.toUpperCase() + " ROUND " + gameData.round);
        }

        if (gameData.isBrain()) {
            mBrainGameTxt.setVisibility(View.VISIBLE);
        }

        // Counts only players not marked deleted: players with 5 tickets, 3 tickets and a deleted
        // 4 give 2 players and 8 tickets.
        int totalValidPlayers = 0;
        int totalValidTickets = 0;

        for (PlayerTicketData playerTicketData : playerList) {
            if (!playerTicketData.is_deleted) {
                totalValidPlayers++;
                totalValidTickets += playerTicketData.num_ticket;
            }
        }

        crashlytics.setCustomKey("num_players", totalValidPlayers);
        crashlytics.setCustomKey("num_tickets", totalValidTickets);

        mNumPlayerTxt.setText(totalValidPlayers + "");
        mNumTicketTxt.setText(totalValidTickets + "");
        mStartWithLabel.setVisibility(View.VISIBLE);
        mPlusMinusLayout.setVisibility(View.VISIBLE);
        mMaxLimitTxt.setVisibility(View.GONE);
        mNextRound.setVisibility(View.GONE);
        mAutoVerify.setVisibility(View.VISIBLE);

        // A locked game has fixed tickets. The stepper, generate and delete-all are hidden, and
        // reset, start, share-all and the per-player count field in the dialog are offered.
        if (gameData.is_locked) {
            mPlusMinusLayout.setVisibility(View.GONE);
            mStartWithLabel.setVisibility(View.GONE);
            mGenerateTickets.setVisibility(View.GONE);
            mResetGame.setVisibility(View.VISIBLE);
            mDeletePlayers.setVisibility(View.GONE);
            mCreateTicket.setVisibility(View.VISIBLE);
            mStartGame.setVisibility(View.VISIBLE);
            mShareByAllGame.setVisibility(View.VISIBLE);

            mHowManyTxt.setVisibility(View.VISIBLE);
            mNumTxt.setVisibility(View.VISIBLE);

            // When auto verification is on, its switch shows checked; otherwise the free-limit
            // notice appears when manual verification applies.
            if (ClaimViewModel.isAutoVerifyEnabled(gameModel)) {
                mAutoVerifySwitch.setVisibility(View.VISIBLE);
                mAutoVerifySwitch.setChecked(true);
            } else {
                mAutoVerifySwitch.setVisibility(View.GONE);

                if (ClaimViewModel.isManualVerifyEnabled(gameModel)) {
                    mMaxLimitTxt.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // Before the game is locked, players are gathered and tickets are generated, so start
            // and sharing stay hidden and delete-all appears only when at least one valid player
            // exists.
            mStartWithLabel.setVisibility(View.VISIBLE);
            mPlusMinusLayout.setVisibility(View.VISIBLE);
            mGenerateTickets.setVisibility(View.VISIBLE);
            mCreateTicket.setVisibility(View.VISIBLE);
            mResetGame.setVisibility(View.GONE);

            if (totalValidPlayers > 0) {
                mDeletePlayers.setVisibility(View.VISIBLE);
            } else {
                mDeletePlayers.setVisibility(View.GONE);
            }
            mStartGame.setVisibility(View.GONE);
            mShareByAllGame.setVisibility(View.GONE);

            mHowManyTxt.setVisibility(View.GONE);
            mNumTxt.setVisibility(View.GONE);
            mAutoVerifySwitch.setVisibility(View.GONE);
        }

        // A startIndex above -1 marks a round in progress. Start then reads "Resume Game", adding
        // tickets and auto verify are hidden, and the next round is offered; onQRImageShare checks
        // the "Start Game" text that is set otherwise.
        if (gameData.numberGridData.startIndex > -1) {
            mStartGame.setText("Resume Game");
            mCreateTicket.setVisibility(View.GONE);
            mAutoVerify.setVisibility(View.GONE);
            mNextRound.setVisibility(View.VISIBLE);
        } else {
            mStartGame.setText("Start Game");
        }

        // With no players there is nothing to generate, so the button is hidden whatever the lock
        // state.
        if (InputUtils.isEmptyList(playerList)) {
            mGenerateTickets.setVisibility(View.GONE);
        }

    }

    /**
     * The theme button shows only for locked games, and an active premium shows My Tickets in
     * place of Upgrade.
     */
    private void onUpdateStartButton(GameData gameData) {

        mChangeTheme.setVisibility(View.GONE);

        if (gameData.is_locked) {
            mChangeTheme.setVisibility(View.VISIBLE);
        }

        if (gameData.isPremiumActive()) {
            mMyTickets.setVisibility(View.VISIBLE);
            mUpgrade.setVisibility(View.GONE);
        } else {
            mMyTickets.setVisibility(View.GONE);
            mUpgrade.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Binds the views and click handlers, resolves the game id from the intent, and then
        // registers the observers and builds the shared dialog.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Shown during the link upload; the upload-result observer or showTicketError dismisses
        // it.
        mProgress = new ProgressDialog(this);
        mProgress.setTitle("Please wait...");
        mProgress.setMessage("Preparing tickets link...");

        mStartBar = findViewById(R.id.start_bar);


        mNumClaimTxt = findViewById(R.id.num_claim_txt);
        mNumSetTicketTxt = findViewById(R.id.num_set_ticket_txt);

        mNumClaimPerSetTxt = findViewById(R.id.num_claim_per_set_txt);
        mNumHousePerSetTxt = findViewById(R.id.num_house_per_set_txt);
        mNumSheetPerSetTxt = findViewById(R.id.num_sheet_per_set_txt);

        // The set icon cycles through set sizes. Each tap advances AppHelper's choice and rebuilds
        // the open player's tickets with the new grouping.
        mSetImg = findViewById(R.id.set_img);
        mSetImg.setImageResource(AppHelper.getInstance().getSetSizeIcon());

        mSetImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSetImg.setImageResource(AppHelper.getInstance().nextSetSizeIcon());
                onPlayerSelected(mCurrentPlayerData);
            }
        });

        mProgressBar = findViewById(R.id.progress_bar);
        mGameHeaderTxt = findViewById(R.id.game_txt);

        mBrainGameTxt = findViewById(R.id.brain_game_txt);
        mBrainGameTxt.setVisibility(View.GONE);
        mNumPlayerTxt = findViewById(R.id.num_player_txt);

        mMaxLimitTxt = findViewById(R.id.max_info);
        // The free ticket limit from AppHelper is written into this notice once, when the screen
        // is created.
        int maxTickets = AppHelper.getInstance().getFreeLimit();
        mMaxLimitTxt.setText("You can't use Auto Verification for more than " + maxTickets + " Tickets. Please UPGRADE from first screen.");

        mNumTicketTxt = findViewById(R.id.num_ticket_txt);

        mGameHeader = findViewById(R.id.game_header_layout);

        mAutoVerifySwitch = findViewById(R.id.auto_verify);
        mAutoVerifySwitch.setVisibility(View.GONE);

        // A click listener is used rather than a checked-change listener, so the setChecked calls
        // in onUpdateGameUI and onChangeAutoVerify do not reopen the warning.
        mAutoVerifySwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChangeAutoVerify();
            }
        });

        mPlusBtn = findViewById(R.id.plus_btn);
        mMinusBtn = findViewById(R.id.minus_btn);
        mPlusMinusTxt = findViewById(R.id.plus_minus_txt);
        mPlusMinusLayout = findViewById(R.id.plus_minus_layout);
        mStartWithLabel = findViewById(R.id.start_with_label);

        mResetGame = findViewById(R.id.reset_game);
        mNextRound = findViewById(R.id.next_round);

        mDeletePlayers = findViewById(R.id.delete_player);

        mUpgrade = findViewById(R.id.upgrade);

        mMyTickets = findViewById(R.id.my_ticket);
        mChangeTheme = findViewById(R.id.theme);

        mPlusMinusLayout.setVisibility(View.VISIBLE);
        mStartWithLabel.setVisibility(View.VISIBLE);

        mAutoVerify = findViewById(R.id.auto_verify_btn);
        mAutoVerify.setVisibility(View.VISIBLE);

        // Reset and delete-all each return early when AppHelper shows a version alert, and
        // otherwise ask for confirmation before calling the view model.
        mResetGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mGameModel == null) {
                    return;
                }

                if (AppHelper.getInstance().showVersionAlert(GameActivity.this)) {
                    return;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(GameActivity.this);
                builder.setTitle("Reset Game ?");
                builder.setMessage("Are You Sure? This will remove all tickets of all Players?");
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mViewModel.resetGame(mGameModel);
                    }
                });
                builder.setNegativeButton(android.R.string.cancel,
                        null);
                builder.show();
            }
        });

        // Offers the next round with the existing tickets; in round 2 the button reads "Yes, START
        // ROUND 3". The round starts only if checkMaxLimit passes.
        mNextRound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mGameModel != null && mGameModel.getGameData() != null) {
                    GameData gameData = mGameModel.getGameData();
                    AlertDialog.Builder builder = new AlertDialog.Builder(GameActivity.this);
                    builder.setTitle("Play Round " + (gameData.round + 1) + " with same tickets?");

                    builder.setMessage("All player's existing tickets will remain same. You don't need to regenerate and re-distribute them again:-)");

                    builder.setPositiveButton("Yes, START ROUND " + (gameData.round + 1), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (checkMaxLimit(mGameModel)) {
                                mViewModel.startNextRound(mGameModel);
                            }

                        }
                    });

                    builder.setNegativeButton(android.R.string.cancel,
                            null);
                    builder.show();
                }


            }
        });

        mDeletePlayers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mGameModel == null) {
                    return;
                }

                if (AppHelper.getInstance().showVersionAlert(GameActivity.this)) {
                    return;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(GameActivity.this);
                builder.setTitle("Delete All Players ?");
                builder.setMessage("Are You Sure? This will remove all Players added in this game.\n\n You can then add new players to play new game.");
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mViewModel.deleteAllPlayers(mGameModel);
                    }
                });
                builder.setNegativeButton(android.R.string.cancel,
                        null);
                builder.show();
            }
        });

        // Each screen opened from here receives the current game's id and name as "game_id" and
        // "game_name".
        mUpgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(GameActivity.this, UpgradeActivity.class);
                intent.putExtra("game_id", mGameModel.gameEntity.id);
                intent.putExtra("game_name", mGameModel.gameEntity.name);

                startActivity(intent);
            }
        });

        mMyTickets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accounts without a plan get no response; for the others the plan's is_branding
                // flag is passed on.
                AccountData data = AccountPrefs.loadAccountData();
                if (data.plan == null) {
                    return;
                }

                Intent intent;

                intent = new Intent();
                intent.setClass(GameActivity.this, BillingActivity.class);

                intent.putExtra("game_id", mGameModel.gameEntity.id);
                intent.putExtra("game_name", mGameModel.gameEntity.name);
                intent.putExtra("is_branding", data.plan.is_branding);
                startActivity(intent);
            }
        });

        mAutoVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountData accountData = AccountPrefs.loadAccountData();
                Intent intent;

                // A game without active premium, played on an account without pro v1, goes to
                // AutoVerifyActivity; any other combination opens TabActivity.
                if (!mGameModel.getGameData().isPremiumActive() && !accountData.isProV1()) {
                    intent = new Intent();
                    intent.setClass(GameActivity.this, AutoVerifyActivity.class);
                } else {
                    intent = new Intent();
                    intent.setClass(GameActivity.this, TabActivity.class);
                }

                intent.putExtra("game_id", mGameModel.gameEntity.id);
                intent.putExtra("game_name", mGameModel.gameEntity.name);

                startActivity(intent);
            }
        });

        mChangeTheme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(GameActivity.this, ThemeActivity.class);

                intent.putExtra("game_id", mGameModel.gameEntity.id);
                intent.putExtra("game_name", mGameModel.gameEntity.name);

                startActivity(intent);
            }
        });

        // Plus and minus step the game's default ticket count through the view model, and the new
        // value reaches mPlusMinusTxt on the next emission.
        mPlusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mGameModel != null) {
                    mViewModel.changeDefaultTicketCount(mGameModel, true);
                }
            }
        });

        mMinusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mGameModel != null) {
                    mViewModel.changeDefaultTicketCount(mGameModel, false);
                }

            }
        });

        System.out.println("numPlayerTxt " + mNumPlayerTxt + " numTicketTxt " + mNumTicketTxt + " mGameHeaderTxt " + mGameHeaderTxt);

        // A game_id of -1 means no saved game was passed. A random id from 1 to Integer.MAX_VALUE
        // is then drawn, and observeGame creates the game under that id when a name came with the
        // intent.
        int id = getIntent().getIntExtra("game_id", -1);
        String name = getIntent().getStringExtra("game_name");

        boolean isBrainGame = getIntent().getBooleanExtra("brain_game", false);

        if (id == -1) {
            mGameHeaderTxt.setText(name);
            Random r = new Random();
            id = r.nextInt(Integer.MAX_VALUE) + 1;
            // 1 to max
        }

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Scoped to this activity, so the same view model instance is returned while the activity
        // lives.
        mViewModel = ViewModelProviders.of(this).get(GameViewModel2.class);

        ArrayList<PlayerTicketData> player = new ArrayList<>();

        mTicketLayout = findViewById(R.id.ticket_screen_layout);

        mGenerateTickets = findViewById(R.id.generate_Tickets);
        mGroupList = findViewById(R.id.player_ticket_group_list);
        mPlayerScrollView = findViewById(R.id.player_ticket_list);

        mShareByQR = findViewById(R.id.share_ticket_image);
        mShareTicketQR = findViewById(R.id.share_ticket_qr);
        mShareTicketGameLink = findViewById(R.id.share_ticket_link);

        mBottomBar = findViewById(R.id.bottom_bar);
        mBottomBar.setVisibility(View.GONE);

        mContainer = findViewById(R.id.player_ticket_container);

        // Starts with an empty list; onUpdateGameUI fills it on every emission, and this activity
        // receives the row callbacks.
        mAdapter = new PlayerTicketAdapter(this, mViewModel, player, false, this);
        mGroupList.setLayoutManager(new LinearLayoutManager(this));
        mGroupList.setAdapter(mAdapter);

        mPlayerList = findViewById(R.id.player_ticket_container_layout);
        mPlayerList.setVisibility(View.GONE);

        mCreateTicket = findViewById(R.id.create_ticket);

        mStartGame = findViewById(R.id.start_game);
        mStartGame.setVisibility(View.GONE);
        mShareByAllGame = findViewById(R.id.share_all_link);
        mShareByAllGame.setVisibility(View.GONE);

        // Shares the open player's ticket sets as images.
        mShareByQR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareAllPlayersTicketQR();
            }
        });

        // Switches the shared dialog to QR mode and asks the view model to encode
        // mCurrentTicketText; the image arrives through observeQrCode.
        mShareTicketQR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showQrDialog();
                hideKeyboard();

                mButtonsLayout.setVisibility(View.VISIBLE);
                mGeneratingLayout.setVisibility(View.GONE);
                mTicketsGenerated.setVisibility(View.VISIBLE);
                mGeneratingLayout.setVisibility(View.GONE);

                mViewModel.generateQrCode(mCurrentTicketText);

                mShareQRBtn.setVisibility(View.VISIBLE);
                mCancelQRBtn.setVisibility(View.VISIBLE);
                mSoldBtn.setVisibility(View.GONE);
                mDiscardBtn.setVisibility(View.GONE);
            }
        });

        // Both share buttons start the same upload, and the flag set first decides what gets
        // shared once it succeeds.
        mShareByAllGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnlineShare = true;
                startShareAllPlayers();
            }
        });

        mShareTicketGameLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnlineShare = false;
                startShareAllPlayers();
            }
        });

        // Bound here from the activity layout, then rebound in initAlertDialog to the dialog's own
        // error text.
        mQrError = findViewById(R.id.error_txt);
        mShareTxt = findViewById(R.id.share_by);

        mCreateTicket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCreateNewTicket();
            }
        });

        // Logs usage and a "start_game" event carrying the player and ticket counts stored on
        // gameEntity, then opens NumberActivity for this game.
        mStartGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onQRImageShare();

                String gameStr = "players " + mGameModel.gameEntity.numPlayer + " tickets " + mGameModel.gameEntity.numTicket;

                Bundle bundle = new Bundle();
                bundle.putString("data", gameStr);
                bundle.putInt("players", mGameModel.gameEntity.numPlayer);
                bundle.putInt("tickets", mGameModel.gameEntity.numTicket);
                mFirebaseAnalytics.logEvent("start_game", bundle);

                onStartGame();
            }
        });

        mGenerateTickets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bar is shown first and generation is posted 100 ms later. This gives the UI
                // thread a chance to draw the bar before startGenerateTickets runs on that same
                // thread and the bar is hidden again.
                mProgressBar.setVisibility(View.VISIBLE);
                mProgressBar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mViewModel.startGenerateTickets(mGameModel, GameActivity.this);
                        mProgressBar.setVisibility(View.GONE);
                    }
                }, 100);
            }
        });

        // The observers and the dialog are set up last; LiveData delivers only once the activity
        // has started, by which time initAlertDialog has bound the dialog views that
        // onUpdateGameUI touches.
        observeGame(id, name, isBrainGame);
        observeQrCode();
        initAlertDialog();
        observeUploadResult();
    }

    /**
     * Also stores the model in mGameModel. Games without active premium always pass; otherwise the
     * tickets requested for the round are compared with the plan's max. With 120 needed and 100
     * owned, the buy-more alert shows and false is returned.
     */
    private boolean checkMaxLimit(GameWithTicketHashList gameModel) {

        mGameModel = gameModel;

        GameData gameData = mGameModel.getGameData();

        if (!gameData.isPremiumActive()) {
            return true;
        }

        int numTick = GameViewModel2.countRequestedTickets(mGameModel);
        int planTick = AppHelper.getPlan().max;

        if (numTick > planTick) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Buy More Premium");
            builder.setMessage("You have " + planTick + " premium tickets. But next round required " + numTick + " tickets. \n\nPlease buy more premium tickets to play next round.");
            builder.setPositiveButton(android.R.string.ok,
                    null);
            builder.show();
            return false;
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open player's ticket view and restores the header and start bar,
        // and only then leaves the activity.
        if (mPlayerList.getVisibility() == View.VISIBLE) {
            hideRightBottomTicket();
            return;
        }

        super.onBackPressed();
    }

    FirebaseAnalytics mFirebaseAnalytics;

    ImageView mSetImg;

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Adapter callback; the position refers to the list the adapter was given in onUpdateGameUI.
     */
    @Override
    public void onDeleteConfirmed(int position) {
        if (mGameModel != null) {
            mViewModel.removePlayer(mGameModel, position);
        }
    }

    /**
     * Passes the adapter's position and time value on to setPlayerTicketCount.
     */
    @Override
    public void onCountSaved(int position, int time) {
        if (mGameModel != null) {
            mViewModel.setPlayerTicketCount(mGameModel, position, time);
        }
    }

    AppCompatTextView mGameHeaderTxt;
    AppCompatTextView mNumTicketTxt;
    AppCompatTextView mNumPlayerTxt;
    AppCompatTextView mBrainGameTxt;

    @Override
    public void onRowClick(int position) {
        // Maps the clicked position onto the list from getAllPlayerTickets, the same list the
        // adapter shows, and ignores positions outside it.
        if (mGameModel == null || InputUtils.isEmptyList(mGameModel.ticketHashList)) {
            return;
        }

        List<PlayerTicketData> playerList = GameViewModel2.getAllPlayerTickets(mGameModel);

        if (InputUtils.isEmptyList(playerList)) {
            return;
        }

        if (position >= 0 && position < playerList.size()) {
            onPlayerSelected(playerList.get(position));
        }

    }

    /**
     * Closes the ticket view and brings back the header and start bar; when the view is already
     * hidden, nothing else changes.
     */
    private void hideRightBottomTicket() {
        int visibility = mPlayerList.getVisibility();
        if (visibility == View.VISIBLE) {
            mPlayerList.setVisibility(View.GONE);
            mBottomBar.setVisibility(View.GONE);
            mGameHeader.setVisibility(View.VISIBLE);
            mStartBar.setVisibility(View.VISIBLE);
            return;
        }
        mPlayerList.setVisibility(View.GONE);
    }

    /**
     * Inflates the ticket dialog once and binds its views and handlers into fields shared with the
     * rest of the activity. The dialog is created last and is not cancelable, so it closes only
     * through its own buttons.
     */
    private void initAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View alertView = getLayoutInflater().inflate(R.layout.alert_ticket_layout, null);

        mQRImg = alertView.findViewById(R.id.qr_img);
        mTicketProgress = alertView.findViewById(R.id.progress_bar);
        brainGameOptions = AppHelper.getInstance().getBrainGameOptions();
        mSpinner = alertView.findViewById(R.id.brain_spinner);
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Spinner positions index directly into brainGameOptions, so the adapter below
                // must be built from this same list.
                mSelectedItem = brainGameOptions.get(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        BrainSpinnerAdapter spinnerAdapter = new BrainSpinnerAdapter(GameActivity.this, brainGameOptions);
        mSpinner.setAdapter(spinnerAdapter);

        mScanTxt = alertView.findViewById(R.id.scan_txt_1);
        builder.setView(alertView);
        builder.setCancelable(false);
        mDiscardBtn = alertView.findViewById(R.id.discard);
        mSoldBtn = alertView.findViewById(R.id.sold);

        mShareQRBtn = alertView.findViewById(R.id.share_qr);
        mCancelQRBtn = alertView.findViewById(R.id.cancel_qr);

        AppCompatButton closeBtn = alertView.findViewById(R.id.exit_popup);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
            }
        });
        mCreateBtn = alertView.findViewById(R.id.create);

        mButtonsLayout = alertView.findViewById(R.id.button_bar);
        mTicketsGenerated = alertView.findViewById(R.id.tickets_generated);
        mGeneratingLayout = alertView.findViewById(R.id.how_many);
        mHowManyTxt = alertView.findViewById(R.id.how_many_ticket_txt);

        // Checks the name, then the count, then the brain option; each failure shows a message and
        // keeps the dialog open. On success a locked game adds the player with tickets, and an
        // unlocked game adds the player without any.
        mCreateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mQrError.setVisibility(View.GONE);
                String name = mPlayerNameTxt.getText() + "";
                // Spaces are normalized before the blank and duplicate checks, so both checks see
                // the same form of the name that is stored.
                name = InputUtils.normalizeSpaces(name);


                if (InputUtils.isBlank(name)) {
                    mQrError.setVisibility(View.VISIBLE);
                    mQrError.setText("Please Enter Player Name");
                    return;
                }

                // Matching ignores case against the names already held in the ticket hashes.
                boolean playerExist = checkPlayerExist(name);

                if (playerExist) {
                    mQrError.setVisibility(View.VISIBLE);
                    mQrError.setText("Name" + " " + name + " Already Exist. Please Enter Different Name");
                    return;
                }


                if (name.indexOf("@") != -1) {
                    mQrError.setVisibility(View.VISIBLE);
                    mQrError.setText("@ Character not allowed in player Name.");
                    return;
                }

                if (name.indexOf(",") != -1) {
                    mQrError.setVisibility(View.VISIBLE);
                    mQrError.setText("Comma ( , ) is not allowed in player Name.");
                    return;
                }

                GameData gameData = JsonConverter.getInstance().fromJson(mGameModel.gameEntity.data, GameData.class);


                // Only locked games need a count here; an unlocked game adds players without
                // tickets and generates them later through the Generate Tickets button.
                if (mNumTicket == 0 && gameData.is_locked) {
                    mQrError.setVisibility(View.VISIBLE);
                    mQrError.setText("Please Enter Number Of Tickets");
                    return;
                }

                int brainGame = 0;
                if (gameData.isBrain()) {
                    if (mSelectedItem == null) {
                        mQrError.setVisibility(View.VISIBLE);
                        mQrError.setText("Please select Brain Game");
                        return;
                    }

                    brainGame = mSelectedItem.value;

                    // A spinner entry whose value equals AppHelper.brainGameSelect counts as no
                    // choice.
                    if (brainGame == AppHelper.brainGameSelect) {
                        mQrError.setVisibility(View.VISIBLE);
                        mQrError.setText("Please select Brain Game");
                        return;
                    }
                }

                if (gameData.is_locked) {
                    mViewModel.addPlayerWithTickets(mGameModel, name, mNumTicket, brainGame, GameActivity.this);
                } else {
                    mViewModel.addPlayer(mGameModel, name, brainGame);
                }

                // Reset here so the next player added starts from an empty count.
                mNumTicket = 0;
                hideKeyboard();

                mButtonsLayout.setVisibility(View.GONE);
                mGeneratingLayout.setVisibility(View.GONE);
                mTicketsGenerated.setVisibility(View.GONE);
                mGeneratingLayout.setVisibility(View.GONE);
                mAlertDialog.dismiss();
            }
        });

        mSoldBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view model checks its pending text before the dialog closes.
                mViewModel.checkPendingText();
                mAlertDialog.dismiss();
            }
        });

        mDiscardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                discardAlert();
            }
        });

        mShareQRBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, and the QR bitmap is then read from the
                // ImageView's drawing cache.
                mAlertDialog.dismiss();
                mQRImg.setDrawingCacheEnabled(true);
                Bitmap qrBitmap = mQRImg.getDrawingCache();
                ArrayList<Bitmap> bitmaps = new ArrayList<>();
                bitmaps.add(qrBitmap);

                String shareByText = mCurrentPlayerName.toUpperCase() + ", Please Scan Your " + mNumTicketStr + " Tickets";

                shareImages(bitmaps, shareByText);
            }
        });

        mCancelQRBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
            }
        });

        mNumTxt = alertView.findViewById(R.id.num_txt);
        mPlayerNameTxt = alertView.findViewById(R.id.player_name_txt);

        // Rebinds mQrError to the dialog's error text, replacing the view found in onCreate, so
        // the validation messages appear inside the dialog.
        mQrError = alertView.findViewById(R.id.error_txt);

        mNumTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit recomputes the count: empty text leaves 0, values 1 to 30 are kept,
                // and a higher value leaves 0 and shows the limit. Typing 45 keeps mNumTicket at
                // 0, so the create handler then asks for a count on a locked game.
                mNumTicket = 0;
                mQrError.setVisibility(View.GONE);

                if (s != null && s.length() > 0) {
                    String str = s + "";
                    int numTickets = Integer.parseInt(str);
                    // maximum limit available
                    if (numTickets <= 30) {
                        mNumTicket = numTickets;
                    } else {
                        mQrError.setVisibility(View.VISIBLE);
                        mQrError.setText("Max. " + 30 + " Tickets per player.");
                    }

                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Created after every view and listener is bound, and kept for reuse by onCreateNewTicket,
        // showQrDialog and the QR buttons.
        mAlertDialog = builder.create();
    }

    /**
     * Parses each ticket hash row and compares the keys of its hash map with the name, ignoring
     * case, so "ROSE" matches an existing "rose". Rows that fail to parse or have no keys are
     * skipped, and with no game or no rows the answer is false.
     */
    private boolean checkPlayerExist(String name) {
        if (mGameModel == null || InputUtils.isEmptyList(mGameModel.ticketHashList)) {
            return false;
        }

        for (int i = 0; i < mGameModel.ticketHashList.size(); i++) {
            TicketHash hash = mGameModel.ticketHashList.get(i);

            TicketHashData data = JsonConverter.getInstance().fromJson(hash.data, TicketHashData.class);

            if (data == null) {
                continue;
            }

            if (data.hash == null || data.hash.size() == 0) {
                continue;
            }

            for (String key : data.hash.keySet()) {
                if (key.equalsIgnoreCase(name)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Claim-limit labels filled by setMaxClaimInfo, and the free-limit notice set up once in
     * onCreate.
     */
    private TextView mMaxLimitTxt;
    private TextView mNumClaimTxt;
    private TextView mNumSetTicketTxt;
    private TextView mNumClaimPerSetTxt;
    private TextView mNumHousePerSetTxt;
    private TextView mNumSheetPerSetTxt;

    private SwitchCompat mAutoVerifySwitch;

    /**
     * Asks before turning auto verification off, which the message calls permanent. OK unchecks
     * the switch and calls disableClaims; cancel checks the switch again after the user's tap.
     */
    private void onChangeAutoVerify() {
        // disable automatic verification

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Warning!");
        builder.setMessage("Are you sure? This will disable auto claim verification for this game, which can't be enabled back?");

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mAutoVerifySwitch.setChecked(false);
                mViewModel.disableClaims(mGameModel);
            }
        });

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mAutoVerifySwitch.setChecked(true);
            }
        });

        builder.show();
    }

    /**
     * Player shown in the ticket view; onPlayerSelected rebuilds it after the set size changes or
     * a ticket is toggled.
     */
    private PlayerTicketData mCurrentPlayerData;

    /**
     * Row container currently being filled by setTicketInUI; a new one replaces it whenever a row
     * starts.
     */
    LinearLayout mSubContainer;

    AppCompatButton mCreateTicket;
    AppCompatButton mShareTicketQR;
    AppCompatButton mShareTicketGameLink;
    AppCompatButton mStartGame;

    /**
     * Rebuilds the ticket area for one player. It splits the tickets into sets of AppHelper's
     * tickets-per-set size, inflates one ticket view per set and groups those views into rows. It
     * also records the player's name, ticket count and QR text for the sharing paths.
     */
    private void onPlayerSelected(PlayerTicketData playerTicketData) {
        // update screen with selected player
        mCurrentPlayerData = playerTicketData;
        mContainer.removeAllViews();

        GameData gameData = mGameModel.getGameData();

        if (gameData == null) {
            return;
        }

        // When the game has no branding, a default FTicket supplies the colors.
        FTicket brand = gameData.getFTicket(mGameModel);
        if (brand == null) {
            brand = new FTicket();
        }


        ArrayList<ZendenexTicketData> allTickets = playerTicketData.ticket_list;

        // A player with no tickets has not had any generated yet, so the error asks to generate
        // first and the ticket area stays closed.
        if (InputUtils.isEmptyList(allTickets)) {
            showErrorQR();
            return;
        }

        mPlayerList.setVisibility(View.VISIBLE);
        mGameHeader.setVisibility(View.GONE);
        mStartBar.setVisibility(View.GONE);
        mBottomBar.setVisibility(View.VISIBLE);

        mCurrentPlayerName = playerTicketData.name;
        mCurrentTicketText = playerTicketData.getTicketStr();


        // The QR text carries the branding's ticket info along with the ticket data.
        mCurrentTicketText = AppHelper.withTicketInfo(mCurrentTicketText, brand);

        mNumTicketStr = allTickets.size() + "";

        int ticketPerRow = AppHelper.getInstance().getTicketsPerSet();

        int setNumber = 0;

        // split the tickets into sets of ticketPerRow
        ArrayList<ArrayList<ZendenexTicketData>> list = new ArrayList();

        ArrayList<ZendenexTicketData> currentSet = new ArrayList<>();
        int ticketCount = playerTicketData.ticket_list.size();
        int count = 0;

        // With 8 tickets and 3 per set, this gives sets of 3, 3 and 2, numbered 1 to 3. The last
        // set closes when i reaches ticketCount - 1, even if it is short.
        for (int i = 0; i < ticketCount; i++) {
            count++;
            ZendenexTicketData data = playerTicketData.ticket_list.get(i);
            // Each ticket takes the player's brain game type before it is drawn.
            data.brain_game_type = playerTicketData.brain_game_type;
            currentSet.add(data);
            if (count == ticketPerRow || i == (ticketCount - 1)) {
                setNumber += 1;
                ZendenexTicketData firstData = currentSet.get(0);
                // Only the first ticket of each set carries the set number.
                firstData.setNumber = setNumber;
                // The clone is needed because currentSet is cleared and reused for the next set right
                // after this.
                list.add((ArrayList) currentSet.clone());
                currentSet.clear();
                count = 0;
            }
        }

        for (int i = 0; i < list.size(); i++) {

            View ticketLayout = LayoutInflater.from(this).inflate(R.layout.ticket_item_new, null);

            TicketView ticketView = ticketLayout.findViewById(R.id.ticket_view);
            ImageView deleteItem = ticketLayout.findViewById(R.id.delete_icon);
            deleteItem.setColorFilter(brand.getPlayerTextColor(), PorterDuff.Mode.SRC_IN);
            // The icon's view id is the set index; the click handler and setDeleteIconsHidden both
            // read it back.
            deleteItem.setId(i);

            deleteItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTicketLongPressDelete(v.getId(), list);
                }
            });

            ticketView.setTickets(list.get(i), false, brand, gameData.numberGridData);
            ticketView.setTicketSetText(list.get(i));

            deleteItem.setVisibility(View.VISIBLE);
            setTicketInUI(ticketLayout, i, ticketPerRow, ticketCount);
        }

        // The QR share button is offered only when the player has 12 tickets or fewer.
        if (ticketCount > 12) {
            mShareTicketQR.setVisibility(View.GONE);
        } else {
            mShareTicketQR.setVisibility(View.VISIBLE);
        }

    }

    /**
     * A set with several tickets opens the picker, while a one-ticket set goes straight to the
     * cancel or activate confirmation.
     */
    private void onTicketLongPressDelete(int position, ArrayList<ArrayList<ZendenexTicketData>> list) {
        ArrayList<ZendenexTicketData> allTickets = list.get(position);

        if (allTickets.size() > 1) {
            showTicketPicker(allTickets);
            return;
        }
        onTicketLongClicked(allTickets.get(0));
    }

    /**
     * Starts a new row container every few sets, as given by getSetsPerRow. With 3 tickets per set
     * and 12 tickets there are 4 sets at 2 per container, so sets 0 and 2 each open a new
     * container.
     */
    private void setTicketInUI(View ticketLayout, int index, int columns, int total) {

        int rows = getSetsPerRow(columns, total);

        if (index % rows == 0) {
            mSubContainer = new LinearLayout(this);
            mSubContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            mSubContainer.setOrientation(LinearLayout.VERTICAL);
            mContainer.addView(mSubContainer);
        }

        mSubContainer.addView(ticketLayout);
    }

    /**
     * Builds the player's web link from AppHelper's base host and query parameters taken from the
     * game data, plus TicketFactory.md5Hex of the player's online ticket string. It returns null
     * when the game JSON cannot be parsed.
     */
    private String getOnlineGameStr(PlayerTicketData playerTicketData) {

        String baseUrl = AppHelper.getInstance().getTicketUrl();

        String encodedTicketStr = TicketFactory.md5Hex(playerTicketData.getOnlineTicketStr());

        String url = null;

        GameData gameData = JsonConverter.getInstance().fromJson(mGameModel.gameEntity.data, GameData.class);

        if (gameData != null) {
            String ver = gameData.getTicketVersion() + "";

            String month = gameData.getMonthYearPath();
            String date = gameData.getDatePath();
            String token = gameData.getOnlineGameId();
            String round = gameData.round + "";

            // The round goes last, under the parameter name "r".
            url = "https://" + baseUrl + "?src=ogt"
                    + "&ver=" + ver
                    + "&token=" + token
                    + "&ticket=" + encodedTicketStr
                    + "&year=" + month
                    + "&date=" + date
                    + "&r" + "=" + round;
        }
        return url;
    }

    /**
     * Shows one card per ticket in the set, up to six, and makes cards visible only for indexes
     * below the set size. Each delete icon dismisses the picker and asks whether to cancel or
     * reactivate that ticket.
     */
    private void showTicketPicker(ArrayList<ZendenexTicketData> list) {
        int size = list.size();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater layoutInflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View inflate = layoutInflater.inflate(R.layout.alert_delete_ticket,
                null);

        CardView card1 = inflate.findViewById(R.id.card_1);
        CardView card2 = inflate.findViewById(R.id.card_2);
        CardView card3 = inflate.findViewById(R.id.card_3);
        CardView card4 = inflate.findViewById(R.id.card_4);
        CardView card5 = inflate.findViewById(R.id.card_5);
        CardView card6 = inflate.findViewById(R.id.card_6);

        TextView ticket1 = inflate.findViewById(R.id.ticket_1);
        TextView ticket2 = inflate.findViewById(R.id.ticket_2);
        TextView ticket3 = inflate.findViewById(R.id.ticket_3);
        TextView ticket4 = inflate.findViewById(R.id.ticket_4);
        TextView ticket5 = inflate.findViewById(R.id.ticket_5);
        TextView ticket6 = inflate.findViewById(R.id.ticket_6);

        for (int i = 0; i < size; i++) {
            ZendenexTicketData ticketData = list.get(i);
            if (i == 0) {
                card1.setVisibility(View.VISIBLE);
                ticket1.setText(ticketData.getTicketDisplayName());
            }
            if (i == 1) {
                card2.setVisibility(View.VISIBLE);
                ticket2.setText(ticketData.getTicketDisplayName());
            }
            if (i == 2) {
                card3.setVisibility(View.VISIBLE);
                ticket3.setText(ticketData.getTicketDisplayName());
            }
            if (i == 3) {
                card4.setVisibility(View.VISIBLE);
                ticket4.setText(ticketData.getTicketDisplayName());
            }
            if (i == 4) {
                card5.setVisibility(View.VISIBLE);
                ticket5.setText(ticketData.getTicketDisplayName());
            }
            if (i == 5) {
                card6.setVisibility(View.VISIBLE);
                ticket6.setText(ticketData.getTicketDisplayName());
            }
        }

        ImageView cancel_1 = inflate.findViewById(R.id.delete_1);
        ImageView cancel_2 = inflate.findViewById(R.id.delete_2);
        ImageView cancel_3 = inflate.findViewById(R.id.delete_3);
        ImageView cancel_4 = inflate.findViewById(R.id.delete_4);
        ImageView cancel_5 = inflate.findViewById(R.id.delete_5);
        ImageView cancel_6 = inflate.findViewById(R.id.delete_6);

        builder.setView(inflate);
        builder.setCancelable(false);


        Button closeDialog = inflate.findViewById(R.id.exit_popup);
        AlertDialog alertDialog = builder.create();

        // Shown before the listeners are attached; each listener closes over this same dialog
        // instance.
        alertDialog.show();

        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        cancel_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZendenexTicketData ticketData = list.get(0);
                alertDialog.dismiss();
                onTicketLongClicked(ticketData);
            }
        });

        cancel_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZendenexTicketData ticketData = list.get(1);
                alertDialog.dismiss();
                onTicketLongClicked(ticketData);
            }
        });

        cancel_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZendenexTicketData ticketData = list.get(2);
                alertDialog.dismiss();
                onTicketLongClicked(ticketData);
            }
        });

        cancel_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZendenexTicketData ticketData = list.get(3);
                alertDialog.dismiss();
                onTicketLongClicked(ticketData);
            }
        });

        cancel_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZendenexTicketData ticketData = list.get(4);
                alertDialog.dismiss();
                onTicketLongClicked(ticketData);
            }
        });

        cancel_6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZendenexTicketData ticketData = list.get(5);
                alertDialog.dismiss();
                onTicketLongClicked(ticketData);
            }
        });

    }

    /**
     * A valid ticket is offered for cancelling and an invalid one for reactivation. On OK the view
     * model toggles the stored ticket, the local flag is flipped so the redraw already matches,
     * and the player's view is rebuilt.
     */
    private void onTicketLongClicked(ZendenexTicketData ticketData) {
        String title = "Cancel ticket?";
        String message = "Do you want to cancel ticket";

        if (!ticketData.is_valid) {
            title = "Activate ticket?";
            message = "Do you want to activate back ticket";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message + "  \n" + ticketData.player_name + " " + ticketData.getDisplayTicketNumber());
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mViewModel != null) {
                    if (mGameModel != null) {
                        mViewModel.toggleTicketValid(mGameModel, ticketData);
                        ticketData.is_valid = !ticketData.is_valid;
                        onPlayerSelected(mCurrentPlayerData);
                    }
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    /**
     * Returns how many sets share one row container. Six tickets or fewer all go in one container;
     * otherwise set sizes above 3, exactly 3, 2 and 1 give 1, 2, 3 and 6 sets, so a container
     * holds about six tickets. Total is never 0 here, because onPlayerSelected returns earlier for
     * an empty player.
     */
    private int getSetsPerRow(int selected, int total) {
        int mod = 1;
        if (total <= 6) {
            mod = total;
        } else if (selected > 3) {
            mod = 1;
        } else if (selected == 3) {
            mod = 2;
        } else if (selected == 2) {
            mod = 3;
        } else if (selected == 1) {
            mod = 6;
        }
        return mod;
    }

    private void setDeleteIconsHidden(boolean hide) {
        int id = -1;
        // Walks the row containers and their set views in the order they were added, so the
        // running index matches the set index stored as each delete icon's id.
        for (int i = 0; i < mContainer.getChildCount(); i++) {
            LinearLayout row = (LinearLayout) mContainer.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                id++;
                // delete icons carry their set index as view id
                ImageView deleteIcon = row.getChildAt(j).findViewById(id);
                if (deleteIcon != null) {
                    if (hide) {
                        deleteIcon.setVisibility(View.GONE);
                    } else {
                        deleteIcon.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    private void shareAllPlayersTicketQR() {
        // Delete icons are hidden and the background turned white so the snapshots show only the
        // tickets; both are restored after the loop.
        setDeleteIconsHidden(true);
        mContainer.setBackgroundColor(Color.WHITE);

        String shareByText = "";

        ArrayList<Bitmap> list = new ArrayList();
        Bitmap combinedBitmap = null;
        int count = 0;

        // Draws each row container into its own bitmap and joins the rows side by side. One to
        // three rows form a single image; with more rows, every two rows form one image and an odd
        // last row stands alone. With 5 rows the images hold rows 1 and 2, rows 3 and 4, and row
        // 5.
        for (int i = 0; i < mContainer.getChildCount(); i++) {
            count++;
            LinearLayout linearLayout = (LinearLayout) mContainer.getChildAt(i);
            // Each bitmap takes the laid-out size of its row, so the rows must already be measured
            // and drawn on screen.
            Bitmap bitmap = Bitmap.createBitmap(linearLayout.getWidth(), linearLayout.getHeight(), Bitmap.Config.ARGB_8888);
            linearLayout.draw(new Canvas(bitmap));
            if (i == 0) {
                combinedBitmap = bitmap;
                if (i == (mContainer.getChildCount() - 1)) {
                    list.add(combinedBitmap);
                }
            } else {
                combinedBitmap = combineBitmapInLine(combinedBitmap, bitmap);
                if (mContainer.getChildCount() == 2 || (mContainer.getChildCount() == 3 && i == (mContainer.getChildCount() - 1))) {
                    list.add(combinedBitmap);
                } else if (mContainer.getChildCount() > 3) {
                    if (count == 2) {
                        list.add(combinedBitmap);
                        count = 0;
                        // Clearing the combined bitmap lets combineBitmapInLine start the next
                        // pair from the next row alone.
                        combinedBitmap = null;
                    } else if (i == (mContainer.getChildCount() - 1)) {
                        list.add(combinedBitmap);
                    }
                }
            }
        }

        setDeleteIconsHidden(false);
        mContainer.setBackgroundColor(0x00FFFFFF);

        shareByText = mCurrentPlayerName.toUpperCase() + ", Please Find Your " + mNumTicketStr + " Tickets";
        shareImages(list, shareByText);
    }

    /**
     * Writes each bitmap as a PNG to images/temp<i>.png under the app's files, replacing files
     * from earlier shares. The files are exposed through the FileProvider and sent in one
     * multi-item share with read permission and the caption; any failure is printed and nothing is
     * shared.
     */
    public void shareImages(ArrayList<Bitmap> list, String shareText) {
        ArrayList<Uri> imageUris = new ArrayList<>();
        // send multiple
        try {
            for (int i = 0; i < list.size(); i++) {
                // create an image file
                File rootDataDir = this.getFilesDir();
                File myImages = new File(rootDataDir, "images");
                myImages.mkdir();
                File file = new File(myImages, "temp" + i + ".png");
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();
                FileOutputStream out = new FileOutputStream(file);
                list.get(i).compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
                Uri bmpUri = FileProvider.getUriForFile(this, "app.game.zendenex.imagePicker.provider", file);

                imageUris.add(bmpUri);
            }
            Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);

            Bundle bundle = new Bundle();
            bundle.putInt("success", 1);
            mFirebaseAnalytics.logEvent("ticket_screenshot_wa", bundle);

            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
            shareIntent.setType("image/*");
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            startActivity(Intent.createChooser(shareIntent, "Share"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startShareAllPlayers() {
        // Arms the 5-second timeout before starting the upload; the result observer and
        // showTicketError both clear it and dismiss the progress.
        mHandler.sendEmptyMessageDelayed(0, 5000);
        mProgress.show();
        mViewModel.uploadGame(mGameModel);
    }

    @Override
    protected void onDestroy() {
        // A link timeout still pending would show its error dialog on the closed screen.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void onStartGame() {
        Intent intent = new Intent();
        intent.setClass(this, NumberActivity.class);
        intent.putExtra("game_id", mGameModel.gameEntity.id);
        intent.putExtra("game_name", mGameModel.gameEntity.name);
        startActivity(intent);
    }


    public Bitmap combineBitmapInLine(Bitmap bitmap1, Bitmap bitmap2) {
        // A null first bitmap, as after a pair is emptied in shareAllPlayersTicketQR, returns the
        // second unchanged. Otherwise bitmap2 is placed right of bitmap1 in a new bitmap as wide
        // as both and as tall as bitmap1, so 500x800 and 500x600 give 1000x800.
        Bitmap combinedBitmap = bitmap1;
        if (combinedBitmap == null) {
            combinedBitmap = bitmap2;
        } else {
            combinedBitmap = Bitmap.createBitmap(bitmap1.getWidth() + bitmap2.getWidth(), bitmap1.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(combinedBitmap);
            canvas.drawBitmap(bitmap1, 0, 0, null);
            canvas.drawBitmap(bitmap2, bitmap1.getWidth(), 0, null);
        }
        return combinedBitmap;
    }

    /**
     * Shown when a player with no tickets is opened.
     */
    private void showErrorQR() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Error");
        builder.setMessage("Please Click on Generate Tickets First.");
        builder.setNegativeButton(android.R.string.ok,
                null);
        builder.show();
    }

    /**
     * Hides the keyboard from the focused view; when nothing has focus, it falls back to
     * toggleSoftInput.
     */
    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        System.out.println("view " + view);
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } else {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        }
    }

    /**
     * For "rose" with 6 tickets, this returns "ROSE ( 6 Tickets )".
     */
    private String getPlayerTitle() {
        String title = mCurrentPlayerName.toUpperCase() + " ( " + mNumTicketStr + " Tickets" + " )";
        return title;
    }

}
