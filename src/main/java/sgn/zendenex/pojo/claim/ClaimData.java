/*
 * Holds a round's claim setup as items, each with point entries that carry ClaimInfo lists, plus a
 * map from point to claim infos. The status checks walk the items and their points, skipping null
 * entries and empty point lists. resetForNextRound empties the map and every point while keeping
 * the items.
 */
package sgn.zendenex.pojo.claim;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import sgn.zendenex.InputUtils;

public class ClaimData {
    public ArrayList<ClaimDataItem> claim_data_list;
    public LinkedHashMap<Integer,ArrayList<ClaimInfo>> claim_info_list;

    public ClaimData() {
        claim_data_list = new ArrayList<>();
        claim_info_list = new LinkedHashMap<>();
    }

    /**
     * Empty lists are skipped. A later list for the same point replaces the earlier one, and the
     * key keeps its first insertion position.
     */
    public void addClaim(int point, ArrayList<ClaimInfo> list) {
        if(InputUtils.isEmptyList(list)) return;
        claim_info_list.put(point, list);
    }

    public void addClaimDataItem(ClaimDataItem item) {
        claim_data_list.add(item);
    }
    /**
     * Afterwards isEnabled and isClaimPending both return false.
     */
    public void disableClaim() {
        claim_data_list.clear();
    }
    /**
     * Gathers claim infos from the points in item order, then point order; the claim_info_list map
     * is not read.
     */
    public ArrayList<ClaimInfo> getClaimInfoList() {
        ArrayList<ClaimInfo> list = new ArrayList<>();
        for(int idx = 0; idx < claim_data_list.size(); idx++) {
            ClaimDataItem dt = claim_data_list.get(idx);
            for(int j = 0; j < dt.point_list.size(); j++) {
                ClaimPointItem pi = dt.point_list.get(j);
                if(!InputUtils.isEmptyList(pi.claim_info_list)) {
                    list.addAll(pi.claim_info_list);
                }
            }
        }
        return list;
    }
    /**
     * Returns true as soon as one point is pending. ClaimPointItem.isPending counts a point with
     * no claims as pending.
     */
    public boolean isClaimPending() {
        if(InputUtils.isEmptyList(claim_data_list)) return false;

        for(int idx = 0; idx < claim_data_list.size(); idx++) {
            ClaimDataItem dt = claim_data_list.get(idx);
            if(dt == null) continue;
            if(InputUtils.isEmptyList(dt.point_list)) continue;
            for(int j = 0; j < dt.point_list.size(); j++) {
                ClaimPointItem pi = dt.point_list.get(j);
                if(pi == null) continue;
                if(pi.isPending()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true if any non-null item has at least one point.
     */
    public boolean isEnabled() {
        if(InputUtils.isEmptyList(claim_data_list)) return false;

        for(int idx = 0; idx < claim_data_list.size(); idx++) {
            ClaimDataItem dt = claim_data_list.get(idx);
            if(dt == null) continue;
            if(InputUtils.isEmptyList(dt.point_list)) continue;
            return true;
        }
        return false;
    }

    public void resetForNextRound() {
        claim_info_list.clear();
        for(int idx = 0; idx < claim_data_list.size(); idx++) {
            ClaimDataItem dt = claim_data_list.get(idx);
            if(dt == null) continue;
            if(InputUtils.isEmptyList(dt.point_list)) continue;
            for(int j = 0; j < dt.point_list.size(); j++) {
                ClaimPointItem pi = dt.point_list.get(j);
                if(pi == null) continue;
                pi.resetForNextRound();
            }
        }
    }
}
