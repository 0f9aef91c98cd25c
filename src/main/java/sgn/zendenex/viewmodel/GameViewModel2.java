/*
 * Manages a number-calling ticket game. Each game's settings and claim state are stored as JSON in
 * a game entity, and its players and their tickets are stored as JSON maps in ticket-hash rows.
 * Most public methods first cache the given GameWithTicketHashList in currentGame and its parsed
 * GameData in gameData. They then change the players, tickets or claims, write the changed rows
 * back through ticketRepository, and call saveGameState, which persists whatever those two fields
 * hold at that moment. Static helpers group tickets into sets and decide claim limits. QR bitmaps
 * and Firestore upload results are published through two LiveData fields.
 */
package sgn.zendenex.viewmodel;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.game.zendenex.R;

import androidx.core.util.Pair;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import app.zendenex.claim.ClaimViewModel;
import sgn.zendenex.AccountPrefs;
import sgn.zendenex.AppHelper;
import sgn.zendenex.ClaimValidator;
import sgn.zendenex.InputUtils;
import sgn.zendenex.JsonConverter;
import sgn.zendenex.PlanSaver;
import sgn.zendenex.TicketGenerator;
import sgn.zendenex.callback.ClaimItem;
import sgn.zendenex.db.GameEntity;
import sgn.zendenex.db.TicketHash;
import sgn.zendenex.db.repository.GameViewModel;
import sgn.zendenex.db.repository.TicketHashViewModel;
import sgn.zendenex.label.TicketLabel;
import sgn.zendenex.pojo.account.AccountData;
import sgn.zendenex.pojo.claim.ClaimData;
import sgn.zendenex.pojo.claim.ClaimDataItem;
import sgn.zendenex.pojo.claim.ClaimInfo;
import sgn.zendenex.pojo.claim.ClaimPointItem;
import sgn.zendenex.pojo.game.Board90Data;
import sgn.zendenex.pojo.game.ClaimTicketInfo;
import sgn.zendenex.pojo.game.GameData;
import sgn.zendenex.pojo.game.GameWithTicketHashList;
import sgn.zendenex.pojo.game.OnlineGameData;
import sgn.zendenex.pojo.game.PlayerTicketData;
import sgn.zendenex.pojo.game.ZendenexTicketData;
import sgn.zendenex.pojo.game.TicketHashData;

public class GameViewModel2 extends AndroidViewModel {
    /**
     * Capacity of one ticket-hash row, checked by findOrCreateTicketHash: a new row is started
     * once the last row holds 20 players or 5000 generated tickets.
     */
    private static int maxHashEntries = 20;
    private static int maxTicketsPerHash = 5000;
    /**
     * These four values are result codes, not counts. brandingLimitType returns one of them, and
     * checkBrandingLimit and showOverLimitDialog branch on them. checkClaimLimit returns the same
     * numbers 1000 to 1002 as literals.
     */
    public static int brandingProLimit = 1000;
    public static int brandingFreeLimit = 1001;
    public static int freeTicketsLimit = 1002;
    public static int proFreeLimit = 1003;

    private GameViewModel gameRepository;
    private TicketHashViewModel ticketRepository;
    /**
     * The game that saveGameState writes. Mutating methods set it before saving, so a save always
     * targets the game passed to the most recent such call.
     */
    private GameWithTicketHashList currentGame;
    /**
     * Parsed state paired with currentGame. saveGameState serializes this object into the entity,
     * so it must belong to the same game as currentGame when a save runs.
     */
    public GameData gameData=null;
    public MutableLiveData<Bitmap> qrCodeBitmap;
    public MutableLiveData<Boolean> uploadResult;
    /**
     * Private, and the only assignment in this class is clearPendingText, which sets it to an
     * empty string.
     */
    private String pendingText;

    /**
     * Builds both repository objects from the application context and creates the two LiveData
     * outputs that observers read through their getters.
     */
    public GameViewModel2(Application application) {
        super(application);
        gameRepository = new GameViewModel(application);
        ticketRepository = new TicketHashViewModel(application);
        new MutableLiveData<>();
        qrCodeBitmap = new MutableLiveData<>();
        uploadResult = new MutableLiveData<>();
    }

    public LiveData<GameEntity> getGameLiveData(int gameId) {
        return gameRepository.getGame(gameId);
    }

    /**
     * Delegates to the TicketGenerator singleton. The pair's first string is the payload that
     * parseTickets splits, and startId becomes the id of the player's first ticket.
     */
    public Pair<String, String> generateTicketStr(GameWithTicketHashList gw, int gameId, PlayerTicketData ticketData, int startId) {
        return TicketGenerator.getInstance().buildTicketPayload(gw, ticketData, gameId, startId);
    }


    public Pair<String, String> generateTicketStrFrom(GameWithTicketHashList gw, int gameId, PlayerTicketData ticketData, List<TicketHash> ticketHashList) {
        // New tickets continue the game-wide numbering. For example, with 12 tickets already
        // generated across all rows, the player's tickets are numbered from 13.
        int startId = countPlayerTickets(ticketHashList) + 1;
        return TicketGenerator.getInstance().buildTicketPayload(gw, ticketData, gameId, startId);
    }


    /**
     * Splits the generator payload into ticket rows; an empty or null first string yields an empty
     * list. Ids are assigned consecutively from the start id in field 0, so ticketStrs[1] gets the
     * start id, ticketStrs[2] the next, and so on.
     */
    public ArrayList<ZendenexTicketData> parseTickets(Pair<String, String> payload) {
        String ticketStr = payload.first;
        int labelNumber;
        ArrayList<ZendenexTicketData> result = new ArrayList<>();

        if (ticketStr == null || ticketStr.length() <= 0)
            return result;

        // fields are separated by ",,,"; the first field holds the start id followed by the ticket strings
        String[] meta = ticketStr.split(",,,");
        // Fields 5 and 6 of the payload hold the player name and the numeric label, so a payload
        // with fewer than seven fields throws here.
        String playerName = meta[5];
        labelNumber = Integer.parseInt(meta[6]);

        // String.split takes a regular expression, so each '.' in this separator matches any
        // character and only the middle comma is literal.
        String[] ticketStrs = meta[0].split(".,.");
        // The first piece is the numeric start id; a non-numeric value makes parseInt throw
        // NumberFormatException.
        int startTicketIdNumber = Integer.parseInt(ticketStrs[0]);
        TicketLabel ticketLabel = new TicketLabel(labelNumber, playerName);

        for (int i = 1; i < ticketStrs.length; i++) {
            // All of a player's tickets share the same label text and padded label, and ids
            // post-increment. For example, start id 13 with three ticket strings gives ids 13, 14
            // and 15.
            result.add(new ZendenexTicketData(ticketStrs[i], ticketLabel.getLabel(), ticketLabel.toPaddedString(), startTicketIdNumber++));
        }
        return result;
    }


    /**
     * Opens or creates a game and caches it. With a null gw, a new wrapper holding a fresh entity
     * named gameName is built; otherwise gw is reused as it stands. is_board_game applies only
     * when no stored data can be parsed, so an existing game keeps its own flag.
     */
    public GameData createGame(GameWithTicketHashList gw, int gameId, String gameName, boolean is_board_game) {
        GameEntity gameEntity;

        if (gw == null) {
            gameEntity = new GameEntity(gameId);
            gameEntity.name = gameName;
            this.currentGame = new GameWithTicketHashList();
            this.currentGame.gameEntity = gameEntity;
        } else {
            gameEntity = gw.gameEntity;
            this.currentGame = gw;
        }

        // Parsing the entity's JSON gives the stored settings; a null result falls through to a
        // fresh GameData below.
        gameData = JsonConverter.getInstance().fromJson(gameEntity.data, GameData.class);

        if (gameData == null) {
            gameData = new GameData();
            gameData.setBrainGame(is_board_game);
        }

        // A newly built wrapper has no ticket rows, so saveGameState writes the data but leaves
        // the player and ticket counts untouched.
        saveGameState();
        return gameData;
    }


    /**
     * Removes all of the game's ticket rows through the repository; the game entity and its cached
     * counts are not saved here.
     */
    public void deleteTicketHashes(GameWithTicketHashList gw) {
        if (gw == null)
            return;
        this.currentGame = gw;
        ticketRepository.deleteTickets(gw.ticketHashList);
    }

    /**
     * position is a flat index over all players: rows are taken in list order and each row's
     * players in its map's key order. For example, if row A has 3 players and row B has 2,
     * position 4 is B's second player. Only the affected row is re-inserted; the game entity is
     * not saved.
     */
    public void removePlayer(GameWithTicketHashList gw, int position) {
        if (gw == null || InputUtils.isEmptyList(gw.ticketHashList))
            return;
        this.currentGame = gw;
        GameEntity gameEntity = gw.gameEntity;
        GameData gameData = JsonConverter.getInstance().fromJson(gameEntity.data, GameData.class);
        this.gameData = gameData;
        // Starting at -1 makes the first increment produce index 0.
        int i = -1;
        //FIND and REMOVE PLAYER

        for (int j = 0; j < gw.ticketHashList.size(); j++) {
            TicketHash th = gw.ticketHashList.get(j);
            TicketHashData thd = JsonConverter.getInstance().fromJson(th.data, TicketHashData.class);
            for (String key : thd.hash.keySet()) {
                i++;
                if (i == position) {
                    PlayerTicketData ptd = thd.hash.get(key);
                    // Before generation the player is removed outright. After the game is locked
                    // the entry stays, marked deleted with every ticket invalidated, so the ids of
                    // other players' tickets keep their positions.
                    if (!gameData.is_locked) {
                        // Removing from the map while iterating its key set is acceptable only
                        // because the break follows at once, before the iterator advances again.
                        thd.hash.remove(key);
                    } else {
                        ptd.is_deleted = true;

                        for (int x = 0; x < ptd.ticket_list.size(); x++) {
                            ZendenexTicketData ttd = ptd.ticket_list.get(x);
                            ttd.is_valid = false;
                        }
                    }
                    th.data = JsonConverter.getInstance().toJson(thd);
                    ticketRepository.insertTicket(th);
                    // The break leaves only the inner loop. The outer loop continues, but i is
                    // already past position, so no later player matches.
                    break;
                }
            }
        }
    }

