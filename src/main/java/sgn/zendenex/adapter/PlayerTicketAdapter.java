/*
 * Shows one row per player in a RecyclerView, with a header, a ticket-id range and an inline
 * editor for the player's ticket count. Row buttons carry their row position as their view id. The
 * holder's click handlers read that id back and call either the adapter's own TicketEditListener
 * methods (start, step or save an edit) or the outside OnTicketEditListener (row click, confirmed
 * delete, saved count). Edit state lives on each PlayerTicketData (editMode, editNumTicket), so
 * every change updates the item and then rebinds all rows. setData supplies the list and the
 * GameData whose is_locked flag freezes the controls.
 */
package sgn.zendenex.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import app.game.zendenex.R;

import java.util.ArrayList;
import java.util.List;

import sgn.zendenex.AppHelper;
import sgn.zendenex.pojo.game.GameData;
import sgn.zendenex.pojo.game.PlayerTicketData;
import sgn.zendenex.pojo.game.ZendenexTicketData;
import sgn.zendenex.viewmodel.GameViewModel2;

public class PlayerTicketAdapter extends RecyclerView.Adapter<PlayerTicketAdapter.PlayerTicketViewHolder> implements TicketEditListener {

    private List<PlayerTicketData> playerTickets;
    private Context context;
    private GameViewModel2 ticketManager;
    /**
     * Receives saved counts, confirmed deletes and row clicks; the adapter itself handles the
     * in-row edit steps.
     */
    private final OnTicketEditListener listener;
    /**
     * Stays null until setData is called; while it is null, rows bind as unlocked.
     */
    private GameData gameData;

    public PlayerTicketAdapter(Context context, GameViewModel2 ticketManager, List<PlayerTicketData> playerTickets, boolean isEditable, OnTicketEditListener listener) {
        this.listener = listener;
        this.playerTickets = playerTickets;
        this.context = context;
        this.ticketManager = ticketManager;
    }

