/*
 * Groups claims under a group key that is matched without regard to case.
 */
package sgn.zendenex.pojo.claim;

import java.util.ArrayList;

import sgn.zendenex.pojo.fclaim.Claim;
import sgn.zendenex.pojo.fclaim.ClaimGroup;

public class AccountClaimData {
    public ArrayList<ClaimGroup> claim_group_list = new ArrayList<>();

    /**
     * Appends to the first group whose id matches, ignoring case. Otherwise it creates a new group
     * holding only this claim, so keys Gold then gold share one group.
     */
    public void addClaim(String json_group_key, Claim claim) {
        for(int idx = 0; idx < claim_group_list.size(); idx++) {
            ClaimGroup group = claim_group_list.get(idx);
            if(group.id.equalsIgnoreCase(json_group_key)) {
                group.list.add(claim);
                return;
            }
        }
        ClaimGroup group = new ClaimGroup();
        group.id = json_group_key;
        group.list = new ArrayList<>();
        group.list.add(claim);
        claim_group_list.add(group);
    }
    /**
     * Appends the group as is, without looking for one with the same id.
     */
    public void addClaimGroup(ClaimGroup group) {
        claim_group_list.add(group);
    }
}
