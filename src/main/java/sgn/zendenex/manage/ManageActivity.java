/*
 * Shows a ticket preview and a list of ticket styles, and handles the pro upgrade through billing.
 * onCreate wires the views and buttons, draws a default preview and, when the intent carries a
 * game_id, observes that game through GameViewModel2; each loaded game redraws the preview in the
 * game's style and then observes the style list. Picking a style in the drawer restyles the
 * preview and saves it to the game. Pro status is read from AccountPrefs, and the activity listens
 * to those preferences from onResume until onDestroy to redraw pro info when the account data
 * changes.
 */
package sgn.zendenex.manage;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.SkuDetails;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import app.game.zendenex.R;
import sgn.zendenex.AccountPrefs;
import sgn.zendenex.AppHelper;
import sgn.zendenex.InputUtils;
import sgn.zendenex.JsonConverter;
import sgn.zendenex.TicketView;
import sgn.zendenex.adapter.FTicketAdapter;
import sgn.zendenex.billing.BillingViewModel;
import app.zendenex.claim.TabActivity;
import sgn.zendenex.db.GameEntity;
import sgn.zendenex.pojo.account.AccountData;
import sgn.zendenex.pojo.fbranding.FTicket;
import sgn.zendenex.pojo.game.GameData;
import sgn.zendenex.pojo.game.ZendenexTicketData;
import sgn.zendenex.theme.TicketListViewModel;
import sgn.zendenex.viewmodel.GameViewModel2;

