/*
 * Wraps the Play Billing client for one-time in-app products. It connects the client, looks up
 * product details, opens the purchase screen and consumes each completed purchase so the product
 * can be bought again. Callers first record what is being bought through startBookPurchase or
 * startPlanPurchase, which set the shared static fields and return the message LiveData, then call
 * launchBillingFlow. Play reports the outcome to onPurchasesUpdated, which sends purchased items
 * through handlePurchase and consumePurchase; only after a successful consume does
 * saveSelectedPurchase apply the recorded book or plan. Before each lookup or launch, purchases of
 * the same product that the user already owns are queried and sent down the same consume path.
 */
package sgn.zendenex.billing;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

import sgn.zendenex.AppHelper;
import sgn.zendenex.db.MyDatabase;
import sgn.zendenex.db.repository.GameViewModel;
import sgn.zendenex.pojo.fbranding.Plan;
import sgn.zendenex.pojo.game.GameWithTicketHashList;

/**
 * Acts as both listeners for its own client, so the client built in initBillingClient calls back
 * into this instance for purchase results and for connection changes.
 */
public class BillingRepository implements PurchasesUpdatedListener, BillingClientStateListener {


    /**
     * Last product id passed to fetchSkuDetails or launchBillingFlow; it becomes the single entry
     * of the lookup list.
     */
    private String productId;
    /**
     * Details of the product last chosen for the purchase screen in launchPurchase.
     */
    private SkuDetails productDetails;
    private Application application;

    /**
     * Static purchase context shared by every instance. startBookPurchase or startPlanPurchase
     * sets it, and saveSelectedPurchase reads it after a consume succeeds, so it has to be set
     * before the purchase flow starts.
     */
    public static String selectedProductName;
    public static GameWithTicketHashList selectedGame;
    public static Plan selectedPlan;

    /**
     * Holds BOOK_PURCHASE or PLAN_PURCHASE. Any other value, such as the default 0 before either
     * start method runs, makes saveSelectedPurchase apply nothing.
     */
    public static int buyType;
    /**
     * Null until startDataSourceConnections runs initBillingClient, so every method that uses the
     * client needs that call first.
     */
    private BillingClient billingClient;
    /**
     * User-facing status text. It is published with postValue so billing callbacks can post from
     * any thread.
     */
    private MutableLiveData<String> messageData;
    /**
     * Product details from the last fetchSkuDetails lookup, or null when the client was not ready
     * or getSkuDetails reset it.
     */
    private MutableLiveData<List<SkuDetails>> skuDetailsData;


    public BillingRepository(Application application) {
        MyDatabase.getInstance(application);
        this.application = application;
        skuDetailsData = new MutableLiveData<>();
        messageData = new MutableLiveData<>();
        gameDb = new GameViewModel(application);
    }

    /**
     * Assigned in the constructor and used only by saveSelectedPurchase to store a bought plan.
     */
    private GameViewModel gameDb;



    /**
     * In order to support consumable inApp products onPurchasesUpdated should handle
     * OK and immediately initiate the consumption for
     * successful purchases.
     *
     * @param result the result of this purchase operation
     * @param purchases a list of {@link Purchase}
     */


    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        int responseCode = result.getResponseCode();
        System.out.println("onPurchasesUpdated responseCode"+responseCode);

        // The purchase list can be null even on OK, so the loop is guarded; each purchase is
        // handled on its own and may be consumed.
        if(responseCode ==BillingClient.BillingResponseCode.OK && purchases != null){
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        }

        else if(result.getResponseCode()== BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED){
            System.out.println("onPurchasesUpdated responseCode ITEM_ALREADY_OWNED");
            if (purchases != null){
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            }
        }

