/*
 * Records one claim made at a point. It holds copies of the claim's name, localised name, id and
 * ticket settings, a status, and the tickets the claim applies to.
 */
package sgn.zendenex.pojo.claim;

import androidx.core.util.Pair;

import java.util.ArrayList;

import sgn.zendenex.InputUtils;
import sgn.zendenex.pojo.fclaim.Claim;
import sgn.zendenex.pojo.game.ClaimTicketInfo;

public class ClaimInfo {
    public int number;
    public int point_index;
    public int point_size;
    public int set_ticket;
    public boolean recent = true;
    public int status;
    private ArrayList<ClaimTicketInfo> list = new ArrayList<>();
    public String cn = "";
    public String cl = "";
    public String cid = "";
    public boolean combined = false;
    public boolean is_house = false;
    public int ticket_idx = -1;

    public ClaimInfo(Claim claim) {
        cn = claim.name;
        cl = claim.locale;
        cid = claim.id;
        combined = claim.combined;
        is_house = claim.is_house;
        ticket_idx = claim.ticket_idx;
    }

    public void addClaimTicket(ClaimTicketInfo info) {
        list.add(info);
    }
    public void clearTicket() {
        list.clear();
    }
    public int getSize() {
        return list.size();
    }
    public String getClaimId() {
        return cid;
    }
    /**
     * Prefers the localised name cl and falls back to cn when cl is blank.
     */
    public String getClaimName() {
        if(InputUtils.isBlank(cl)) {
            return cn;
        }
        return cl;
    }
    /**
     * A combined claim returns the ticket at the 1-based ticket_idx, so ticket_idx 2 with three
     * tickets gives the second. Otherwise there is a result only when exactly one ticket is
     * attached. Every other case returns null.
     */
    public Pair<Integer, String> getClaimTicketInfo() {
        ArrayList<ClaimTicketInfo> list = getClaimTicketList();
        if(InputUtils.isEmptyList(list)) return null;
        if(combined) {
            // ticket_idx is 1-based
            if (ticket_idx == -1 || list.size() < ticket_idx) return null;
            return new Pair<>(list.get(ticket_idx - 1).id,
                    list.get(ticket_idx - 1).name);
        } else {
            if(list.size() == 1) {
                return new Pair<>(list.get(0).id,
                        list.get(0).name);
            }
        }
        return null;
    }

    /**
     * Puts a new empty list in place of one InputUtils reports empty, so callers always get a list
     * to add to.
     */
    public ArrayList<ClaimTicketInfo> getClaimTicketList() {
        if(!InputUtils.isEmptyList(list)) {
            return list;
        }
        list = new ArrayList<>();
        return list;
    }
}
