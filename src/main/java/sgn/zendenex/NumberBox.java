/*
 * Shows one board cell: a text view inflated from a layout, with its number and colors set by the
 * owner. onFinishInflate must run before setNumberAndTextSize, applyBoardStyle or setColor,
 * because all three use the inflated text view. The stored number decides which marked state
 * applyBoardStyle paints. The stored text size takes effect only when applyBoardStyle runs.
 */
package sgn.zendenex;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.game.zendenex.R;

import sgn.zendenex.pojo.fbranding.FBoard;

public class NumberBox extends LinearLayout
{
    TextView numberText;

    private Context ctx;
    private int number;

    private FBoard boardStyle;

    float textSize = 17;

    public NumberBox(Context context)
    {
        super(context);
        ctx = context;

    }

    public NumberBox(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        ctx = context;
    }

    RelativeLayout container;


    /**
     * Stores the size without applying it, so the view shows the new size only on the next
     * applyBoardStyle call.
     */
    public void setNumberAndTextSize(int num, float textSize)
    {
        this.number = num;
        numberText.setText("" + number);
        this.textSize = textSize;
    }

    public void applyBoardStyle(boolean marked, int selectedIndex, FBoard boardStyle)
    {
        this.boardStyle = boardStyle;
        // Numbers are one-based and adapter positions are zero-based, so number 7 is compared with
        // selectedIndex 6.
        int cellIndex = number - 1;
        if (!marked)
        {
            numberText.setTextColor(boardStyle.getNumTextColor());
            numberText.setBackgroundColor(this.boardStyle.getBoxColor());
        }
        else
        {
            // A marked box whose zero-based position equals selectedIndex gets the last-number
            // colors. Every other marked box gets the selected colors.
            if (cellIndex == selectedIndex)
            {
                numberText.setTextColor(boardStyle.getSelLastNumTextColor());
                numberText.setBackgroundColor(this.boardStyle.getLastBoxColor());
            }
            else
            {
                numberText.setTextColor(boardStyle.getSelNumTextColor());
                numberText.setBackgroundColor(this.boardStyle.getSelBoxColor());
            }
        }
        numberText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }


    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();

    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        ((Activity) ctx).getLayoutInflater().inflate(R.layout.number_box_layout, this);

        container = findViewById(R.id.container);
        numberText = findViewById(R.id.textview);
    }


    public void setColor(int color)
    {
        numberText.setTextColor(color);
    }
}
