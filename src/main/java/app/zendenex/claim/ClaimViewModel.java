/*
 * Loads claim groups from Firestore into LiveData when constructed, and turns them into flat lists
 * of header and row ClaimRow items, filtered against the game's set-ticket count. Points already
 * stored in the game's JSON data are then copied onto the matching rows. Saving runs the other
 * way: rows marked setwiseSelected become ClaimData, are written into the GameData, and are stored
 * through the GameViewModel repository. Static helpers parse the game JSON on every call to check
 * for unset points, the verify mode and ticket conflicts among active claims.
 */
package app.zendenex.claim;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;

import sgn.zendenex.InputUtils;
import sgn.zendenex.JsonConverter;
import sgn.zendenex.callback.ClaimItem;
import sgn.zendenex.db.GameEntity;
import sgn.zendenex.db.repository.GameViewModel;
import sgn.zendenex.pojo.claim.ClaimData;
import sgn.zendenex.pojo.claim.ClaimDataItem;
import sgn.zendenex.pojo.claim.ClaimInfo;
import sgn.zendenex.pojo.claim.ClaimPointItem;
import sgn.zendenex.pojo.fclaim.Claim;
import sgn.zendenex.pojo.fclaim.ClaimGroup;
import sgn.zendenex.pojo.game.ClaimTicketInfo;
import sgn.zendenex.pojo.game.GameData;
import sgn.zendenex.pojo.game.GameWithTicketHashList;

public class ClaimViewModel extends AndroidViewModel {

    /**
     * Set only by fetchClaimGroups after a successful query; until then, or after a failed query,
     * it holds no value.
     */
    private MutableLiveData<ArrayList<ClaimGroup>> claimGroups;
    /**
     * Status codes compared with ClaimInfo.status; only STATUS_ACTIVE is read in this class.
     */
    public static int STATUS_PENDING = 0;
    /**
     * Used for the writes in saveClaims and saveGameData.
     */
    private GameViewModel repository;

    public static int STATUS_ACTIVE = 1;
    public static int STATUS_AUTO_REJECTED = 2;

    public ClaimViewModel(Application application) {
        super(application);
        claimGroups = new MutableLiveData<>();
        repository = new GameViewModel(application);
        // The query is asynchronous, so getClaimGroups observers see the groups only once it
        // completes.
        fetchClaimGroups();
    }

