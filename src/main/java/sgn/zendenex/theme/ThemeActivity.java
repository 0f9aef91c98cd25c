/*
 * Lets the player pick a ticket style for a game from a drawer list and previews it on a sample
 * ticket. onCreate wires the views, starts loading an interstitial ad and draws the preview in a
 * default style. When the intent carries a game_id, loadGame gets both view models and observeGame
 * waits for the game. Each non-null game calls bindGame, which restyles the preview from the
 * game's saved ticket, and then observeTickets, which feeds the fetched style list into the
 * adapter. A tap in the list reaches onTicketSelected, which needs both the list and the game's
 * data before it applies the style and saves it. A loaded ad is shown on back press, and its
 * callbacks finish the activity.
 */
package sgn.zendenex.theme;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.game.zendenex.R;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

import sgn.zendenex.AccountPrefs;
import sgn.zendenex.AppHelper;
import sgn.zendenex.InputUtils;
import sgn.zendenex.TicketView;
import sgn.zendenex.adapter.FTicketAdapter;
import sgn.zendenex.db.GameEntity;
import sgn.zendenex.pojo.account.AccountData;
import sgn.zendenex.pojo.fbranding.FTicket;
import sgn.zendenex.pojo.game.GameData;
import sgn.zendenex.pojo.game.ZendenexTicketData;
import sgn.zendenex.viewmodel.GameViewModel2;

public class ThemeActivity extends AppCompatActivity implements  FTicketAdapter.OnTicketSelectListener {
    private TicketListViewModel themeViewModel;
    private GameViewModel2 gameViewModel;


    private RecyclerView ticketList;
    private FTicketAdapter ticketAdapter;
    ArrayList<FTicket> tickets;
    private AppCompatButton selectButton;
    public GameEntity game;
    TicketView ticketView;
    /**
     * Starts as a default FTicket so the header can be drawn in onCreate before any game has
     * arrived.
     */
    private FTicket selectedTicket = new FTicket();
    /**
     * Set only between a successful load and the ad being dismissed or failing to show; null means
     * there is nothing to show.
     */
    private InterstitialAd interstitialAd;
    private DrawerLayout drawerLayout;


    private void loadGame(int gameId,String gameName) {
        // Must run before observeGame, because the game observer calls observeTickets, which reads
        // themeViewModel.
        themeViewModel = ViewModelProviders.of(this).get(TicketListViewModel.class);
        gameViewModel = ViewModelProviders.of(this).get(GameViewModel2.class);
        FirebaseAnalytics.getInstance(this);
        observeGame(gameId,gameName);
    }

    private void observeGame(int gameId, String gameName)
    {
        LiveData<GameEntity> gameLiveData = gameViewModel.getGameLiveData(gameId);

        gameLiveData.observe(this, new Observer<GameEntity>() {
            @Override
            public void onChanged(GameEntity game) {
                // Null emissions are skipped so bindGame never dereferences a null game.
                if(game == null)
                    return;
                ThemeActivity.this.game = game;


                bindGame();
                // Runs even when bindGame returned false for missing game data, so the style list
                // still loads.
                observeTickets();



            }
        });
    }