    /**
     * Removes every player of an unlocked game from its hashes and saves the game, so that its
     * counts go back to 0.
     */
    public void deleteAllPlayers(GameWithTicketHashList gw) {
        if (gw == null || InputUtils.isEmptyList(gw.ticketHashList))
            return;
        this.currentGame = gw;
        gameData = JsonConverter.getInstance().fromJson(gw.gameEntity.data, GameData.class);
        // A locked game returns here before any row is touched, so its players and tickets stay as
        // they are.
        if (gameData == null || gameData.is_locked)
            return;

        for (TicketHash th : gw.ticketHashList) {
            TicketHashData thd = JsonConverter.getInstance().fromJson(th.data, TicketHashData.class);
            if (InputUtils.isEmptyHash(thd))
                continue;
            // Only the map is emptied; the rows themselves are kept and saved, not deleted.
            thd.hash.clear();
            th.data = JsonConverter.getInstance().toJson(thd);
        }

        ticketRepository.saveTickets(gw.ticketHashList);
        // The row list is non-empty, so saveGameState recomputes the entity counts, which are now
        // 0 players and 0 tickets.
        saveGameState();
    }

    /**
     * Changes only a player's requested ticket count, using the same flat position scheme as
     * removePlayer. Counts from 0 to 30 inclusive are accepted and anything else is ignored.
     * Tickets already generated stay as they are, and neither currentGame nor the game entity is
     * updated.
     */
    public void setPlayerTicketCount(GameWithTicketHashList gw, int position, int count) {
        if (gw == null || InputUtils.isEmptyList(gw.ticketHashList))
            return;

        if (count < 0 || count > 30)
            return;

        int i = -1;

        for (int j = 0; j < gw.ticketHashList.size(); j++) {
            TicketHash th = gw.ticketHashList.get(j);
            TicketHashData thd = JsonConverter.getInstance().fromJson(th.data, TicketHashData.class);
            for (String key : thd.hash.keySet()) {
                i++;
                if (i == position) {
                    PlayerTicketData ptd = thd.hash.get(key);
                    ptd.num_ticket = count;
                    th.data = JsonConverter.getInstance().toJson(thd);
                    ticketRepository.insertTicket(th);
                    break;
                }
            }
        }
    }

    /**
     * Runs on each board update. It stores the new number grid into the game data and, when claims
     * are enabled and the game is eligible for auto-verification, expires stale claims and
     * evaluates any pending claim against all tickets. gw must not be null. When the stored data
     * cannot be parsed, the method returns before anything is saved.
     */
    public void onNumberGridUpdate(GameWithTicketHashList gw, int boardNumber, Board90Data numberGridData) {
        this.currentGame = gw;
        GameEntity gameEntity = gw.gameEntity;
        this.gameData = JsonConverter.getInstance().fromJson(gameEntity.data, GameData.class);

        ClaimData claimData=null;

        if(gameData==null)
            return;

        gameData.numberGridData=numberGridData;

        boolean isEligible=false;

        // Claim data is read from the entity through AppHelper. processClaims later assigns it to
        // gameData.claim_data, so that copy is the one persisted.
        claimData = AppHelper.getClaimData(gameEntity);

        isEligible=gameData.isAutoVerifyEligible(gw);

        boolean canProceed=(claimData != null && claimData.isEnabled()) && isEligible;

        if(canProceed){
            // Expires claims still pending from the previous update: STATUS_PENDING becomes
            // STATUS_AUTO_REJECTED and recent flags are cleared. processClaims repeats this reset
            // before adding new claims.
            resetClaimNotifications(claimData);
        }


        if(canProceed && claimData != null && claimData.isClaimPending())
            processClaims(gw,boardNumber, claimData, numberGridData);

        // Ticket hashes are passed to saveTickets after their data was changed in processClaims;
        // the game state is saved afterwards so entity counts reflect the current list.
        ticketRepository.saveTickets(gw.ticketHashList);
        saveGameState();
    }

    /**
     * Finds new claims for the current board. Each claim type with points is checked only once
     * enough numbers have been called, and then against its first pending point only. Each
     * player's tickets are passed to ClaimValidator either whole or in sets of num_set_ticket.
     * Every claim found is attached to its point item and recorded under boardNumber in claimData,
     * which becomes gameData.claim_data.
     */
    private void processClaims(GameWithTicketHashList gw,int boardNumber, ClaimData claimData,
                               Board90Data numberGridData
    ) {
        // startIndex is zero-based, so the count of numbers called is one more; startIndex 14
        // means 15 numbers have been called.
        int calledCount = numberGridData.startIndex + 1;
        ArrayList<ClaimInfo> validClaims = new ArrayList<>();
        int num_set_ticket = gameData.num_set_ticket;
        resetClaimNotifications(claimData);

        for (int i = 0; i < claimData.claim_data_list.size(); i++) {
            ClaimDataItem claimDataItem = claimData.claim_data_list.get(i);

            if (InputUtils.isEmptyList(claimDataItem.point_list))
                continue;

            // req is the minimum number of calls before a claim type can be won. For example, with
            // req 5 and only 4 numbers called, this claim type is skipped.
            if (calledCount >= claimDataItem.claim.req) {
                Pair<Pair<Integer, Integer>, ClaimPointItem> pendingClaimPoint = findPendingPoint(claimDataItem.point_list);
                if (pendingClaimPoint != null) {

                    for (TicketHash h : gw.ticketHashList) {
                        TicketHashData thd = JsonConverter.getInstance().fromJson(h.data, TicketHashData.class);

                        if (InputUtils.isEmptyHash(thd))
                            continue;

                        for (String playerName : thd.hash.keySet()) {

                            PlayerTicketData ticketData = thd.hash.get(playerName);
                            if (ticketData == null || InputUtils.isEmptyList(ticketData.ticket_list))
                                continue;

                            ArrayList<ClaimInfo> tempValidClaims = new ArrayList<>();

                            // Combined claims are judged on a whole set at once, through
                            // findSetWiseClaims.
                            if (claimDataItem.claim.combined) {

                                // Only players whose ticket count fills whole sets take part. For
                                // example, with sets of 3, a player holding 7 tickets is skipped,
                                // since 7 % 3 is 1.
                                if (ticketData.ticket_list.size() % num_set_ticket != 0)
                                    continue;

                                int count = 0;
                                ArrayList<ZendenexTicketData> ticketList = new ArrayList<>();

                                for (int p = 0; p < ticketData.ticket_list.size(); p++) {
                                    ZendenexTicketData ttd = ticketData.ticket_list.get(p);
                                    count++;
                                    if (count <= num_set_ticket)
                                        ticketList.add(ttd);

                                    // Each full set is validated as it completes, and then the
                                    // buffer is reset. Tickets left over after the last full set
                                    // are never validated.
                                    if (count == num_set_ticket) {
                                        validClaims.addAll(
                                                ClaimValidator.getInstance().
                                                        findSetWiseClaims(
                                                                claimDataItem.claim, pendingClaimPoint, ticketList, numberGridData, boardNumber, claimData.claim_info_list, ticketData.brain_game_type, gameData));
                                        count = 0;
                                        ticketList.clear();
                                    }
                                }
                            } else {
                                // With sets of one ticket, every ticket stands alone, so the
                                // player's whole list is validated in a single call.
                                if (num_set_ticket == 1) {
                                    validClaims.addAll(
                                            ClaimValidator.getInstance().
                                                    findClaimsForTickets(
                                                            claimDataItem.claim, pendingClaimPoint, ticketData.ticket_list, numberGridData, boardNumber, claimData.claim_info_list, ticketData.brain_game_type, gameData));

                                } else {
                                    int count = 0;
                                    ArrayList<ZendenexTicketData> ticketList = new ArrayList<>();


                                    for (int p = 0; p < ticketData.ticket_list.size(); p++) {
                                        ZendenexTicketData ttd = ticketData.ticket_list.get(p);
                                        count++;
                                        if (count <= num_set_ticket)
                                            ticketList.add(ttd);

                                        // Non-combined claims with larger sets are still checked
                                        // per set, so the validator sees each set's tickets
                                        // together. For example, 7 tickets in sets of 3 are
                                        // checked as two groups of three, and the seventh ticket
                                        // is left out.
                                        if (count == num_set_ticket) {
                                            validClaims.addAll(
                                                    ClaimValidator.getInstance().
                                                            findClaimsForTickets(
                                                                    claimDataItem.claim, pendingClaimPoint, ticketList, numberGridData, boardNumber, claimData.claim_info_list, ticketData.brain_game_type, gameData));
                                            count = 0;
                                            ticketList.clear();
                                        }
                                    }
                                }
                            }
                        }
                        // The row's JSON is rebuilt from thd, whose ticket objects were handed to
                        // the validator, so any changes the validator made to those tickets are
                        // kept for the save in onNumberGridUpdate.
                        h.data = JsonConverter.getInstance().toJson(thd);
                    }
                }
            }
        }

        if (validClaims.size() > 0) {

            for (int i = 0; i < validClaims.size(); i++) {
                ClaimInfo validClaim = validClaims.get(i);

                for (int j = 0; j < claimData.claim_data_list.size(); j++) {
                    ClaimDataItem claimDataItem = claimData.claim_data_list.get(j);
                    // Claim ids are compared ignoring case. A claim is attached to a point only
                    // when its point_index is within the point list, so an out-of-range index is
                    // dropped from the per-point view but is still recorded per board below.
                    if (claimDataItem.claim.id.equalsIgnoreCase(validClaim.cid)) {
                        if (validClaim.point_index >= 0 && validClaim.point_index < claimDataItem.point_list.size()) {
                            claimDataItem.point_list.get(validClaim.point_index).addClaim(validClaim);
                        }
                    }
                }
            }
        }

        // Claims are grouped by board number. approveClaim later looks them up by
        // ClaimInfo.number, and buildClaimRows lists the groups.
        claimData.addClaim(boardNumber, validClaims);
        gameData.claim_data = claimData;
    }


