/*
 * Runs the ticket purchase screen for one game. onCreate wires the views and listeners, reads the
 * game id and branding mode from the intent and, given a valid id, starts the view models and
 * LiveData observers. Each game emission rebuilds the account views from AccountPrefs. Typing a
 * ticket count shows a price button whose click calls updatePricing, which picks a plan and
 * requests its SKU details; the SKU observer then reveals a priced buy button. Purchases go
 * through BillingViewModel, promo plans are saved directly, and a preference listener attached in
 * onResume refreshes the account views when the account data key changes.
 */
package sgn.zendenex.billing;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import app.game.zendenex.R;

import com.android.billingclient.api.SkuDetails;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import sgn.zendenex.AccountPrefs;
import sgn.zendenex.AppHelper;
import sgn.zendenex.InputUtils;
import sgn.zendenex.TicketView;
import sgn.zendenex.offline.OfflineGameViewModel;
import sgn.zendenex.pojo.account.AccountData;
import sgn.zendenex.pojo.fbranding.Branding;
import sgn.zendenex.pojo.fbranding.Plan;
import sgn.zendenex.pojo.game.GameData;
import sgn.zendenex.pojo.game.GameWithTicketHashList;
import sgn.zendenex.pojo.game.ZendenexTicketData;
import sgn.zendenex.upgrade.UpgradeActivity;
import sgn.zendenex.viewmodel.GameViewModel2;

/**
 * Activity to interact with the user for buying things.
 */

public class BillingActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener{

    private GameViewModel2 gameViewModel;
    EditText brandNameInput;
    EditText ticketCountInput;
    TicketView ticketView;
    private TextView helpText;
    private TextView errorText;
    private TextView ticketCountHelpText;
    private AppCompatButton buyButton;
    private AppCompatButton buyMoreButton;
    private AppCompatButton buyPromoButton;
    private AppCompatButton upgradeButton;
    private AppCompatButton updateBrandingButton;
    private TextView priceInfoText;
    private TextView hostIdText;
    private AppCompatButton priceButton;
    private BillingViewModel billingViewModel;
    /**
     * SKU of the priced plan; cleared whenever the count changes or buy-more is pressed, so the
     * buy button does nothing until fresh SKU details arrive.
     */
    private String skuId;
    /**
     * Mirrors brandNameInput through its TextWatcher; this default equals the name that the
     * update-branding button rejects.
     */
    private String brandName = "Zendenex Book";
    /**
     * Last non-null branding received from the view model; updatePricing uses its max to explain
     * why no plan fits a count.
     */
    private Branding branding;
    /**
     * Read from the is_branding intent extra before start runs, so the view model is given the
     * mode at creation.
     */
    private boolean isBranding;
    /**
     * Promo plan accepted by updatePriceInfo and set back to null by the promo button once
     * granted.
     */
    private Plan promoPlan;

    /**
     * Parsed ticket count; 0 when the input is empty or not a number.
     */
    int ticketCount = 0;

    public GameWithTicketHashList game;

    /**
     * Plan chosen for ticketCount by updatePricing; null when no plan matches the count.
     */
    private Plan newPlan;

    /**
     * Passes the branding mode to BillingViewModel before any observer subscribes, and also
     * creates an OfflineGameViewModel scoped to this activity.
     */
    private void start(int gameId, String gameName) {
       billingViewModel = ViewModelProviders.of(this).get(BillingViewModel.class);
       billingViewModel.setBrandingMode(isBranding);
       gameViewModel = ViewModelProviders.of(this).get(GameViewModel2.class);
       ViewModelProviders.of(this).get(OfflineGameViewModel.class);
       FirebaseAnalytics.getInstance(this);
       observeGame(gameId);
       observeData();
   }


