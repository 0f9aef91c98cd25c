/*
 * Flattens the numbers of every given ticket into one list so a RecyclerView shows one TicketBox
 * cell per number. Each cell is bound with the same selectable flag, ticket brand, board and game
 * type, which all cells share. setTicket swaps the brand later and redraws every cell.
 */
package sgn.zendenex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.game.zendenex.R;

import java.util.ArrayList;

import sgn.zendenex.TicketBox;
import sgn.zendenex.pojo.fbranding.FTicket;
import sgn.zendenex.pojo.game.Board90Data;
import sgn.zendenex.pojo.game.NumberData;
import sgn.zendenex.pojo.game.ZendenexTicketData;

public class NumberAdapter extends RecyclerView.Adapter<NumberAdapter.NumberViewHolder> {
    private ArrayList<NumberData> numbers;
    private int gameType;
    private FTicket fTicket;


    private boolean selectable;
    private Context context;
    private Board90Data board;

    /**
     * fTicket starts as an empty FTicket, so bind never receives null even when no brand is passed
     * in.
     */
    public NumberAdapter(Context context, ArrayList<ZendenexTicketData> tickets, boolean selectable, FTicket fTicket, Board90Data board) {
        this.numbers = new ArrayList<>();
        this.fTicket = new FTicket();
        this.board = board;
        if (fTicket != null)
            this.fTicket = fTicket;
        this.selectable = selectable;
        this.context = context;
        loadNumbers(tickets);
    }


    /**
     * Numbers are appended ticket by ticket, in box order: tickets with 3 and 2 boxes give
     * positions 0–4, and the second ticket starts at 3.
     */
    private void loadNumbers(ArrayList<ZendenexTicketData> tickets) {
        numbers.clear();
        for (int i = 0; i < tickets.size(); i++) {
            ZendenexTicketData ticket = tickets.get(i);
            // Each ticket overwrites gameType, so after the loop it holds the last ticket's
            // brain_game_type.
            gameType = ticket.brain_game_type;

            ArrayList<NumberData> boxes = ticket.box_arr;
            for (int j = 0; j < boxes.size(); j++) {
                numbers.add(boxes.get(j));
            }
        }

    }

    @Override
    public int getItemCount() {
        return numbers.size();
    }


    /**
     * A null brand is ignored and the current one kept; otherwise every cell is redrawn with the
     * new brand.
     */
    public void setTicket(FTicket fTicket) {
        if (fTicket != null) {
            this.fTicket = fTicket;
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(NumberViewHolder holder, int position) {
        NumberData number = numbers.get(position);
        holder.ticketBox.bind(number, selectable, fTicket, board, gameType);
    }

    @Override
    public NumberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.ticket_no_item, parent, false);
        return new NumberViewHolder(view, context);
    }

    public static class NumberViewHolder extends RecyclerView.ViewHolder {
        public final View view;
        TicketBox ticketBox;

        public NumberViewHolder(View view, Context context) {
            super(view);
            this.view = view;
            ticketBox = view.findViewById(R.id.ticket_box);
        }
    }
}
