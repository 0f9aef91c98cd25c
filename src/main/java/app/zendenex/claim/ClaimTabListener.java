package app.zendenex.claim;

/**
 * Callbacks for tab selection changes and for the title showing the selected count.
 */
interface ClaimTabListener {
    void onTabSelected(int position);
    void onTabChanged(int previous, int position);
    void onTitleChanged(String selectedCount);
    void onTabDeselected(int position);
}
