/*
 * Shows claim groups as a collapsible list. claims holds every header and row in order, while
 * visibleClaims holds what the RecyclerView draws: it starts with headers only and gains a group's
 * rows when its header expands. Point and row toggles from each ClaimView arrive through
 * ClaimPointListener and change the visible row. The row is then copied back into claims by name
 * and id, the item is redrawn, and the new total goes to the ClaimSelectionListener. View ids are
 * set to adapter positions during binding so click handlers can find their row again, and
 * updateClaims must be called to fill the list.
 */
package app.zendenex.claim;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import app.game.zendenex.R;

import java.util.ArrayList;

import sgn.zendenex.pojo.claim.ClaimPointItem;
import sgn.zendenex.pojo.fclaim.Claim;
import sgn.zendenex.pojo.fclaim.ClaimGroup;

public class ClaimAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    implements ClaimPointListener {
  public static final int TYPE_HEADER = 1;
  public static final int TYPE_ROW = 2;

  /**
   * Rows the list draws; every position passed to the callbacks below indexes this list, not
   * claims.
   */
  private ArrayList<ClaimRow> visibleClaims = new ArrayList<>();
  /**
   * Full ordered list of headers, each followed by its rows; totals and getClaims read this list.
   */
  private ArrayList<ClaimRow> claims = new ArrayList<>();

  Context context;
  private AddPointDialog pointDialog;
  private ClaimNameDialog nameDialog;
  private ClaimSelectionListener listener;
  private ClaimViewModel viewModel;
  private boolean allowsEdit = false;
  /**
   * Together with numSetTicket, decides whether updateClaims rebuilds visibleClaims and so resets
   * which groups are expanded.
   */
  private boolean firstLoad = true;
  private int numSetTicket = 1;

  public ClaimAdapter(Context context, ArrayList<ClaimGroup> group_list, ClaimViewModel viewModel,
                      AddPointDialog pointDialog, ClaimNameDialog nameDialog, ClaimSelectionListener listener) {
    this.pointDialog = pointDialog;
    this.nameDialog = nameDialog;
    this.listener = listener;
    this.context = context;
    this.viewModel = viewModel;
  }

  /**
   * Replaces the row with the same name and id by a shallow clone in the same place of claims. The
   * clone shares the points list, so later point edits still reach it. With no match nothing is
   * added.
   */
  private void replaceClaim(ClaimRow claimRow) {
    ClaimRow claimRowCopy = null;
    try {
      claimRowCopy = (ClaimRow) claimRow.clone();
    } catch (CloneNotSupportedException e) {
      e.printStackTrace();
    }
    String claimRowName = claimRowCopy.name;
    String claimId = ((Claim)claimRowCopy.claim).id;
    for (int i = 0; i < claims.size(); i++) {
      ClaimRow claim = claims.get(i);
      if (claim.getType() == TYPE_ROW) {
        String name = claim.name;
        String id = ((Claim)claim.claim).id;
        if (name.equalsIgnoreCase(claimRowName) && id.equalsIgnoreCase(claimId)) {
          claims.set(i, claimRowCopy);
          break;
        }
      }
    }
  }

  /**
   * Rebuilds the visible list from headers alone, so each group starts with its rows hidden.
   */
  private void filterVisible() {
    visibleClaims.clear();
    for (int i = 0; i < claims.size(); i++) {
      ClaimRow claim = claims.get(i);
      if (claim.getType() == TYPE_HEADER) {
        visibleClaims.add(claim);
      }
    }
  }

