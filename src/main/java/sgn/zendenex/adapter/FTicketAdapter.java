/*
 * Lists FTicket entries in a RecyclerView, each drawn as a preview through TicketView on a sample
 * ticket fetched from AppHelper with two boxes marked. Binding stamps the adapter's current brand
 * name onto the FTicket being shown. The select button carries its row position as its view id, so
 * the holder's click handler can hand that position to OnTicketSelectListener. setBrandName and
 * setTickets replace state and rebind every row.
 */
package sgn.zendenex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;

import app.game.zendenex.R;

import java.util.ArrayList;

import sgn.zendenex.AppHelper;
import sgn.zendenex.InputUtils;
import sgn.zendenex.TicketView;
import sgn.zendenex.pojo.fbranding.FTicket;
import sgn.zendenex.pojo.game.ZendenexTicketData;

public class FTicketAdapter extends RecyclerView.Adapter<FTicketAdapter.FTicketViewHolder> {

    public ArrayList<FTicket> tickets;
    private String brandName;
    private Context context;
    private OnTicketSelectListener listener;

    public FTicketAdapter(Context context, ArrayList<FTicket> tickets, OnTicketSelectListener listener, String brandName) {
        this.tickets = tickets;
        this.context = context;
        this.listener = listener;
        this.brandName = brandName;
    }

    @Override
    public FTicketViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_fticket_item, parent, false);
        return new FTicketViewHolder(view, context, listener);
    }

    @Override
    public void onBindViewHolder(FTicketViewHolder holder, int position) {
        FTicket ticket = tickets.get(position);
        // Writes into the FTicket object held in the list itself, so the brand name stays on the
        // item after the row is scrolled away.
        ticket.brand_name = this.brandName;

        // Sample ticket with two marked boxes used as the preview
        ZendenexTicketData data = AppHelper.getInstance().getTicket(743);
        data.box_arr.get(10).setSelected(true);
        data.box_arr.get(14).setSelected(true);

        ArrayList<ZendenexTicketData> ticket_list = new ArrayList<>();
        ticket_list.add(data);

        holder.ticketView.setTickets(ticket_list, false, ticket, null);
        holder.ticketView.setTicketNumber(data);
        holder.ticketView.setAlpha(1);
        // The view id doubles as the row index: the click listener reads it back with getId and
        // passes it on, so the third row reports 2.
        holder.selectButton.setId(position);
    }

    public static class FTicketViewHolder extends RecyclerView.ViewHolder {

        public final View rootView;
        ImageView deleteIcon;
        AppCompatButton selectButton;
        TicketView ticketView;
        OnTicketSelectListener listener;

        public FTicketViewHolder(View rootView, final Context context, OnTicketSelectListener listener) {
            super(rootView);
            this.listener = listener;
            this.rootView = rootView;

            ticketView = rootView.findViewById(R.id.ticket_view);
            deleteIcon = rootView.findViewById(R.id.delete_icon);
            selectButton = rootView.findViewById(R.id.select_btn);

            // The delete icon is hidden in every row; only the select button acts.
            deleteIcon.setVisibility(View.GONE);

            selectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int id = view.getId();
                    listener.onTicketSelected(id);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // tickets.size() is only read when InputUtils.isEmptyList reports the list as non-empty.
        return InputUtils.isEmptyList(tickets) ? 0 : tickets.size();
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
        // Every row is rebound so each FTicket picks up the new brand name in onBindViewHolder.
        notifyDataSetChanged();
    }

    public void setTickets(ArrayList<FTicket> tickets) {
        this.tickets = tickets;
        notifyDataSetChanged();
    }

    public interface OnTicketSelectListener {
        void onTicketSelected(int position);
    }

}
