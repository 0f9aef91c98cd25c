/*
 * Pages fragments in a view pager and supplies custom tab views for them. Fragments and titles sit
 * in two lists that only addTab fills, one entry to each, so a page index means the same page in
 * both. createTabView inflates a tab showing the title, and selectTab and deselectTab restyle that
 * view's title background and text colour.
 */
package app.zendenex.claim;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.game.zendenex.R;

import java.util.ArrayList;
import java.util.List;

public class ClaimTabAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    /**
     * Used only to get the LayoutInflater in createTabView.
     */
    private Context context;

    public ClaimTabAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    // item for the given page
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    // page count
    @Override
    public int getCount() {
        return fragments.size();
    }

    // page title
    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    /**
     * The position must be below getCount or titles.get throws; inflating with a null root means
     * the layout's root attributes get no parent layout params.
     */
    public View createTabView(int position) {
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_tab_layout, null);
        TextView tv_title = view.findViewById(R.id.title);
        tv_title.setText(titles.get(position));
        return view;
    }

    public void selectTab(View v) {
        // A null view is ignored; otherwise the view must contain R.id.title, as views from
        // createTabView do.
        if (v == null)
            return;

        TextView title = v.findViewById(R.id.title);
        title.setBackgroundResource(R.drawable.cutom_tab_border_selected);
        title.setTextColor(v.getContext().getResources().getColor(R.color.app_yellow));
    }

    public void deselectTab(View v) {
        if (v == null)
            return;

        TextView title = v.findViewById(R.id.title);
        title.setBackgroundResource(R.drawable.cutom_tab_border_unselected);
        // Unselected text uses a fixed grey, while the selected state reads a colour resource.
        title.setTextColor(Color.parseColor("#757575"));
    }

    public void addTab(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }
}
