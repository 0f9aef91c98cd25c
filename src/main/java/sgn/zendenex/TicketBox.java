/*
 * Shows a single number cell of a ticket, inflated into this layout once XML inflation finishes.
 * bind gives the cell a NumberData, a style and a flag saying whether taps may change it, then
 * colours it from the board's marks or the stored flag. A tap on a non-empty selectable cell marks
 * it at once, while unmarking asks for confirmation in a dialog; both write the new state back to
 * the NumberData. The view must be inflated from XML with an Activity context before bind or
 * setNumberText is called, since the child views are looked up only then.
 */
package sgn.zendenex;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.game.zendenex.R;

import sgn.zendenex.pojo.fbranding.FTicket;
import sgn.zendenex.pojo.game.Board90Data;
import sgn.zendenex.pojo.game.NumberData;

public class TicketBox extends LinearLayout {

    /**
     * Its background shows the grid border colour.
     */
    RelativeLayout container;

    TextView numberText;

    /**
     * Mirrors numberData's flag after a tap. bind and applySelection set it without writing back.
     */
    boolean selected = false;

    private Context context;
    /**
     * When false, taps change nothing.
     */
    boolean selectable;

    private FTicket ticket = new FTicket();

    private NumberData numberData;

    public TicketBox(Context context) {
        super(context);

        this.context = context;
    }

    public TicketBox(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
    }

    /**
     * Unmarking is handed to the dialog. Marking applies the selected colours at once and records
     * the flag in numberData.
     */
    private void toggleSelection() {
        if (selected) {
            showUnselectWarning();
        } else {
            if (!selected) {
                numberText.setTextColor(ticket.getSelNumTextColor());
                numberText.setBackgroundColor(ticket.getSelBoxColor());
            } else {
                numberText.setTextColor(ticket.getNumTextColor());
                numberText.setBackgroundColor(ticket.getBoxColor());
            }
            selected = !selected;

            numberData.setSelected(selected);
        }
    }

    private void showUnselectWarning() {
        if (selected) {
            AlertDialog.Builder adb = new AlertDialog.Builder(getContext());
            adb.setTitle("Warning!");
            // The question shows the number in bold red.
            adb.setMessage(Html.fromHtml(
                    "Are you sure to unselect this number <font color=#FF0000><b>"
                            + numberText.getText() + "</b></font> ?"));
            // Only OK clears the mark. Cancel has no listener, so it leaves the cell and
            // numberData unchanged.
            adb.setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            numberText.setTextColor(ticket.getNumTextColor());
                            numberText.setBackgroundColor(ticket.getBoxColor());

                            selected = !selected;

                            numberData.setSelected(selected);
                        }
                    });
            adb.setNegativeButton(android.R.string.cancel, null);
            adb.show();
        }
    }

    private void updateGridBorder() {
        if (ticket == null) {
            ticket = new FTicket();
        }

        container.setBackgroundColor(ticket.getGridBorderColor());
    }


    /**
     * Changes only the text and the tap rule; colours and selection state stay as they are.
     */
    public void setNumberText(String number, boolean clickable) {
        numberText.setText(number);
        selectable = clickable;
    }

    /**
     * A non-null board decides the mark through AppHelper using the ticket number and game type;
     * without a board the stored NumberData flag is used. A null ticketStyle keeps the previous
     * style.
     */
    public void bind(NumberData numberData, boolean isselectable, FTicket ticketStyle, Board90Data board, int gameType) {

        if (ticketStyle != null) {
            this.ticket = ticketStyle;

        }

        this.numberData = numberData;
        numberText.setText(numberData.getTicketNumber());
        selectable = isselectable;

        boolean isMarkedOnServer = board != null ? AppHelper.getInstance().isNumberMarked(numberData.getTicketNumber(), board, gameType) : numberData.isSelected();

        // Colours are applied before a "-1" number clears the text, so blank cells still get the
        // box colours.
        applySelection(isMarkedOnServer);

        // A ticket number of "-1" is shown as blank, and the click listener ignores blank cells.
        if (numberData.getTicketNumber().equals("-1")) {
            setNumberText("", selectable);
        }

        updateGridBorder();
    }

    /**
     * Sets the state and colours without touching numberData, so redrawing from server marks never
     * records a change.
     */
    public void applySelection(boolean isSelected) {
        selected = isSelected;

        if (selected) {
            numberText.setTextColor(ticket.getSelNumTextColor());
            numberText.setBackgroundColor(ticket.getSelBoxColor());
        } else {
            numberText.setTextColor(ticket.getNumTextColor());
            numberText.setBackgroundColor(ticket.getBoxColor());
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        ((Activity) context).getLayoutInflater().inflate(R.layout.ticket_box_layout, this);

        container = findViewById(R.id.container);
        numberText = findViewById(R.id.textview);

        // Uses the default style until bind supplies one.
        container.setBackgroundColor(ticket.getGridBorderColor());

        numberText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = numberText.getText() + "";
                // Blank cells never react, even when selectable.
                if (!str.equals("")) {
                    if (selectable) {
                        toggleSelection();
                    }
                }
            }
        });
    }
}
