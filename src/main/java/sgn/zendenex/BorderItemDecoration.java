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

/**
 * Draws over a ticket grid: a red cross over invalid tickets, row and ticket labels in the left
 * padding, and separators between tickets. It relies on 27 cells per ticket.
 */
public class BorderItemDecoration extends RecyclerView.ItemDecoration {

    ArrayList<ZendenexTicketData> ticketList;
    private Drawable borderDrawable;
    FTicket ticketStyle;

    public BorderItemDecoration(Context context) {
        borderDrawable = ContextCompat.getDrawable(context, R.drawable.border_ticket);
    }

    private void drawTicketNumbers(Canvas canvas, RecyclerView parent) {
        int width = AppHelper.dpToPx(parent.getContext(), 15);
        int width2 = AppHelper.dpToPx(parent.getContext(), 35);
        int height = AppHelper.dpToPx(parent.getContext(), 3);
        int offset = AppHelper.dpToPx(parent.getContext(), 2);

        // A single ticket gets no labels, which matches the zero padding TicketView gives it.
        if (ticketList.size() == 1) {
            return;
        }

        Paint paint = new Paint();
        paint.setColor(ticketStyle.getHeaderBgColor());

        Paint paint2 = new Paint();
        paint2.setStrokeWidth(borderDrawable.getIntrinsicHeight() - 2);
        float textSize = AppHelper.spToPx(parent.getContext(), 12.0F);

        int n = ticketList.size();

        paint2.setTextSize(textSize);
        paint2.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        paint2.setColor(ticketStyle.getPlayerTextColor());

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
            float dx = padLeft;
            canvas.drawRect(padLeft - width2, top, dx, bottom, paint);


            for (int j = 0; j < 3; ++j) {

                int j0 = i0 + j * 9;
                View child3 = parent.getChildAt(j0);

                float x1,x2,y1;
                x1 = child3.getLeft();
                x2 = child3.getRight();
                y1 = child3.getTop();
                float rowHeight = child3.getHeight();

                // Shifts the baseline to about the row's vertical centre by adding half the text
                // size.
                y1 = y1 + (child3.getHeight() / 2 + textSize / 2.0F);

                // Rows are numbered across the whole set, so ticket 2, row 1 is labelled 4.
                canvas.drawText("" + (1 + j + i * 3), x1 - width, y1, paint2);

                canvas.save();

                // After a -90 degree rotation, negative x moves down the view. Starting at -2 row
                // heights for ticket 0 places its label across its three rows.
                canvas.rotate(-90F);
                float label_x = rowHeight - 3.0F * rowHeight * (i + 1);
                float label_y = width;
                canvas.drawText(ticketList.get(i).getDisplayTicketNumber(), label_x, label_y, paint2);

                canvas.restore();

            }
        }
    }

    private void drawInvalidTickets(Canvas canvas, RecyclerView parent) {
        Paint paint = new Paint();
        // The thicker dark stroke is drawn first, so the thinner red one shows on top as an
        // outlined cross.
        paint.setStrokeWidth(borderDrawable.getIntrinsicHeight() + 3);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFF000099);

        Paint paint2 = new Paint();
        paint2.setStrokeWidth(borderDrawable.getIntrinsicHeight() - 2);
        paint2.setStyle(Paint.Style.STROKE);
        paint2.setColor(0xFFFF0000);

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

            canvas.drawLine(padLeft, top, padRight, bottom, paint);
            canvas.drawLine(padLeft, bottom, padRight, top, paint);

            canvas.drawLine(padLeft, top, padRight, bottom, paint2);
            canvas.drawLine(padLeft, bottom, padRight, top, paint2);
        }
    }


    public void setTickets(FTicket ticketStyle, ArrayList<ZendenexTicketData> ticketList) {
        // Keeps a shallow copy, so later changes to the caller's list do not shift the drawing.
        this.ticketList = (ArrayList<ZendenexTicketData>) ticketList.clone();
        this.ticketStyle = (ticketStyle == null) ? new FTicket() : ticketStyle;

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

        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();

        // Exactly 27 children means a single ticket, which needs no separators.
        if (childCount == 27) {
            return;
        }

        for (int i = 0; i < childCount; ++i) {
            // Draws a separator under the last cell of each ticket, every 27th adapter position.
            final View child = parent.getChildAt(i);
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
