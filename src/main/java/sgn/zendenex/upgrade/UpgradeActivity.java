/*
 * Runs the upgrade screen, which shows the account's pro status, ticket counts and host id from
 * AccountPrefs and turns the price and buy buttons into a billing flow through BillingViewModel.
 * onCreate binds every view and listener before setupViews first paints the screen. Pressing the
 * price button fetches SKU details, and their arrival reveals the buy button with its price.
 * onResume registers the purchase-result observer and the preference listener again, so a change
 * to the account-data key repaints the status, and onDestroy removes the listener. An interstitial
 * ad is loaded at creation and can be shown on back press; when it is dismissed or fails to show,
 * the activity finishes.
 */
package sgn.zendenex.upgrade;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

import app.game.zendenex.R;
import sgn.zendenex.AccountPrefs;
import sgn.zendenex.AppHelper;
import sgn.zendenex.InputUtils;
import sgn.zendenex.billing.BillingActivity;
import sgn.zendenex.billing.BillingViewModel;
import sgn.zendenex.pojo.account.AccountData;

/**
 * Implements the preference listener so that writes to the stored account data repaint the status
 * while this screen is alive.
 */
public class UpgradeActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    private TextView  priceInfoText, proVersionText, hostIdText,monthText,proExpiryText, proTicketsText, brandingTicketsText, brandingText, whatsappSupportText;
    private CardView proCard, proTicketCard;
    private AppCompatButton priceButton, buyButton, buyProTicketButton, buyPremiumTicketButton;
    private BillingViewModel billingViewModel;
    /**
     * Null means no ad is loaded or the loaded ad has been used; loadInterstitialAd relies on this
     * to avoid loading twice.
     */
    private InterstitialAd interstitialAd;

    /**
     * Unregisters before registering, because onResume calls this on every resume and only one
     * registration is wanted.
     */
    private void observePreferences()
    {
        System.out.println("sgn billing *** observerPref " + this);
        SharedPreferences prefs = AccountPrefs.getPrefs();
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        prefs.registerOnSharedPreferenceChangeListener(this);
    }
    /**
     * Only moves views in one direction: a pro-v1 account gets the pro card and date, and the
     * price, buy, month, expiry and ticket-card views are hidden. A non-pro account leaves those
     * views as they already are.
     */
    private void updateProStatus()
    {
        AccountData d = AccountPrefs.loadAccountData();

        if(d.isProV1()) {
            proCard.setVisibility(View.VISIBLE);
            proVersionText.setVisibility(View.VISIBLE);
            proVersionText.setText(d.getProDateString());
            priceInfoText.setVisibility(View.GONE);
            priceButton.setVisibility(View.GONE);
            buyButton.setVisibility(View.GONE);
            monthText.setVisibility(View.GONE);
            proExpiryText.setVisibility(View.GONE);
            proTicketCard.setVisibility(View.GONE);
        }
        hostIdText.setText("Host Id: " + d.account_id + " - " + AccountPrefs.getPromoCode());
        // Both ticket texts are hidden first so that at most one of them shows. For example, a
        // branding plan with max 3 shows "You have 3 Branding Tickets", and any other plan shows
        // the same count as PRO tickets.
        brandingTicketsText.setVisibility(View.GONE);
        proTicketsText.setVisibility(View.GONE);
        if(d.plan != null) {
            // The branding text is hidden whenever any plan exists, whatever its type.
            brandingText.setVisibility(View.GONE);
            if(d.plan.is_branding) {
                brandingTicketsText.setText("You have " + d.plan.max + " Branding Tickets.\n\n You can use unused tickets in Next Game");
                brandingTicketsText.setVisibility(View.VISIBLE);
            }else
            {
                proTicketsText.setText("You have " + d.plan.max + " PRO Tickets.\n\n You can use unused tickets in Next Game");
                proTicketsText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Does not show the ad. It only attaches the callback that clears the field and closes the
     * activity once the ad has been dismissed or has failed to show.
     */
    private void showInterstitialAd()
    {
        if (interstitialAd == null) {
            return;
        }
        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
                System.out.println("Ad was clicked.");
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Called when fullscreen content failed to show.
                System.out.println("Ad failed to show fullscreen content.");
                interstitialAd = null;
                UpgradeActivity.this.finish();
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when fullscreen content is dismissed.
                System.out.println("Ad dismissed fullscreen content.");
                interstitialAd = null;
                UpgradeActivity.this.finish();
            }
        });
    }
    /**
     * Grants pro status locally, without billing, when the pro-free switch is on and the account
     * id is in the pro-v1 id list. Returns early when there is no stored account data.
     */
    private void clearBrandingPending()
    {
        AccountData  data = AccountPrefs.loadAccountData();
        if(data == null)
            return;
       // The numeric account_id is joined with an empty string to make the string id that
       // isProV1Id expects.
       boolean isFlagged = AppHelper.getInstance().isProFree() && AppHelper.getInstance().isProV1Id(data.account_id + "");

        if(isFlagged)
        {
            AppHelper.updateProStatus(true);
        }
    }
    /**
     * Must run after all views are bound and billingViewModel is set, because every step here
     * reads those fields.
     */
    private void setupViews()
    {
        updateProCardVisibility();
        FirebaseAnalytics.getInstance(this);
        observeSkuDetails();
        updateProStatus();
    }


    /**
     * An account with no stored data is treated as not flagged, so the pro card is not forced
     * visible.
     */
    private boolean isAccountFlagged()
    {
        AccountData data = AccountPrefs.loadAccountData();
        if(data == null)
            return false;
        return AppHelper.getInstance().isProV1Id(data.account_id + "");
    }
    /**
     * Returns at once if an ad is already held. If there is no ad unit id, nothing is requested
     * and the field stays null.
     */
    private void loadInterstitialAd()
    {
        if(interstitialAd != null)
            return;
        String bannerId = AppHelper.getBannerAdId();
        if(bannerId == null)
        {
            interstitialAd = null;
            return;
        }

        InterstitialAd.load(this,bannerId, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd loadedAd) {
                // Storing the ad and attaching its callback here is what lets onBackPressed show
                // it later.
                interstitialAd = loadedAd;
                showInterstitialAd();

                System.out.println("ad loaded");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                System.out.println("ad falied "+ loadAdError.toString());
                interstitialAd = null;
            }
        });
    }
    /**
     * Registered again on every onResume. A blank value or "true" is not shown; any other string
     * is treated as a message and shown in red.
     */
    private void observeConsumption() {


        billingViewModel.startBookPurchase().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String message) {

                System.out.println("sgn billing *** observeConsumption consumption "  + message);
                // A blank message or "true" is ignored. Any other text, such as an error from the
                // purchase, replaces the price info and is shown in red.
                if(!InputUtils.isBlank(message) && !message.equalsIgnoreCase("true"))
                {
                    priceInfoText.setText(message);
                    priceInfoText.setTextColor(Color.RED);
                }
            }
        });


    }
    private void observeSkuDetails()
    {
        System.out.println("observeSkuDetail outside ");

        billingViewModel.getSkuDetails().observe(this, new Observer<List<SkuDetails>>() {
            @Override
            public void onChanged(List<SkuDetails> details) {

                System.out.println("observeSkuDetail");
                // Only the first SKU is used. An empty result leaves the buy button as it was.
                if(!InputUtils.isEmptyList(details))
                {
                    System.out.println("observeSkuDetail inside");

                     SkuDetails skuDetail = details.get(0);
                    buyButton.setVisibility(View.VISIBLE);
                    buyButton.setText("Buy ( " + skuDetail.getPrice() + " )");
                    // Runs after the buy button is revealed so that a pro-v1 account has it hidden
                    // again.
                    updateProStatus();
                }

            }

        });
    }
    @Override
    public void onBackPressed() {
        // The super call runs first and normally finishes the activity, so a loaded ad is shown
        // over a screen that is already closing.
        super.onBackPressed();
        if (interstitialAd != null) {
            interstitialAd.show(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade);


        // The config is loaded before the ad and the billing setup so that values read from
        // AppHelper are current.
        AppHelper.getInstance().loadConfig();
        loadInterstitialAd();
        billingViewModel = ViewModelProviders.of(this).get(BillingViewModel.class);
        proCard = findViewById(R.id.pro_card);
        proTicketCard = findViewById(R.id.pro_ticket_card);

        buyPremiumTicketButton = this.findViewById(R.id.buy_premium_ticket_btn);
        buyProTicketButton = this.findViewById(R.id.buy_pro_ticket_btn);
        brandingTicketsText = findViewById(R.id.num_branding_tickets);
        proTicketsText = findViewById(R.id.num_pro_tickets);
        brandingText = findViewById(R.id.branding_txt);
        whatsappSupportText = findViewById(R.id.whatapp_support);
        whatsappSupportText.setClickable(true);
        whatsappSupportText.setMovementMethod(LinkMovementMethod.getInstance());
        String text = "<a href='https://api.whatsapp.com/send?phone=+910000000000'> WhatsApp Support (100% solution)</a>";
        whatsappSupportText.setText(Html.fromHtml(text));
        // Both ticket buttons pass on the game id (-1 when the extra is missing) and the game
        // name, plus an is_branding flag that picks the ticket type. They then finish this screen,
        // so Back does not return to it.
        buyPremiumTicketButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int gameId = UpgradeActivity.this.getIntent().getIntExtra("game_id", -1);
                String gameName = UpgradeActivity.this.getIntent().getStringExtra("game_name");
                Intent billingIntent = new Intent();
                billingIntent.setClass(UpgradeActivity.this, BillingActivity.class);
                billingIntent.putExtra("game_id", gameId);
                billingIntent.putExtra("game_name", gameName);
                billingIntent.putExtra("is_branding",true);
                UpgradeActivity.this.startActivity(billingIntent);
                UpgradeActivity.this.finish();
            }
        });
        buyProTicketButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int gameId = UpgradeActivity.this.getIntent().getIntExtra("game_id", -1);
                String gameName = UpgradeActivity.this.getIntent().getStringExtra("game_name");
                Intent billingIntent = new Intent();
                billingIntent.setClass(UpgradeActivity.this, BillingActivity.class);
                billingIntent.putExtra("game_id", gameId);
                billingIntent.putExtra("game_name", gameName);
                billingIntent.putExtra("is_branding",false);
                UpgradeActivity.this.startActivity(billingIntent);
                UpgradeActivity.this.finish();
            }
        });

        priceInfoText = this.findViewById(R.id.price_info);
        proVersionText = this.findViewById(R.id.pro_version);
        monthText = this.findViewById(R.id.month_txt);
        proExpiryText = this.findViewById(R.id.pro_expiry_txt);
        hostIdText = this.findViewById(R.id.host_id);
        proCard = findViewById(R.id.pro_card);
        priceButton = this.findViewById(R.id.price_btn);
        buyButton = this.findViewById(R.id.buy_btn);


        // Reloads the config to get the current plan id and does nothing if that id is blank. It
        // may grant pro before fetching, and the fetched details arrive through observeSkuDetails.
        priceButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppHelper.getInstance().loadConfig();
                String plan = AppHelper.getInstance().getProV1();
                if(InputUtils.isBlank(plan))
                    return;

                clearBrandingPending();

                billingViewModel.fetchSkuDetails(UpgradeActivity.this, plan);
            }
        });
        // A flagged account on the pro-free setting gets pro locally and the screen repaints at
        // once. Every other account starts the store billing flow, whose result comes back through
        // observeConsumption.
        buyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String plan = AppHelper.getInstance().getProV1();
                if(InputUtils.isBlank(plan))
                    return;
                AccountData  data = AccountPrefs.loadAccountData();
                boolean isFlagged = AppHelper.getInstance().isProFree() && AppHelper.getInstance().isProV1Id(data.account_id + "");

                if(isFlagged)
                {
                    AppHelper.updateProStatus(true);
                    updateProStatus();
                }else {
                    billingViewModel.launchBillingFlow(UpgradeActivity.this, plan);
                }
            }
        });


        setupViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        System.out.println("sgn billing *** onResume " + this);
        // Each resume adds another observer bound to this activity's lifecycle.
        observeConsumption();

        observePreferences();

    }

    @Override
    protected void onDestroy() {
        AccountPrefs.getPrefs().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String pref) {
        // Only the account-data key matters here; changes to any other key are ignored.
        if(pref.equalsIgnoreCase("pref_key_account_data"))
        {
            System.out.println("sgn billing *** onSharedPreferenceChanged");
            updateProStatus();
        }
    }

    /**
     * A flagged account always shows the pro card. Otherwise an account on a pro plan leaves the
     * card untouched, and anyone else has it hidden. proCard is a CardView, which is a
     * FrameLayout, so it fits the local variable's type.
     */
    public void updateProCardVisibility() {
        FrameLayout proContainer;
        int visibility;

        if(isAccountFlagged()) {
            proContainer = proCard;
            visibility = View.VISIBLE;
        }
        else {
            if(AppHelper.getInstance().isProPlan())
                return;
            proContainer = proCard;
            visibility = View.GONE;
        }
        proContainer.setVisibility(visibility);
    }
}
