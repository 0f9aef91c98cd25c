/*
 * Inflates one claim row, binds it to a ClaimRow at a list position, and passes user actions on to
 * a ClaimPointListener keyed by that position. bind must run before any click, because the click
 * handlers and callbacks read the position, row, listener and dialogs that bind stores. The point
 * views built in bind call back into this view through its ClaimTabListener methods, which change
 * the row's point or the claim's locale and then report onPointChanged. The point and name dialogs
 * are given this view, so their results come back here the same way. hideControls sets a flag that
 * later binds keep honouring.
 */
package app.zendenex.claim;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import app.game.zendenex.R;

import sgn.zendenex.AppHelper;
import sgn.zendenex.InputUtils;
import sgn.zendenex.pojo.fclaim.Claim;

/**
 * One claim row: the claim name and description, a select box, add/remove point and rename
 * controls, and one ClaimPointView per point. Point and name dialogs report back here, and the
 * changes go on to the ClaimPointListener.
 */
public class ClaimView extends LinearLayout implements ClaimTabListener {
    private AppCompatTextView nameText, descText;
    private CheckBox selectBox;
    private Button addPointButton, removePointButton, editNameButton, addSetwiseButton;
    private LinearLayout pointContainer;
    /**
     * Set by hideControls and read in bind, so a read-only row that is bound again does not get
     * its add, remove and rename buttons back.
     */
    private boolean controlsHidden = false;

    /**
     * These five fields are replaced on every bind; a view reused for another row then reports the
     * new position and row.
     */
    private int position;
    private ClaimRow row;
    private ClaimPointListener listener;
    private AddPointDialog pointDialog;
    private ClaimNameDialog nameDialog;

    public ClaimView(Context context) {
        super(context);
        initViews(context);
    }

    public ClaimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        setOrientation(VERTICAL);
        // Inflating with attachToRoot true makes the layout's children children of this
        // LinearLayout, which is why the findViewById calls below find them on this view.
        LayoutInflater.from(context).inflate(R.layout.claim_view_content, this, true);
        nameText = findViewById(R.id.claim_view_name);
        descText = findViewById(R.id.claim_view_desc);
        selectBox = findViewById(R.id.claim_select);
        addPointButton = findViewById(R.id.point_add_btn);
        removePointButton = findViewById(R.id.point_remove_btn);
        editNameButton = findViewById(R.id.edit_name_btn);
        addSetwiseButton = findViewById(R.id.add_setwise);
        pointContainer = findViewById(R.id.point_container);

        // The row itself is not changed here; the listener only gets the position and the box's
        // new checked state.
        selectBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRowToggled(position, selectBox.isChecked());
            }
        });
        // Add and remove share onPointToggled, and the boolean tells them apart: true adds a
        // point, false removes one.
        addPointButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPointToggled(position, true);
            }
        });
        removePointButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPointToggled(position, false);
            }
        });
        editNameButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog gets the claim and this view, which is where its rename arrives
                // through onNameChanged.
                nameDialog.setClaim((Claim) row.claim, ClaimView.this);
                nameDialog.show();
            }
        });
    }

    public void bind(int position, ClaimRow row, ClaimPointListener listener, AddPointDialog pointDialog,
                     ClaimNameDialog nameDialog, boolean showSetTicket) {
        this.position = position;
        this.row = row;
        this.listener = listener;
        this.pointDialog = pointDialog;
        this.nameDialog = nameDialog;

        Claim claim = (Claim) row.claim;
        // The shown name is the claim's locale when that is not blank, otherwise its name. A claim
        // named "Early Five" with locale "FIRST FIVE" shows FIRST FIVE.
        String name = claim.name;
        if (!InputUtils.isBlank(claim.locale)) {
            name = claim.locale;
        }
        nameText.setText(name);
        descText.setText(claim.desc);
        selectBox.setChecked(row.setwiseSelected);
        // The point controls only show on a selected claim, as only selected claims are saved.
        int controls = (row.setwiseSelected && !controlsHidden) ? View.VISIBLE : View.GONE;
        addPointButton.setVisibility(controls);
        removePointButton.setVisibility(controls);
        editNameButton.setVisibility(controls);

        // Point views are rebuilt from scratch on every bind, so those of a row this view showed
        // before are dropped.
        pointContainer.removeAllViews();
        int size = row.pointCount();
        for (int j = 0; j < size; j++) {
            ClaimPointView pointView = new ClaimPointView(getContext());
            pointView.setPointItem(row.points.get(j), showSetTicket);
            // Ordinal labels are set only when the row has more than one point. A single point
            // keeps whatever label setPointItem gave it.
            if (size > 1) {
                pointView.nameText.setText(AppHelper.ordinalSuffix(j));
            }
            // Each point view gets the row position and its own index j, and that index comes back
            // in onPointClicked, onPointEdited and onPointEditClicked.
            pointView.bindListener(position, j, listener, this);
            pointContainer.addView(pointView);
        }
    }

    /**
     * Read-only rows (claim explorer): no select, point or rename controls.
     */
    public void hideControls() {
        controlsHidden = true;
        // Unlike bind, this also hides the select box and the add-setwise button, and bind never
        // makes those two visible again.
        selectBox.setVisibility(View.GONE);
        addPointButton.setVisibility(View.GONE);
        removePointButton.setVisibility(View.GONE);
        editNameButton.setVisibility(View.GONE);
        addSetwiseButton.setVisibility(View.GONE);
    }

    @Override
    public void onPointClicked(int index) {
        listener.onPointSelected((Claim) row.claim, row.points.get(index), position);
    }

    @Override
    public void onPointEdited(int index, int point) {
        // The value is written into the row's point before the listener hears of it, so the
        // listener already reads the new point.
        row.points.get(index).point = point;
        listener.onPointChanged(position);
    }

    @Override
    public void onNameChanged(String text) {
        ((Claim) row.claim).locale = text;
        // The new text goes into the claim's locale and leaves its name as it was, so bind shows
        // it from then on. It is reported through the same onPointChanged as a point edit.
        listener.onPointChanged(position);
    }

    @Override
    public void onPointEditClicked(int index) {
        // The dialog gets the point's index and current value along with this view, the same pair
        // that onPointEdited later receives.
        pointDialog.setValues(index, row.points.get(index).point, this);
        pointDialog.show();
    }
}