    /**
     * Flips one ticket's valid flag. The player is matched by name ignoring case and the ticket by
     * id, and only that row is re-inserted. The method returns after the first player whose name
     * matches, whether or not the ticket was found, and the game entity is not saved.
     */
    public void toggleTicketValid(GameWithTicketHashList gw, ZendenexTicketData ticketToToggle) {
        this.currentGame = gw;
        GameEntity gameEntity = gw.gameEntity;
        GameData gameData = JsonConverter.getInstance().fromJson(gameEntity.data, GameData.class);
        this.gameData = gameData;
        if (gameData == null)
            return;

        for (TicketHash hash : gw.ticketHashList) {

            if (hash == null || InputUtils.isBlank(hash.data))
                continue;

            TicketHashData thd = JsonConverter.getInstance().fromJson(hash.data, TicketHashData.class);

            for (String pt : thd.hash.keySet()) {

                if (pt.equalsIgnoreCase(ticketToToggle.player_name)) {
                    PlayerTicketData ptd = thd.hash.get(pt);

                    for (int i = 0; i < ptd.ticket_list.size(); i++) {
                        ZendenexTicketData ticket = ptd.ticket_list.get(i);
                        if (ticket.ticket_id == ticketToToggle.ticket_id) {
                            ticket.is_valid = !ticket.is_valid;
                            hash.data = JsonConverter.getInstance().toJson(thd);
                            ticketRepository.insertTicket(hash);
                            return;
                        }
                    }
                    return;
                }
            }
        }
    }

    /**
     * Keeps the default within 0 to 30: an increment from 30 and a decrement from 0 are ignored.
     * For example, 29 goes up to 30 and the next increment does nothing. The new default
     * overwrites every player's requested count, including counts set one by one through
     * setPlayerTicketCount.
     */
    public void changeDefaultTicketCount(GameWithTicketHashList gw, boolean isIncrement) {
        this.currentGame = gw;
        GameEntity gameEntity = gw.gameEntity;
        gameData = JsonConverter.getInstance().fromJson(gameEntity.data, GameData.class);

        if (gameData == null)
            gameData = new GameData();

        if (isIncrement) {
            if (gameData.default_num_ticket > 29)
                return;
            gameData.default_num_ticket++;
        } else {
            if (gameData.default_num_ticket <= 0)
                return;
            gameData.default_num_ticket--;
        }

        for (TicketHash th : gw.ticketHashList) {
            TicketHashData thd = JsonConverter.getInstance().fromJson(th.data, TicketHashData.class);
            if (InputUtils.isEmptyHash(thd))
                continue;
            for (String key : thd.hash.keySet()) {
                PlayerTicketData ptd = thd.hash.get(key);
                if (ptd == null)
                    continue;
                ptd.num_ticket = gameData.default_num_ticket;
            }
            th.data = JsonConverter.getInstance().toJson(thd);
        }

        ticketRepository.saveTickets(gw.ticketHashList);
        saveGameState();
    }

    public LiveData<GameWithTicketHashList> getGameWithTicketHashLiveData(int gameId) {
        return gameRepository.getGameWithTickets(gameId);
    }


    /**
     * Blank text is ignored. Otherwise the bitmap is rendered on a background task and delivered
     * through qrCodeBitmap; the execute argument is unused, because the task keeps its text from
     * the constructor.
     */
    public void generateQrCode(String text) {
        if (text == null || text.trim().equalsIgnoreCase("") || text.trim().isEmpty())
            return;
        new QrCodeTask(getApplication(), text, qrCodeBitmap).execute("");
    }


    /**
     * Works on its own parsed copy and saves the entity directly, leaving currentGame and the
     * cached gameData unchanged. Nothing is saved when the game has no claim data.
     */
    public void disableClaims(GameWithTicketHashList gw) {

        if (gw == null || gw.gameEntity == null || InputUtils.isBlank(gw.gameEntity.data))
            return;
        GameEntity gameEntity = gw.gameEntity;
        GameData gameData = JsonConverter.getInstance().fromJson(gameEntity.data, GameData.class);

        if (gameData == null)
            return;

        ClaimData claimData = gameData.claim_data;
        if (claimData != null) {
            claimData.disableClaim();
            gameEntity.setGameData(gameData);
            gameRepository.saveGame(gameEntity);
        }
    }


    /**
     * Approves a claim or puts it back to pending. The claim is identified by its claim id and a
     * key made by concatenating its tickets' ids, for example "456" for tickets 4, 5 and 6. The
     * status is updated in the board's list keyed by claimInfo.number and mirrored in every
     * matching per-point copy. Ticket approval counters change only for the board-list match.
     */
    public void approveClaim(GameWithTicketHashList gw, ClaimInfo claimInfo, boolean toApprove) {
        this.currentGame = gw;
        GameEntity gameEntity = gw.gameEntity;
        GameData gameData = JsonConverter.getInstance().fromJson(gameEntity.data, GameData.class);

        this.gameData = gameData;
        if (gameData == null)
            return;

        ClaimData claimData = gameData.claim_data;

        if (claimData == null || claimData.claim_info_list == null || claimData.claim_info_list.size() == 0)
            return;

        ArrayList<ClaimInfo> claimInfoList = claimData.claim_info_list.get(claimInfo.number);

        if (InputUtils.isEmptyList(claimInfoList))
            return;
        int j;
        String toApproveTicketIdStr = "", claimTicketInfoStr;
        j = 0;

        for (j = 0; j < claimInfo.getClaimTicketList().size(); j++) {
            // Ids are joined with no separator to form the matching key, and the stored claims
            // below are keyed the same way.
            toApproveTicketIdStr += claimInfo.getClaimTicketList().get(j).id;
        }

        for (j = 0; j < claimInfoList.size(); j++) {
            ClaimInfo cf = claimInfoList.get(j);
            String claimIdTmp = cf.getClaimId(), claimIdToMatch = claimInfo.cid;

            claimTicketInfoStr = "";
            for (int k = 0; k < cf.getClaimTicketList().size(); k++) {
                claimTicketInfoStr += cf.getClaimTicketList().get(k).id;
            }

            boolean isMatched = toApproveTicketIdStr.equalsIgnoreCase(claimTicketInfoStr);

            if (isMatched && claimIdTmp.equalsIgnoreCase(claimIdToMatch)) {
                cf.status = toApprove ? ClaimViewModel.STATUS_ACTIVE : ClaimViewModel.STATUS_PENDING;
                System.out.println("sgn toApproveTicketIdStr " + toApproveTicketIdStr);
                // Adjusts the claimed ticket's approval counters (apv, and apv_h for house
                // claims). Because of the break, this runs once, for the first match in the board
                // list.
                updateTicketApproval(gw,claimInfo, toApprove);
                break;
            }
        }

        if (InputUtils.isEmptyList(claimData.claim_data_list))
            return;

        for (j = 0; j < claimData.claim_data_list.size(); j++) {
            ClaimDataItem claimDataItem = claimData.claim_data_list.get(j);

            for (int k = 0; k < claimDataItem.point_list.size(); k++) {
                ClaimPointItem cpm = claimDataItem.point_list.get(k);
                for (int l = 0; l < cpm.claim_info_list.size(); l++) {

                    ClaimInfo cf = cpm.claim_info_list.get(l);
                    String claimIdTmp = cf.getClaimId(), claimIdToMatch = claimInfo.cid;
                    claimTicketInfoStr = "";

                    for (int m = 0; m < cf.getClaimTicketList().size(); m++) {
                        claimTicketInfoStr += cf.getClaimTicketList().get(m).id;
                    }

                    boolean isMatched = toApproveTicketIdStr.equalsIgnoreCase(claimTicketInfoStr);

                    if (isMatched && claimIdTmp.equalsIgnoreCase(claimIdToMatch)) {
                        cf.status = toApprove ? ClaimViewModel.STATUS_ACTIVE : ClaimViewModel.STATUS_PENDING;
                        // The break ends only the search within this point, so matching copies
                        // under other points and claim items are updated too.
                        break;
                    }
                }
            }
        }

        // this.gameData refers to the same object whose claim statuses were changed above, so
        // saveGameState persists those changes.
        saveGameState();
    }

    /**
     * Groups tickets into sets of setSize for display and numbers each player's sets from 1 on the
     * first ticket of each set. A player's last short set is still emitted, so 7 tickets with setSize
     * 3 give sets of 3, 3 and 1. Each ticket is also stamped with its player's game type.
     */
    public static ArrayList<ArrayList<ZendenexTicketData>> splitTicketSets(List<PlayerTicketData> playerTicketDataList, int setSize) {
        int count;
        ArrayList<ZendenexTicketData> ticketList;
        ArrayList<ArrayList<ZendenexTicketData>> ticketSetList = new ArrayList<>();

        if (playerTicketDataList == null || playerTicketDataList.size() == 0)
            return ticketSetList;

        // The counter is shared across players but is reset on each player's last ticket, so every
        // player's first set starts empty.
        count = 0;

        for (PlayerTicketData p : playerTicketDataList) {

            if (p == null || InputUtils.isEmptyList(p.ticket_list))
                continue;

            ticketList = new ArrayList<>();
            int len = p.ticket_list.size();
            int setNumber = 0;
            for (int j = 0; j < len; j++) {
                count++;
                ZendenexTicketData ttd = p.ticket_list.get(j);
                // Copies the owner's game type onto each ticket so later claim checks can read it
                // from the ticket itself.
                ttd.brain_game_type = p.brain_game_type;
                ticketList.add(ttd);

                if (count == setSize) {
                    setNumber++;
                    ticketList.get(0).setNumber = setNumber;
                    // A shallow copy is stored because the working list is cleared on the next
                    // line; the ticket objects themselves are shared, not copied.
                    ticketSetList.add((ArrayList<ZendenexTicketData>) ticketList.clone());
                    ticketList.clear();
                    count = 0;
                } else if (j == len - 1) {
                    setNumber++;
                    ticketList.get(0).setNumber = setNumber;
                    ticketSetList.add((ArrayList<ZendenexTicketData>) ticketList.clone());
                    ticketList.clear();
                    count = 0;
                }
            }
        }

        return ticketSetList;
    }


