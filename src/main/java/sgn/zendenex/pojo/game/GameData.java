/*
 * Holds the state of one game: the ticket theme and brand name, premium status, brain-game flag,
 * round counter, number-board shuffle, claim data, per-set limits and the bookkeeping for
 * uploading tickets online. The constructor reads premium status from AppHelper, then fills in
 * today's date strings, ticket version 1, the source tag, and an upload flag set to false.
 * Changing the theme, the brand or the online game id clears ticket_upload_success, so the flag is
 * true only until the next such change. The theme accessors recreate default_f_ticket when it is
 * null, so brand methods never see a null theme. nextRound and resetGame are the two ways to move
 * on: the first keeps this object and the second builds a new one.
 */
package sgn.zendenex.pojo.game;

import java.util.List;
import java.util.Random;

import sgn.zendenex.AppHelper;
import sgn.zendenex.StringUtils;
import sgn.zendenex.TicketFactory;
import sgn.zendenex.pojo.claim.ClaimData;
import sgn.zendenex.pojo.fbranding.FTicket;
import sgn.zendenex.pojo.fbranding.Plan;
import sgn.zendenex.viewmodel.GameViewModel2;

public class GameData {
    private String ticket_src;
    public int default_num_ticket = 1;
    public Plan plan;

    public FTicket default_f_ticket = new FTicket();


    private int ticket_version;
    private boolean ticket_upload_success;
    private String online_game_id;
    private String date_str, month_year_str;

    public boolean is_locked = false;
    public Board90Data numberGridData = new Board90Data();

    public boolean is_brain;

    public boolean is_premium;

    public ClaimData claim_data;

    public int max_claim_per_ticket = 0;

    public boolean include_house = false;
    public int max_claim_per_set = 0;
    public int max_house_per_set = 0;

    public int max_sheet_per_set = 0;
    public int num_set_ticket = 1;
    public int round = 1;

    public int version_code = 22;

    public long last_promo_time;

    /**
     * nextInt(9999) gives 0 to 9998, so the id runs from 1 to 9999 and fits the four-digit padding
     * in ZendenexTicketData.getGameId.
     */
    public int game_id = new Random().nextInt(9999) + 1;

    public GameData() {
        setPremiumIfAny();
        setOnlineGameData();
    }

    /**
     * Runs from the constructor only, so a new game always starts with no online id and the upload
     * flag cleared.
     */
    private void setOnlineGameData() {
        online_game_id = null;
        month_year_str = AppHelper.getMonthYear();
        date_str = AppHelper.getTodayDate();
        setTicketUploadSuccess(false);
        ticket_version = 1;
        ticket_src = "ogt";
    }

    /**
     * Builds a brand new GameData, with a new random game_id, round 1, the default theme and a
     * fresh board, and carries over only is_brain. This instance is left unchanged.
     */
    public GameData resetGame() {
        GameData gameData = new GameData();

        gameData.is_brain = is_brain;

        return gameData;
    }

    public void setPremiumIfAny() {
        is_premium = AppHelper.hasProPlan();
    }

    public void enablePremium() {
        is_premium = true;
    }

    public void inactivatePremium() {
        is_premium = false;
    }

    public boolean isPremiumActive() {
        return is_premium;
    }


    public FTicket getGameFTicket() {
        if (default_f_ticket == null) default_f_ticket = new FTicket();
        return default_f_ticket;
    }

    /**
     * Ignores gwthList and returns the field directly, without the null check done in
     * getGameFTicket.
     */
    public FTicket getFTicket(GameWithTicketHashList gwthList) {
        return default_f_ticket;
    }

    /**
     * Adds up the ticket_list sizes across all players, skipping null entries and empty lists;
     * players holding 6, 0 and 12 tickets give 18. The num_ticket counters are not used.
     */
    public int getGeneratedTicket(GameWithTicketHashList gwthList) {
        List<PlayerTicketData> dataList = GameViewModel2.getAllPlayerTickets(gwthList);
        int num_ticket = 0;
        for (PlayerTicketData data : dataList) {
            if (data == null) continue;
            if (StringUtils.isEmptyList(data.ticket_list)) continue;
            num_ticket += data.ticket_list.size();
        }
        return num_ticket;
    }


