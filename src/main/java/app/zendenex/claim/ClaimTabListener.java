package app.zendenex.claim;

/**
 * Callbacks from a claim row's point views and from its point and name dialogs.
 */
interface ClaimTabListener {
    void onPointClicked(int index);
    void onPointEdited(int index, int point);
    void onNameChanged(String name);
    void onPointEditClicked(int index);
}
