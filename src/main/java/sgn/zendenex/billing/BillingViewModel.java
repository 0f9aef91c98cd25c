/*
 * Holds screen state for buying branding plans and books. It loads the plan list and the active
 * tickets from Firestore into LiveData and forwards purchase calls to a BillingRepository that it
 * creates and connects in its constructor. getPlanForTicketCount and getUserPlan read the last
 * loaded Branding and return copies made by a JSON round trip, so changing a returned Plan leaves
 * the cached list untouched. A purchase has to be recorded with purchasePlan or startBookPurchase
 * before launchBillingFlow, because the repository reads that record when the purchase completes.
 */
package sgn.zendenex.billing;

import android.app.Activity;
import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.List;

import sgn.zendenex.AccountPrefs;
import sgn.zendenex.InputUtils;
import sgn.zendenex.JsonConverter;
import sgn.zendenex.db.repository.GameViewModel;
import sgn.zendenex.db.repository.ProfileViewModel;
import sgn.zendenex.pojo.account.AccountData;
import sgn.zendenex.pojo.fbranding.Branding;
import sgn.zendenex.pojo.fbranding.FTicket;
import sgn.zendenex.pojo.fbranding.Plan;
import sgn.zendenex.pojo.game.GameData;
import sgn.zendenex.pojo.game.GameWithTicketHashList;
import sgn.zendenex.pojo.game.PlayerTicketData;
import sgn.zendenex.viewmodel.GameViewModel2;

public class BillingViewModel extends AndroidViewModel {


    /**
     * Last valid Branding loaded by fetchBranding; null before the first load and after
     * clearBranding.
     */
    private MutableLiveData<Branding> brandingData;
    private MutableLiveData<ArrayList<FTicket>>  ticketsData;
    private GameViewModel gameDb;

    private BillingRepository billingManager;

    public BillingViewModel(Application application) {
        super(application);
        new ProfileViewModel(getApplication());
        brandingData = new MutableLiveData<>();
        ticketsData = new MutableLiveData<>();
        billingManager = new BillingRepository(getApplication());
        // Connects the billing client here, so the purchase methods below can use it.
        billingManager.startDataSourceConnections();
        gameDb = new GameViewModel(application);
    }

    public LiveData<Branding> getBranding() {
        return brandingData;
    }



