/*
 * Collects the claims made at one point. It answers status questions by checking each ClaimInfo's
 * status against ClaimViewModel.STATUS_ACTIVE and STATUS_PENDING.
 */
package sgn.zendenex.pojo.claim;

import java.util.ArrayList;

import sgn.zendenex.InputUtils;
import app.zendenex.claim.ClaimViewModel;

public class ClaimPointItem {
    public int point;
    public int set_ticket = 1;
    public ArrayList<ClaimInfo> claim_info_list;

    public ClaimPointItem(int point) {
        this.point = point;
        claim_info_list = new ArrayList<>();
    }

    public void addClaim(ClaimInfo claim) {
        claim_info_list.add(claim);
    }

    public int getApprovedClaimCount() {
        if(InputUtils.isEmptyList(claim_info_list)) {
            return 0;
        }
        int cnt = 0;
        for(int idx = 0; idx < claim_info_list.size(); idx++) {
            if(claim_info_list.get(idx).status == ClaimViewModel.STATUS_ACTIVE) {
                cnt++;
            }
        }
        return cnt;
    }

    public int getClaimInfoCount() {
        if(InputUtils.isEmptyList(claim_info_list)) {
            return 0;
        }
        return claim_info_list.size();
    }

    /**
     * Returns true only when at least one claim is pending and none is active. Statuses PENDING
     * and ACTIVE give false, while PENDING alone gives true. Returning at the first active entry
     * lets one approval settle the point.
     */
    public boolean isApprovalRequired() {
        if(InputUtils.isEmptyList(claim_info_list)) {
            return false;
        }
        boolean hasPending = false;
        for(int idx = 0; idx < claim_info_list.size(); idx++) {
            if(claim_info_list.get(idx).status == ClaimViewModel.STATUS_ACTIVE) {
                return false;
            }
            if(!hasPending) {
                if (claim_info_list.get(idx).status == ClaimViewModel.STATUS_PENDING) {
                    hasPending = true;
                }
            }
        }
        return hasPending;
    }

    /**
     * Unlike isApprovalRequired, this treats a point with no claims, or with no active claim, as
     * pending.
     */
    public boolean isPending() {
        if(InputUtils.isEmptyList(claim_info_list)) {
            return true;
        }
        for(int idx = 0; idx < claim_info_list.size(); idx++) {
            if(claim_info_list.get(idx).status == ClaimViewModel.STATUS_ACTIVE) {
                return false;
            }
        }
        return true;
    }

    /**
     * Leaves a non-null empty list so addClaim and the count methods work in the next round.
     */
    public void resetForNextRound() {
        if(claim_info_list == null) {
            claim_info_list = new ArrayList<>();
        } else {
            claim_info_list.clear();
        }
    }
}