  /**
   * Totals points over the full claims list, so rows hidden under collapsed headers still count.
   */
  private void notifyTotal() {
    int total = viewModel.getTotalPoints(claims);
    System.out.println("update total is " + total);
    listener.onTotalChanged(total);
  }

  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    RecyclerView.ViewHolder holder = null;
    if (viewType == TYPE_ROW) {
      View itemView =
          LayoutInflater.from(context).inflate(R.layout.item_claim, viewGroup, false);
      holder = new ClaimHolder(itemView, context, this);
    } else {
      View itemView =
          LayoutInflater.from(context).inflate(R.layout.item_claim_header, viewGroup, false);
      holder = new HeaderHolder(itemView, context);
    }
    return holder;
  }

  @Override public int getItemCount() {
    if (visibleClaims == null) {
      return 0;
    }
    return visibleClaims.size();
  }


  /**
   * pos indexes visibleClaims; the row is copied back into claims before the total is taken, since
   * notifyTotal reads claims.
   */
  @Override
  public void onPointChanged(  int pos ) {
    System.out.println("update onPointUpdate" );
    ClaimRow claimRow = visibleClaims.get(pos);
    replaceClaim(claimRow);
    notifyItemChanged(pos);
    notifyTotal();
  }

  @Override
  public void onPointToggled(  final int pos, final boolean status ) {
      ClaimRow claimRow = visibleClaims.get(pos);
      claimRow.updatePoints(status);
      replaceClaim(claimRow);
      notifyItemChanged(pos);
      notifyTotal();
  }

  /**
   * Always replaces claims and refreshes the total and views, but rebuilds visibleClaims only on
   * the first call or when the ticket set count changes. Example: two calls with numSetTicket 1
   * keep the groups the user expanded, while a later call with 3 collapses every group again. On
   * the kept path visibleClaims still holds the row objects from the earlier list.
   */
  public void updateClaims(ArrayList<ClaimRow> claims, boolean allowsEdit, int numSetTicket) {
    this.claims = claims;
    if (firstLoad || this.numSetTicket != numSetTicket) {
      this.numSetTicket = numSetTicket;
      firstLoad = false;
      visibleClaims = (ArrayList<ClaimRow>) claims.clone();
      filterVisible();
    }
    this.allowsEdit = allowsEdit;
    notifyTotal();
    notifyDataSetChanged();
  }

  @Override
  public void onPointSelected(Claim claim, ClaimPointItem claimPointItem, int pos) {
    listener.onPointSelected(claim, claimPointItem, pos);
    System.out.println("update onPointClaimUpdate " + pos + " name " +claim.name);
  }

  @Override
  public void onClearPoints() {
    listener.onClearSelection();
  }

  @Override
  public void onRowToggled(  final int pos, final boolean status ) {
      ClaimRow claimRow = visibleClaims.get(pos);
      if (claimRow.setwiseSelected != status) {
        claimRow.setSetwise(status);
        replaceClaim(claimRow);
        listener.onClearSelection();
        notifyItemChanged(pos);
        notifyTotal();
      }
  }

  /**
   * Positions are stored as view ids so the click handlers in HeaderHolder and ClaimHolder can
   * look up visibleClaims later.
   */
  @Override public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
    if (viewHolder.getItemViewType() == TYPE_ROW) {
      ClaimHolder holder = (ClaimHolder) viewHolder;
      ClaimRow claimRow = visibleClaims.get(position);
      holder.rowView.setId(position);
      holder.claimView.bind(position, claimRow, this, pointDialog, nameDialog, allowsEdit);
      holder.claimView.setId(position);
    } else if (viewHolder.getItemViewType() == TYPE_HEADER) {
      HeaderHolder holder = (HeaderHolder) viewHolder;
      ClaimRow claimRow = visibleClaims.get(position);
      ClaimGroup claim = (ClaimGroup) claimRow.claim;
      holder.rowView.setId(position);
      holder.nameText.setText(claim.name);
      boolean expanded = claimRow.expanded;
      holder.dropDownImage.setBackgroundResource(expanded ? R.drawable.arrow_down_black_48 : R.drawable.arrow_right_black_48);
    }
  }

  @Override
  public int getItemViewType(int position) {
    ClaimRow claimRow = visibleClaims.get(position);
    return claimRow.getType();
  }

  public ArrayList<ClaimRow> getClaims() {
    return claims;
  }

  /**
   * Toggles a header's expansion and edits visibleClaims in place. Collapsing removes the run of
   * rows right after pos. Expanding finds every header in claims with the same name, ignoring
   * case, and inserts the rows that follow it, up to the next header, right after pos. Example:
   * claims [A, a1, a2, B, b1] and visible [A, B]; expanding A at 0 gives [A, a1, a2, B].
   */
  public void onHeaderClicked(int pos) {
    ClaimRow claimRow = visibleClaims.get(pos);
    String  groupName = claimRow.name;
    claimRow.toggleExpanded();
    if (!claimRow.expanded) {
      // Collapsed: drop the rows shown under this header
      while(pos +1< visibleClaims.size() && visibleClaims.get(pos+1).getType() == ClaimAdapter.TYPE_ROW ) {
        visibleClaims.remove(pos+1);
      }
    } else {
      // Expanded: insert the group's rows after the header, in order
      for (int i = 0; i < claims.size(); i++) {
        ClaimRow row = claims.get(i);
        if (row.getType() != TYPE_HEADER || !row.name.equalsIgnoreCase(groupName)) {
          continue;
        }
        for (int j = i+1; j < claims.size(); j++) {
           ClaimRow claimRow1 = claims.get(j);
           if (claimRow1.getType() == TYPE_ROW) {
             pos++;
             visibleClaims.add(pos, claimRow1);
           } else {
             break;
           }
        }
      }
    }
    notifyDataSetChanged();
  }

  /**
   * Header item; a tap sends the position stored in the view id to the listener, which routes it
   * back to onHeaderClicked.
   */
  public class HeaderHolder extends RecyclerView.ViewHolder {

    public final  View rowView;
    public final AppCompatTextView nameText;
    public final ImageView dropDownImage;

    public HeaderHolder(View view, Context context) {
      super(view);
      this.rowView = view;
      this.nameText = rowView.findViewById(R.id.name);
      this.dropDownImage = rowView.findViewById(R.id.drop_down_img);
      this.rowView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick( View v) {
          int pos = v.getId();
          listener.onHeaderClicked(pos);
        }
      });
    }
  }

  /**
   * Claim row item wrapping a ClaimView, whose id holds the row position set in onBindViewHolder.
   */
  public class ClaimHolder extends RecyclerView.ViewHolder {
    public final View rowView;
    private ClaimView claimView;
    private Button addSetwiseButton;

    public ClaimHolder(View view, Context context, ClaimPointListener pointListener) {
      super(view);
      this.rowView = view;
      claimView = view.findViewById(R.id.claim_view);
      addSetwiseButton = claimView.findViewById(R.id.add_setwise);
      addSetwiseButton.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          // The button's own id is never set, so the position is read from the enclosing
          // ClaimView.
          int id = claimView.getId();
          listener.onClaimSelected(visibleClaims.get(id));
        }
      });
      claimView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          int id = v.getId();
          Claim claim = ((Claim)(visibleClaims.get(id).claim));

          // Passes no point and position -1, so the fragment shows the claim alone in its drawer.
          listener.onPointSelected(claim, null, -1);
        }
      });
    }
  }
}
