/*
 * Adapts a flat list of ClaimItem entries to a RecyclerView. Each entry's view type picks either a
 * header row naming the called number or a ticket row showing one claim with its tickets, its
 * status and approve, reject and history buttons. setData swaps the list, parses the game JSON
 * into gameData and takes the ticket style from it. Binding then reads gameData to show ticket-set
 * labels and, for recent claims not yet approved, to run GameViewModel2.checkClaimLimit. Each bind
 * stores the row position as the buttons' view ids, and the holder's click listeners pass that id
 * to ClaimActionListener.
 */
package app.zendenex.claim;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import app.game.zendenex.R;

import java.util.ArrayList;

import sgn.zendenex.AppHelper;
import sgn.zendenex.InputUtils;
import sgn.zendenex.JsonConverter;
import sgn.zendenex.TicketView;
import sgn.zendenex.callback.ClaimItem;
import sgn.zendenex.pojo.fbranding.FTicket;
import sgn.zendenex.pojo.game.GameData;
import sgn.zendenex.pojo.game.GameWithTicketHashList;
import sgn.zendenex.pojo.game.ZendenexTicketData;
import sgn.zendenex.viewmodel.GameViewModel2;

public class ClaimAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These are the values ClaimItem.getViewType() must return. onCreateViewHolder builds a ticket
     * row only for TYPE_ITEM and a header row for any other value.
     */
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_ITEM = 2;

    // results of GameViewModel2.checkClaimLimit
    private static final int CLAIM_APPROVE_ERROR_TICKET_LIMIT = 1000;
    private static final int CLAIM_APPROVE_ERROR_SINGLE_LIMIT = 1001;
    private static final int CLAIM_APPROVE_ERROR_SHEET_LIMIT = 1002;

    /**
     * Holds headers and claim items interleaved in display order, and adapter positions index it
     * directly. setData replaces the list rather than copying into it.
     */
    public ArrayList<ClaimItem> claims = new ArrayList<ClaimItem>();
    private Context context;
    private GameData gameData;
    /**
     * Default ticket style, used until setData gets a non-null FTicket from gameData. It is kept
     * when later lookups return null.
     */
    private FTicket ticket = new FTicket();
    private ClaimActionListener actionListener;
    GameWithTicketHashList gameWithTickets;

    /**
     * Neither gameData nor the ticket style is derived here; only setData parses them. Until it
     * runs, gameData is null and no ticket-set label is shown.
     */
    public ClaimAdapter2(
            Context context,
            GameViewModel2 _viewModel,
            ArrayList<ClaimItem> claims,
            GameWithTicketHashList gameWithTickets,
            ClaimActionListener claimActionListener) {
        this.gameWithTickets = gameWithTickets;
        this.claims = claims;
        this.context = context;
        this.actionListener = claimActionListener;
    }

    /**
     * Decides per row whether to show the ticket-set label. It is true only when game data was
     * parsed, carries claim_data, and ClaimViewModel.hasUnsetPoints accepts that claim_data.
     */
    private boolean isClaimDataPresent(GameData gameData) {
        return gameData != null &&
                gameData.claim_data != null &&
                ClaimViewModel.hasUnsetPoints(gameData.claim_data);
    }

    @Override
    public int getItemCount() {
        if (InputUtils.isEmptyList(claims))
            return 0;
        return claims.size();
    }

    /**
     * Replaces the list and re-parses the game JSON. If parsing yields null, the list is still
     * refreshed, but gameData stays null and the ticket style is kept.
     */
    public void setData(ArrayList<ClaimItem> newData, GameWithTicketHashList gameWithTickets) {
        claims = newData;
        this.gameWithTickets = gameWithTickets;
        // With a null gameWithTickets, gameData and ticket keep whatever an earlier call set, and
        // only the list is refreshed.
        if (gameWithTickets != null) {
            this.gameData = JsonConverter.getInstance().fromJson(gameWithTickets.gameEntity.data, GameData.class);
            if (gameData == null) {
                notifyDataSetChanged();
                return;
            }
            FTicket _ticket = gameData.getFTicket(gameWithTickets);
            if (_ticket != null)
                this.ticket = _ticket;
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View v = LayoutInflater.from(context).inflate(R.layout.claim_info_ticket_item, parent, false);
            return new ClaimTicketHolder(v, context);
        } else {
            View v = LayoutInflater.from(context).inflate(R.layout.item_claim_info_header, parent, false);
            return new ClaimHeaderHolder(v, context);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder baseHolder, int position) {
        int listType = baseHolder.getItemViewType();
        if (listType == TYPE_ITEM) {
            ClaimTicketHolder holder = (ClaimTicketHolder) baseHolder;
            ClaimItem item = this.claims.get(position);
            // The tickets are rebuilt on every bind, so a recycled holder never keeps the previous
            // claim's tickets.
            holder.renderTickets(context, item.tickets, this.ticket);

            // The position travels as the view id: the holder's click listeners read view.getId()
            // and pass it to ClaimActionListener. The ids must be set again on each bind so
            // recycled holders report their current row.
            holder.approveButton.setId(position);
            holder.historyButton.setId(position);
            holder.rejectButton.setId(position);

            String claimName = item.claimInfo.cn;
            System.out.println("test claim combined " + item.claimInfo.combined
                    + " name " + item.claimInfo.cid
                    + " index " + item.claimInfo.ticket_idx);
            // A non-blank cl label takes precedence over the cn name.
            if (!InputUtils.isBlank(item.claimInfo.cl)) {
                claimName = item.claimInfo.cl;
            }

            // A claim spanning several points gets AppHelper.ordinalSuffix(point_index) in
            // parentheses after its name. A single-point claim shows the bare name.
            if (item.claimInfo.point_size > 1) {
                holder.infoText.setText(claimName + "( " + AppHelper.ordinalSuffix(item.claimInfo.point_index) + " )");
            } else {
                holder.infoText.setText(claimName + "");
            }
            // Paint flags and color are reset because a recycled holder may still carry the
            // strike-through and red text of an auto-rejected row.
            holder.infoText.setPaintFlags(0);
            holder.infoText.setTextColor(Color.BLACK);

            if (isClaimDataPresent(gameData)) {
                holder.ticketSetText.setText(AppHelper.getTicketSetLabel(item.claimInfo.set_ticket));
                holder.ticketSetText.setVisibility(View.VISIBLE);
            } else {
                holder.ticketSetText.setText("");
                holder.ticketSetText.setVisibility(View.GONE);
            }

            // Pending is the default look: red background, approve shown and enabled, reject
            // hidden. Any status other than auto-rejected or active keeps this look.
            holder.statusText.setText("( Claim approval pending )");
            holder.statusText.setTextColor(Color.RED);
            holder.claimLayout.setBackgroundColor(0xFFEF5350); //red
            holder.approveButton.setVisibility(View.VISIBLE);
            holder.approveButton.setEnabled(true);
            holder.approveButton.setAlpha(1f);
            holder.rejectButton.setVisibility(View.GONE);

            // Auto-rejected claims are struck through on gray with no approve button, and reject
            // stays hidden.
            if (item.claimInfo.status == ClaimViewModel.STATUS_AUTO_REJECTED) {
                holder.infoText.setPaintFlags(holder.infoText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                holder.infoText.setTextColor(Color.RED);
                holder.statusText.setText("( Claim auto rejected )");
                holder.statusText.setTextColor(Color.RED);
                holder.claimLayout.setBackgroundColor(0xFFE0E0E0); //gray
                holder.approveButton.setVisibility(View.GONE);
            } else if (item.claimInfo.status == ClaimViewModel.STATUS_ACTIVE) {
                holder.statusText.setText("( Claim approved )");
                holder.statusText.setTextColor(0xFF43A047); //green
                holder.claimLayout.setBackgroundColor(0xFFE0E0E0); //gray
                holder.approveButton.setVisibility(View.GONE);
                // Rejecting is offered only for an approved claim that is still recent.
                if(item.claimInfo.recent){
                    holder.rejectButton.setVisibility(View.VISIBLE);
                }
            }

            // The history button is hidden and approve re-enabled on every bind, so a recycled
            // holder never keeps a limit message from an earlier row.
            holder.historyButton.setVisibility(View.GONE);
            holder.approveButton.setEnabled(true);
            holder.approveButton.setAlpha(1f);
            // Only recent claims that are not active are checked. For example, a recent pending
            // claim for which checkClaimLimit returns 1000 shows the per-ticket message and a
            // disabled approve button at half alpha. Any result other than the three constants
            // leaves approve enabled.
            if (item.claimInfo.recent && item.claimInfo.status != ClaimViewModel.STATUS_ACTIVE) {
                int result = GameViewModel2.checkClaimLimit(this.gameData, this.gameWithTickets, item);
                if (result == CLAIM_APPROVE_ERROR_TICKET_LIMIT) {
                    holder.historyButton.setVisibility(View.VISIBLE);
                    holder.historyButton.setText("Max. Claim Per Ticket Reached\n You cannot approve this now");
                    holder.approveButton.setEnabled(false);
                    holder.approveButton.setAlpha(0.5f);
                } else if (result == CLAIM_APPROVE_ERROR_SINGLE_LIMIT) {
                    holder.historyButton.setVisibility(View.VISIBLE);
                    holder.historyButton.setText("Max. Single Ticket Claims Per Set Reached\n You cannot approve this now");
                    // House wording replaces the single-ticket wording only when the claim is a
                    // house and max_house_per_set is positive.
                    if (item.claimInfo.is_house && this.gameData.max_house_per_set > 0) {
                        holder.historyButton.setText("Max. House Claims Per Set Reached\n You cannot approve this now");
                    }
                    holder.approveButton.setEnabled(false);
                    holder.approveButton.setAlpha(0.5f);
                } else if (result == CLAIM_APPROVE_ERROR_SHEET_LIMIT) {
                    holder.historyButton.setVisibility(View.VISIBLE);
                    holder.historyButton.setText("Max. Claims Per Set Reached\n You cannot approve this now");
                    // Sheet wording is used only when max_sheet_per_set is positive; otherwise the
                    // generic per-set message stays.
                    if (this.gameData.max_sheet_per_set > 0) {
                        holder.historyButton.setText("Max. Sheet Claim Per Set Reached\n You cannot approve this now");
                    }
                    holder.approveButton.setEnabled(false);
                    holder.approveButton.setAlpha(0.5f);
                }
            }
        } else if (baseHolder.getItemViewType() == TYPE_HEADER) {
            ClaimHeaderHolder holder = (ClaimHeaderHolder) baseHolder;
            ClaimItem item = this.claims.get(position);
            holder.itemView.setId(position);

            // Only the first row can look new: it is highlighted when the second row is a ticket
            // item whose claim is recent. For example, [header for 7, recent item] shows a dark
            // red background with white "New Claim on the number 7". Every later header, and a
            // first header without such a follower, uses the plain white style.
            if (position == 0) {
                boolean newClaim = false;
                if (claims.size() > 1) {
                    ClaimItem nextClaimItem = claims.get(1);
                    if (nextClaimItem.viewType == TYPE_ITEM) {
                        if (nextClaimItem.claimInfo.recent)
                            newClaim = true;
                    }
                }
                if (newClaim) {
                    holder.headerLayout.setBackgroundColor(0xFF832929);  //dark red
                    holder.nameText.setTextColor(Color.WHITE);
                    holder.nameText.setText("New Claim on the number " + item.number);
                } else {
                    holder.nameText.setTextColor(0xFF832929);  //dark red
                    holder.headerLayout.setBackgroundColor(Color.WHITE);
                    holder.nameText.setText("Claim was on the number " + item.number);
                }
            } else {
                holder.nameText.setTextColor(0xFF832929);  //dark red
                holder.headerLayout.setBackgroundColor(Color.WHITE);
                holder.nameText.setText("Claim was on the number " + item.number);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from each ClaimItem, so claims must hold an entry at every position below
        // getItemCount().
        return claims.get(position).getViewType();
    }

    public class ClaimHeaderHolder extends RecyclerView.ViewHolder {
        public final View itemView;

        public final AppCompatTextView nameText;
        public final RelativeLayout headerLayout;

        public ClaimHeaderHolder(final View itemView, Context context) {
            super(itemView);
            this.itemView = itemView;

            nameText = itemView.findViewById(R.id.name);
            headerLayout = itemView.findViewById(R.id.header_layout);
        }
    }

    /**
     * index is the adapter position taken from the clicked button's view id. onApprovalChanged
     * gets true from approve and false from reject.
     */
    public interface ClaimActionListener {
        void onApprovalChanged(int index, boolean approval);
        void onShareClaim(View view);
        void onHistoryClick(int index);
    }

    /**
     * The click listeners are attached once here and stay with the holder. They learn which row
     * they serve only from the view ids set in onBindViewHolder.
     */
    public class ClaimTicketHolder extends RecyclerView.ViewHolder {
        public final View itemView;
        TicketView ticketView;
        LinearLayout ticketListContainer;
        AppCompatTextView statusText;

        ImageView shareButton;
        AppCompatTextView infoText, ticketSetText;
        AppCompatButton approveButton, historyButton, rejectButton;
        RelativeLayout claimLayout;

        public ClaimTicketHolder(final View itemView, Context context) {
            super(itemView);
            this.itemView = itemView;
            ticketView = itemView.findViewById(R.id.ticket_view);

            infoText = itemView.findViewById(R.id.info_txt);
            statusText = itemView.findViewById(R.id.status_txt);
            ticketSetText = itemView.findViewById(R.id.ticket_set_txt);

            approveButton = itemView.findViewById(R.id.approve_btn);
            historyButton = itemView.findViewById(R.id.history_btn);
            rejectButton = itemView.findViewById(R.id.reject_btn);
            // Hidden from the start; binding shows it only for recent approved claims.
            rejectButton.setVisibility(View.GONE);
            shareButton = itemView.findViewById(R.id.share_btn);
            claimLayout = itemView.findViewById(R.id.claim_layout);
            ticketListContainer= itemView.findViewById(R.id.ticket_list_container);

            approveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    System.out.println("approveBtn click");
                    actionListener.onApprovalChanged(view.getId(),true);
                }
            });

            historyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    System.out.println("historyTxt click");
                    actionListener.onHistoryClick(view.getId());
                }
            });

            rejectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    System.out.println("rejectBtn click");
                    actionListener.onApprovalChanged(view.getId(),false);
                }
            });

            // Share passes the clicked icon view itself instead of a position, and binding does
            // not set this icon's id.
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    System.out.println("rejectBtn click");
                    actionListener.onShareClaim(view);
                }
            });
        }

        /**
         * A null style falls back to a default FTicket. The container is emptied, then one newly
         * inflated ticket layout holding the whole ticket list is added with its delete icon
         * hidden.
         */
        public void renderTickets(Context context, ArrayList<ZendenexTicketData> arr, FTicket _ticket) {
            FTicket ticket = _ticket;
            if (ticket == null)
                ticket = new FTicket();

            // Without this, each rebind of a recycled holder would stack another ticket layout in
            // the container.
            ticketListContainer.removeAllViews();
            View ticketLay = LayoutInflater.from(context).inflate(R.layout.ticket_item_new, null);
            TicketView ticketView = ticketLay.findViewById(R.id.ticket_view);
            ImageView deleteIcon = ticketLay.findViewById(R.id.delete_icon);
            deleteIcon.setVisibility(View.GONE);
            ticketView.setTickets(arr, false, ticket, null);
            ticketView.setClaimTicketSetText(arr);
            ticketView.setAlpha(1);
            ticketListContainer.addView(ticketLay);
        }
    }

}