    /**
     * Returns -1 when a claim may proceed. Otherwise it returns 1002 when a full-set claim exceeds
     * the set limits, 1001 when a single-ticket claim exceeds the set limits, and 1000 when the
     * claimed ticket has reached its own limit. Set limits are checked only when sets hold more
     * than one ticket. claimItem.tickets must not be empty.
     */
    public static int checkClaimLimit(GameData gameData, GameWithTicketHashList gw,
                                      ClaimItem claimItem
    ) {

        if (gameData == null || claimItem == null)
            return -1;

        int claimTicketId=-1;
        String player=claimItem.tickets.get(0).player_name;
        int ticketId=claimItem.tickets.get(0).ticket_id;

        Pair<Integer, String> ticketIdToPlaces  = claimItem.claimInfo.getClaimTicketInfo();

        int num_set_ticket = gameData.num_set_ticket;

        if (num_set_ticket > 1) {

            ArrayList<ZendenexTicketData> ticketList = getTicketsForSet(num_set_ticket,gw,player,ticketId);

            // A claim with no single ticket reference is treated as a full-set claim; only the set
            // limits apply, and the per-ticket check below is skipped.
            if (ticketIdToPlaces == null) {
                if (isClaimBlocked(ticketList,false, true, gameData)) {
                    return 1002;
                } else
                    return -1;
            }

            if (isClaimBlocked(ticketList,claimItem.claimInfo.is_house, false, gameData)) {
                return 1001;
            }
        }

        if (ticketIdToPlaces == null)
            return -1;

        // The first element of the ticket info is the claimed ticket's id; it selects which of the
        // item's tickets the per-ticket limit is applied to.
        claimTicketId = claimItem.claimInfo.getClaimTicketInfo().first;
        ZendenexTicketData claimTicket = null;

        for (int g = 0; g < claimItem.tickets.size(); g++) {
            if (claimItem.tickets.get(g).ticket_id == claimTicketId) {
                claimTicket = claimItem.tickets.get(g);
                break;
            }
        }

        if (isTicketClaimLimited(claimTicket,claimItem.claimInfo.is_house, gameData)) {
            return 1000;
        }

        return -1;
    }


