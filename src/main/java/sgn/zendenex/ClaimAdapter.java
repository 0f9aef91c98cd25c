/*
 * Backs a RecyclerView that shows a flat list of claim rows, where each ClaimRow is drawn as
 * either a group header or a claim entry according to its type. The list arrives through setItems,
 * and getItemViewType reads each row's type so that onCreateViewHolder inflates the matching
 * layout and onBindViewHolder fills it. When a claim view is tapped, its view id (set to the
 * adapter position during binding) is used to look the claim up in items. The claim is then handed
 * to the ClaimSelectionListener passed to the constructor. Point callbacks raised by the bound
 * ClaimView come back to this adapter through the ClaimPointListener methods.
 */
package sgn.zendenex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import app.game.zendenex.R;

import java.util.ArrayList;

import app.zendenex.claim.AddPointDialog;
import app.zendenex.claim.ClaimNameDialog;
import app.zendenex.claim.ClaimPointListener;
import app.zendenex.claim.ClaimRow;
import app.zendenex.claim.ClaimSelectionListener;
import app.zendenex.claim.ClaimView;
import app.zendenex.claim.ClaimViewModel;
import sgn.zendenex.pojo.claim.ClaimPointItem;
import sgn.zendenex.pojo.fclaim.Claim;
import sgn.zendenex.pojo.fclaim.ClaimGroup;

public class ClaimAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ClaimPointListener {
    private ArrayList<ClaimRow> items = new ArrayList<>();
    Context context;
    private AddPointDialog pointDialog;
    private ClaimNameDialog nameDialog;
    private ClaimSelectionListener clickListener;

    public ClaimAdapter(Context context, ArrayList<ClaimGroup> claims, ClaimViewModel viewModel,
                        AddPointDialog pointDialog, ClaimNameDialog nameDialog, ClaimSelectionListener clickListener
    ) {

        this.pointDialog = pointDialog;
        this.nameDialog = nameDialog;
        this.clickListener = clickListener;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // setItems accepts whatever list it is given, including null, so a null list is reported
        // as zero rows rather than throwing.
        if (items == null) {
            return 0;
        } else {
            return items.size();
        }
    }

    @Override
    public void onPointSelected(Claim claim, ClaimPointItem data, int claimIndex) {

    }

    @Override
    public void onClearPoints() {

    }

    @Override
    public void onPointChanged(int claimIndex) {

    }

    @Override
    public void onRowToggled(int position, boolean checked) {

    }

    @Override
    public void onPointToggled(int claimIndex, boolean toggle) {

    }

    /**
     * Keeps the caller's list itself, not a copy, and redraws every row; later edits to that same
     * list show only after another notify call.
     */
    public void setItems(ArrayList<ClaimRow> data) {
        this.items = data;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // The type value comes from ClaimRow.getType() through getItemViewType and is compared
        // with constants on app.zendenex.claim.ClaimAdapter, a different class with the same
        // simple name; every type other than TYPE_ROW gets the header layout.
        if (type == app.zendenex.claim.ClaimAdapter.TYPE_ROW) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_claim, parent, false);
            ClaimViewHolder claimViewHolder = new ClaimViewHolder(itemView, context);
            System.out.println("updating hkb create CLAIM " + claimViewHolder.claimView + " claimViewHolder " + claimViewHolder);
            return claimViewHolder;
        } else {
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_claim_header, parent, false);
            HeaderViewHolder claimHeaderViewHolder = new HeaderViewHolder(itemView, context);
            System.out.println("updating create CLAIM HEADER  claimHeaderViewHolder " + claimHeaderViewHolder);
            return new HeaderViewHolder(itemView, context);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == app.zendenex.claim.ClaimAdapter.TYPE_ROW) {
            ClaimViewHolder claimViewHolder = (ClaimViewHolder) holder;
            ClaimRow claimRow = items.get(position);
            // Holders are recycled across positions, so the id must be reset on every bind; the
            // click handler in ClaimViewHolder reads the claim view's id back as its index into
            // items.
            claimViewHolder.itemView.setId(position);
            // Passing this adapter as the ClaimPointListener routes the row view's point callbacks
            // to the listener methods above.
            claimViewHolder.claimView.bind(position, claimRow, this, pointDialog, nameDialog, false);
            claimViewHolder.claimView.setId(position);
        } else if (holder.getItemViewType() == app.zendenex.claim.ClaimAdapter.TYPE_HEADER) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            // A header row is expected to carry a ClaimGroup in its claim field; any other object
            // there throws ClassCastException here.
            ClaimGroup claimGroup = (ClaimGroup) items.get(position).claim;
            headerViewHolder.itemView.setId(position);
            headerViewHolder.nameText.setText(claimGroup.name);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    public ArrayList<ClaimRow> getItems() {
        return items;
    }

    public class ClaimViewHolder extends RecyclerView.ViewHolder {
        public final View itemView;
        private ClaimView claimView;

        public ClaimViewHolder(View itemView, Context context) {
            super(itemView);
            this.itemView = itemView;
            claimView = itemView.findViewById(R.id.claim_view);
            // Controls are hidden once, when the holder is created, so every recycled use of this
            // holder shows the claim without them.
            claimView.hideControls();
            claimView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The id is the position stored by onBindViewHolder; the claim is forwarded
                    // with a null point and index -1 to the outside listener, so selection is
                    // decided there.
                    int index = view.getId();
                    Claim claim = (Claim) items.get(index).claim;
                    clickListener.onPointSelected(claim, null, -1);

                }
            });
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public final View itemView;
        public final AppCompatTextView nameText;

        public HeaderViewHolder(View itemView, Context context) {
            super(itemView);
            this.itemView = itemView;
            nameText = itemView.findViewById(R.id.name);
        }
    }

}
