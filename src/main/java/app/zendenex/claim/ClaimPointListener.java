/*
 * Callbacks for claim point events: change, toggle or select a point, clear all points, and toggle
 * a whole row by position.
 */
package app.zendenex.claim;

import sgn.zendenex.pojo.claim.ClaimPointItem;
import sgn.zendenex.pojo.fclaim.Claim;

public interface ClaimPointListener {
    void onPointChanged(int position);
    void onPointToggled(int position, boolean isChecked);
    void onPointSelected(Claim claim, ClaimPointItem pointItem, int position);
    void onClearPoints();
    void onRowToggled(int position, boolean isChecked);
}
