/*
 * Callbacks for claim selection, point selection, clearing, total changes and header clicks, plus
 * access to the currently selected claim rows.
 */
package app.zendenex.claim;

import java.util.ArrayList;

import sgn.zendenex.pojo.claim.ClaimPointItem;
import sgn.zendenex.pojo.fclaim.Claim;

public interface ClaimSelectionListener {
    void onClaimSelected(ClaimRow item);
    void onPointSelected(Claim claim, ClaimPointItem pointItem, int position);
    void onClearSelection();
    void onTotalChanged(int total);
    void onHeaderClicked(int position);
    ArrayList<ClaimRow> getSelectedClaims();
}