    private void setupAdCallbacks() {

        // Guards against a call with no ad; loadAd calls this only after storing a loaded ad.
        if (interstitialAd == null) {
            return;
        }

        // Leave the screen once the ad is dismissed or cannot be shown.
        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
                System.out.println("Ad was clicked.");
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // Drop the reference so the ad is not shown a second time.
                System.out.println("Ad dismissed fullscreen content.");
                interstitialAd = null;
                finish();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                System.out.println("Ad failed to show fullscreen content.");
                // Handled like a dismissal: the ad is dropped and the activity finishes.
                interstitialAd = null;
                finish();
            }
        });
    }

    private void loadAd() {
        // Keeps at most one ad, since a load is skipped while one is already held.
        if(interstitialAd != null)
            return;
        String ad_unit_id = AppHelper.getBannerAdId();
        // With no ad unit id from AppHelper no request is made, and a back press closes the screen
        // without an ad.
        if(ad_unit_id == null)
        {
            interstitialAd = null;
            return;
        }

        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, ad_unit_id, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                // Callbacks are attached only once the ad exists, because setupAdCallbacks needs a
                // non-null ad.
                interstitialAd = ad;
                setupAdCallbacks();
                System.out.println("ad loaded");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                System.out.println("ad falied "+adError.toString());
                // On failure the field stays null, so onBackPressed shows nothing; no retry is
                // made here.
                interstitialAd = null;
            }


        });


    }


    private void observeTickets(){
        // Each emission replaces both the stored list and the adapter contents, keeping the list
        // that onTicketSelected indexes into the same as the one on screen.
        themeViewModel.getTickets().observe(this, new Observer<ArrayList<FTicket>>() {
            @Override
            public void onChanged(ArrayList<FTicket> fTickets) {
                tickets = fTickets;
                ticketAdapter.setTickets(tickets);
            }
        });
    }

    private boolean bindGame(){
        GameData data =    game.getGameData();
        // Without game data the preview keeps its default style and the drawer lock is left
        // unchanged.
        if(data==null)
            return false;

        // The game's saved style becomes the current selection and drives both the preview body
        // and its header.
        selectedTicket = data.getGameFTicket();
        // Sample ticket with a few boxes marked, used as the style preview.
        ZendenexTicketData ticketData = AppHelper.getInstance().getTicket(743);
        ticketData.box_arr.get(10).setSelected(true);
        ticketData.box_arr.get(14).setSelected(true);
        ArrayList<ZendenexTicketData> previewTickets = new ArrayList<>();
               previewTickets.add(ticketData);

               ticketView.setTickets(previewTickets,false,selectedTicket,null);
               ticketView.setHeaderText(selectedTicket);
        // LOCK_MODE_LOCKED_CLOSED stops the user from swiping the drawer open; the select button
        // can still open it through openDrawer.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        ticketAdapter.setBrandName(data.getBrandName());
        return true;
    }

    private void setPlayerName(){
        AccountData accountData =    AccountPrefs.loadAccountData();

        ticketView.setTicketName("PLAYER NAME - "+accountData.account_id +" - 0001");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme);
        // Starts the ad load as soon as the layout is set; the result arrives later through the
        // load callback.
        loadAd();
        ticketView = findViewById(R.id.ticket_view);

        ticketList = findViewById(R.id.ticket_list);
        // The adapter starts empty with this activity as its selection listener; observeTickets
        // fills it later.
        ticketAdapter = new FTicketAdapter(this,new ArrayList<>(),this,"Zendenex Book");
        ticketList.setLayoutManager(new LinearLayoutManager(this));
        ticketList.setAdapter(ticketAdapter);
        selectButton = findViewById(R.id.select_btn);
        drawerLayout = findViewById(R.id.drawer_layout);
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.openDrawer(Gravity.END);
            }
        });

        // The sample preview is drawn here with a default FTicket so a ticket shows even when no
        // game_id is passed; bindGame redraws it in the game's style.
        ZendenexTicketData ticketData = AppHelper.getInstance().getTicket(743);
        ticketData.box_arr.get(10).setSelected(true);
        ticketData.box_arr.get(14).setSelected(true);
        ArrayList<ZendenexTicketData> previewTickets = new ArrayList<>();
        previewTickets.add(ticketData);

        ticketView.setTickets(previewTickets,false,new FTicket(),null);
        ticketView.setHeaderText(selectedTicket);
        // -1 is the fallback when the intent has no game_id; then no game is loaded, and
        // onTicketSelected ignores every tap because game stays null.
        int gameId = getIntent().getIntExtra("game_id",-1);
        String gameName = getIntent().getStringExtra("game_name");
        if(gameId != -1)
            loadGame(gameId,gameName);
        setPlayerName();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onTicketSelected(int index) {
        GameData gameData = game == null ? null : game.getGameData();
        // Ignores taps until both the ticket list and the game, with its data, have arrived.
        if(InputUtils.isEmptyList(tickets) || gameData == null)
            return;
        String brandName = gameData.getBrandName();
        // The index from the adapter is used directly on tickets, the list last given to the
        // adapter.
        selectedTicket = tickets.get(index);
        // The game's brand name is written onto the chosen ticket before it is shown and saved, so
        // the stored style carries the brand.
        selectedTicket.brand_name = brandName;
        ticketView.setStyle(selectedTicket);
         drawerLayout.closeDrawers();

        themeViewModel.saveGameTicket(game,selectedTicket);

    }

    @Override
    public void onBackPressed() {
          super.onBackPressed();
        // The ad is shown only if one finished loading; its callbacks then finish the activity
        // once it closes.
        if(interstitialAd!=null)
            interstitialAd.show(ThemeActivity.this);
    }
}
