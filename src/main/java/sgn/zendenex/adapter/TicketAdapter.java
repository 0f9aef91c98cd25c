/*
 * Shows ticket groups in a RecyclerView and lets the user cancel or reactivate single tickets
 * through dialogs. Tapping a holder's delete icon passes the bound position, stored as the icon's
 * view id, to showTicketAt. A one-entry group goes straight to the confirm dialog, while a larger
 * group first opens a picker with up to six cards whose delete buttons lead to the same dialog.
 * Confirming calls GameViewModel2.toggleTicketValid, flips is_valid locally and redraws. The brand
 * and board are shared by every item and can arrive later through updateTickets, setTicketBrand or
 * setBoard.
 */
package sgn.zendenex.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.game.zendenex.R;

import java.util.ArrayList;

import sgn.zendenex.InputUtils;
import sgn.zendenex.JsonConverter;
import sgn.zendenex.TicketView;
import sgn.zendenex.pojo.fbranding.FTicket;
import sgn.zendenex.pojo.game.Board90Data;
import sgn.zendenex.pojo.game.GameData;
import sgn.zendenex.pojo.game.GameWithTicketHashList;
import sgn.zendenex.pojo.game.ZendenexTicketData;
import sgn.zendenex.viewmodel.GameViewModel2;

/**
 * Each adapter item is one ticket group: a list of ZendenexTicketData shown together in a single
 * TicketView. A group with more than one entry routes the delete icon through a picker dialog
 * first.
 */
public class TicketAdapter extends RecyclerView.Adapter<TicketAdapter.TicketViewHolder> {
    /**
     * The outer index is the adapter position; each inner list is the group drawn in that item's
     * TicketView.
     */
    public ArrayList<ArrayList<ZendenexTicketData>> tickets;
    private GameData gameData;
    private boolean selectable;
    /**
     * Read only when a holder is created, so changing it later affects only holders created
     * afterwards.
     */
    boolean deletable;
    private FTicket fTicket;
    private Board90Data board;
    /**
     * Needed by the confirm dialog; while it is null, pressing OK changes nothing.
     */
    GameWithTicketHashList game;
    private Context context;
    private GameViewModel2 actionListener;


    /**
     * fTicket and board start null and stay so until updateTickets, setTicketBrand or setBoard
     * supplies them.
     */
    public TicketAdapter(Context context, GameViewModel2 actionListener, ArrayList<ArrayList<ZendenexTicketData>> tickets, boolean selectable,
                         GameWithTicketHashList game, boolean deletable) {
        this.game = game;
        this.tickets = tickets;
        this.context = context;
        this.selectable = selectable;
        this.deletable = deletable;
        this.actionListener = actionListener;
    }

    /**
     * The index is the adapter position taken from the delete icon's id; a group of size 2 or more
     * opens the picker, otherwise its first entry goes straight to confirmation.
     */
    private void showTicketAt(Context context, int i) {

        ArrayList<ZendenexTicketData> group = tickets.get(i);
        if (group.size() > 1) {
            showDeleteDialog(group);
        } else {
            ZendenexTicketData zendenexTicketData = group.get(0);
            showToggleDialog(context, zendenexTicketData);
        }

    }


