/*
 * Wraps a ClaimRow's claim, cast to Claim, and its name as the theme id; points are added later
 * through addPoint.
 */
package sgn.zendenex.pojo.claim;

import java.util.ArrayList;

import app.zendenex.claim.ClaimRow;
import sgn.zendenex.pojo.fclaim.Claim;

public class ClaimDataItem {
    public Claim claim;
    public String claim_theme_id;
    public ArrayList<ClaimPointItem> point_list;

    public ClaimDataItem(ClaimRow row) {
        claim = (Claim) row.claim;
        claim_theme_id = row.name;
        point_list = new ArrayList<>();
    }
    public void addPoint(ClaimPointItem item) {
        point_list.add(item);
    }
}