    /**
     * Hides every purchase control and picks the prompt: an account that already holds a plan is
     * asked for "more" tickets.
     */
    private void resetViews(AccountData accountData) {
        ticketView.setVisibility(View.GONE);
        ticketCountInput.setVisibility(View.GONE);
        buyButton.setVisibility(View.GONE);
        buyMoreButton.setVisibility(View.GONE);
        priceButton.setVisibility(View.GONE);

        if (accountData.plan != null) {
            helpText.setText("How many more tickets you want to Buy?");
        } else {
            helpText.setText("How many tickets you want to Buy?");
        }

        updateBrandingButton.setVisibility(View.GONE);
        brandNameInput.setVisibility(View.GONE);
        errorText.setVisibility(View.GONE);
    }


    /**
     * In branding mode, builds a one-ticket preview from AppHelper's ticket for the account with
     * two boxes preselected, and shows the brand input. When premium is active with a brand update
     * pending, it swaps the buy controls for the update-branding button. Outside branding mode
     * every branding view is hidden.
     */
    private void setupTicketPreview(AccountData accountData,
                                    GameData gameData, boolean isBranding)
    {
        //setup ticket preview

        if (isBranding) {

            ZendenexTicketData ticketData = AppHelper.getInstance().getTicket(accountData.account_id);

            ticketData.box_arr.get(10).setSelected(true);
            ticketData.box_arr.get(14).setSelected(true);
            ArrayList<ZendenexTicketData> ticks = new ArrayList<ZendenexTicketData>();
            ticks.add(ticketData);
            ticketView.setTickets(ticks, false, gameData.getGameFTicket(), null);

            ticketView.setTicketNameWithGameId(ticketData, accountData.account_id);

            ticketView.setHeaderText(gameData.getGameFTicket());

            ticketView.setVisibility(View.VISIBLE);
            brandNameInput.setVisibility(View.VISIBLE);
            errorText.setVisibility(View.VISIBLE);

            if (gameData.isPremiumActive()) {
                if (gameData.isBrandUpdatePending()) {

                    //show option to update branding
                    brandNameInput.setVisibility(View.VISIBLE);
                    errorText.setVisibility(View.VISIBLE);

                    priceInfoText.setText("You already have " + accountData.plan.max + " Tickets");
                    priceInfoText.setTextColor(0xFF2E7D32);
                    priceInfoText.setTextSize(2, 16);
                    ticketCountInput.setVisibility(View.GONE);
                    buyButton.setVisibility(View.GONE);
                    buyMoreButton.setVisibility(View.GONE);
                    priceButton.setVisibility(View.GONE);
                    helpText.setText("Please change the brand name and Press Update Branding.");
                    updateBrandingButton.setVisibility(View.VISIBLE);
                } else {
                    brandNameInput.setVisibility(View.GONE);
                    errorText.setVisibility(View.GONE);
                }
            }

        } else {
            ticketView.setVisibility(View.GONE);
            brandNameInput.setVisibility(View.GONE);
            errorText.setVisibility(View.GONE);
            ticketView.setVisibility(View.GONE);
            updateBrandingButton.setVisibility(View.GONE);

        }

    }