    /**
     * A claim counts as a duplicate when any board's list already holds a claim with the same
     * claim id, ignoring case, and the same concatenated ticket-id key. An empty map, or a claim
     * without tickets, is never a duplicate.
     */
    public static boolean isDuplicateClaim(ClaimInfo claimInfoToProcess, LinkedHashMap<Integer, ArrayList<ClaimInfo>> claimInfoListMap) {

        if (claimInfoListMap == null || claimInfoListMap.size() == 0)
            return false;

        if (claimInfoToProcess == null || InputUtils.isEmptyList(claimInfoToProcess.getClaimTicketList()))
            return false;

        int size = claimInfoToProcess.getClaimTicketList().size();
        String claimIdTmp = claimInfoToProcess.cid, claimTicketIdStrToMatch = "";

        for (int i = 0; i < size; i++) {
            claimTicketIdStrToMatch += claimInfoToProcess.getClaimTicketList().get(i).id;
        }

        String claimIdToMatch, claimTicketIdStr;
        ArrayList<ClaimInfo> existingClaims;
        ClaimInfo cf;

        for (int x : claimInfoListMap.keySet()) {
            existingClaims = claimInfoListMap.get(x);
            if (InputUtils.isEmptyList(existingClaims))
                continue;

            for (int y = 0; y < existingClaims.size(); y++) {
                cf = existingClaims.get(y);

                claimIdToMatch = cf.cid;

                if (claimIdTmp.equalsIgnoreCase(claimIdToMatch)) {
                    claimTicketIdStr = "";
                    for (int j = 0; j < cf.getClaimTicketList().size(); j++) {
                        claimTicketIdStr += cf.getClaimTicketList().get(j).id;
                    }

                    if (claimTicketIdStr.equalsIgnoreCase(claimTicketIdStrToMatch)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Counts approved whole-set claims already made on this exact set: combined, with ticket_idx
     * -1 and status 1, owned by the set's player, and with a ticket-id key equal to the set's. For
     * example, a set of tickets 7, 8 and 9 matches only claims keyed "789". gameData.claim_data
     * must not be null.
     */
    public static int countCombinedClaims(ArrayList<ZendenexTicketData> ticketList, GameData gameData) {
        ArrayList<ClaimInfo> claimInfoList = gameData.claim_data.getClaimInfoList();
        if (InputUtils.isEmptyList(claimInfoList))
            return 0;

        int count = 0;
        ClaimInfo claimInfo;
        String ticketIdTmp;
        String player = "";
        String fullSetTicketStr="";

        for (int i = 0; i < ticketList.size(); i++) {
            ZendenexTicketData tmp = ticketList.get(i);
            // The player is taken from the last ticket in the list; an empty list leaves both the
            // player and the key empty.
            player=tmp.player_name;
            fullSetTicketStr+=tmp.ticket_id;
        }


        for (int i = 0; i < claimInfoList.size(); i++) {

            claimInfo = claimInfoList.get(i);

            if (!claimInfo.combined || claimInfo.ticket_idx!=-1 || claimInfo.status != 1 || !player.equalsIgnoreCase(
                    claimInfo.getClaimTicketList().get(0).name))
                continue;

            ticketIdTmp="";

            for(int j=0;j<claimInfo.getClaimTicketList().size();j++){
                 ticketIdTmp+=claimInfo.getClaimTicketList().get(j).id;
            }

            if(ticketIdTmp.equalsIgnoreCase(fullSetTicketStr)){
                count++;
            }
        }

        return count;
    }

    /**
     * Finds the set that holds the claimed ticket. The player's entry is taken from the first row
     * where it has tickets, and its list is walked in sets of num_set_ticket. For example, with
     * sets of 3 and tickets 1 to 9, ticket 8 gives the set [7, 8, 9]. The result is empty when the
     * player is not found or the ticket lies in a trailing incomplete set.
     */
    public static  ArrayList<ZendenexTicketData> getTicketsForSet(int num_set_ticket,GameWithTicketHashList gw,String player,int claimTicketId){
        ArrayList<ZendenexTicketData>ticketList=new ArrayList<>();
        PlayerTicketData ptd=null;
        TicketHashData thd;

        for (TicketHash th : gw.ticketHashList) {

            thd = JsonConverter.getInstance().fromJson(th.data, TicketHashData.class);

            if (InputUtils.isEmptyHash(thd))
                continue;

            // ptd is overwritten for every row, so after the loop it holds either the match that
            // caused the break or the last row's lookup; the check below covers both cases.
            ptd=thd.hash.get(player);

            if(ptd!=null && !InputUtils.isEmptyList(ptd.ticket_list))
                break;
        }

        if(ptd==null || InputUtils.isEmptyList(ptd.ticket_list))
            return ticketList;

        ArrayList<ZendenexTicketData> tempList = new ArrayList<>();
        int counter = 0;
        boolean isClaimTicketFound = false;

        // walk the player's tickets in sets and return the set holding the claimed ticket
        for (int i = 0; i < ptd.ticket_list.size(); i++) {
            ZendenexTicketData tmp = ptd.ticket_list.get(i);
            counter++;
            if (counter <= num_set_ticket) {
                tempList.add(tmp);
                if (tmp.ticket_id == claimTicketId) {
                    isClaimTicketFound = true;
                }
            }

            if (counter == num_set_ticket) {
                if (isClaimTicketFound) {
                    // The working list is returned as it stands, without a copy; this is only
                    // possible because the loop stops here.
                    ticketList = tempList;
                    break;
                } else {
                    tempList.clear();
                    counter = 0;
                    isClaimTicketFound = false;
                }
            }
        }

        return ticketList;
    }

    /**
     * Builds display rows, latest board first: a header row of type 1 for each board number,
     * followed by one type-2 row per claim carrying the claimed tickets with their called numbers
     * marked. No rows are produced when there are no recorded claims.
     */
    public static ArrayList<ClaimItem> buildClaimRows(
            ClaimData claimData,
            ArrayList<ArrayList<ZendenexTicketData>> ticketSetList,
            Board90Data numberListData
    ) {
        ArrayList<ClaimItem> highlightList = new ArrayList<>();
        if (claimData == null || claimData.claim_info_list == null || claimData.claim_info_list.size() == 0)
            return highlightList;

        ArrayList<ZendenexTicketData> ticketList = flattenTicketSets(ticketSetList);

        // latest board number first
        List<Integer> keyList = new ArrayList<>(claimData.claim_info_list.keySet());
        Collections.reverse(keyList);

        for (int boardNumber : keyList) {

            ArrayList<ClaimInfo> claimInfoList = claimData.claim_info_list.get(boardNumber);

            if (InputUtils.isEmptyList(claimInfoList))
                continue;

            highlightList.add(new ClaimItem(boardNumber, null, null, 1));

            for (int i = 0; i < claimInfoList.size(); i++) {
                ClaimInfo claimInfo = claimInfoList.get(i);
                ArrayList<ZendenexTicketData> claimTicketList = collectClaimTickets(ticketList, claimInfo, numberListData);
                highlightList.add(new ClaimItem(boardNumber, claimInfo, claimTicketList, 2));
            }
        }

        return highlightList;
    }


    /**
     * Treats each ClaimTicketInfo id as a 1-based position in the flattened ticket list; for
     * example, id 5 reads index 4. This holds while ticket ids run from 1 in the same order the
     * sets were flattened, as startGenerateTickets numbers them.
     */
    private static ArrayList<ZendenexTicketData> collectClaimTickets(ArrayList<ZendenexTicketData> entireTicketList, ClaimInfo claim, Board90Data numberListData) {
        ArrayList<ZendenexTicketData> claimTicketList = new ArrayList<>();
        int ticketId;

        for (int m = 0; m < claim.getClaimTicketList().size(); m++) {
            ClaimTicketInfo info = claim.getClaimTicketList().get(m);
            ticketId = info.id - 1;
            claimTicketList.add(entireTicketList.get(ticketId));
        }

        for (int n = 0; n < claimTicketList.size(); n++) {
            // Marks each claimed ticket against the current board so the display can highlight its
            // called numbers.
            AppHelper.getInstance().markSelected(claimTicketList.get(n), numberListData);
        }

        return claimTicketList;
    }

    /**
     * Generates every player's tickets and locks the game. Nothing happens when no tickets are
     * requested, or when the branding check stops generation. Ids run from 1 across all rows and
     * players in iteration order; for example, players requesting 3 and 2 tickets get ids 1-3 and
     * 4-5. Existing ticket lists are replaced. After saving, the requested total is deducted from
     * the plan when premium is active.
     */
    public void startGenerateTickets(GameWithTicketHashList gw, AppCompatActivity activity) {

        int requested = countRequestedTickets(gw);

        if (requested == 0)
            return;

        if(checkBrandingLimit(gw,activity,requested))
            return;

        this.currentGame = gw;
        // Primes the generator with this game before any payload is built.
        TicketGenerator.getInstance().setTicket(gw);

        GameEntity gameEntity = gw.gameEntity;
        GameData gameData = JsonConverter.getInstance().fromJson(gameEntity.data, GameData.class);
        this.gameData = gameData;

        int startId = 1;

        for (int j = 0; j < gw.ticketHashList.size(); j++) {
            TicketHash th = gw.ticketHashList.get(j);
            Pair<String, String> ticketData;
            TicketHashData thd = JsonConverter.getInstance().fromJson(th.data, TicketHashData.class);
            if (InputUtils.isEmptyHash(thd))
                continue;
            for (String playerName : thd.hash.keySet()) {
                PlayerTicketData ptd = thd.hash.get(playerName);
                if (ptd == null)
                    continue;

                ticketData = generateTicketStr(gw, gameData.game_id, ptd, startId);
                ptd.ticket_list = (ArrayList<ZendenexTicketData>) parseTickets(ticketData).clone();
                ptd.setTicketStr(ticketData);
                // Advances by the number of tickets actually parsed rather than by num_ticket, so
                // ids stay consecutive even if the payload holds a different count.
                startId += ptd.ticket_list.size();
            }
            th.data = JsonConverter.getInstance().toJson(thd);
        }

        // Once locked, removePlayer marks players as deleted instead of removing them, and
        // deleteAllPlayers does nothing.
        gameData.is_locked = true;
        ticketRepository.saveTickets(gw.ticketHashList);
        // The first non-blank online ticket string found among the players becomes the game's
        // online id, which uploadGameTickets needs before it can upload.
        String onlineTicketStr= findOnlineTicketStr(this.currentGame);
        gameData.setOnlineGameId(onlineTicketStr);
        saveGameState();
        deductBrandingTickets(gameData,requested);
    }

    /**
     * Returns true when generation must stop. The check applies only to premium games whose plan
     * allowance is below the request; for example, an allowance of 50 with 60 requested shows the
     * over-limit flow. In the freeTicketsLimit case, branding is reset on the spot and generation
     * continues. This method also overwrites currentGame and gameData.
     */
    private boolean checkBrandingLimit(GameWithTicketHashList gw, AppCompatActivity activity, int requested) {
        this.currentGame=gw;
        GameEntity gameEntity=this.currentGame.gameEntity;
        this.gameData=JsonConverter.getInstance().fromJson(gameEntity.data, GameData.class);

        if (!this.gameData.isPremiumActive())
            return false;

        if(AppHelper.getPlan().max>=requested) {
            return false;
        }else{
            int overLimitlType=brandingLimitType();
            // The dialogs are asynchronous and this method returns true before the user answers,
            // so nothing here runs generation again after a confirmation.
            showOverLimitDialog(overLimitlType,AppHelper.getPlan().max,requested,activity,currentGame);

            if(freeTicketsLimit==overLimitlType){
                return false;
            }else{
                return true;
            }
        }
    }

    /**
     * After tickets are issued, the requested count is subtracted from the stored plan allowance;
     * for example, an allowance of 100 after issuing 30 becomes 70. Non-premium games leave the
     * account unchanged.
     */
    private void deductBrandingTickets(GameData gameData, int requested) {
        if (!gameData.isPremiumActive())
            return;

        AccountData accountData =AccountPrefs.loadAccountData();
        accountData.plan.max-=requested;
        AccountPrefs.saveAccountData(accountData);
    }

    public static List<PlayerTicketData> getAllPlayerTickets(GameWithTicketHashList gw) {
        List<PlayerTicketData> allTickets = new ArrayList<>();

        if (gw == null || InputUtils.isEmptyList(gw.ticketHashList))
            return allTickets;

        return flattenTicketHashes(gw.ticketHashList);
    }

    /**
     * Collects every player entry, rows in list order and players in key order. Rows whose data is
     * empty are skipped, but a null map value is added as it is, so callers must handle null
     * entries.
     */
    public static List<PlayerTicketData> flattenTicketHashes(List<TicketHash> th_list) {
        List<PlayerTicketData> allTickets = new ArrayList<>();

        if (InputUtils.isEmptyList(th_list))
            return allTickets;


        for (int j = 0; j < th_list.size(); j++) {
            TicketHash th = th_list.get(j);
            TicketHashData thd = JsonConverter.getInstance().fromJson(th.data, TicketHashData.class);
            if (InputUtils.isEmptyHash(thd))
                continue;
            for (String playerName : thd.hash.keySet()) {
                allTickets.add(thd.hash.get(playerName));
            }
        }

        return allTickets;
    }

    /**
     * Starts the next round. A premium game needs an allowance at least equal to the requested
     * total; otherwise the call returns without changes, and if it fits the total is deducted
     * first. The next-round game data is saved, then every player's tickets are reset for the
     * round.
     */
    public void startNextRound(GameWithTicketHashList gw) {
        this.currentGame = gw;
        // Game data comes from gw.getGameData() here, not from parsing the entity JSON as the
        // other methods do.
        gameData = gw.getGameData();

        if (gameData.isPremiumActive()) {
            int req=countRequestedTickets(currentGame);

            if(req>AppHelper.getPlan().max){
                return;
            }else{
                PlanSaver.deductPlanMax(req);
            }
        }

        gameData.nextRound();
        GameEntity gameEntity = currentGame.gameEntity;
        gameEntity.setGameData(gameData);
        gameRepository.saveGame(gameEntity);
        // resetTicketRound saves the rows and then calls saveGameState, which relies on the
        // currentGame and gameData set above.
        resetTicketRound(currentGame.ticketHashList);
    }

    /**
     * Resets the whole game. The reset GameData returned by resetGame becomes the cached state,
     * every player's requested count returns to the default, and resetTickets runs on each player.
     * Rows are saved before the game state so the counts are computed from the reset data.
     */
    public void resetGame(GameWithTicketHashList gw) {
        this.currentGame = gw;
        GameEntity gameEntity = gw.gameEntity;
        gameData = JsonConverter.getInstance().fromJson(gameEntity.data, GameData.class);

        if (gameData == null)
            gameData = new GameData();

        gameData = gameData.resetGame();

        for (TicketHash th : gw.ticketHashList) {
            TicketHashData thd = JsonConverter.getInstance().fromJson(th.data, TicketHashData.class);
            if (InputUtils.isEmptyHash(thd))
                continue;
            for (String key : thd.hash.keySet()) {
                PlayerTicketData ptd = thd.hash.get(key);
                if (ptd == null)
                    continue;
                ptd.num_ticket = gameData.default_num_ticket;
                ptd.resetTickets();
            }
            th.data = JsonConverter.getInstance().toJson(thd);
        }
        ticketRepository.saveTickets(gw.ticketHashList);
        saveGameState();
    }

    /**
     * Prepares existing tickets for a new round without regenerating them. Deleted players are
     * restored by clearing is_deleted, and each ticket runs resetForNextRound. currentGame must
     * already be set, because its row list is replaced here before saving.
     */
    private void resetTicketRound(List<TicketHash> ticketHashList) {

        if (InputUtils.isEmptyList(ticketHashList))
            return;

        for (TicketHash th : ticketHashList) {
            TicketHashData thd = JsonConverter.getInstance().fromJson(th.data, TicketHashData.class);
            if (InputUtils.isEmptyHash(thd))
                continue;
            for (String playerName : thd.hash.keySet()) {

                PlayerTicketData ptd = thd.hash.get(playerName);
                if (ptd == null)
                    continue;

                ptd.is_deleted = false;
                for (ZendenexTicketData t : ptd.ticket_list) {
                    if (t == null)
                        continue;
                    t.resetForNextRound();
                }

            }

            th.data = JsonConverter.getInstance().toJson(thd);
        }

        this.currentGame.ticketHashList = ticketHashList;
        ticketRepository.saveTickets(ticketHashList);
        saveGameState();
    }

    /**
     * Adds one player and generates the player's tickets at once. The branding check runs first
     * and may stop the call. The player goes into the last row while it has room, or into a new
     * row, and ticket ids continue after all existing tickets. After the row is inserted, the plan
     * is charged, the online id is refreshed and the game state is saved.
     */
    public void addPlayerWithTickets(GameWithTicketHashList gw, String playerName, int num_ticket,
                                     int brain_game_type,AppCompatActivity activity
                                     ) {
        this.currentGame = gw;
        GameEntity gameEntity = currentGame.gameEntity;
        gameData = JsonConverter.getInstance().fromJson(gameEntity.data, GameData.class);

        // num_ticket alone is checked against the allowance, since only this player's tickets are
        // generated.
        if(checkBrandingLimit(gw,activity,num_ticket))
            return;

        // A newly created row is not yet in gw.ticketHashList; it is stored by insertTicket below.
        TicketHash existingHash = findOrCreateTicketHash(gw);
        TicketHashData thd = JsonConverter.getInstance().fromJson(existingHash.data, TicketHashData.class);

        PlayerTicketData ptd = new PlayerTicketData(playerName);
        ptd.num_ticket = num_ticket;
        ptd.brain_game_type = brain_game_type;

        TicketGenerator.getInstance().setTicket(gw);

        Pair<String, String> ticketData = generateTicketStrFrom(gw, gameData.game_id, ptd, gw.ticketHashList);
        ptd.ticket_list = (ArrayList<ZendenexTicketData>) parseTickets(ticketData).clone();
        ptd.setTicketStr(ticketData);
        thd.addPlayer(playerName, ptd);

        existingHash.data = JsonConverter.getInstance().toJson(thd);
        ticketRepository.insertTicket(existingHash);

        deductBrandingTickets(gameData,num_ticket);
        String onlineTicketStr= findOnlineTicketStr(this.currentGame);
        gameData.setOnlineGameId(onlineTicketStr);
        saveGameState();
    }

    /**
     * Adds a player with no generated tickets, requesting the game's default count. Only the row
     * is inserted; the entity's player count is not saved here.
     */
    public void addPlayer(GameWithTicketHashList gw, String playerName,int brain_game_type
                          ) {
        this.currentGame = gw;
        GameEntity gameEntity = currentGame.gameEntity;
        gameData = JsonConverter.getInstance().fromJson(gameEntity.data, GameData.class);

        TicketHash existingHash = findOrCreateTicketHash(gw);
        TicketHashData thd = JsonConverter.getInstance().fromJson(existingHash.data, TicketHashData.class);

        PlayerTicketData ptd = new PlayerTicketData(playerName);
        ptd.num_ticket = gameData.default_num_ticket;
        ptd.brain_game_type = brain_game_type;

        thd.addPlayer(playerName, ptd);

        existingHash.data = JsonConverter.getInstance().toJson(thd);
        ticketRepository.insertTicket(existingHash);
    }


    /**
     * Uploads the game and all players' tickets to Firestore once. A game already marked as
     * uploaded just posts true. A game without an online id posts false. Otherwise the combined
     * data is written with set to the document named by the online id, under a path built from the
     * game data. Success marks the game as uploaded, saves it and posts true; failure posts false.
     */
    private void uploadGameTickets(GameData gameData,GameWithTicketHashList gw) {

        Log.d("TAG", "DocumentSnapshot addUpdateGame");

        if (gameData.isTicketUploadSuccess()) {
            Log.d("TAG", "NO NEED TO UPLOAD TICKETS **** ALREADY UPLOADED *** ");
            uploadResult.postValue(true);
            return;
        }

        gameData.getDatePath();
        String gameId = gameData.getOnlineGameId();

        if (InputUtils.isBlank(gameId)) {
            Log.d("TAG", "DocumentSnapshot addUpdateGame onlineGameId NULL");
            uploadResult.postValue(false);
            return;
        }

        String docPath = AppHelper.buildListPath(gameData);
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        CollectionReference collectionRef = db.collection(docPath);

        List<PlayerTicketData> playerTicketDataList=flattenTicketHashes(gw.ticketHashList);
        OnlineGameData onlineGameData=new OnlineGameData(gameData,playerTicketDataList);

        if (!InputUtils.isBlank(gameId)) {
            // Task listeners added without an executor run on the main thread; postValue is used,
            // and it also works from any thread.
            Task<Void> addTask = collectionRef.document(gameId).set(onlineGameData);
            addTask.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    Log.e("TAG", "DocumentSnapshot failed to update");
                    uploadResult.postValue(false);
                }
            });
            addTask.addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    Log.d("TAG", "DocumentSnapshot successfully updated");
                    // The success flag is saved with the game, so later calls skip the upload.
                    gameData.setTicketUploadSuccess(true);
                    saveGame(gw,gameData);
                    uploadResult.postValue(true);
                }
            });
        }
    }


    /**
     * Uploads only when the entity, its game data and at least one ticket row exist; otherwise
     * nothing is posted to uploadResult.
     */
    public void uploadGame(GameWithTicketHashList gw) {
        if (gw == null || gw.gameEntity == null || gw.getGameData()==null)
            return;

        if (InputUtils.isEmptyList(gw.ticketHashList))
            return;

        uploadGameTickets(gw.getGameData(),gw);
    }


    /**
     * Persists the given data onto gw's entity. It sets currentGame but not gameData, so a later
     * saveGameState writes the cached gameData, not the object passed here.
     */
    public void saveGame(GameWithTicketHashList gw,GameData gameData) {
        this.currentGame=gw;
        if(currentGame==null ||  currentGame.gameEntity==null)
            return;
        currentGame.gameEntity.setGameData(gameData);
        gameRepository.saveGame(currentGame.gameEntity);
    }



    /**
     * Writes cached gameData to the current entity with the player and ticket counts.
     */
    public void saveGameState() {

        if(currentGame==null || currentGame.gameEntity==null)
            return;

        GameEntity gameEntity= currentGame.gameEntity;
        gameEntity.setGameData(gameData);
        // Counts are recomputed only when rows exist; otherwise the entity keeps its previous
        // counts.
        if (!InputUtils.isEmptyList(currentGame.ticketHashList)) {
            gameEntity.numPlayer = countPlayers(currentGame);
            gameEntity.numTicket = countPlayerTickets(currentGame.ticketHashList);
        }
        gameRepository.saveGame(gameEntity);
    }


    /**
     * Returns the first pending point as ((index, total points), point); for example, with points
     * [settled, pending, pending] it returns ((1, 3), second point). Returns null when no point is
     * pending.
     */
    private Pair<Pair<Integer, Integer>, ClaimPointItem> findPendingPoint(ArrayList<ClaimPointItem> pointList) {
        for (int i = 0; i < pointList.size(); i++) {
            if (pointList.get(i).isPending())
                return new Pair<>(new Pair<>(i, pointList.size()), pointList.get(i));
        }
        return null;
    }

    /**
     * Counts generated tickets, not requested ones; players with no ticket list are skipped.
     */
    private int countTicketsInMap(LinkedHashMap<String,PlayerTicketData> playerList){

        int count=0;
        PlayerTicketData playerData;

        for(String player:playerList.keySet()){
            playerData=playerList.get(player);
            if(InputUtils.isEmptyTicket(playerData))
                continue;
            count+=playerData.ticket_list.size();
        }

        return count;
    }

    /**
     * Sums requested counts (num_ticket), not generated tickets. For example, players requesting
     * 6, 6 and 3 give 15. The branding and plan checks compare this total against the allowance.
     */
    public static int countRequestedTickets(GameWithTicketHashList gw) {
        if (gw == null || InputUtils.isEmptyList(gw.ticketHashList))
            return 0;

        int requestedTicketCount = 0;

        for (int j = 0; j < gw.ticketHashList.size(); j++) {
            TicketHash th = gw.ticketHashList.get(j);
            TicketHashData thd = JsonConverter.getInstance().fromJson(th.data, TicketHashData.class);
            if (InputUtils.isEmptyHash(thd))
                continue;
            for (String playerName : thd.hash.keySet()) {
                PlayerTicketData ptd = thd.hash.get(playerName);
                if (ptd == null)
                    continue;
                requestedTicketCount += ptd.num_ticket;
            }
        }

        return requestedTicketCount;
    }

    /**
     * Sums the sizes of generated ticket lists, which is the total used for numbering new tickets
     * and for the entity's ticket count.
     */
    public static int countPlayerTickets(List<TicketHash> tpList) {

        if (InputUtils.isEmptyList(tpList))
            return 0;

        int ticketCount = 0;
        List<PlayerTicketData> tpdList = flattenTicketHashes(tpList);

        for (PlayerTicketData p : tpdList) {
            if (InputUtils.isEmptyTicket(p))
                continue;

            ticketCount += p.ticket_list.size();
        }

        return ticketCount;
    }


    /**
     * Counts map entries, so players marked deleted in a locked game are still included.
     */
    public static int countPlayers(GameWithTicketHashList gw) {

        if (gw == null) {
            return 0;
        }

        if (gw.ticketHashList == null || gw.ticketHashList.size() == 0)
            return 0;

        int playerCount = 0;

        for (int j = 0; j < gw.ticketHashList.size(); j++) {
            TicketHash th = gw.ticketHashList.get(j);
            TicketHashData thd = JsonConverter.getInstance().fromJson(th.data, TicketHashData.class);
            if (InputUtils.isEmptyHash(thd))
                continue;
            playerCount += thd.hash.size();
        }

        return playerCount;
    }

    /**
     * Returns the numbers 1 to 90 in a random order, shuffled with the default random source of
     * Collections.shuffle.
     */
    public static ArrayList<Integer> createShuffledNumbers() {
        ArrayList<Integer> finalList = new ArrayList<>();
        int MAX_NUMBER = 90;
        for (int i = 1; i <= MAX_NUMBER; i++)
            finalList.add(i);
        Collections.shuffle(finalList);
        return finalList;
    }


    /**
     * Concatenates the sets in order, which restores the flat ticket order that
     * collectClaimTickets indexes into.
     */
    public static ArrayList<ZendenexTicketData> flattenTicketSets(ArrayList<ArrayList<ZendenexTicketData>> ticketSets) {
        ArrayList<ZendenexTicketData> tmp = new ArrayList<>();

        for (int i = 0; i < ticketSets.size(); i++) {
            tmp.addAll(ticketSets.get(i));
        }

        return tmp;
    }


    /**
     * A limit of 0 means no limit. All three at 0 never block. A full-set claim is governed only
     * by the claim and sheet limits, and a single-ticket claim only by the claim and house limits.
     * With a sheet limit, a full-set claim is blocked once approved whole-set claims reach it; for
     * example, a limit of 2 with 2 approved blocks. All other cases are settled by
     * isClaimLimitReached.
     */
    public static boolean isClaimBlocked(ArrayList<ZendenexTicketData> list,boolean hasHouseClaim, boolean isFullSetClaim, GameData gameData) {
        int max_claim_per_set = gameData.max_claim_per_set;
        int max_house_per_set = gameData.max_house_per_set;
        int  max_sheet_per_set = gameData.max_sheet_per_set;
        if (max_claim_per_set == 0 && max_house_per_set == 0 && max_sheet_per_set == 0) {
            return false;
        }

        if (isFullSetClaim) {
            if (max_claim_per_set == 0 && max_sheet_per_set == 0) {
                return false;
            }
        } else {
            if (max_claim_per_set == 0 && max_house_per_set == 0) {//either claim or house claim can be done
                return false;
            }
        }


        int combinedClaimCount = countCombinedClaims(list, gameData);

        if (isFullSetClaim && max_sheet_per_set > 0) {
            return combinedClaimCount >= max_sheet_per_set;
        } else {
            return isClaimLimitReached(list, hasHouseClaim,isFullSetClaim, combinedClaimCount, gameData);
        }
    }


    /**
     * Sums approved claims (apv) and approved house claims (apv_h) over the set's tickets and
     * compares them with the limits. count is the number of whole-set claims already approved for
     * this set.
     */
    public static boolean isClaimLimitReached(ArrayList<ZendenexTicketData> list,boolean hasHouseClaim, boolean isFullSetClaim, int count, GameData gameData) {

        int max_claim_per_set = gameData.max_claim_per_set;

        int max_house_per_set = gameData.max_house_per_set;
        int max_sheet_per_set = gameData.max_sheet_per_set;

        int approvedClaim_cnt=0, approvedHouseClaim_cnt=0;

        ZendenexTicketData tb;
        for(int j=0;j<list.size();j++){

            tb=list.get(j);
            approvedClaim_cnt+=tb.apv;

            System.out.println(j+"sgn max id "+tb.ticket_id+"app cnt "+tb.apv+" total "+approvedClaim_cnt);

            approvedHouseClaim_cnt+=tb.apv_h;
        }


        if (isFullSetClaim) {
            // Whole-set approvals count toward the claim limit, and house approvals are excluded
            // when a house limit exists. For example, a claim limit of 3 with 2 ticket approvals,
            // 1 set approval and no house limit gives 3 >= 3, so the claim is blocked.
            int claimCountPlusHouseClaim = approvedClaim_cnt + count;
            boolean isMaxClaimReached=max_house_per_set == 0 ? claimCountPlusHouseClaim >= max_claim_per_set :
                    claimCountPlusHouseClaim - approvedHouseClaim_cnt >= max_claim_per_set;

            return isMaxClaimReached;
        } else {

            boolean isMaxClaimReached=false,isMaxHouseReached=false;

            if (max_house_per_set == 0) {
                // Whole-set approvals are added only when no sheet limit exists, because otherwise
                // the sheet limit governs them separately.
                int totalCount = max_sheet_per_set == 0 ? approvedClaim_cnt + count : approvedClaim_cnt;

                return totalCount >= max_claim_per_set;
            }else{


                if(max_claim_per_set!=0){

                    if(max_sheet_per_set==0){
                        approvedClaim_cnt+=count;
                    }

                    System.out.println("sgn max totalApprovedCnt "+approvedClaim_cnt);
                    // A non-house claim is blocked when non-house approvals reach the claim limit;
                    // for example, a limit of 2 with 3 approvals, 1 of them house, gives 3 - 1 =
                    // 2, which blocks. A house claim is blocked only when house approvals reach
                    // the house limit.
                    isMaxClaimReached=((approvedClaim_cnt -approvedHouseClaim_cnt >= max_claim_per_set) && !hasHouseClaim);
                    isMaxHouseReached=( approvedHouseClaim_cnt >= max_house_per_set && hasHouseClaim);
                }else{
                    // only the house limit applies
                    isMaxHouseReached=( approvedHouseClaim_cnt >= max_house_per_set && hasHouseClaim);
                }}

             return isMaxClaimReached || isMaxHouseReached;
        }
    }

    /**
     * Clears the "recent" flag on every claim and moves STATUS_PENDING to STATUS_AUTO_REJECTED,
     * in both the per-board and per-point copies.
     */
    private void resetClaimNotifications(ClaimData claimData) {
        ClaimInfo claimInfo;

        if (claimData == null || claimData.claim_info_list == null || claimData.claim_info_list.size() == 0)
            return;

        for(int key :claimData.claim_info_list.keySet()) {

            ArrayList<ClaimInfo> claimInfoList=claimData.claim_info_list.get(key);

            if (InputUtils.isEmptyList(claimInfoList))
                continue;

            for (int i = 0; i < claimInfoList.size(); i++) {
                claimInfo = claimInfoList.get(i);
                claimInfo.recent = false;
                if (claimInfo.status == ClaimViewModel.STATUS_PENDING) {
                    claimInfo.status = ClaimViewModel.STATUS_AUTO_REJECTED;
                }
            }
        }

        if (InputUtils.isEmptyList(claimData.claim_data_list))
            return;

        ClaimDataItem claimDataItem;
        ClaimPointItem claimPointItem;
        for (int i = 0; i < claimData.claim_data_list.size(); i++) {
            claimDataItem = claimData.claim_data_list.get(i);
            for (int j = 0; j < claimDataItem.point_list.size(); j++) {
                claimPointItem = claimDataItem.point_list.get(j);

                for (int k = 0; k < claimPointItem.claim_info_list.size(); k++) {
                    claimInfo = claimPointItem.claim_info_list.get(k);
                    claimInfo.recent = false;
                    if (claimInfo.status == ClaimViewModel.STATUS_PENDING) {
                        claimInfo.status = ClaimViewModel.STATUS_AUTO_REJECTED;
                    }
                }
            }
        }
    }

    /**
     * Compares the ticket's approved claims with the per-ticket limit; for example, a limit of 1
     * with 1 approval is limited. House claims are exempt when the game includes a house claim.
     * The check is skipped entirely when there is no per-ticket limit and no house claim.
     */
    public static boolean isTicketClaimLimited(ZendenexTicketData claimTicket, boolean hasHouseClaim, GameData gameData) {
        int maxClaimPerTicket = gameData.max_claim_per_ticket;

        if(maxClaimPerTicket==0 && !gameData.include_house)
            return false;

        if(hasHouseClaim && gameData.include_house)
            return false;

        return claimTicket.apv >= maxClaimPerTicket;
    }

    /**
     * Approval increments the ticket's approval counter, and revoking decrements it; the house
     * counter changes too for house claims. The player is looked up by exact map key and the
     * ticket by id, and only the first matching row is re-inserted. Nothing changes when the claim
     * has no single-ticket reference.
     */
    private void updateTicketApproval(GameWithTicketHashList gw,ClaimInfo claimInfo,boolean isApproved){

        Pair<Integer,String>claimInfoTuple=claimInfo.getClaimTicketInfo();
        if(claimInfoTuple==null){
            System.out.println("sgn toApproveTicketIdStr claimTicketInfo NULL");
            return;
        }

        String playerName=claimInfoTuple.second;
        int toApproveTicketId=claimInfoTuple.first;

        for (TicketHash th : gw.ticketHashList) {
            TicketHashData thd = JsonConverter.getInstance().fromJson(th.data, TicketHashData.class);

            if (InputUtils.isEmptyHash(thd))
                continue;

            PlayerTicketData ptd = thd.hash.get(playerName);

            if(ptd==null)
                continue;

            for(int j=0;j<ptd.ticket_list.size();j++){
                ZendenexTicketData tmp=ptd.ticket_list.get(j);
                if(toApproveTicketId==tmp.ticket_id){
                    tmp.apv=isApproved?tmp.apv+1:tmp.apv-1;
                    if(claimInfo.is_house)
                        tmp.apv_h=isApproved?tmp.apv_h+1:tmp.apv_h-1;
                    th.data = JsonConverter.getInstance().toJson(thd);
                    ticketRepository.insertTicket(th);
                    return;
                }
            }
        }
    }


    private TicketHash findOrCreateTicketHash(GameWithTicketHashList gw) {
        GameEntity gameEntity;
        TicketHash existingHash, tmp;

        this.currentGame = gw;
        gameEntity = gw.gameEntity;
        existingHash = null;

        List<TicketHash> hashList = gw.ticketHashList;

        // reuse the last hash while it still has room, otherwise start a new one
        if (hashList == null || hashList.size() == 0) {
            // A new row is only built here, not stored; callers insert it after adding the player.
            existingHash = createTicketHash(gameEntity.id);
        } else {
            tmp = hashList.get(hashList.size() - 1);
            if (tmp != null) {

                String existingTicketData = tmp.data;
                TicketHashData existingTicketHashData = JsonConverter.getInstance().fromJson(existingTicketData, TicketHashData.class);
                if (InputUtils.isEmptyHash(existingTicketHashData)) {
                    existingHash = createTicketHash(gameEntity.id);
                } else {
                    int hashSize = existingTicketHashData.hash.size();
                    int totalTickets = countTicketsInMap(existingTicketHashData.hash);
                    // For example, a last row holding 20 players, or 5000 tickets, makes the next
                    // player start a new row.
                    if (hashSize >= maxHashEntries || totalTickets >= maxTicketsPerHash) {
                        existingHash = createTicketHash(gameEntity.id);
                    } else {
                        existingHash = tmp;
                    }
                }
            } else {
                existingHash = createTicketHash(gameEntity.id);
            }
        }

        return existingHash;
    }


    /**
     * Maps two account flags to a result code: branding with pro gives brandingProLimit, branding
     * alone gives brandingFreeLimit, pro alone gives freeTicketsLimit, and neither gives
     * proFreeLimit.
     */
    private int brandingLimitType() {
        AccountData accountData =AccountPrefs.loadAccountData();

        boolean isBranding=accountData.plan.is_branding, isPro_v2 =accountData.isProV1();

        if(isBranding){
            if(isPro_v2)
                return  brandingProLimit;
            else
                return  brandingFreeLimit;
        }else{
            if(isPro_v2)
                return freeTicketsLimit;
            else
                return  proFreeLimit;
        }
    }


    /**
     * Builds an unsaved row for gameId whose data is the JSON of an empty TicketHashData, so later
     * parsing gets a valid object.
     */
    private TicketHash createTicketHash(int gameId) {
        TicketHash th = new TicketHash(gameId);
        TicketHashData thd = new TicketHashData(gameId);
        String ticketHashDataStr = JsonConverter.getInstance().toJson(thd);
        th.data = ticketHashDataStr;
        return th;
    }

    /**
     * Shows the over-limit dialog that matches the code. Cancel does nothing, and the other button
     * leads to a confirmation. The freeTicketsLimit code shows no dialog and resets branding at
     * once. currentMax and newMax appear in the message as the remaining allowance and the
     * requested count.
     */
    private void showOverLimitDialog(final int overLimitType,final int currentMax,final int newMax, final AppCompatActivity activity, GameWithTicketHashList gw) {

        System.out.println("overlimit overLimitType "+overLimitType);

        if(overLimitType==brandingFreeLimit){
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("Buy More Branding Tickets");
            builder.setMessage("You have only " + currentMax + " branding tickets left. But you are generating " + newMax + " tickets. \n\nPlease " +
                    "buy more branding tickets before generation or start using simple tickets without auto verification..");
            builder.setPositiveButton(android.R.string.cancel, null);
            builder.setNegativeButton("USE FREE TICKETS", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showConfirmDialog(currentMax,overLimitType,gw,activity);
                }
            });
            builder.show();
        }else if(overLimitType==brandingProLimit){
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("Buy More Branding Tickets");
            builder.setMessage("You have only " + currentMax + " branding tickets left. But you are generating " + newMax + " tickets. \n\nPlease " +
                    "buy more branding tickets before generation or use PRO tickets without branding.");
            builder.setNegativeButton("YES, USE PRO TICKETS", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showConfirmDialog(currentMax,overLimitType,gw,activity);
                }
            });
            builder.setPositiveButton(android.R.string.cancel, null);
            builder.show();
        }else if(overLimitType==proFreeLimit){
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("Buy More PRO Tickets");
            builder.setMessage("You have only " + currentMax + " PRO tickets left. But you are generating " + newMax + " tickets. \n\nPlease " +
                    "buy more PRO tickets before generation or start using simple tickets without auto verification..");
            builder.setPositiveButton(android.R.string.cancel, null);
            builder.setNegativeButton("USE FREE TICKETS", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showConfirmDialog(currentMax,overLimitType,gw,activity);
                }
            });
            builder.show();
        }else if(overLimitType==freeTicketsLimit){
            deleteAndResetBranding(gw);
        }
    }

    /**
     * The button labelled cancel is set as the positive button with no action; only the negative
     * button runs deleteAndResetBranding. The freeTicketsLimit code never reaches this method, so
     * the texts left null for it are not shown.
     */
    private void showConfirmDialog(int currentMax,int overLimitType,GameWithTicketHashList gw,AppCompatActivity activity){

        String title=null,message=null,messageOk=null,messageCancel=null;

        if(overLimitType==brandingFreeLimit){
            messageOk="YES, USE FREE TICKETS";
            title="Are You Sure?";
            messageCancel="CANCEL";
            message="This will delete balance "+ currentMax+" Branding Tickets.\n\n" +
                    "Game Tickets will be converted into FREE Tickets Without Branding and Auto Verification?" +
                    "\n\nHowever Game's all tickets remains unchanged";
        }else if(overLimitType==brandingProLimit){
            messageOk="YES, USE PRO TICKETS";
            title="Are You Sure?";
            messageCancel="CANCEL";
            message="This will delete balance "+ currentMax+" Branding Tickets.\n\nGame will start using PRO Tickets Without Branding?";
        }else if(overLimitType==proFreeLimit){
            messageOk="YES, USE FREE TICKETS";
            title="Are You Sure?";
            messageCancel="CANCEL";
            message="You want to delete "+currentMax+" PRO Tickets.\n\n Want to just use FREE Tickets Without Auto Verification?";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(messageCancel, null);
        builder.setNegativeButton(messageOk, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                deleteAndResetBranding(gw);
            }
        });
        builder.show();
    }

    /**
     * Drops the account's plan and turns the game into a non-premium game: the allowance is
     * zeroed, the plan is removed and saved, and the brand name and premium status are cleared on
     * the game. Claims are also disabled unless the account is pro. The game is saved, and the
     * cache is pointed at the changed data.
     */
    private void deleteAndResetBranding(GameWithTicketHashList gw) {

        System.out.println("overlimit deleteAndResetBranding ");

        AccountData accountData=AccountPrefs.loadAccountData();
        accountData.plan.max=0;
        accountData.plan=null;
        AccountPrefs.saveAccountData(accountData);

        GameData gd=gw.getGameData();
        gd.resetBrandName();
        gd.inactivatePremium();

        if(gd.claim_data!=null && !accountData.isProV1()) {

            System.out.println("overlimit deleteAndResetBranding disableClaim");
            gd.claim_data.disableClaim();
        }

        saveGame(gw,gd);
        currentGame = gw;
        gameData=gd;
    }

    /**
     * Returns the first non-blank online ticket string, searching rows in order and players in key
     * order, or null when there is none or no rows exist.
     */
    private String findOnlineTicketStr(GameWithTicketHashList gw){

        if(InputUtils.isEmptyList(gw.ticketHashList))
            return null;

        for (TicketHash th : gw.ticketHashList) {
            TicketHashData thd = JsonConverter.getInstance().fromJson(th.data, TicketHashData.class);
            if (InputUtils.isEmptyHash(thd))
                continue;
            for (String playerName : thd.hash.keySet()) {
                PlayerTicketData ptd = thd.hash.get(playerName);
                if (ptd == null)
                    continue;

                if(!InputUtils.isBlank(ptd.getOnlineTicketStr()))
                    return ptd.getOnlineTicketStr();
            }
        }

        return null;
    }

    public MutableLiveData<Bitmap> getQrCodeBitmap() {
        return qrCodeBitmap;
    }

    public MutableLiveData<Boolean> getUploadResult() {
        return uploadResult;
    }


    public void checkPendingText(){
        if(pendingText==null)
            return;

        if(pendingText.length()>0){

        }
    }

    public void clearPendingText(){
        pendingText="";
    }



    /**
     * Renders a QR bitmap off the main thread. As an inner class it keeps a reference to the view
     * model, and onPostExecute runs on the main thread, which is why setValue can be used there.
     */
    class QrCodeTask extends AsyncTask<String, Void, Bitmap> {

        String text;
        Context context;
        MutableLiveData<Bitmap> resultTarget;


        public QrCodeTask(Context context, String text, MutableLiveData<Bitmap> result) {
            this.text = text;
            this.context = context;
            this.resultTarget = result;
        }

        Bitmap generateQrBitmap(Context mContext, String txtValue) throws WriterException {

            // The encoder is asked for a 500 by 500 image; the loops below use the matrix's
            // reported size.
            int width = 500;
            int height = 500;
            Bitmap qrRetBitmap;
            BitMatrix bitMatrix;

            try {
                MultiFormatWriter multiWriter = new MultiFormatWriter();
                bitMatrix = multiWriter.encode(txtValue, BarcodeFormat.QR_CODE, width, height, null);
            } catch (IllegalArgumentException iae) {
                // The encoder rejects some inputs with IllegalArgumentException; a null bitmap
                // then means nothing is published.
                return null;
            }

            int bMatWidth = bitMatrix.getWidth();
            int bMatHeight = bitMatrix.getHeight();

            int[] pixels = new int[bMatWidth * bMatHeight];

            int pixelColor;
            int offset;
            for (int i = 0; i < bMatHeight; i++) {
                // Pixels are stored row by row, so module (j, i) lands at index i * width + j;
                // each module is coloured from the two QR colour resources.
                offset = i * bMatWidth;
                for (int j = 0; j < bMatWidth; j++) {
                    pixelColor = bitMatrix.get(j, i) ?
                            mContext.getResources().getColor(R.color.QRCodeBlackColor) : mContext.getResources().getColor(R.color.QRCodeWhiteColor);

                    pixels[offset + j] = pixelColor;
                }
            }

            qrRetBitmap = Bitmap.createBitmap(bMatWidth, bMatHeight, Bitmap.Config.ARGB_4444);

            qrRetBitmap.setPixels(pixels, 0, 500, 0, 0, bMatWidth, bMatHeight);

            return qrRetBitmap;
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            Bitmap bmp = null;
            try {
                bmp = generateQrBitmap(context, text);
            } catch (WriterException e) {
                // An encoding failure is printed, and the null result leaves the previous bitmap
                // in place.
                e.printStackTrace();
            }
            return bmp;
        }

        @Override
        protected void onPostExecute(Bitmap bmp) {
            // Only a rendered bitmap replaces the current value; a null result is ignored.
            if (bmp != null) {
                resultTarget.setValue(bmp);
            }
        }

    }
}
