/*
 * Package-private edit callbacks that PlayerTicketAdapter implements for its row buttons.
 */
package sgn.zendenex.adapter;

interface TicketEditListener {
    void saveEdit(int position);

    void startEdit(int position);

    void changeTicketCount(int position, boolean isPlus);
}
