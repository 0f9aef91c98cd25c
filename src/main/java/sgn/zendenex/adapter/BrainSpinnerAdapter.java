/*
 * Supplies rows for a spinner from a list of SpinnerItem, inflating item_brain_spinner both for
 * the closed view and for the drop-down rows. Each row shows the item's label. Position 0 is
 * coloured dark red and every other position uses app_blue. A DropDownHolder stored as the view
 * tag lets a recycled view skip the findViewById lookup.
 */
package sgn.zendenex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.game.zendenex.R;

import java.util.List;

public class BrainSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

    private Context context;
    private List<SpinnerItem> items;

    /**
     * Caches the label TextView of one inflated row; it is attached with setTag and read back when
     * the spinner hands in a recycled view.
     */
    public class DropDownHolder {
        private TextView text;
    }

    public BrainSpinnerAdapter(Context context, List<SpinnerItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows rather than an exception, so the spinner simply shows
        // nothing.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        DropDownHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_brain_spinner, parent, false);
            holder = new DropDownHolder();
            holder.text = view.findViewById(R.id.text);

            view.setTag(holder);
        } else {
            holder = (DropDownHolder) view.getTag();
        }
        holder.text.setText(items.get(i).label);
        // The first entry is shown in red, the rest in the app colour
        if (i == 0) {
            holder.text.setTextColor(ContextCompat.getColor(context, android.R.color.holo_red_dark));
        } else {
            holder.text.setTextColor(ContextCompat.getColor(context, R.color.app_blue));
        }
        return view;
    }

    @Override
    public View getDropDownView(int i, View view, ViewGroup parent) {
        DropDownHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_brain_spinner, parent, false);
            holder = new DropDownHolder();
            holder.text = view.findViewById(R.id.text);

            view.setTag(holder);
        } else {
            holder = (DropDownHolder) view.getTag();
        }
        // Same binding as getView, so the open list matches the closed spinner: position 0 in red,
        // the rest in app_blue.
        holder.text.setText(items.get(i).label);
        if (i == 0) {
            holder.text.setTextColor(ContextCompat.getColor(context, android.R.color.holo_red_dark));
        } else {
            holder.text.setTextColor(ContextCompat.getColor(context, R.color.app_blue));
        }
        return view;
    }
}