    private void loadTickets(){
        FirebaseFirestore db;
        db = FirebaseFirestore.getInstance();
        // Reads every document in the list collection, skips inactive tickets and gives each kept
        // ticket its document id. On failure nothing is posted, so observers keep the previous
        // list.
        db.document("sgn/1/ticket/1").collection("list").get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(Task<QuerySnapshot> task) {
                ArrayList<FTicket> list = new ArrayList<>();
                if (task.isSuccessful()) {
                    for (QueryDocumentSnapshot document : task.getResult()) {
                        FTicket ticket = document.toObject(FTicket.class);
                        if(!ticket.active){
                            continue;
                        }
                        ticket.id = document.getId();
                        list.add(ticket);
                    }
                    // setValue fits here because Firestore delivers completion callbacks on the
                    // main thread.
                    ticketsData.setValue(list);
                }
            }
        });
    }

    /**
     * Returns -1 when the game or its stored JSON is missing or does not parse. Otherwise it
     * returns the total number of tickets across all players: players holding 3 and 2 tickets give
     * 5, and null players or empty lists add 0.
     */
    public int getTicketCount(GameWithTicketHashList game){
        if(game == null || InputUtils.isBlank(game.gameEntity.data)){
            return -1;
        }

        // The parsed data only serves as a validity check; the count itself comes from
        // GameViewModel2.getAllPlayerTickets.
        GameData gameData = JsonConverter.getInstance().fromJson(game.gameEntity.data, GameData.class);
        if(gameData ==null){
            return -1;
        }
        int count = 0;
        for(PlayerTicketData player: GameViewModel2.getAllPlayerTickets(game)){
            if(player != null && !InputUtils.isEmptyList(player.ticket_list)){
                count = count  + player.ticket_list.size();
            }
        }
        return  count;
    }

    public LiveData<ArrayList<FTicket>> getTickets() {
        return ticketsData;
    }


    public LiveData<String> startBookPurchase(){
       return billingManager.startBookPurchase();
    }


    public LiveData<String> purchasePlan(GameWithTicketHashList gameWithTicketHashList, Plan plan, String productName){
        return billingManager.startPlanPurchase(gameWithTicketHashList,plan, productName);
    }


    public void clearBranding(){
        brandingData.setValue(null);
    }

    /**
     * Loads the plans of the branding flag the screen was opened with: branding plans from
     * sgn/1/branding, the others from sgn/1/branding_pro.
     */
    public void setBrandingMode(boolean isBranding){
        fetchBranding(isBranding);
    }

    /**
     * Forgets the loaded plans, the user's promo plan among them, until the next fetch.
     */
    public void clearUserPlan(){
        clearBranding();
    }

    /**
     * Returns the first plan in list order whose max is at least count and whose desc is not
     * "promo". With maxes 10, 50 and 100 and a count of 30, it returns the 50 plan. If no valid
     * branding is loaded, it starts a fetch and returns null, so the caller must ask again once
     * getBranding emits.
     */
    public Plan getPlanForTicketCount(int count, boolean isBasic){
        Branding currentBranding = brandingData.getValue();
        if(currentBranding== null || !currentBranding.isValid()){
            fetchBranding(isBasic);
            return null;
        }
        for(int i=0;i<currentBranding.list.size();i++){
            Plan plan  = currentBranding.list.get(i);
            if(plan.max >= count && !"promo".equalsIgnoreCase(plan.desc)){
                String json = JsonConverter.getInstance().toJson(plan);
                // Serialising to JSON and back yields a separate Plan object.
                Plan newPlan = JsonConverter.getInstance().fromJson(json,Plan.class);
                return newPlan;
            }
        }
        return null;

    }


    /**
     * Finds the plan whose id equals the account id as text, ignoring case; an account_id of 42
     * matches the id "42". Unlike getPlanForTicketCount, it starts no fetch when nothing is
     * loaded.
     */
    public Plan getUserPlan(){
        AccountData accountData = AccountPrefs.loadAccountData();

        Branding currentBranding = brandingData.getValue();
        if(currentBranding== null || !currentBranding.isValid()){
            return null;
        }
        for(int i=0;i<currentBranding.list.size();i++){
            Plan plan  = currentBranding.list.get(i);
            String userId = accountData.account_id+"";
            if(userId.equalsIgnoreCase(plan.id)){
                String json = JsonConverter.getInstance().toJson(plan);
                Plan newPlan = JsonConverter.getInstance().fromJson(json,Plan.class);
                return newPlan;
            }
        }
        return null;

    }



    /**
     * Reloads both the plan list for the given mode and the ticket list.
     */
    public void refreshData(boolean isBasic){
        fetchBranding(isBasic);
        loadTickets();
    }

    /**
     * Basic mode reads document 1 of sgn/1/branding, otherwise document 1 of sgn/1/branding_pro. A
     * failed read, a missing document or an invalid result leaves brandingData unchanged.
     */
    public void fetchBranding(boolean isBasic) {

        String DOC_PATH = "sgn/1/branding";
        if(!isBasic){
            DOC_PATH = "sgn/1/branding_pro";
        }

        FirebaseFirestore db = FirebaseFirestore.getInstance();
        db.collection(DOC_PATH).document("1").get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    DocumentSnapshot document = task.getResult();
                    if (document.exists()) {
                        Branding result = document.toObject(Branding.class);
                        if(!result.isValid()){
                            return;
                        }
                        brandingData.setValue(result);
                    }
                }
            }
        });
    }

    /**
     * Writes the new brand name into the game's parsed data, puts that data back on gameEntity and
     * then saves the entity. If the data cannot be read, nothing is saved.
     */
    public void updateGameBrand(GameWithTicketHashList game, String brandName) {
        System.out.println("sgn test updateBrandToDB");
        GameData data = game.getGameData();
        if(data ==null){
            System.out.println("sgn test updateBrandToDB NULL");
            return;
        }
        System.out.println(brandName + " sgn test updateBrandToDB before SAVING..." + data.getBrandName());
        data.updateBrandName(brandName);
        game.gameEntity.setGameData(data);
        System.out.println("sgn test updateBrandToDB SAVING..." + data.getBrandName());
        gameDb.saveGame(game.gameEntity);
        System.out.println("sgn test updateBrandToDB SAVED");
    }

    public LiveData<List<SkuDetails>> getSkuDetails() {
        return billingManager.getSkuDetails();
    }

    public void fetchSkuDetails(Activity activity, String sku) {
        billingManager.fetchSkuDetails(activity, sku);
    }

    public void launchBillingFlow(Activity activity, String sku) {
        billingManager.launchBillingFlow(activity, sku);
    }

    /**
     * Makes the same store call that the repository makes after a consumed plan purchase, but
     * without any billing step.
     */
    public void savePlanToDb(GameWithTicketHashList gameWithHashList, String productName,  Plan plan){
        gameDb.savePlan(gameWithHashList,productName, plan);
    }


}
