/*
 * A compound view that shows one ticket or a set of tickets as a 9-column grid of numbers, under a
 * header of player, set and brand text. onFinishInflate inflates the layout and creates the
 * BorderItemDecoration. setTickets then builds a NumberAdapter for the list, gives the same
 * tickets and style to the decoration and applies the style to the header. setStyle and
 * markTicketsForClaim rely on state that setTickets creates, so setTickets must run first. A null
 * style keeps the current one, which starts as a default FTicket.
 */
package sgn.zendenex;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.game.zendenex.R;

import java.util.ArrayList;

import sgn.zendenex.adapter.NumberAdapter;
import sgn.zendenex.pojo.fbranding.FTicket;
import sgn.zendenex.pojo.fclaim.Claim;
import sgn.zendenex.pojo.game.Board90Data;
import sgn.zendenex.pojo.game.ZendenexTicketData;

public class TicketView extends LinearLayout {

    RecyclerView ticketGrid;
    RelativeLayout gridContainer;
    TextView ticketIdText;
    TextView ticketSetText;
    TextView brandText;

    private LinearLayout ticketContainer;

    private Context context;

    /**
     * The list last given to setTickets. The adapter is built from it, and claims are marked on
     * it.
     */
    private ArrayList<ZendenexTicketData> ticketList;

    private FTicket ticketStyle = new FTicket();
    private NumberAdapter ticketAdapter;
    private boolean showNumbers;
    private BorderItemDecoration borderDecoration;

    public TicketView(Context context) {
        super(context);

        this.context = context;
    }