    @Override
    public PlayerTicketViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.player_group_ticket_list_item, parent, false);
        return new PlayerTicketViewHolder(view, context, ticketManager, listener, playerTickets, this);
    }

    @Override
    public void onBindViewHolder(PlayerTicketViewHolder holder, int position) {

        boolean is_locked = gameData != null ? gameData.is_locked : false;

        PlayerTicketData data = playerTickets.get(position);
        ArrayList<ZendenexTicketData> ticket_list = data.ticket_list;
        // Needed after setData swaps the list, since the holder was created with the older one.
        holder.playerTickets = playerTickets;

        // Every clickable view gets the position as its id and the listeners in the holder read it
        // back with getId. The ids must be refreshed on each bind because holders are reused
        // across positions.
        holder.rootView.setId(position);
        holder.deleteIcon.setId(position);
        holder.plusButton.setId(position);
        holder.minusButton.setId(position);
        holder.saveIcon.setId(position);
        holder.editIconButton.setId(position);

        // Visibility is reset to the default state first because a recycled holder may still show
        // the edit, locked or deleted state of its previous row.
        holder.deleteIcon.setVisibility(View.VISIBLE);
        holder.notActiveText.setVisibility(View.GONE);
        holder.headerText.setPaintFlags(holder.headerText.getPaintFlags() | Paint.LINEAR_TEXT_FLAG);
        holder.plusMinusText.setText("" + data.editNumTicket);
        holder.numTicketsText.setText("" + data.num_ticket);

        holder.plusMinusText.setVisibility(View.VISIBLE);
        holder.numTicketsText.setVisibility(View.VISIBLE);
        holder.minusButton.setVisibility(View.VISIBLE);
        holder.plusButton.setVisibility(View.VISIBLE);
        holder.editLayout.setVisibility(View.GONE);
        holder.editIconButton.setVisibility(View.VISIBLE);

        // In edit mode the count editor replaces the edit icon.
        if (data.editMode) {
            holder.editLayout.setVisibility(View.VISIBLE);
            holder.editIconButton.setVisibility(View.GONE);
        }
        // The delete icon appears only when the edited count is 0 and the game is unlocked;
        // otherwise the save icon is offered. This check runs whether or not the row is in edit
        // mode, using whatever editNumTicket holds.
        if (data.editNumTicket == 0 && !is_locked) {
            holder.deleteIcon.setVisibility(View.VISIBLE);
            holder.saveIcon.setVisibility(View.GONE);
        } else {
            holder.deleteIcon.setVisibility(View.GONE);
            holder.saveIcon.setVisibility(View.VISIBLE);
        }

        // Summarises the ticket ids from the first to the last entry. Ids 5, 6 and 7 give "3
        // Tickets ( 5 - 7 )", a single id 9 gives "1 Tickets ( 9 - 9 )", and an empty list gives
        // "0 Tickets generated".
        if (ticket_list.size() > 0) {
            String firstId = "" + ticket_list.get(0).ticket_id;
            String lastId = "";
            if (ticket_list.size() > 1) {
                lastId = "" + ticket_list.get(ticket_list.size() - 1).ticket_id;
            } else {
                lastId = firstId;
            }
            holder.numTicketText.setText(ticket_list.size() + " Tickets ( " + firstId + " - " + lastId + " )");
        } else {
            holder.numTicketText.setText(ticket_list.size() + " Tickets generated");
        }


        // The formatted brain game type is placed before the player's name, after the 1-based row
        // number.
        String brain_type = AppHelper.getInstance().formatOffset(data.brain_game_type);

        holder.headerText.setText((position + 1) + ". " + brain_type + data.name);
        // Clears the flag set above and any strike-through left by a recycled row; anti-aliasing
        // stays.
        holder.headerText.setPaintFlags(holder.headerText.getPaintFlags() & ~(Paint.LINEAR_TEXT_FLAG | Paint.STRIKE_THRU_TEXT_FLAG));
        // Red is the default count colour; it is replaced with green below when the game is
        // locked.
        holder.numTicketText.setTextColor(Color.RED);

        // A locked game hides the count controls and the save icon and shows only delete. This
        // runs after the edit-mode checks, so it overrides them.
        if (is_locked) {
            holder.plusMinusText.setVisibility(View.GONE);
            holder.minusButton.setVisibility(View.GONE);
            holder.plusButton.setVisibility(View.GONE);
            holder.saveIcon.setVisibility(View.GONE);
            holder.deleteIcon.setVisibility(View.VISIBLE);
            holder.numTicketText.setTextColor(Color.parseColor("#2e7d32"));
            holder.numTicketsText.setVisibility(View.GONE);
        }
        // A deleted player is struck through and marked not active, with every control hidden. As
        // the last step, this wins over both the locked and the edit-mode states.
        if(data.is_deleted){

            holder.notActiveText.setVisibility(View.VISIBLE);
            holder.headerText.setPaintFlags(holder.headerText.getPaintFlags()| Paint.STRIKE_THRU_TEXT_FLAG);
            holder.deleteIcon.setVisibility(View.GONE);
            holder.notActiveText.setVisibility(View.VISIBLE);
            holder.plusMinusText.setVisibility(View.GONE);
            holder.minusButton.setVisibility(View.GONE);
            holder.plusButton.setVisibility(View.GONE);
            holder.editLayout.setVisibility(View.GONE);
            holder.editIconButton.setVisibility(View.GONE);

        }
    }

    @Override
    public int getItemCount() {
        return playerTickets == null ? 0 : playerTickets.size();
    }

    /**
     * Holds the row's views and wires their clicks once, at creation. Per-row data reaches the
     * handlers only through the view ids and the playerTickets list set at bind time.
     */
    public static class PlayerTicketViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public final AppCompatTextView headerText;
        public final AppCompatTextView numTicketText;
        public final AppCompatTextView notActiveText;
        public final ImageView deleteIcon;
        private List<PlayerTicketData> playerTickets;
        /**
         * The owning adapter, passed as a TicketEditListener so the edit buttons call back into
         * it.
         */
        private TicketEditListener editListener;
        private final OnTicketEditListener listener;
        private ImageView plusButton;
        private ImageView minusButton;
        private ImageView saveIcon;
        private ImageView editIconButton;
        private TextView plusMinusText;
        private TextView numTicketsText;
        private RelativeLayout editLayout;

        public PlayerTicketViewHolder(View rootView, final Context context, GameViewModel2 ticketManager, final OnTicketEditListener listener, List<PlayerTicketData> playerTickets, TicketEditListener editListener) {
            super(rootView);
            this.rootView = rootView;
            this.playerTickets = playerTickets;
            this.editListener = editListener;
            this.listener = listener;
            headerText = rootView.findViewById(R.id.header_txt);
            numTicketText = rootView.findViewById(R.id.num_ticket_txt);
            notActiveText = rootView.findViewById(R.id.not_active_txt);
            plusButton = rootView.findViewById(R.id.plus_btn);
            minusButton = rootView.findViewById(R.id.minus_btn);
            saveIcon = rootView.findViewById(R.id.save_icon);
            editIconButton = rootView.findViewById(R.id.edit_icon_btn);
            plusMinusText = rootView.findViewById(R.id.plus_minus_txt);
            numTicketsText = rootView.findViewById(R.id.num_tickets);
            editLayout = rootView.findViewById(R.id.edit_layout);

            deleteIcon = rootView.findViewById(R.id.delete_icon);

            // The delete icon asks for confirmation before anything is reported.
            deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int id = view.getId();
                    confirmDelete(context, id);
                }
            });

            editIconButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int id = view.getId();
                    editListener.startEdit(id);
                }
            });
            saveIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int id = view.getId();
                    editListener.saveEdit(id);
                }
            });

            // Consumes the click so it does not reach the row
            plusMinusText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            plusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int id = view.getId();
                    editListener.changeTicketCount(id, true);
                }
            });
            minusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int id = view.getId();
                    editListener.changeTicketCount(id, false);
                }
            });
            // A plain row click goes straight to the outside listener with the row's position.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int id = view.getId();
                    listener.onRowClick(id);
                }
            });
            // Consumes the click so it does not reach the row
            editLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

        }

        /**
         * Shows an OK/Cancel dialog naming the player. Only OK reports the position to
         * onDeleteConfirmed; Cancel just closes the dialog.
         */
        private void confirmDelete(final Context context, final int position) {
            // The player is looked up through the list given at the last bind, the one setData
            // gave.
            final PlayerTicketData playerTicketData = playerTickets.get(position);
            final String player_name = playerTicketData.name;

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

            alertDialogBuilder.setTitle("Error");
            alertDialogBuilder.setMessage("Do You Want to delete Ticket Of \n" + player_name + " ?");
            alertDialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    listener.onDeleteConfirmed(position);
                }
            });
            alertDialogBuilder.setNegativeButton(android.R.string.cancel, null);
            alertDialogBuilder.show();
        }
    }

    /**
     * Leaves edit mode and reports the edited count. num_ticket on the item is not changed here,
     * so the displayed count only moves if the listener updates it.
     */
    @Override
    public void saveEdit(int position) {
        PlayerTicketData data = playerTickets.get(position);

        data.editMode = false;

        listener.onCountSaved(position, data.editNumTicket);

        notifyDataSetChanged();
    }

    /**
     * Seeds the editor with the current count, so a player with 4 tickets starts editing at 4
     * rather than at any earlier edit value.
     */
    @Override
    public void startEdit(int position) {
        PlayerTicketData data = playerTickets.get(position);

        data.editMode = true;
        data.editNumTicket = data.num_ticket;

        notifyDataSetChanged();
    }

    /**
     * Steps editNumTicket by one within 0 to 30: plus at 30 stays 30, and minus at 0 stays 0.
     */
    @Override
    public void changeTicketCount(int position, boolean isPlus) {
        PlayerTicketData data = playerTickets.get(position);

        if (isPlus) {
            if (data.editNumTicket < 30) {
                data.editNumTicket += 1;
            }
        } else {
            if (data.editNumTicket > 0) {
                data.editNumTicket -= 1;
            }
        }

        // Rebinding also refreshes the delete/save icon, which depends on the count reaching 0.
        notifyDataSetChanged();
    }


    /**
     * Replaces both the list and the game data, then rebinds so the lock state and the holders'
     * list references are refreshed.
     */
    public void setData(List<PlayerTicketData> playerTickets, GameData gameData) {
        this.gameData = gameData;
        this.playerTickets = playerTickets;
        notifyDataSetChanged();
    }


    /**
     * Outside callbacks; each position is the row index carried by the clicked view's id.
     */
    public interface OnTicketEditListener {
        void onCountSaved(int position, int num_ticket);

        void onDeleteConfirmed(int position);

        void onRowClick(int position);

    }
}
