/*
 * Shows one claim point as a row with a name, an optional ticket-set label and a points value, and
 * forwards clicks to a ClaimTabListener along with this row's index. bindListener supplies the
 * listener and index, and setPointItem fills the texts and marks rows that have no points yet.
 */
package app.zendenex.claim;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import app.game.zendenex.R;

import sgn.zendenex.AppHelper;
import sgn.zendenex.pojo.claim.ClaimPointItem;

public class ClaimPointView extends LinearLayout {
    public AppCompatTextView nameText, descText, pointText;
    /**
     * The index reported by every click; it stays 0 until bindListener sets it.
     */
    private int index;
    private ClaimTabListener listener;
    private ImageView addButton;

    public ClaimPointView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with attachToRoot true makes the layout's views children of this view, so the
        // findViewById calls below search this row.
        inflater.inflate(R.layout.item_claim_point, this, true);

        nameText = findViewById(R.id.claim_name);
        descText = findViewById(R.id.claim_desc);
        pointText = findViewById(R.id.point_txt);
        addButton = findViewById(R.id.claim_point_add);

        // The add icon and the points text share one action: both report onPointEditClicked for this
        // row's index.
        addButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("claimPointAddBtn clicked");
                listener.onPointEditClicked(index);
            }
        });
        pointText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("claimPointAddBtn clicked");
                listener.onPointEditClicked(index);
            }
        });

        // Name and description clicks report onPointClicked, unlike the points side.
        nameText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPointClicked(index);
            }
        });
        descText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPointClicked(index);
            }
        });
    }

    /**
     * Only the index and tab listener are kept; position and pointListener are accepted but not
     * stored. Call this before the first click, since listener starts null.
     */
    public void bindListener(final int position, final int index, final ClaimPointListener pointListener, final ClaimTabListener listener) {
        this.listener = listener;
        this.index = index;
    }

    /**
     * Points of zero or less are shown in red with the add icon visible: point 0 gives a red "0
     * Points". Positive points show in black with the icon hidden: point 5 gives a black "5
     * Points".
     */
    public void setPointItem(final ClaimPointItem item, boolean showSetTicket) {
        pointText.setText(item.point + " Points");
        if (showSetTicket) {
            descText.setVisibility(View.VISIBLE);
            descText.setText(AppHelper.getTicketSetLabel(item.set_ticket));
        } else {
            descText.setVisibility(View.GONE);
        }

        if (item.point <= 0) {
            pointText.setTextColor(Color.RED);
            addButton.setVisibility(View.VISIBLE);
        } else {
            pointText.setTextColor(Color.BLACK);
            // INVISIBLE rather than GONE keeps the icon's space, so the row's layout does not
            // shift between the two states.
            addButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Adds nothing beyond the superclass's attach handling.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

}