    public TicketView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
    }

    /**
     * Brand sizes below 10sp and player sizes below 12sp are ignored, which keeps the layout's
     * sizes; colours always apply.
     */
    private void applyStyle() {
        if (ticketStyle == null) {
            ticketStyle = new FTicket();
        }

        if (ticketStyle.brand_text_size >= 10) {
            brandText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ticketStyle.brand_text_size);
        }

        if (ticketStyle.player_text_size >= 12) {
            ticketIdText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ticketStyle.player_text_size);
            ticketSetText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ticketStyle.player_text_size);
        }

        ticketIdText.setTextColor(ticketStyle.getPlayerTextColor());
        ticketSetText.setTextColor(ticketStyle.getPlayerTextColor());

        brandText.setTextColor(ticketStyle.getBrandTextColor());

        gridContainer.setBackgroundColor(ticketStyle.getGridBorderColor());

        // Also resets the brand's visibility and text from the style's brand_name, overriding any
        // earlier setHeaderBrandText call.
        setHeaderText(ticketStyle);
        ticketContainer.setBackgroundColor(ticketStyle.getHeaderBgColor());
    }

    public void setTickets(ArrayList<ZendenexTicketData> ticketList, boolean showNumbers, FTicket ticketStyle, Board90Data currentMarks) {
        if (ticketStyle != null) {
            this.ticketStyle = ticketStyle;
        }
        this.showNumbers = showNumbers;
        this.ticketList = ticketList;

        // The 9 columns match a 90-number zendenex ticket row.
        ticketGrid.setLayoutManager(new GridLayoutManager(context, 9));

        // A fresh adapter is built on every call from the current list, style and marks.
        ticketAdapter = new NumberAdapter(context, this.ticketList, showNumbers, this.ticketStyle, currentMarks);
        ticketGrid.setAdapter(ticketAdapter);

        // Removed first, so a view given tickets again keeps a single copy of the decoration.
        ticketGrid.removeItemDecoration(borderDecoration);
        ticketGrid.addItemDecoration(borderDecoration);

        // The decoration keeps its own copy of the list and gets the same style as the cells.
        borderDecoration.setTickets(this.ticketStyle, ticketList);

        int labelWidth = AppHelper.dpToPx(getContext(), 35);

        // A set of tickets reserves 35dp on the left, the width of the label strip the decoration
        // draws there. A single ticket has no labels and no padding.
        if (ticketList.size() == 1) {
            ticketGrid.setPadding(0, 0, 0, 0);
        } else {
            ticketGrid.setPadding(labelWidth, 0, 0, 0);
        }

        applyStyle();
    }

    /**
     * Needs an earlier setTickets call, since ticketAdapter is created there.
     */
    public void setStyle(FTicket ticketStyle) {
        if (ticketStyle != null) {
            this.ticketStyle = ticketStyle;
        }

        ticketAdapter.setTicket(this.ticketStyle);
        applyStyle();
    }

    public void setTicketNameWithGameId(ZendenexTicketData ticket, int n) {
        String text = ticket.getTicketDisplayNameWithGameId(n);

        ticketIdText.setText(text);
        ticketSetText.setVisibility(GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        ((Activity) context).getLayoutInflater().inflate(R.layout.ticket_view_item, this);

        ticketGrid = findViewById(R.id.sticker_grid);
        gridContainer = findViewById(R.id.sticker_grid_container);
        ticketIdText = findViewById(R.id.ticket_id);
        ticketSetText = findViewById(R.id.ticket_set_txt);
        ticketSetText.setVisibility(GONE);
        brandText = findViewById(R.id.zendenex_king);

        ticketContainer = findViewById(R.id.ticket_container);

        // Created once per view and reused by every setTickets call.
        borderDecoration = new BorderItemDecoration(getContext());
    }

    public void setClaimTicketSetText(ArrayList<ZendenexTicketData> ticketList) {
        setTicketSetText(ticketList);
    }

    public void setHeaderBrandText(String brand) {
        if (InputUtils.isBlank(brand)) {
            brandText.setVisibility(View.GONE);
        } else {
            brandText.setVisibility(View.VISIBLE);
            brandText.setText(brand);
        }
    }

    public void setHeaderText(FTicket ticket) {
        if (ticket == null) {
            ticket = new FTicket();
        }

        if (ticket.brand_text_size >= 10) {
            brandText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ticket.brand_text_size);
        }

        String brand = ticket.brand_name;

        if (InputUtils.isBlank(brand)) {
            brandText.setVisibility(View.GONE);
        } else {
            brandText.setVisibility(View.VISIBLE);
            brandText.setText(brand);
        }
    }

    /**
     * Uses the list from the last setTickets call; before that call the list is null.
     */
    public void markTicketsForClaim(Claim claim) {
        ClaimMarker.getInstance().markTicketsForClaim(claim, ticketList);
    }

    public void setPlayerText(String player) {
        ticketIdText.setText(player);
    }

    public void setTicketName(String name) {
        ticketIdText.setText(name);
        ticketSetText.setVisibility(GONE);
    }

    public void setTicketNumber(ZendenexTicketData ticket) {
        String text = ticket.getTicketDisplayName();

        ticketIdText.setText(text);
        ticketSetText.setVisibility(GONE);
    }

    public void setTicketSetText(ArrayList<ZendenexTicketData> ticketList) {
        // The list must not be empty, or get(0) throws.
        ZendenexTicketData mainTicket = ticketList.get(0);

        if (ticketList.size() == 1) {
            ticketIdText.setText(mainTicket.getTicketDisplayName());
            ticketSetText.setVisibility(GONE);
        } else {
            ticketIdText.setText(mainTicket.getTicketDisplayGameName());

            int n = ticketList.size();
            String str = "";
            // Joins the ticket ids with " - " and wraps them in brackets; for example, ids 12, 13
            // and 14 give "( 12 - 13 - 14 )".
            for (int i = 0; i < n; ++i) {
                ZendenexTicketData ticket = ticketList.get(i);
                if (i == n - 1) {
                    str = str + ticket.ticket_id + "";
                } else {
                    str = str + ticket.ticket_id + " - ";
                }
            }
            str = "( " + str + " )";

            ticketSetText.setText(str);
        }
    }
}