public class ManageActivity extends AppCompatActivity
        implements FTicketAdapter.OnTicketSelectListener, SharedPreferences.OnSharedPreferenceChangeListener {


    private TicketListViewModel themeViewModel;
    private GameViewModel2 gameViewModel;
    private AppCompatButton selectButton;
    private AppCompatButton manageButton;
    /**
     * Null until the observed game first arrives; setupGameTicket, the manage button and
     * onTicketSelected all read it.
     */
    public GameEntity game;

    private TextView priceInfoText;
    private TextView proVersionText;
    private TextView enterNameLabel;
    private TextView colorfulTicketsLabel;

    TicketView ticketView;
    private RecyclerView ticketList;
    private FTicketAdapter ticketAdapter;

    ArrayList<FTicket> tickets;
    private DrawerLayout drawerLayout;
    private AppCompatButton backButton;
    private AppCompatButton buyButton;
    private AppCompatButton priceButton;

    private BillingViewModel billingViewModel;
    private CardView proCard;

    /**
     * Starts as a default style so the header can be drawn before any game or selection exists.
     */
    private FTicket selectedTicket = new FTicket();

    private void loadGame(int gameId, String gameName) {
        // The view models are created here, so observeGame must run after these assignments.
        themeViewModel = ViewModelProviders.of(this).get(TicketListViewModel.class);
        gameViewModel = ViewModelProviders.of(this).get(GameViewModel2.class);
        FirebaseAnalytics.getInstance(this);

        observeGame(gameId, gameName);
    }



    private void observeGame(int gameId, String gameName) {
        gameViewModel.getGameLiveData(gameId).observe(this, new Observer<GameEntity>() {
            @Override
            public void onChanged(GameEntity game) {
                // Null emissions are ignored, so game keeps its last non-null value.
                if (game == null) {
                    return;
                }
                ManageActivity.this.game = game;
                // Each non-null game redraws the preview and then starts observing the style list.
                setupGameTicket();
                observeTickets();
            }
        });
    }

    private void applyPremiumIfBought() {
        // Grants pro without billing when the config marks pro as free and the account id, turned
        // into a string, passes isProV1Id.
        AccountData account = AccountPrefs.loadAccountData();
        if (account == null) {
            return;
        }
        boolean free = AppHelper.getInstance().isProFree() && AppHelper.getInstance().isProV1Id(""+account.account_id);
        if (free) {
            AppHelper.updateProStatus(true);
        }
    }



    private void observeConsumption() {
        billingViewModel.startBookPurchase().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String consumptionMessage) {

                System.out.println("sgn billing *** observeConsumption consumption " + consumptionMessage);

                // A blank message, or the text true in any letter case, is not shown; any other
                // message is treated as an error and shown in red.
                if (!InputUtils.isBlank(consumptionMessage) && !consumptionMessage.equalsIgnoreCase("true")) {
                    priceInfoText.setText(consumptionMessage);
                    priceInfoText.setTextColor(Color.RED);
                }
            }
        });
    }

    private void observeSkuDetails() {
        billingViewModel.getSkuDetails().observe(this, new Observer<List<SkuDetails>>() {
            @Override
            public void onChanged(List<SkuDetails> skuDetails) {
                System.out.println("observeSkuDetail");
                // Only the first SKU is used; the buy button is made visible once details arrive
                // and shows that SKU's price.
                if (!InputUtils.isEmptyList(skuDetails)) {
                    System.out.println("observeSkuDetail inside");
                    SkuDetails skuDetail = skuDetails.get(0);
                    buyButton.setVisibility(View.VISIBLE);
                    String price = skuDetail.getPrice();
                    buyButton.setText("Buy ( " + price + " )");
                }
            }
        });
    }

    private void observeTickets() {
        themeViewModel.getTickets().observe(this, new Observer<ArrayList<FTicket>>() {
            @Override
            public void onChanged(ArrayList<FTicket> fTickets) {

                // Kept in the field so onTicketSelected can map an adapter position back to a
                // style.
                tickets = fTickets;
                ticketAdapter.setTickets(tickets);
            }
        });
    }

    private void observePreferences() {
        System.out.println("sgn billing *** observerPref "+this);
        SharedPreferences pref = AccountPrefs.getPrefs();
        // Unregistering first keeps a single registration even though onResume runs this each time
        // the activity returns.
        pref.unregisterOnSharedPreferenceChangeListener(this);
        pref.registerOnSharedPreferenceChangeListener(this);
    }

    private void refreshProInfo() {

        AccountData accountData = AccountPrefs.loadAccountData();
        // Nothing to show until an account is stored.
        if (accountData == null) {
            return;
        }
        // For a pro account the free-offer labels and the pro card are hidden and the pro date is
        // shown; for other accounts these views are left as they are.
        if (accountData.isProV1()) {
            proVersionText.setVisibility(View.VISIBLE);
            proVersionText.setText(accountData.getProDateString());
            enterNameLabel.setVisibility(View.GONE);
            colorfulTicketsLabel.setVisibility(View.GONE);
            proCard.setVisibility(View.GONE);
        }

        // The preview name is rewritten for every stored account, pro or not.
        ticketView.setTicketName("PLAYER NAME - " + accountData.account_id + " - 0001");
    }

    private boolean setupGameTicket() {
        // Returns false without drawing when no game is loaded, or its data string is blank or
        // does not parse.
        if (game == null || InputUtils.isBlank(game.data)) {
            return false;
        }

        // The manage button is shown before the JSON is parsed, so it stays visible even if
        // parsing then fails.
        manageButton.setVisibility(View.VISIBLE);

        GameData gameData = JsonConverter.getInstance().fromJson(game.data, GameData.class);
        if (gameData == null) {
            return false;
        }

        selectedTicket = gameData.getGameFTicket();

        // Ticket 743 with boxes 10 and 14 marked is the same fixed sample that onCreate draws;
        // only the style changes with the game.
        ZendenexTicketData ticketData = AppHelper.getInstance().getTicket(743);
        ticketData.box_arr.get(10).setSelected(true);
        ticketData.box_arr.get(14).setSelected(true);

        ArrayList<ZendenexTicketData> previewTickets = new ArrayList<>();
        previewTickets.add(ticketData);
        ticketView.setTickets(previewTickets, false, selectedTicket, null);
        ticketView.setHeaderText(selectedTicket);

        // Locked closed, the drawer no longer opens by user gestures once a game is shown.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        return true;
    }

    @Override
    public void onTicketSelected(int position) {
        // Selections made before the style list arrives are ignored.
        if (InputUtils.isEmptyList(tickets)) {
            return;
        }
        FTicket fTicket = tickets.get(position);
        selectedTicket = fTicket;
        // The brand name is overwritten before saving, so every ticket saved from here carries
        // "Zendenex Book".
        fTicket.brand_name = "Zendenex Book";

        ticketView.setStyle(fTicket);

        drawerLayout.closeDrawers();

        // Saves the chosen style to the loaded game through the theme view model; the preview was
        // already restyled above.
        themeViewModel.saveGameTicket(game, selectedTicket);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage);

        AppHelper.getInstance().loadConfig();
        // billingViewModel must exist before observeSkuDetails, which runs with or without a game.
        billingViewModel = ViewModelProviders.of(this).get(BillingViewModel.class);

        ticketView = findViewById(R.id.ticket_view);
        priceInfoText = findViewById(R.id.price_info);
        proVersionText = findViewById(R.id.pro_version);

        enterNameLabel = findViewById(R.id.enter_name_label);
        // The same configured limit appears in both free-offer labels.
        int proFreeLimit = AppHelper.getInstance().getFreeLimit();
        enterNameLabel.setText("Pro Feature Prize Management FREE\n(Up to " + proFreeLimit + " Tickets)");

        colorfulTicketsLabel = findViewById(R.id.enter_name_label_1);
        colorfulTicketsLabel.setText("Pro Colorful Tickets FREE\n(Up to  " + proFreeLimit + " Tickets)");

        proCard = findViewById(R.id.pro_card);

        ticketList = findViewById(R.id.ticket_list);
        ticketAdapter = new FTicketAdapter(this, new ArrayList<FTicket>(), this, "Zendenex Book");
        ticketList.setLayoutManager(new LinearLayoutManager(this));
        ticketList.setAdapter(ticketAdapter);

        selectButton = findViewById(R.id.select_btn);

        manageButton = findViewById(R.id.manage_btn);
        // Hidden until setupGameTicket finds a game, so the click handler below always has a game
        // to read.
        manageButton.setVisibility(View.GONE);



        drawerLayout = findViewById(R.id.drawer_layout);
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.END);
            }
        });
        manageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent nextScreen = new Intent();
                nextScreen.setClass(ManageActivity.this, TabActivity.class);

                // TabActivity receives the same game_id and game_name extras that this activity
                // reads in onCreate.
                nextScreen.putExtra("game_id", game.id);
                nextScreen.putExtra("game_name", game.name);
                startActivity(nextScreen);
            }
        });

        backButton = findViewById(R.id.back_btn);
        priceButton = findViewById(R.id.price_btn);
        buyButton = findViewById(R.id.buy_btn);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawers();
            }
        });
        priceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The config is reloaded on each click before the SKU id is read.
                AppHelper.getInstance().loadConfig();

                String skuId = AppHelper.getInstance().getProV1();

                if (InputUtils.isBlank(skuId)) {
                    return;
                }

                // A qualifying free account is marked pro here, before the SKU lookup; the fetched
                // details reach the buy button through observeSkuDetails.
                applyPremiumIfBought();

                billingViewModel.fetchSkuDetails(ManageActivity.this
                        , skuId);
            }
        });
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                String skuId = AppHelper.getInstance().getProV1();
                if (InputUtils.isBlank(skuId)) {
                    return;
                }
                AccountData account = AccountPrefs.loadAccountData();
                // Same free-pro test as applyPremiumIfBought, but here it also redraws the pro
                // info and skips the billing flow; otherwise the purchase starts for the
                // configured SKU.
                boolean free = AppHelper.getInstance().isProFree() && AppHelper.getInstance().isProV1Id(""+account.account_id);
                if (free) {
                    AppHelper.updateProStatus(true);
                    refreshProInfo();
                }
                else {
                    billingViewModel.launchBillingFlow(ManageActivity.this, skuId);
                }
            }
        });

        // Default preview before any game: a plain FTicket style, with the header taken from the
        // initial selectedTicket.
        ZendenexTicketData ticket = AppHelper.getInstance().getTicket(743);
        ticket.box_arr.get(10).setSelected(true);
        ticket.box_arr.get(14).setSelected(true);
        ArrayList<ZendenexTicketData> previewTickets = new ArrayList<>();
        previewTickets.add(ticket);
        ticketView.setTickets(previewTickets, false, new FTicket(), null);
        ticketView.setHeaderText(selectedTicket);

        // -1 marks a launch without a game, in which case no game or style list is observed.
        int gameId = getIntent().getIntExtra("game_id", -1);
        String gameName = getIntent().getStringExtra("game_name");
        if (gameId != -1) {
            loadGame(gameId, gameName);
        }
        // Billing details and pro info are set up whether or not a game was passed.
        observeSkuDetails();

        refreshProInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        System.out.println("sgn billing *** onResume "+this);
        // Both run on every resume; observePreferences avoids duplicate listeners itself.
        observeConsumption();
        observePreferences();


    }


    @Override
    protected void onDestroy() {
        // Unregistered here so the shared preferences stop calling a destroyed activity.
        AccountPrefs.getPrefs().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPrefs, String key) {
        // key is null when the preferences are cleared
        if ("pref_key_account_data".equalsIgnoreCase(key)) {
            // Only a change to the account data entry redraws the pro info; other keys are
            // ignored.
            System.out.println("sgn billing *** onSharedPreferenceChanged");
            refreshProInfo();
        }
    }
}