    public String getDatePath() {
        return date_str;
    }

    public String getMonthYearPath() {
        return month_year_str;
    }

    public int getTicketVersion() {
        return ticket_version;
    }

    public String getTicketSource() {
        return ticket_src;
    }

    /**
     * Returns the MD5 hex of the stored id, or an empty string while no id is set.
     */
    public String getOnlineGameId() {
        if (StringUtils.isBlank(online_game_id)) return "";
        return TicketFactory.md5Hex(online_game_id);
    }

    /**
     * A blank id leaves the stored id unchanged but still clears the upload flag.
     */
    public void setOnlineGameId(String online_game_id) {
        if (!StringUtils.isBlank(online_game_id)) this.online_game_id = online_game_id;
        setTicketUploadSuccess(false);
    }

    /**
     * A null theme is ignored and leaves the upload flag as it was.
     */
    public void setGameFTicket(FTicket default_f_ticket) {
        System.out.println("theme color changed");

        if (default_f_ticket != null) {
            setTicketUploadSuccess(false);
            this.default_f_ticket = default_f_ticket;
        }
    }

    /**
     * Premium always qualifies; otherwise the generated ticket count is compared with the free
     * limit, so with a limit of 50, 40 tickets qualify and 60 qualify only when isProV12 is true.
     */
    public boolean isAutoVerifyEligible(GameWithTicketHashList gwthList) {
        if (isPremiumActive()) return true;

        int gen_ticket = getGeneratedTicket(gwthList);
        if (gen_ticket <= AppHelper.getInstance().getFreeLimit()
                || AppHelper.getInstance().isProV12()) return true;
        return false;
    }


    public boolean isTicketUploadSuccess() {
        return ticket_upload_success;
    }

    public void setTicketUploadSuccess(boolean ticket_upload_success) {
        this.ticket_upload_success = ticket_upload_success;
    }

    /**
     * Resets claim progress, advances the round, then reshuffles the board; the theme, the brand
     * and the players' tickets are kept.
     */
    public void nextRound() {


        if (claim_data != null) claim_data.resetForNextRound();
        round++;

        numberGridData.reset();
    }


    public boolean isBrain() {
        return is_brain;
    }

    public void setBrainGame(boolean brain) {
        is_brain = brain;
    }


    public void resetBrandName() {
        if (default_f_ticket == null) default_f_ticket = new FTicket();
        default_f_ticket.brand_name = "Zendenex Book";
    }

    /**
     * A blank name or the default name (trimmed, ignoring case) returns early without clearing the
     * upload flag; any other name is stored untrimmed.
     */
    public void updateBrandName(String brand_name) {
        if (default_f_ticket == null) default_f_ticket = new FTicket();
        if (StringUtils.isBlank(brand_name)) return;
        if (brand_name.trim().equalsIgnoreCase("Zendenex Book")) return;
        default_f_ticket.brand_name = brand_name;
        System.out.println("update branding");
        setTicketUploadSuccess(false);
    }

    /**
     * True while the brand still equals the default, ignoring case; a null brand_name gives false,
     * since equalsIgnoreCase(null) is false.
     */
    public boolean isBrandUpdatePending() {
        if (default_f_ticket == null) default_f_ticket = new FTicket();
        return "Zendenex Book".equalsIgnoreCase(default_f_ticket.brand_name);
    }

    /**
     * Falls back to the default text for a blank brand, so callers never get null or an empty
     * string.
     */
    public String getBrandName() {
        if (default_f_ticket == null) default_f_ticket = new FTicket();
        if (StringUtils.isBlank(default_f_ticket.brand_name)) return "Zendenex Book";
        return default_f_ticket.brand_name;
    }


}