    /**
     * Returns true at the first point in any item whose set_ticket is not 1, e.g. points with
     * set_ticket 1, 1, 0 give true at the third; null data or empty lists give false.
     */
    public static boolean hasUnsetPoints(ClaimData claimData) {
        if (claimData == null)
            return false;

        if (!InputUtils.isEmptyList(claimData.claim_data_list)) {
            int size = claimData.claim_data_list.size();
            for (int i = 0; i < size; i++) {
                ClaimDataItem claimDataItem = claimData.claim_data_list.get(i);

                if (!InputUtils.isEmptyList(claimDataItem.point_list)) {
                    int point_size = claimDataItem.point_list.size();
                    for (int j = 0; j < point_size; j++) {
                        ClaimPointItem claimPointItem = claimDataItem.point_list.get(j);
                        if (claimPointItem.set_ticket != 1) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Gives false when the entity is null, its data is blank or the JSON parses to null.
     */
    public static boolean hasUnsetClaimPoints(GameEntity gameEntity) {
        return hasUnsetPoints(getClaimData(gameEntity));
    }


    private void fetchClaimGroups() {
        // The listener runs on the main thread by default, which setValue needs.
        FirebaseFirestore.getInstance()
                .document("sgn/1/claim/2/")
                .collection("list")
                .get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(Task<QuerySnapshot> task) {
                ArrayList<ClaimGroup> groups = new ArrayList<>();
                if (task.isSuccessful()) {
                    for (QueryDocumentSnapshot doc : task.getResult()) {
                        ClaimGroup group = doc.toObject(ClaimGroup.class);
                        // Groups failing isValidTheme are dropped; updateCombined runs before a
                        // group is kept, so its combined flag is ready for
                        // buildFilteredClaimItems.
                        if (group.isValidTheme(getApplication())) {
                            group.updateCombined();
                            group.id = doc.getId();
                            groups.add(group);
                        }
                    }

                    // On failure nothing is posted, so observers keep any earlier value.
                    claimGroups.setValue(groups);
                }
            }
        });
    }

    /**
     * Returns null for a null entity, blank data or unparseable JSON; otherwise claim_data, which
     * may itself be null.
     */
    private static ClaimData getClaimData(GameEntity gameEntity) {
        if (gameEntity == null || InputUtils.isBlank(gameEntity.data))
            return null;

        GameData gameData = JsonConverter.getInstance().fromJson(gameEntity.data, GameData.class);
        if (gameData == null)
            return null;

        return gameData.claim_data;
    }

    /**
     * Header rows are skipped; e.g. a header plus rows with points 2, 3 and 5 gives 10. A null or
     * empty list gives 0.
     */
    public int getTotalPoints(ArrayList<ClaimRow> list) {
        int total = 0;
        if (InputUtils.isEmptyList(list))
            return total;

        int size = list.size();
        for (int i = 0; i < size; i++) {
            ClaimRow row = list.get(i);
            if (row.type == ClaimAdapter.TYPE_ROW) {
                int point_size = row.points.size();
                for (int j = 0; j < point_size; j++) {
                    total += row.points.get(j).point;
                }
            }
        }

        return total;
    }

    /**
     * For each ticket of the item at currentPos, scans every other item with an active claim and
     * adds one entry per claim holding that ticket id. e.g. current tickets 4 and 7 and another
     * active claim X with tickets 4 and 7 give two entries "X ( 4, 7 )". currentPos must be a
     * valid index.
     */
    public static ArrayList<String> findConflictingClaims(ArrayList<ClaimItem> list, int currentPos) {
        ArrayList<String> conflictList = new ArrayList<>();
        if (InputUtils.isEmptyList(list))
            return conflictList;

        ClaimItem claimItem = list.get(currentPos);
        if (InputUtils.isEmptyList(claimItem.tickets))
            return conflictList;

        int current_list_size = claimItem.tickets.size();
        for (int i = 0; i < current_list_size; i++) {
            int selected_ticket_id = claimItem.tickets.get(i).ticket_id;
            int list_size = list.size();
            for (int j = 0; j < list_size; j++) {
                if (j == currentPos)
                    continue;

                ClaimItem otherItem = list.get(j);

                ClaimInfo claim = otherItem.claimInfo;
                // Only STATUS_ACTIVE claims count, so pending and auto-rejected claims and items
                // without a claim never conflict.
                if (claim == null || claim.status != STATUS_ACTIVE)
                    continue;

                ArrayList<ClaimTicketInfo> claimTicketList = claim.getClaimTicketList();
                if (InputUtils.isEmptyList(claimTicketList))
                    continue;

                int claim_list_size = claimTicketList.size();
                for (int k = 0; k < claim_list_size; k++) {
                    ClaimTicketInfo otherClaimTicket = claimTicketList.get(k);

                    if (selected_ticket_id == otherClaimTicket.id) {
                        String conflict = claim.getClaimName() + " " + joinTicketIds(claimTicketList);
                        conflictList.add(conflict);
                        // Stops at the first match so one claim adds at most one entry per
                        // selected ticket.
                        break;
                    }
                }
            }
        }

        // Logs the result to standard output before returning it.
        printConflicts(conflictList);
        return conflictList;
    }

    private static void printConflicts(ArrayList<String> conflictList) {
        System.out.println("sgn --> TOTAL = " + conflictList.size());
        for (int i = 0; i < conflictList.size(); i++) {
            System.out.println(i + "sgn --> " + conflictList.get(i));
        }
    }

    /**
     * True only when the claim data has items, is enabled and the game is auto-verify eligible;
     * the second parse reads the same JSON that already gave non-null claim data.
     */
    public static boolean isAutoVerifyEnabled(GameWithTicketHashList gameWithTicketHashList) {
        if (gameWithTicketHashList == null || gameWithTicketHashList.gameEntity == null)
            return false;

        ClaimData claimData = getClaimData(gameWithTicketHashList.gameEntity);
        if (claimData == null || InputUtils.isEmptyList(claimData.claim_data_list))
            return false;

        GameData gameData = JsonConverter.getInstance().fromJson(gameWithTicketHashList.gameEntity.data, GameData.class);
        return claimData.isEnabled() && gameData.isAutoVerifyEligible(gameWithTicketHashList);
    }

    /**
     * The negation of the eligibility test used by isAutoVerifyEnabled, so for the same input at
     * most one of the two returns true.
     */
    public static boolean isManualVerifyEnabled(GameWithTicketHashList gameWithTicketHashList) {
        if (gameWithTicketHashList == null || gameWithTicketHashList.gameEntity == null)
            return false;

        ClaimData claimData = getClaimData(gameWithTicketHashList.gameEntity);
        if (claimData == null || InputUtils.isEmptyList(claimData.claim_data_list))
            return false;

        GameData gameData = JsonConverter.getInstance().fromJson(gameWithTicketHashList.gameEntity.data, GameData.class);
        return claimData.isEnabled() && !gameData.isAutoVerifyEligible(gameWithTicketHashList);
    }

    public ArrayList<ClaimRow> buildClaimItems(ArrayList<ClaimGroup> groups, GameEntity gameEntity) {
        // Six is assumed when the game has no data.
        int currentNumSetTicket = 6;
        if (gameEntity != null && !InputUtils.isBlank(gameEntity.data))
            currentNumSetTicket = JsonConverter.getInstance().fromJson(gameEntity.data, GameData.class).num_set_ticket;

        ArrayList<ClaimRow> list = new ArrayList<>();
        int size = groups.size();
        for (int i = 0; i < size; i++) {
            ClaimGroup group = groups.get(i);
            if (group.isValidSetType(currentNumSetTicket)) {
                // The header is added first and taken back below if no claim in the group passes
                // isValid.
                list.add(new ClaimRow(group, ClaimAdapter.TYPE_HEADER, group.id));
                boolean hasValidClaim = false;
                for (int j = 0; j < group.getClaimList().size(); j++) {
                    Claim claim = group.getClaimList().get(j);

                    if (claim.isValid(getApplication(), currentNumSetTicket)) {
                        list.add(new ClaimRow(claim, ClaimAdapter.TYPE_ROW, group.id));
                        hasValidClaim = true;
                    }
                }

                // drop the group header when none of its claims is valid
                if (!hasValidClaim)
                    list.remove(list.size() - 1);
            }
        }

        // Rows are changed in place; the returned list is the same object.
        mergeClaimPoints(list, gameEntity);

        return list;
    }



    /**
     * Same as buildClaimItems, but only keeps groups whose combined flag equals is_combined.
     */
    public ArrayList<ClaimRow> buildFilteredClaimItems(ArrayList<ClaimGroup> groups, GameEntity gameEntity, boolean is_combined) {
        int currentNumSetTicket = 6;
        if (gameEntity != null && !InputUtils.isBlank(gameEntity.data))
            currentNumSetTicket = JsonConverter.getInstance().fromJson(gameEntity.data, GameData.class).num_set_ticket;

        ArrayList<ClaimRow> list = new ArrayList<>();
        int size = groups.size();
        for (int i = 0; i < size; i++) {
            ClaimGroup group = groups.get(i);
            if (group.isValidSetType(currentNumSetTicket) && ((is_combined && group.combined) || (!is_combined && !group.combined))) {
                list.add(new ClaimRow(group, ClaimAdapter.TYPE_HEADER, group.id));
                boolean hasValidClaim = false;
                for (int j = 0; j < group.getClaimList().size(); j++) {
                    Claim claim = group.getClaimList().get(j);

                    if (claim.isValid(getApplication(), currentNumSetTicket)) {
                        list.add(new ClaimRow(claim, ClaimAdapter.TYPE_ROW, group.id));
                        hasValidClaim = true;
                    }
                }

                if (!hasValidClaim) {
                    list.remove(list.size() - 1);
                }
            }
        }

        mergeClaimPoints(list, gameEntity);
        return list;
    }

    // copies the points stored in the game data onto the matching claim rows
    private ArrayList<ClaimRow> mergeClaimPoints(ArrayList<ClaimRow> list, GameEntity gameEntity) {
        // A stored item matches a TYPE_ROW when its theme id equals row.name and its claim id
        // equals the row claim's id, both ignoring case. The row's points are replaced by copies
        // of the stored ones, and the row is marked setwiseSelected. If several stored items match
        // one row, the last one's points remain.
        if (InputUtils.isEmptyList(list)) {
            return list;
        }

        ClaimData claimData = getClaimData(gameEntity);
        if (claimData == null || InputUtils.isEmptyList(claimData.claim_data_list)) {
            return list;
        }

        int size = claimData.claim_data_list.size();
        for (int i = 0; i < size; i++) {
            ClaimDataItem dataItem = claimData.claim_data_list.get(i);
            // Items with no stored points are skipped, so a matched row always gets at least one
            // point and the selected flag.
            if (InputUtils.isEmptyList(dataItem.point_list))
                continue;

            String searchThemeId = dataItem.claim_theme_id;
            Claim dataClaim = dataItem.claim;
            String searchClaimId = dataClaim.id;

            int total = list.size();
            for (int j = 0; j < total; j++) {
                ClaimRow row = list.get(j);
                if (row.type == ClaimAdapter.TYPE_ROW) {
                    String rowThemeId = row.name;
                    Claim rowClaim = (Claim) row.claim;
                    String rowClaimId = rowClaim.id;

                    if (searchThemeId.equalsIgnoreCase(rowThemeId) && searchClaimId.equalsIgnoreCase(rowClaimId)) {

                        row.points.clear();
                        // A blank stored locale leaves the row claim's locale as it was.
                        if (!InputUtils.isBlank(dataClaim.locale)) {
                            rowClaim.locale = dataClaim.locale;
                        }

                        for (int k = 0; k < dataItem.point_list.size(); k++) {
                            row.setwiseSelected = true;

                            ClaimPointItem storedPoint = dataItem.point_list.get(k);
                            // A new item is built, so rows share no point objects with the parsed
                            // data; only point and set_ticket carry over.
                            ClaimPointItem pointItem = new ClaimPointItem(storedPoint.point);
                            pointItem.set_ticket = storedPoint.set_ticket;
                            row.points.add(pointItem);
                        }
                    }
                }
            }
        }

        return list;
    }

    /**
     * Returns 1 when there is no game data, unlike the default of six in the build methods.
     */
    public static int getNumSetTicket(GameEntity gameEntity) {
        if (gameEntity == null || InputUtils.isBlank(gameEntity.data))
            return 1;

        GameData gameData = JsonConverter.getInstance().fromJson(gameEntity.data, GameData.class);
        if (gameData == null)
            return 1;

        return gameData.num_set_ticket;
    }

    /**
     * e.g. ids 4 and 7 give "( 4, 7 )", a single id 4 gives "4" and an empty list gives an empty
     * string.
     */
    private static String joinTicketIds(ArrayList<ClaimTicketInfo> claimTicketList) {
        String ticketString = "";
        for (int i = 0; i < claimTicketList.size(); i++) {
            ticketString = (i == 0) ? (ticketString + claimTicketList.get(i).id) : (ticketString + ", " + claimTicketList.get(i).id);
        }

        ticketString = (claimTicketList.size() > 1) ? ("( " + ticketString + " )") : ticketString;
        return ticketString;
    }

    /**
     * Builds one ClaimDataItem per row, with the row's points added in order.
     */
    private ClaimData buildClaimData(ArrayList<ClaimRow> claimListToBeSaved) {
        ClaimData claimData = new ClaimData();
        for (int i = 0; i < claimListToBeSaved.size(); i++) {
            ClaimRow row = claimListToBeSaved.get(i);
            ClaimDataItem claimDataItem = new ClaimDataItem(row);

            int row_point_size = row.points.size();
            for (int j = 0; j < row_point_size; j++) {
                claimDataItem.addPoint(row.points.get(j));
            }

            claimData.addClaimDataItem(claimDataItem);
        }
        return claimData;
    }

    public void saveClaims(GameEntity gameEntity, ArrayList<ClaimRow> list) {

        // Null entity, blank data or an empty list leave the database untouched.
        if (gameEntity == null || InputUtils.isBlank(gameEntity.data) || InputUtils.isEmptyList(list))
            return;

        GameData gameData = JsonConverter.getInstance().fromJson(gameEntity.data, GameData.class);
        if (gameData == null)
            return;


        //Find the item which is selected
        ArrayList<ClaimRow> claimListToBeSaved = new ArrayList<>();
        int row_size = list.size();
        for (int i = 0; i < row_size; i++) {
            ClaimRow row = list.get(i);
            // Only rows that mergeClaimPoints or the UI marked setwiseSelected are saved; headers
            // never are.
            if (row.type == ClaimAdapter.TYPE_ROW && row.setwiseSelected) {
                System.out.println(i + " claimListToBeSaved at " + row.name);
                claimListToBeSaved.add(row);
            }
        }

        //No changes done, no need to update db
        if (InputUtils.isEmptyList(claimListToBeSaved))
            return;

        System.out.println("claimListToBeSaved size " + claimListToBeSaved.size());
        // Replaces the whole claim_data, so stored claims whose rows are not selected are dropped.
        gameData.claim_data = buildClaimData(claimListToBeSaved);
        gameEntity.setGameData(gameData);
        repository.saveGame(gameEntity);
    }

    /**
     * No null checks: both arguments must be non-null.
     */
    public void saveGameData(GameEntity gameEntity, GameData gameData) {
        gameEntity.setGameData(gameData);
        repository.saveGame(gameEntity);
    }

    /**
     * Exposed as read-only LiveData; only this class sets the value.
     */
    public LiveData<ArrayList<ClaimGroup>> getClaimGroups() {
        return claimGroups;
    }
}