    /**
     * The layout has six fixed slots, and slot k shows group.get(k). Only cards for existing
     * entries are made visible, so in a group of more than six, entries past the sixth get no
     * card.
     */
    private void showDeleteDialog(ArrayList<ZendenexTicketData> group) {
        int ticketSize = group.size();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = layoutInflater.inflate(R.layout.alert_delete_ticket, null);

        CardView card1, card2, card3, card4, card5, card6;

        card1 = customView.findViewById(R.id.card_1);
        card2 = customView.findViewById(R.id.card_2);
        card3 = customView.findViewById(R.id.card_3);
        card4 = customView.findViewById(R.id.card_4);
        card5 = customView.findViewById(R.id.card_5);
        card6 = customView.findViewById(R.id.card_6);

        TextView ticket1, ticket2, ticket3, ticket4, ticket5, ticket6;
        ticket1 = customView.findViewById(R.id.ticket_1);
        ticket2 = customView.findViewById(R.id.ticket_2);
        ticket3 = customView.findViewById(R.id.ticket_3);
        ticket4 = customView.findViewById(R.id.ticket_4);
        ticket5 = customView.findViewById(R.id.ticket_5);
        ticket6 = customView.findViewById(R.id.ticket_6);

        for (int i = 0; i < ticketSize; i++) {
            ZendenexTicketData data = group.get(i);
            if (i == 0) {
                card1.setVisibility(View.VISIBLE);
                ticket1.setText(data.getTicketDisplayName());
            } else if (i == 1) {
                card2.setVisibility(View.VISIBLE);
                ticket2.setText(data.getTicketDisplayName());
            } else if (i == 2) {
                card3.setVisibility(View.VISIBLE);
                ticket3.setText(data.getTicketDisplayName());
            } else if (i == 3) {
                card4.setVisibility(View.VISIBLE);
                ticket4.setText(data.getTicketDisplayName());
            } else if (i == 4) {
                card5.setVisibility(View.VISIBLE);
                ticket5.setText(data.getTicketDisplayName());
            } else if (i == 5) {
                card6.setVisibility(View.VISIBLE);
                ticket6.setText(data.getTicketDisplayName());
            }
        }

        ImageView delete1, delete2, delete3, delete4, delete5, delete6;

        delete1 = customView.findViewById(R.id.delete_1);
        delete2 = customView.findViewById(R.id.delete_2);
        delete3 = customView.findViewById(R.id.delete_3);
        delete4 = customView.findViewById(R.id.delete_4);
        delete5 = customView.findViewById(R.id.delete_5);
        delete6 = customView.findViewById(R.id.delete_6);

        builder.setView(customView);
        // With cancel disabled, the back key cannot close the picker; only the exit button or a
        // delete button dismisses it.
        builder.setCancelable(false);

        AppCompatButton exitPopUp = customView.findViewById(R.id.exit_popup);

        AlertDialog dialog = builder.create();

        dialog.show();

        exitPopUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Each delete button reads the group entry with the same index as its card, and closes the
        // picker before the confirm dialog opens.
        delete1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZendenexTicketData ticketData = group.get(0);
                dialog.dismiss();
                showToggleDialog(context, ticketData);
            }
        });

        delete2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZendenexTicketData ticketData = group.get(1);
                dialog.dismiss();
                showToggleDialog(context, ticketData);
            }
        });

        delete3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZendenexTicketData ticketData = group.get(2);
                dialog.dismiss();
                showToggleDialog(context, ticketData);
            }
        });

        delete4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZendenexTicketData ticketData = group.get(3);
                dialog.dismiss();
                showToggleDialog(context, ticketData);
            }
        });

        delete5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZendenexTicketData ticketData = group.get(4);
                dialog.dismiss();
                showToggleDialog(context, ticketData);
            }
        });

        delete6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZendenexTicketData ticketData = group.get(5);
                dialog.dismiss();
                showToggleDialog(context, ticketData);
            }
        });
    }

    /**
     * The wording follows the current state: an invalid ticket is offered activation and a valid
     * one cancellation.
     */
    private void showToggleDialog(Context context, ZendenexTicketData ticket) {
        String title;
        String detail;
        if (!ticket.is_valid) {
            title = "Activate ticket?";
            detail = "Do you want to activate back ticket";
        } else {
            title = "Cancel ticket?";
            detail = "Do you want to cancel ticket";
        }

        // The player name and display number go on a new line so the user can tell which ticket
        // will change.
        detail = detail + "  \n" + ticket.player_name + " " + ticket.getDisplayTicketNumber();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(detail);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Both the view model and the game must be set, or OK just closes the dialog.
                if (actionListener != null && game != null) {
                    actionListener.toggleTicketValid(game, ticket);
                    // is_valid is flipped locally after the view model call, so the redraw shows
                    // the new state without reloading the tickets. For example, a valid ticket
                    // becomes invalid and its next dialog offers activation.
                    ticket.is_valid = !ticket.is_valid;
                    TicketAdapter.this.notifyDataSetChanged();
                }
            }
        });
        // Cancel has no listener, so it only closes the dialog.
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }


    @Override
    public int getItemCount() {
        // A list that InputUtils.isEmptyList reports empty counts as zero items.
        if (InputUtils.isEmptyList(tickets))
            return 0;

        return tickets.size();
    }

    /**
     * The tickets and the game are always stored, but the brand is taken from the game's data only
     * while no brand is set yet.
     */
    public void updateTickets(ArrayList<ArrayList<ZendenexTicketData>> tickets, GameWithTicketHashList game) {
        this.tickets = tickets;
        this.game = game;
        // Once a brand is present, this returns before parsing and before notifyDataSetChanged.
        if (fTicket != null)
            return;

        if (game != null) {
            // The game's stored JSON is parsed into GameData; if parsing yields null, the method
            // returns without redrawing.
            gameData = JsonConverter.getInstance().fromJson(game.gameEntity.data, GameData.class);
            if (gameData == null)
                return;
            FTicket fTicket = gameData.getFTicket(game);
            if (fTicket != null)
                this.fTicket = fTicket;
        }
        notifyDataSetChanged();
    }

    public void setTicketBrand(FTicket fTicket) {
        if (fTicket != null) {
            this.fTicket = fTicket;
            // Plus signs in the brand name become spaces: "Big+Prize" shows as "Big Prize".
            this.fTicket.brand_name = this.fTicket.brand_name.replace("+", " ");
            notifyDataSetChanged();
        }
    }

    /**
     * Doesn't redraw; the new game is used only by later confirm dialogs.
     */
    public void setGame(GameWithTicketHashList game) {
        this.game = game;
    }

    public void setBoard(Board90Data board) {
        this.board = board;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(TicketViewHolder holder, int position) {
        ArrayList<ZendenexTicketData> ticket = tickets.get(position);
        holder.ticketView.setTickets(ticket, this.selectable, this.fTicket, this.board);
        holder.ticketView.setTicketSetText(ticket);
        holder.ticketView.setAlpha(1);
        // The position is stored as the icon's view id so the click listener can read it back. An
        // item bound at position 3 makes a tap call showTicketAt with 3, which opens
        // tickets.get(3).
        holder.deleteIcon.setId(position);

    }

    @Override
    public TicketViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.ticket_item_new, parent, false);
        // Every holder gets a listener that routes icon taps to showTicketAt with this adapter's
        // context.
        return new TicketViewHolder(view, context, new DeleteListener() {
            @Override
            public void onDelete(int id) {
                showTicketAt(context, id);
            }
        }, deletable);
    }

    /**
     * id receives the adapter position that onBindViewHolder stored on the delete icon.
     */
    public interface DeleteListener {
        public void onDelete(int id);
    }

    public static class TicketViewHolder extends RecyclerView.ViewHolder {
        public final View view;
        TicketView ticketView;
        ImageView deleteIcon;
        DeleteListener listener;
        boolean deletable;

        public TicketViewHolder(View view, Context context, DeleteListener listener, boolean deletable) {
            super(view);
            this.deletable = deletable;
            this.listener = listener;
            this.view = view;
            ticketView = view.findViewById(R.id.ticket_view);
            deleteIcon = view.findViewById(R.id.delete_icon);
            // The click listener is still attached below, but a GONE icon cannot be tapped.
            if (!deletable) {
                deleteIcon.setVisibility(View.GONE);
            }
            deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The id is read at tap time, so a recycled holder reports the position from
                    // its latest bind.
                    int id = view.getId();

                    listener.onDelete(id);
                }
            });
        }
    }
}
