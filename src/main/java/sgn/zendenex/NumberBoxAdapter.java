/*
 * Feeds a list of NumberItem values into an adapter-backed view, one NumberBox per item, styled
 * from the given FBoard. The shared selectedIndex and each item's marked flag drive the style.
 * select updates both before asking the view to redraw.
 */
package sgn.zendenex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.game.zendenex.R;

import java.util.ArrayList;

import sgn.zendenex.pojo.fbranding.FBoard;

public class NumberBoxAdapter extends BaseAdapter {
    public int selectedIndex = -1;
    float textSize = 17;
    Context context;
    private ArrayList<NumberItem> items;
    private FBoard board;

    public NumberBoxAdapter(Context context, ArrayList<NumberItem> items, FBoard board) {
        this.board = board;
        this.context = context;
        this.items = items;
    }

    public void select(int index) {
        selectedIndex = index;
        // Earlier selections keep marked set; only selectedIndex moves to the newest one, and an
        // index outside items throws.
        items.get(index).marked = true;
        this.notifyDataSetInvalidated();
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public NumberItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        View rowView = view;
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A view is inflated only when no recycled view is passed in; a recycled one is
            // restyled and renumbered below.
            rowView = inflater.inflate(R.layout.layout_number_generator, null);
        }

        NumberItem item = items.get(position);
        NumberBox box = rowView.findViewById(R.id.number_box);
        box.applyBoardStyle(false, selectedIndex, board);
        box.setNumberAndTextSize(item.number, textSize);
        System.out.println("textSizeInSp " + textSize);
        box.applyBoardStyle(item.marked, selectedIndex, board);
        // The view id becomes its position, matching getItemId.
        rowView.setId(position);
        return rowView;
    }
}