    /**
     * Handles the promo path and returns true only when the view model has a promo plan, after
     * writing its message, so updatePricing skips normal pricing. It returns false without
     * changing views when the game has no parsed data, within a minute of last_promo_time, or when
     * there is no promo plan.
     */
    private boolean updatePriceInfo(int existingTicketCount) {


        GameData gameData = game.getGameData();

        if (gameData == null) {
            return false;
        }

        long now = System.currentTimeMillis();

        // no promo offer within a minute of the last promo
        if (Math.abs(now - gameData.last_promo_time) < 60_000) {
            return false;
        }

        Plan plan = AppHelper.getPlan();

        Plan promoPlan = this.billingViewModel.getUserPlan();

        // The ceiling is the promo max plus the existing plan's max; for example, promo 100 and
        // existing 50 give 150, so 160 already generated tickets produce the red "buy more"
        // message.
        int maxTickets = 0;
        if(promoPlan != null){
            maxTickets = promoPlan.max;
        }
        if(plan != null){
           maxTickets = maxTickets+ plan.max;
        }

        if (promoPlan != null) {
            if (existingTicketCount > maxTickets) {
                priceInfoText.setText("You already generated " + existingTicketCount + " tickets. \n\nPlease buy more than " + existingTicketCount + " tickets.");
                priceInfoText.setTextColor(0xFFFF0000);
            } else {
                this.promoPlan = promoPlan;
                this.promoPlan.is_branding = isBranding;
                buyPromoButton.setVisibility(View.VISIBLE);
                buyButton.setVisibility(View.GONE);

                if(plan == null)
                    priceInfoText.setText("You will get " + promoPlan.max + " tickets");
                else {
                    int oldPlanMax = plan.max;
                    // A non-branding plan counts for nothing when buying branding tickets; for
                    // example, an existing PRO plan of 50 plus a promo of 100 shows "(0 + 100 ) =
                    // 100".
                    if(!plan.is_branding && isBranding){
                        oldPlanMax = 0;
                    }
                    int totalTickets = oldPlanMax + promoPlan.max;
                    priceInfoText.setText("Buy " + promoPlan.max + " more Tickets.\nTotal Tickets will be (" + oldPlanMax + " + " + promoPlan.max + " ) = " + totalTickets);
                }
                priceInfoText.setTextColor(0xFF2E7D32);
            }
            priceInfoText.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }


   /**
    * Acts only for a positive ticket count. If updatePriceInfo returns true, the promo path has
    * already handled the screen. Otherwise it picks a plan for the count, compares the tickets
    * already generated with the combined ceiling, and requests SKU details for the chosen plan.
    */
   private void updatePricing(){

        String brandStr = brandName;

       System.out.println("hkb billing " + brandStr);

       if (ticketCount > 0) {

           int existingTicketCount = billingViewModel.getTicketCount(this.game);

           if (updatePriceInfo(existingTicketCount)) {
               return;
           }

           newPlan = billingViewModel.getPlanForTicketCount(ticketCount, isBranding);
           if (newPlan != null) {
               newPlan.is_branding = isBranding;
           }

           Plan plan = AppHelper.getPlan();

           // A count of -1 from getTicketCount is treated as a lookup failure.
           if (existingTicketCount == -1) {
               priceInfoText.setText("Some issue. Go back and try again");
               priceInfoText.setTextColor(0xFFFF0000);
           } else  {
                // The ceiling uses the matched plan's max, or the typed count when no plan
                // matches, plus any existing plan's max; for example, typing 40 with no match and
                // an existing plan of 100 gives 140.
                int maxPlanCount = ticketCount;
               if(newPlan != null){
                   maxPlanCount = newPlan.max;
               }
               int maxTickets = maxPlanCount;
               if(plan != null){
                   maxTickets = maxTickets + plan.max;
               }
               if(existingTicketCount > maxTickets) {
                   priceInfoText.setText("You already generated " + existingTicketCount + " tickets. \n\nPlease enter more than " + existingTicketCount + " tickets.");
                   priceInfoText.setTextColor(0xFFFF0000);
               } else {

                   if (newPlan != null) {

                       if (plan == null) {
                           priceInfoText.setText("You can generate up to " + newPlan.max + " Tickets at below Price");
                       } else {
                           int totalTickets = plan.max + newPlan.max;
                           priceInfoText.setText("Buy " + newPlan.max + " more Tickets.\nTotal Tickets will be (" + plan.max + " + " + newPlan.max + " ) = " + totalTickets);
                       }
                       priceInfoText.setTextColor(0xFF2E7D32);

                       // The SKU details come back through observeSkuDetails, which shows the buy
                       // button with the store price.
                       this.billingViewModel.fetchSkuDetails(this, newPlan.id);

                   } else if (this.branding != null && this.branding.max < ticketCount) {
                       priceInfoText.setText("You can't generate more than " + this.branding.max + " tickets.");
                       priceInfoText.setTextColor(0xFFFF0000);
                   }
                   else {
                       priceInfoText.setText("Please check your internet and try again..");
                       priceInfoText.setTextColor(0xFFFF0000);
                   }
               }
           }
       }
   }

    private void observeBranding() {

        LiveData<Branding> state = billingViewModel.getBranding();
        state.observe(this, new Observer<Branding>() {
            @Override
            public void onChanged(@Nullable Branding data) {

                if (data == null) {
                    return;
                }

                branding = data;
            }
        });
    }

    /**
     * Subscribes to the purchase result for the current game, newPlan and brandName. Blank results
     * and "true" (in any case) are ignored, and any other string is shown in red as an error.
     */
    private void observeConsumption() {
        LiveData<String> state = billingViewModel.purchasePlan(game, newPlan, brandName);
        state.observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String data) {

                System.out.println("sgn billing *** observeConsumption "+"consumption "+data);

                if(InputUtils.isBlank(data)){
                    return;
                }
                if(data.equalsIgnoreCase("true")){
                    return;
                }

                priceInfoText.setText(data);
                priceInfoText.setTextColor(0xFFFF0000);
            }
        });
    }

    /**
     * Only the first SKU in the list is used; a null or empty list leaves the buy button as it
     * was.
     */
    private void observeSkuDetails(){
        LiveData<List<SkuDetails>> state = billingViewModel.getSkuDetails();
        state.observe(this, new Observer<List<SkuDetails>>() {
            @Override
            public void onChanged(@Nullable List<SkuDetails> data) {

                System.out.println("observeSkuDetail");

                if(InputUtils.isEmptyList(data)){
                    return;
                }

                System.out.println("observeSkuDetail inside");

                SkuDetails skuDetails = data.get(0);
                buyButton.setVisibility(View.VISIBLE);
                buyButton.setText("Buy ( " + skuDetails.getPrice() + " )");
                skuId = skuDetails.getSku();
            }
        });
    }

    /**
     * Unregisters before registering, so repeated onResume calls leave one registration of this
     * activity; onDestroy removes it.
     */
    private void observePrefs(){

        System.out.println("sgn billing *** observerPref "+this);
        SharedPreferences prefs = AccountPrefs.getPrefs();
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        prefs.registerOnSharedPreferenceChangeListener(this);

    }

    /**
     * Re-runs the promo check with the current generated-ticket count, which refreshes promoPlan
     * before the promo button reads it.
     */
    private void refreshPrice(){
        int count = billingViewModel.getTicketCount(this.game);
        updatePriceInfo(count);
    }


    private void observeData(){
       observeBranding();
       observeSkuDetails();
    }

    /**
     * Rebuilds the account section from stored account data; returns false without touching views
     * when the game has no parsed data.
     */
    private boolean refreshAccountViews(){

        GameData gameData = game.getGameData();

        if (gameData == null) {
            return false;
        }

        AccountData accountData = AccountPrefs.loadAccountData();

        hostIdText.setText("Host Id: " + accountData.account_id + " - "+AccountPrefs.getPromoCode());

        resetViews(accountData);

        setupTicketPreview(accountData, gameData, this.isBranding);

        // This local isBranding shadows the field and is true only for an existing non-branding
        // plan. In that case, or outside branding mode, the preview is set up again in the
        // non-branding layout, so a PRO plan hides the brand controls even on the branding screen.
        boolean isBranding = accountData.plan != null && !accountData.plan.is_branding;

        if (!this.isBranding || isBranding)
            setupTicketPreview(accountData, gameData, false);

        priceButton.setVisibility(View.GONE);
        buyButton.setVisibility(View.GONE);

        // An existing plan shows its size and a buy-more button instead of the count input; with
        // no plan the count input and prompt are shown directly.
        if (accountData.plan != null) {

            // These warnings cover a change of plan type: a branding plan on the PRO screen would
            // be converted, and a PRO plan on the branding screen would be deleted. Either warning
            // overwrites the summary text, and the branding warning needs a positive max.
            boolean showBrandingWarning = accountData.plan.is_branding && !this.isBranding;
            boolean showProWarning = !accountData.plan.is_branding && this.isBranding;

            if(accountData.plan.is_branding){
                priceInfoText.setText("You have " + accountData.plan.max + " Branding Tickets.\n\n You can use unused tickets in Next Game \n\n(Create New Game)");
            } else {
                priceInfoText.setText("You have " + accountData.plan.max + " PRO Tickets.\n\n You can use unused tickets in Next Game \n\n(Create New Game)");
            }
            priceInfoText.setTextColor(0xFF2E7D32);

            if(showBrandingWarning && accountData.plan.max>0) {
                priceInfoText.setText("You have " + accountData.plan.max + " Branding Tickets.\n\nWarning!\n\nBuying PRO Ticket will convert these "+accountData.plan.max+" Branding Tickets into PRO Tickets\n\nAre you sure?");
                priceInfoText.setTextColor(0xFFFF0000);
            }

            if(showProWarning) {
                priceInfoText.setText("You have " + accountData.plan.max + " PRO Tickets.\n\nWarning!\n\nBuying Branding Ticket will delete these exiting PRO Tickets\n\nAre you sure?");
                priceInfoText.setTextColor(0xFFFF0000);
            }

            priceInfoText.setTextSize(2, 16);
            buyMoreButton.setVisibility(View.VISIBLE);
            ticketCountInput.setVisibility(View.GONE);
            buyButton.setVisibility(View.GONE);
            helpText.setVisibility(View.GONE);
        } else {

            buyMoreButton.setVisibility(View.GONE);
            ticketCountInput.setVisibility(View.VISIBLE);
            helpText.setVisibility(View.VISIBLE);
        }

        return true;
    }

    /**
     * Every non-null emission replaces game and rebuilds the account views, so changes to the
     * stored game refresh the screen.
     */
    private void observeGame(int gameId) {

        LiveData<GameWithTicketHashList> dataLiveData = gameViewModel.getGameWithTicketHashLiveData(gameId);
        dataLiveData.observe(this, new Observer<GameWithTicketHashList>() {
            @Override
            public void onChanged(@Nullable GameWithTicketHashList data) {
                if (data == null) {
                    return;
                }
                BillingActivity.this.game = data;

                refreshAccountViews();

            }
        });

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing);

        System.out.println("sgn billing *** onCreate "+this);

        ticketView = findViewById(R.id.ticket_view);
        hostIdText = findViewById(R.id.host_id);
        priceInfoText = findViewById(R.id.price_info);
        errorText = findViewById(R.id.error_txt);
        helpText = findViewById(R.id.num_txt_help1);
        ticketCountHelpText = findViewById(R.id.num_txt_help);
        brandNameInput = findViewById(R.id.brand_name_txt);
        ticketCountInput = findViewById(R.id.num_txt);
        buyButton = findViewById(R.id.buy);
        buyMoreButton = findViewById(R.id.buy_more);
        buyPromoButton = findViewById(R.id.buy_promo);
        updateBrandingButton = findViewById(R.id.update_branding);
        upgradeButton = findViewById(R.id.upgrade);

        // Set before the TextWatcher is attached, and equal to the brandName default, so the field
        // and the field value agree from the start.
        brandNameInput.setText("Zendenex Book");

        priceButton = findViewById(R.id.price);

        priceButton.setVisibility(View.GONE);

        buyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Nothing is bought until observeSkuDetails has supplied a SKU for the current
                // count.
                if(InputUtils.isBlank(skuId)){
                    return;
                }

                // The plan to grant is the one priced now, not the one of the last onResume.
                billingViewModel.purchasePlan(game, newPlan, brandName);
                billingViewModel.launchBillingFlow(BillingActivity.this, skuId);
            }
        });

        buyPromoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                refreshPrice();

                // The promo plan is granted only when its code matches the stored promo code. The
                // granted copy gets an id of "promo:" followed by that code and is saved straight
                // to the database without a billing flow. Without a match, branding is fetched
                // again instead.
                if(promoPlan != null && promoPlan.promo_code.equalsIgnoreCase(AccountPrefs.getPromoCode())){

                    billingViewModel.clearUserPlan();

                    Plan plan = new Plan();
                    plan.max = promoPlan.max;
                    plan.id= "promo:"+ promoPlan.promo_code;
                    plan.is_branding = promoPlan.is_branding;

                    promoPlan = null;

                    billingViewModel.savePlanToDb(BillingActivity.this.game, brandName, plan);

                    v.setVisibility(View.GONE);
                } else {
                    billingViewModel.fetchBranding(isBranding);
                }
            }
        });

        updateBrandingButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(InputUtils.isBlank(brandName)){
                    return;
                }

                // The default brand name is refused with a dialog, so a branding update always
                // carries a changed name.
                if(brandName.trim().equalsIgnoreCase("Zendenex Book")){
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(BillingActivity.this);
                    dialogBuilder.setTitle("Update Brand Name").setMessage("Please update Brand Name and Ticket theme before updating branding.")
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                    return;
                }

                System.out.println("sgn test existingPlan outside "+ brandName);

                Plan existingPlan = AppHelper.getPlan();

                System.out.println("sgn test existingPlan "+ existingPlan +" mBrandStr "+ brandName);

                // The brand update is sent only when AppHelper reports an existing plan; otherwise
                // the tap has no effect.
                if(existingPlan!=null) {
                    System.out.println("sgn test existingPlan inside "+ brandName);

                    billingViewModel.updateGameBrand(BillingActivity.this.game, brandName);
                }
            }
        });

        priceButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Requests branding again, then prices the count using whatever branding the
                // observer last stored.
                billingViewModel.fetchBranding(isBranding);
                updatePricing();
            }

        });

        buyMoreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                AccountData accountData = AccountPrefs.loadAccountData();

                // Switches from the plan summary back to count entry and clears skuId, so a buy
                // button left from before cannot start a purchase.
                buyMoreButton.setVisibility(View.GONE);
                ticketCountInput.setVisibility(View.VISIBLE);
                ticketCountInput.setText("");
                skuId = "";
                helpText.setText("How many more tickets you want to Buy?");
                helpText.setVisibility(View.VISIBLE);
                ticketCountHelpText.setVisibility(View.VISIBLE);
            }

        });

        brandNameInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                // Every edit updates brandName and the preview header, so the preview and later
                // purchase or update calls use the typed name.
                brandName = s+"";
                ticketView.setHeaderBrandText(brandName);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        ticketCountInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                // Each keystroke fetches branding again, hides the buy button and clears the SKU,
                // so a price must be requested again. For example, "25" sets ticketCount to 25 and
                // shows the price button, while "" or "abc" gives 0 and keeps it hidden.
                billingViewModel.fetchBranding(isBranding);
                buyButton.setVisibility(View.GONE);
                skuId = "";

                priceInfoText.setText("");

                ticketCount = InputUtils.parseIntOrZero(s+"");
                priceButton.setVisibility(View.GONE);
                if (ticketCount > 0) {
                    priceButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // A missing game id closes the screen. start runs only with a valid id, after isBranding
        // has been read.
        int gameId = getIntent().getIntExtra("game_id", -1);
        String gameName = getIntent().getStringExtra("game_name");
        isBranding = getIntent().getBooleanExtra("is_branding", false);

        if(gameId == -1){
            finish();
        } else {
            start(gameId, gameName);
        }


        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reads the id and name from the launching intent rather than from game, so it
                // does not depend on the game having loaded; this screen finishes after opening
                // the upgrade screen.
                int gameId = getIntent().getIntExtra("game_id", -1);
                String gameName = getIntent().getStringExtra("game_name");
                Intent intent = new Intent();
                intent.setClass(BillingActivity.this, UpgradeActivity.class);
                intent.putExtra("game_id", gameId);
                intent.putExtra("game_name", gameName);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        System.out.println("sgn billing *** onDestroy "+this);
        // Pairs with observePrefs, so preference changes stop reaching this activity once it is
        // destroyed.
        AccountPrefs.getPrefs().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        System.out.println("sgn billing *** onRestart "+this);
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        System.out.println("sgn billing *** onResume");
        // Both the purchase-result observer and the preference listener are attached on every
        // resume.
        observeConsumption();
        observePrefs();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
       // Only a change to the account data key refreshes the views.
       if(key.equalsIgnoreCase("pref_key_account_data")){
           System.out.println("sgn billing *** onSharedPreferenceChanged");
           refreshAccountViews();
       }
    }

    @Override
    protected void onStop() {
        System.out.println("sgn billing *** onStop "+this);
        super.onStop();
    }
}