        else if(result.getResponseCode()== BillingClient.BillingResponseCode.SERVICE_DISCONNECTED){
            // Only the connection is restarted; the failed purchase is not retried here.
            connectBillingClient();
        }
        else if(result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED){
            // Handle an error caused by a user cancelling the purchase flow.
            messageData.postValue("Payment Failed. You Cancelled Order.");
        }
        else if(result.getResponseCode()== BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED){
            // Requested feature is not supported by the Play Store
            messageData.postValue("Billing Feature Not Supported.");
        }
        else if(result.getResponseCode()== BillingClient.BillingResponseCode.SERVICE_TIMEOUT){
            // Billing Request timeout to Play Store.
            messageData.postValue("Timeout. Please try again. ");
        }
        else if(result.getResponseCode()== BillingClient.BillingResponseCode.SERVICE_DISCONNECTED){
            // SERVICE_DISCONNECTED - may try by reconnecting to play store
            messageData.postValue("Service Disconnected. Please try again. ");
        }
        else if(result.getResponseCode()== BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE){
            // SERVICE_UNAVAILABLE - may try by reconnecting to play store
            messageData.postValue("Service Unavailable. Please try again. ");
        }

        else if(result.getResponseCode()== BillingClient.BillingResponseCode.ITEM_UNAVAILABLE){
            // ITEM_UNAVAILABLE - may request item from play store
            messageData.postValue("Item Unavailable. Please try again. ");
        }
        else {

            // Any code not matched above is shown by its number, for example "Payment Error code
            // 5".
            messageData.postValue("Payment Error code "+result.getResponseCode());
        }
    }

    /**
     * This is what gets deployed once RESPONSE_OK is received
     * It's possible to get an item and not purchase it
     * (Pending purchases are not delivered immediately)
     *
     * @param purchase Purchase to be handled
     */
     void handlePurchase(Purchase purchase) {
        // Only a PURCHASED purchase is consumed, and only a consumed one leads to the book or plan
        // being saved.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            System.out.println("billing ready to handleConsumablePurchasesAsync");
            consumePurchase(purchase);
        }

        else if(purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            Log.d("BillingRepository", "Received a pending purchase of SKU: ${purchase.sku}");
            messageData.postValue("Your Payment is still pending.");
        }
        else {
            messageData.postValue("Payment Error.");
        }
    }

    /**
     * Starts a connection when the billing client is not ready.
     *
     * @return true if a new connection was started.
     */
    private Boolean connectBillingClient() {

        boolean createNewClient = false;

        if (!billingClient.isReady()) {
            createNewClient = true;
            billingClient.startConnection(BillingRepository.this);

        }
        return createNewClient;
    }

    /**
     * Creates a billing client object to be used throughout the activity.
     */
    private void initBillingClient() {
        BillingClient.Builder builder = BillingClient.newBuilder(application.getApplicationContext());
        // The builder requires enablePendingPurchases before build. It lets purchases that are
        // paid later through, and they reach handlePurchase as PENDING.
        builder.enablePendingPurchases();
        // Purchase results for this client arrive in onPurchasesUpdated.
        builder.setListener(this);
        BillingRepository.this.billingClient = builder.build();
        // Connects at once. Calls made before setup finishes see isReady as false and take their
        // reconnect branches.
        BillingRepository.this.connectBillingClient();
    }

    /**
     * Method used for consumable items.
     *
     * This method creates a consumable object
     * After consumption the API responds back using ConsumeResponseListener interface
     *
     * @param purchase Purchase item that needs to be consumed.
     */
    private void consumePurchase(Purchase purchase) {

        Log.d("BillingRepository", "here billing handleConsumablePurchasesAsync called");
        System.out.println("billing handleConsumablePurchasesAsync called");

        // Consuming by purchase token uses up the one-time product so the same product id can be
        // bought again.
        ConsumeParams.Builder paramsBuilder = ConsumeParams.newBuilder();
        paramsBuilder.setPurchaseToken(purchase.getPurchaseToken());
        ConsumeParams consumeParams = paramsBuilder.build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult result, String s) {
                int responseCode = result.getResponseCode();
                System.out.println("sgn billing *** responseCode is "+responseCode);
                // Only a successful consume applies the purchase locally. On failure nothing is
                // saved and the purchase stays owned, so it shows up again as ITEM_ALREADY_OWNED
                // or through the owned-purchase queries.
                if (responseCode ==BillingClient.BillingResponseCode.OK) {
                    Log.d("BillingRepository", "onConsumeResponse billing onBillingSetupFinished successfully");

                    saveSelectedPurchase();

                }
                else {
                    Log.d("BillingRepository", "billing" + result.getDebugMessage());
                }
            }
        };
        billingClient.consumeAsync(consumeParams, listener);

    }


    public void startDataSourceConnections(){
        Log.d("BillingRepository", "startDataSourceConnections");
        // Must run before any other method that touches billingClient; BillingViewModel calls it
        // from its constructor.
        initBillingClient();

    }


    @Override
    public void onBillingSetupFinished(BillingResult result) {

        result.getResponseCode();
    }

    @Override
    public void onBillingServiceDisconnected() {
        Log.d("BillingRepository", "onBillingServiceDisconnected");
        // Goes through connectBillingClient, which starts a connection only when the client is not
        // ready.
        connectBillingClient();
    }

    /**
     * Queries the in-app SKU details and launches the purchase flow for the first one.
     */
    private void launchPurchase(Activity activity, String skuType, List<String> skuIds){
        SkuDetailsParams.Builder skuDetailsParams = SkuDetailsParams.newBuilder()
                .setSkusList(skuIds)
                .setType(BillingClient.SkuType.INAPP);

        billingClient.querySkuDetailsAsync(skuDetailsParams.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                                     List<SkuDetails> skuDetailsList) {
                        // Code 0 is OK. If no details come back, for an unknown id or a failed
                        // query, the purchase screen is not opened and no message is posted.
                        if (billingResult.getResponseCode() == 0 && skuDetailsList != null && !skuDetailsList.isEmpty()) {

                        // Only the first entry is used. launchBillingFlow passes a one-element
                        // list, so this is the requested product.
                        productDetails = skuDetailsList.get(0);
                        BillingFlowParams.Builder flowBuilder = BillingFlowParams.newBuilder();
                        flowBuilder.setSkuDetails(productDetails);
                        BillingFlowParams flowParams = flowBuilder.build();
                        billingClient.launchBillingFlow(activity, flowParams);
                        }
                    }
                });

    }


    private void saveSelectedPurchase() {
        System.out.println("sgn billing *** sBUY_TYPE is "+buyType+" mProductId "+productId+" mAccountEntity  "+this);
        // A book purchase only calls AppHelper.updateProStatus(false); a plan purchase stores a
        // copy of selectedPlan with selectedGame and selectedProductName.
        if (buyType == BOOK_PURCHASE) {

            AppHelper.updateProStatus(false);

        } else if (buyType == PLAN_PURCHASE) {
            System.out.println("sgn billing *** onConsumeResponse sSELECTED_PLAN"+selectedPlan);
            if (selectedPlan != null) {
                // Only max, id and is_branding are copied into a new Plan. selectedPlan is then
                // cleared, so a second consume callback with the same context finds null and saves
                // nothing.
                Plan newPlan = new Plan();
                newPlan.max = selectedPlan.max;
                newPlan.id = selectedPlan.id;
                newPlan.is_branding = selectedPlan.is_branding;

                selectedPlan = null;
                System.out.println("sgn billing savePlanToDB  sGAME_WITH_HASH_LIST "+selectedGame);
                // selectedGame and selectedProductName are not cleared and stay set until the next
                // start method overwrites them.
                gameDb.savePlan(selectedGame, selectedProductName, newPlan);
            }else {
                System.out.println("sgn billing NULL");
            }


        }
    }




    /**
     * Values stored in buyType to choose what saveSelectedPurchase applies.
     */
    public  static int BOOK_PURCHASE = 1000;
    public  static int PLAN_PURCHASE = 1001;

    /**
     * Records a book purchase and drops any leftover plan. It returns the shared messageData, so
     * every caller observes the same message stream.
     */
    public LiveData<String> startBookPurchase() {
        buyType = BOOK_PURCHASE;
        selectedPlan = null;
        selectedProductName="Zendenex Book";
        return messageData;
    }

    /**
     * A null plan is accepted here; a later successful consume then saves nothing.
     */
    public LiveData<String> startPlanPurchase(GameWithTicketHashList game, Plan plan,String productName) {
        buyType = PLAN_PURCHASE;
        selectedPlan = plan;
        selectedProductName=productName;
        selectedGame = game;
        return messageData;

    }




    /**
     * Handles an owned purchase of the sku and publishes its SKU details.
     */
    public void fetchSkuDetails(final Activity activity, final String sku){
        // Asks Play for the purchases this user already owns. A match on this sku, ignoring case,
        // is sent through handlePurchase so an unconsumed copy is consumed and becomes buyable
        // again. This query is issued whether or not the client is ready.
        productId = sku;
        System.out.println("sgn sku getSkuDetail");


        PurchasesResponseListener skuDetailsResponseListener = new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> skuDetailsList) {
                System.out.println(billingResult.getResponseCode()+"sgn sku getSkuDetail response "+skuDetailsList.size());
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){

                    for (Purchase skuDetails : skuDetailsList) {
                        for (String llPId : skuDetails.getSkus()) {
                            if (sku.equalsIgnoreCase(llPId)) {
                                handlePurchase(skuDetails);
                                // Stops after the first match, so at most one owned purchase is
                                // handled per call.
                                return;
                            }
                        }
                    }

                }
            }
        };
        billingClient.queryPurchasesAsync("inapp", skuDetailsResponseListener);
        // When the client is not ready, observers get null and a connection is started, so the
        // caller has to call again later.
        if (billingClient.isReady()) {
            Log.d("BillingRepository", "onBillingSetupFinished successfully" + sku);
            List<String> skuList = new ArrayList<>();
            skuList.add(productId);
            SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
            builder.setSkusList(skuList);
            builder.setType("inapp");

            SkuDetailsResponseListener listener = new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
                    Log.d("BillingRepository", "onBillingSetupFinished onSkuDetailsResponse " + sku);
                    // The list is posted whatever the response code says, so observers can receive
                    // null or an empty list.
                    skuDetailsData.postValue(skuDetailsList);

                }
            };
            billingClient.querySkuDetailsAsync(builder.build(), listener);
        } else {
            skuDetailsData.postValue(null);
            connectBillingClient();
        }

    }

    /**
     * Runs the same owned-purchase check as fetchSkuDetails, then opens the purchase screen
     * through launchPurchase. The two requests are issued independently and can complete in either
     * order.
     */
    public void launchBillingFlow(Activity activity, String sku){
        productId = sku;
        System.out.println("launchBillingFlow");

        PurchasesResponseListener skuDetailsResponseListener = new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> skuDetailsList) {
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){

                    for (Purchase skuDetails : skuDetailsList) {
                        for (String llPId : skuDetails.getSkus()) {
                            if (sku.equalsIgnoreCase(llPId)) {
                                System.out.println("handlePurchase");
                                handlePurchase(skuDetails);
                                return;
                            }
                        }
                    }

                }
            }
        };
        billingClient.queryPurchasesAsync("inapp", skuDetailsResponseListener);
        if (billingClient.isReady()) {
            Log.d("BillingRepository", "onBillingSetupFinished successfully");
            List<String> skuList = new ArrayList<>();
            skuList.add(productId);

            launchPurchase(activity,BillingClient.SkuType.INAPP,skuList);

        } else {
            // When not ready, no screen opens and no message is posted; only a connection is
            // started.
            connectBillingClient();
        }
    }


    /**
     * Posting null first keeps observers from acting on details left over from an earlier lookup
     * before a new fetchSkuDetails result arrives.
     */
    public LiveData<List<SkuDetails>> getSkuDetails() {
        skuDetailsData.postValue(null);
        return skuDetailsData;
    }

}
