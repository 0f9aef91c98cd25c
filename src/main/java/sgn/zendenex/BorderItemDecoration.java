/*
 * Draws the decorations of a RecyclerView grid in which each ticket takes 27 consecutive adapter
 * positions. setTickets stores a shallow copy of the ticket list and a style, and tints the border
 * drawable; the two drawing callbacks then read that shared state. onDraw paints under the cells:
 * row and ticket labels in the left padding for lists of more than one ticket, and a separator
 * strip below every 27th position. onDrawOver paints a red cross edged in blue over each ticket
 * flagged invalid. Both callbacks skip drawing when InputUtils.isEmptyList reports the stored list
 * as empty.
 */
package sgn.zendenex;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.game.zendenex.R;

import java.util.ArrayList;

import sgn.zendenex.pojo.fbranding.FTicket;
import sgn.zendenex.pojo.game.ZendenexTicketData;

public class BorderItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Shallow copy made in setTickets. Its order sets each ticket's block: ticket i covers
     * positions 27*i to 27*i+26.
     */
    ArrayList<ZendenexTicketData> ticketList;
    /**
     * Loaded once in the constructor. setTickets tints it, and its intrinsic height sets the
     * separator thickness and the stroke widths.
     */
    private Drawable borderDrawable;
    /**
     * Never null after setTickets, which substitutes a default FTicket for null.
     */
    FTicket ticketStyle;

    public BorderItemDecoration(Context context) {
        borderDrawable = ContextCompat.getDrawable(context, R.drawable.border_ticket);
    }

    /**
     * Writes row numbers and a rotated ticket label beside each ticket, over a header-coloured
     * strip in the left padding. The 35dp strip width matches the left padding TicketView gives
     * grids of several tickets.
     */
    private void drawTicketNumbers(Canvas canvas, RecyclerView parent) {
        int width = AppHelper.dpToPx(parent.getContext(), 15);
        int labelWidth = AppHelper.dpToPx(parent.getContext(), 35);
        int height = AppHelper.dpToPx(parent.getContext(), 3);
        int offset = AppHelper.dpToPx(parent.getContext(), 2);

        // A single ticket has no label column, and TicketView also gives it zero padding.
        if (ticketList.size() == 1) {
            return;
        }

        Paint labelBgPaint = new Paint();
        labelBgPaint.setColor(ticketStyle.getHeaderBgColor());

        Paint textPaint = new Paint();
        textPaint.setStrokeWidth(borderDrawable.getIntrinsicHeight() - 2);
        float textSize = AppHelper.spToPx(parent.getContext(), 12.0F);

        int n = ticketList.size();

        textPaint.setTextSize(textSize);
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        textPaint.setColor(ticketStyle.getPlayerTextColor());

        // each ticket occupies 27 cells: 3 rows of 9
        for (int i = 0; i < n; ++i) {
            int i0 = i * 27;
            // Cells are found by adapter position; a ticket whose first or last cell is not laid
            // out gets no labels.
            View child1 = parent.getLayoutManager().findViewByPosition(i0);
            View child2 = parent.getLayoutManager().findViewByPosition(i0 + 26);
            if (child1 == null || child2 == null) {
                continue;
            }

            float padLeft = parent.getPaddingLeft();
            float top = child1.getTop() + offset;

            float padRight = parent.getWidth() - parent.getPaddingRight();
            float bottom = child2.getBottom() - offset;

            // Left labels
            canvas.drawRect(padLeft - labelWidth, top, padLeft, bottom, labelBgPaint);


            for (int j = 0; j < 3; ++j) {

                // Position of the first cell in row j of ticket i; for example, ticket 1, row 2
                // gives 27 + 18 = 45. The cell is then taken by that index among the laid-out
                // children.
                int j0 = i0 + j * 9;
                View child3 = parent.getChildAt(j0);

                float x1,x2,y1;
                x1 = child3.getLeft();
                x2 = child3.getRight();
                y1 = child3.getTop();
                float rowHeight = child3.getHeight();

                // The baseline is the row's vertical middle plus half the text size, so the digits
                // sit roughly centred in the row.
                y1 = y1 + (child3.getHeight() / 2 + textSize / 2.0F);

                // Rows are numbered across tickets: ticket i, row j shows 3i + j + 1, so ticket
                // 1's rows read 4, 5 and 6. The number starts 15dp left of the row's first cell.
                canvas.drawText("" + (1 + j + i * 3), x1 - width, y1, textPaint);

                canvas.save();

                // After a rotation of -90 degrees, a point (x, y) lands at screen (y, -x) and text
                // runs upward, so the label is drawn 15dp from the canvas's left edge.
                canvas.rotate(-90F);
                // Ticket i's label starts at screen y = (3i + 2) * rowHeight and reads upward;
                // with 40px rows, ticket 0 starts at 80 and ticket 1 at 200. The place comes from
                // the index and row height alone.
                float label_x = rowHeight - 3.0F * rowHeight * (i + 1);
                canvas.drawText(ticketList.get(i).getDisplayTicketNumber(), label_x, width, textPaint);

                // Restoring undoes the rotation, so the next row's number is drawn upright.
                canvas.restore();

            }
        }
    }

    /**
     * Crosses out each ticket whose is_valid flag is false. Two diagonals span the padded width,
     * from the first cell's top to the last cell's bottom.
     */
    private void drawInvalidTickets(Canvas canvas, RecyclerView parent) {
        Paint outlinePaint = new Paint();
        outlinePaint.setStrokeWidth(borderDrawable.getIntrinsicHeight() + 3);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setColor(0xFF000099);

        Paint crossPaint = new Paint();
        crossPaint.setStrokeWidth(borderDrawable.getIntrinsicHeight() - 2);
        crossPaint.setStyle(Paint.Style.STROKE);
        crossPaint.setColor(0xFFFF0000);

        int n = ticketList.size();
        int m = 27;

        for (int i = 0; i < n; ++i) {
            if (ticketList.get(i).is_valid) {
                continue;
            }

            int i0 = i * m;
            View child1 = parent.getLayoutManager().findViewByPosition(i0);
            View child2 = parent.getLayoutManager().findViewByPosition(i0 + (m - 1));
            if (child1 == null || child2 == null) {
                continue;
            }

            float padLeft = parent.getPaddingLeft();
            float top = child1.getTop();

            float padRight = parent.getWidth() - parent.getPaddingRight();
            float bottom = child2.getBottom();

            // The wider blue strokes go first and the narrower red ones go over them, which leaves
            // a red cross edged in blue.
            canvas.drawLine(padLeft, top, padRight, bottom, outlinePaint);
            canvas.drawLine(padLeft, bottom, padRight, top, outlinePaint);

            canvas.drawLine(padLeft, top, padRight, bottom, crossPaint);
            canvas.drawLine(padLeft, bottom, padRight, top, crossPaint);
        }
    }


    /**
     * Must be called before the grid draws ticket data. Because the list is cloned, later adds or
     * removes on the caller's list do not change what is drawn, but the ticket objects themselves
     * are shared.
     */
    public void setTickets(FTicket ticketStyle, ArrayList<ZendenexTicketData> ticketList) {
        this.ticketList = (ArrayList<ZendenexTicketData>) ticketList.clone();
        this.ticketStyle = (ticketStyle == null) ? new FTicket() : ticketStyle;

        // SRC mode paints the whole drawable in the grid border colour, whatever its own pixels
        // are.
        borderDrawable.setColorFilter(this.ticketStyle.getGridBorderColor(), PorterDuff.Mode.SRC);

        System.out.println(this.ticketList.size() + "size in BorderItemDecoration " + ticketList.size() + " --> " + this.ticketList);
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (!InputUtils.isEmptyList(ticketList)) {
            drawInvalidTickets(canvas, parent);
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {

        if (InputUtils.isEmptyList(ticketList)) {
            return;
        }

        // Labels are drawn first, and the separators are added after them; the crosses go over
        // the cells in onDrawOver, since the opaque cells would hide them here.
        drawTicketNumbers(canvas, parent);

        // Separators span only the inner width between the parent's paddings, so they stay clear
        // of the label column.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();

        // When exactly 27 children are laid out, no separators are drawn.
        if (childCount == 27) {
            return;
        }

        for (int i = 0; i < childCount; ++i) {
            // Draws a separator under the last cell of each ticket, every 27th adapter position.
            final View child = parent.getChildAt(i);
            // Adapter positions 26, 53, 80 and so on end a ticket. The strip goes below that
            // cell's bottom margin and is as tall as the drawable's intrinsic height.
            if ((parent.getChildAdapterPosition(child) + 1) % 27 == 0) {
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + borderDrawable.getIntrinsicHeight();

                borderDrawable.setBounds(left, top, right, bottom);
                borderDrawable.draw(canvas);
            }
        }
    }
}
