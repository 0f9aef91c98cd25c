package sgn.zendenex.callback;

import java.util.ArrayList;

import sgn.zendenex.pojo.claim.ClaimInfo;
import sgn.zendenex.pojo.game.ZendenexTicketData;

/**
 * One row of the claims list: a header (type 1) for the called number, or a claim (type 2) with
 * its claim info and the tickets it was made on. type and viewType hold the same value.
 */
public class ClaimItem {
    public int number;
    public ClaimInfo claimInfo;
    public ArrayList<ZendenexTicketData> tickets;
    public int type;
    public int viewType;

    public ClaimItem(int number, ClaimInfo claimInfo, ArrayList<ZendenexTicketData> tickets, int type) {
        this.number = number;
        this.claimInfo = claimInfo;
        this.tickets = tickets;
        this.type = type;
        // This is always equal to type. getViewType returns it, so the list adapter can tell
        // headers from claims.
        this.viewType = type;
    }

    public int getViewType() {
        return viewType;
    }
}
