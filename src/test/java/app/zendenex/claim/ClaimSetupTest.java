/*
 * Robolectric tests of the claim setup screen TabActivity and the screens around it. Most tests
 * create a stored game through TestGames, open TabActivity with game_id and game_name, and drive
 * it by clicking views and filling dialogs. They then check the text shown or the GameData stored.
 * Rows are found by their visible text and then by walking up to the enclosing ClaimView. The main
 * looper is idled after clicks, and Room is awaited before stored data is read. The first group
 * covers what a user does, and the second group covers the row and save rules those jobs rely on.
 */
package app.zendenex.claim;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;

import app.game.zendenex.R;
import sgn.zendenex.ExploreClaimActivity;
import sgn.zendenex.HelpAutoDividend;
import sgn.zendenex.LandingActivity;
import sgn.zendenex.TestGames;
import sgn.zendenex.manage.SettingActivity;
import sgn.zendenex.pojo.claim.ClaimDataItem;
import sgn.zendenex.pojo.game.GameData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * withText sees only rows the RecyclerViews have laid out, and this tall screen gives them room to
 * lay out more rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1600dp")
public class ClaimSetupTest {

    /**
     * Runs before every test, so no test starts with FileProvider roots left by an earlier one.
     */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        TestGames.forgetFileProviderRoots();
    }

    // ---- jobs ----

    @Test
    public void opensWithDividendAndSetwiseTabsFromCatalogue() {
        // game(2) saves a set size of 2 through the limits editor, so "Set of Two" is expected
        // only in the setwise list and the header reads 2 Tickets.
        TabActivity tab = open(game(2));
        TabLayout tabs = tab.findViewById(R.id.tabLayout);
        assertEquals("Dividends", ((TextView) tabs.getTabAt(0).getCustomView().findViewById(R.id.title)).getText().toString());
        assertEquals("Setwise", ((TextView) tabs.getTabAt(1).getCustomView().findViewById(R.id.title)).getText().toString());
        assertNotNull(withText(list(tab, false), "Standard"));
        assertNull(withText(list(tab, false), "Set of Two"));
        assertNotNull(withText(list(tab, true), "Set of Two"));
        assertEquals("SETWISE Game : ( 2 Tickets)", text(tab, R.id.num_set_ticket_txt));
    }

    @Test
    public void selectClaimEditPointsRenameAndTotal() {
        TabActivity tab = open(game(1));
        ClaimView row = expandAndSelect(tab, "Early Five");
        // A claim that has just been selected shows one point of 0.
        assertEquals("0 Points", pointText(row, 0));
        click(row, R.id.point_add_btn);
        // The row is looked up again after each click, because the rebind after a click can leave
        // the old ClaimView showing another item.
        row = claimRow(tab, "Early Five");
        assertEquals(2, points(row).getChildCount());
        click(row, R.id.point_remove_btn);
        row = claimRow(tab, "Early Five");
        assertEquals(1, points(row).getChildCount());

        setPoint(tab, "Early Five", 0, 100);
        assertEquals("100 Points", pointText(claimRow(tab, "Early Five"), 0));
        // The dividends total follows the point set through the dialog, 0 to 100.
        assertEquals("Total: 100", fragmentText(tab, false, R.id.total_txt));

        click(claimRow(tab, "Early Five"), R.id.edit_name_btn);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.name_txt)).setText("FIRST FIVE");
        dialog.findViewById(R.id.save_point).performClick();
        idle();
        // The renamed row is found by its new text because bind shows the claim's locale when it
        // is not blank.
        assertNotNull(claimRow(tab, "FIRST FIVE"));
    }

    @Test
    public void tabSwitchAndBackSaveTheChoiceAndReopenShowsIt() {
        int id = game(1);
        TabActivity tab = open(id);
        expandAndSelect(tab, "Early Five");
        setPoint(tab, "Early Five", 0, 100);
        ((ViewPager) tab.findViewById(R.id.viewPager)).setCurrentItem(1);
        TestGames.awaitRoom();
        assertEquals(100, stored(id, "early_five").point_list.get(0).point);

        ((ViewPager) tab.findViewById(R.id.viewPager)).setCurrentItem(0);
        setPoint(tab, "Early Five", 0, 200);
        // Going back stores the later value too: 200 replaces 100.
        tab.onBackPressed();
        TestGames.awaitRoom();
        assertEquals(200, stored(id, "early_five").point_list.get(0).point);

        TabActivity again = open(id);
        // A reopened TabActivity starts with its groups closed, so Standard is opened again before
        // the row is looked for.
        click(list(again, false).findContainingItemView(withText(list(again, false), "Standard")));
        ClaimView row = claimRow(again, "Early Five");
        assertTrue(((CheckBox) row.findViewById(R.id.claim_select)).isChecked());
        assertEquals("200 Points", pointText(row, 0));
        assertEquals("Total: 200", fragmentText(again, false, R.id.total_txt));
    }

    @Test
    public void claimTapOpensDrawerWithSampleTickets() {
        TabActivity tab = open(game(2));
        ((ViewPager) tab.findViewById(R.id.viewPager)).setCurrentItem(1);
        click(list(tab, true).findContainingItemView(withText(list(tab, true), "Set of Two")));
        // Tapping the row itself, not its select box, opens the end drawer; TestGames.slide runs
        // before the drawer state is read.
        claimRow(tab, true, "Set Full House").performClick();
        TestGames.slide(tab);
        View setwise = fragment(tab, true).getView();
        assertTrue(((DrawerLayout) setwise.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.END));
        assertEquals("Set Full House", ((TextView) setwise.findViewById(R.id.claim_name_text)).getText().toString());
        assertEquals("All thirty numbers of the set", ((TextView) setwise.findViewById(R.id.claim_detail_text)).getText().toString());
        assertEquals(1, ((ViewGroup) setwise.findViewById(R.id.ticket_list_container)).getChildCount());

        setwise.findViewById(R.id.back_btn).performClick();
        TestGames.slide(tab);
        assertFalse(((DrawerLayout) setwise.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.END));
    }

    @Test
    public void shareDividendsSendsTheClaimListAsAnImage() {
        TabActivity tab = open(game(1));
        // game(1) leaves the claims unselected, and sharing still produces an image.
        fragment(tab, false).getView().findViewById(R.id.share_div_btn).performClick();
        assertSharedImage(tab);
    }

    @Test
    public void summaryListsSelectedPointsAndShares() {
        TabActivity tab = open(game(1));
        expandAndSelect(tab, "Early Five");
        setPoint(tab, "Early Five", 0, 100);
        fragment(tab, false).getView().findViewById(R.id.summary).performClick();
        idle();
        // Opening the summary shows TabActivity's summary layout and hides the tab strip; closing
        // it reverses both.
        assertEquals(View.VISIBLE, summaryView(tab, R.id.summary_layout).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.tabLayout).getVisibility());
        ViewGroup lines = (ViewGroup) summaryView(tab, R.id.summary_container);
        assertEquals(1, lines.getChildCount());
        // Summary lines are numbered from 1 and show the claim name with its point, here 1. Early
        // Five and 100.
        assertEquals("1. Early Five", ((TextView) lines.getChildAt(0).findViewById(R.id.name_txt)).getText().toString());
        assertEquals("100", ((TextView) lines.getChildAt(0).findViewById(R.id.point_txt)).getText().toString());

        summaryView(tab, R.id.summary_share_btn).performClick();
        assertSharedImage(tab);
        summaryView(tab, R.id.summary_back_btn).performClick();
        assertEquals(View.GONE, summaryView(tab, R.id.summary_layout).getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.tabLayout).getVisibility());
    }

    @Test
    public void limitsEditorSavesIntoTheGameAndTheSetupShowsThem() {
        int id = TestGames.newGame("Claims", false);
        TabActivity tab = open(id);
        // A new game with no saved limits has no set size, so the setwise header says none were
        // added and the per-set line is hidden.
        assertEquals("NO SETWISE Dividends Added", text(tab, R.id.num_set_ticket_txt));
        assertEquals(View.GONE, tab.findViewById(R.id.num_claim_per_set_txt).getVisibility());
        assertNull(withText(list(tab, true), "Set of Two"));

        saveLimits(tab, 2, "3", true, "4", "1", "2");
        GameData data = TestGames.load(id).getGameData();
        assertEquals(2, data.num_set_ticket);
        assertEquals(3, data.max_claim_per_ticket);
        assertTrue(data.include_house);
        assertEquals(4, data.max_claim_per_set);
        assertEquals(1, data.max_house_per_set);
        assertEquals(2, data.max_sheet_per_set);

        // TabActivity picks up the saved limits after some delay, so the test polls for the new
        // header before checking the limit texts.
        TestGames.waitFor(() -> text(tab, R.id.num_set_ticket_txt).equals("SETWISE Game : ( 2 Tickets)"));
        // include_house set to true adds "+ 1 HOUSE" after the per-ticket limit of 3.
        assertEquals("Max. 3 dividends Per Ticket + 1 HOUSE", text(tab, R.id.num_claim_txt));
        assertEquals("Max. 4 Dividend Per Set", text(tab, R.id.num_claim_per_set_txt));
        assertEquals("+\nMax. 1 House Per Set", text(tab, R.id.num_house_per_set_txt));
        assertEquals("+\nMax. 2 Sheet Claims Per Set", text(tab, R.id.num_sheet_per_set_txt));
        TestGames.waitFor(() -> withText(list(tab, true), "Set of Two") != null);
    }

    @Test
    public void helpButtonOpensTheAutoDividendHelp() {
        TabActivity tab = open(game(1));
        tab.findViewById(R.id.imp_info_btn).performClick();
        Intent next = shadowOf(tab).getNextStartedActivity();
        assertEquals(HelpAutoDividend.class.getName(), next.getComponent().getClassName());
        Activity help = Robolectric.buildActivity(HelpAutoDividend.class, next).setup().get();
        TextView link = help.findViewById(R.id.whatapp_support);
        assertTrue(link.getText().toString().contains("WhatsApp Support"));
    }

    @Test
    public void exploreClaimsFromLandingShowsCatalogueAndDrawer() {
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        landing.findViewById(R.id.explore_claim_btn).performClick();
        Intent next = shadowOf(landing).getNextStartedActivity();
        assertEquals(ExploreClaimActivity.class.getName(), next.getComponent().getClassName());
        ExploreClaimActivity explore = Robolectric.buildActivity(ExploreClaimActivity.class, next).setup().get();
        RecyclerView list = explore.findViewById(R.id.claim_list);
        TestGames.waitFor(() -> withText(list, "Full House") != null);
        assertNotNull(withText(list, "Standard"));
        assertNotNull(withText(list, "Six Full House"));
        ClaimView row = rowOf(withText(list, "Full House"));
        assertEquals(View.GONE, row.findViewById(R.id.claim_select).getVisibility());

        row.performClick();
        TestGames.slide(explore);
        assertTrue(((DrawerLayout) explore.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.END));
        assertEquals("Full House", text(explore, R.id.claim_name_text));
        explore.findViewById(R.id.share_div_btn).performClick();
        assertSharedImage(explore);
    }

    // ---- rules the jobs rest on ----

    @Test
    public void settingsTapBeforeAGameHasLoadedOpensNothing() {
        // No stored game has id 999999, so TabActivity never gets a game and the settings button
        // starts nothing.
        Intent intent = new Intent().putExtra("game_id", 999999).putExtra("game_name", "Gone");
        TabActivity tab = Robolectric.buildActivity(TabActivity.class, intent).setup().get();
        TestGames.awaitRoom();
        tab.findViewById(R.id.setting_btn).performClick();
        assertNull(shadowOf(tab).getNextStartedActivity());
    }

    @Test
    public void addingPointsStopsAtFiftyAndRemovingTheLastUnselects() {
        ClaimRow row = new ClaimRow(null, ClaimAdapter.TYPE_ROW, "1");
        row.setSetwise(true);
        // 60 add requests leave 50 points. After 49 removals one point is left and the row stays
        // selected. Removing that last point unselects the row and leaves 0 points.
        for (int i = 0; i < 60; i++) row.updatePoints(true);
        assertEquals(50, row.pointCount());
        for (int i = 0; i < 49; i++) row.updatePoints(false);
        assertTrue(row.setwiseSelected);
        row.updatePoints(false);
        assertFalse(row.setwiseSelected);
        assertEquals(0, row.pointCount());
    }

    @Test
    public void savingBothTabsLeavesTheDividendListAsItWas() {
        TabActivity tab = open(game(2));
        click(list(tab, true).findContainingItemView(withText(list(tab, true), "Set of Two")));
        click(claimRow(tab, true, "Set Top Lines"), R.id.claim_select);
        // The dividends list is captured before saving, and saveClaims must not add the setwise
        // selection to it.
        ArrayList<ClaimRow> dividends = fragment(tab, false).getSelectedClaims();
        int size = dividends.size();
        tab.saveClaims();
        assertEquals(size, dividends.size());
    }

    @Test
    public void editedClaimStaysInPlaceInItsGroup() {
        TabActivity tab = open(game(1));
        expandAndSelect(tab, "Early Five");
        setPoint(tab, "Early Five", 0, 100);
        RecyclerView list = list(tab, false);
        // Standard is closed and opened again, and the edited claim must still be at adapter
        // position 1, right under the group header at 0.
        click(list.findContainingItemView(withText(list, "Standard")));
        click(list.findContainingItemView(withText(list, "Standard")));
        idle();
        View second = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Early Five", ((TextView) second.findViewById(R.id.claim_view_name)).getText().toString());
    }

    // ---- helpers ----

    /** A stored game; a set size above 1 is saved through the limits editor. */
    private int game(int setSize) {
        int id = TestGames.newGame("Claims", false);
        if (setSize > 1) {
            TabActivity tab = open(id);
            saveLimits(tab, setSize, "0", false, "0", "0", "0");
        }
        return id;
    }

    private void saveLimits(TabActivity tab, int setSize, String perTicket, boolean house, String perSet,
                            String housePerSet, String sheetPerSet) {
        // The settings button's started intent is checked for SettingActivity and then used to
        // build that activity, because Robolectric does not start the next activity by itself.
        tab.findViewById(R.id.setting_btn).performClick();
        Intent next = shadowOf(tab).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, next).setup().get();
        // The editor is filled only after its observer has loaded the game, seen when the
        // per-ticket field has text; values typed before that would be overwritten.
        TestGames.waitFor(() -> ((EditText) setting.findViewById(R.id.max_claim_per_ticket_txt)).length() > 0);
        ((Spinner) setting.findViewById(R.id.num_set_ticket_spinner)).setSelection(setSize - 1);
        ((EditText) setting.findViewById(R.id.max_claim_per_ticket_txt)).setText(perTicket);
        ((CheckBox) setting.findViewById(R.id.include_house_check)).setChecked(house);
        ((EditText) setting.findViewById(R.id.max_claim_per_set_txt)).setText(perSet);
        ((EditText) setting.findViewById(R.id.max_house_per_set_txt)).setText(housePerSet);
        ((EditText) setting.findViewById(R.id.max_sheet_per_set_txt)).setText(sheetPerSet);
        setting.findViewById(R.id.save_setting_btn).performClick();
        // The editor finishing shows that save passed its loaded-game check; Room is then awaited
        // so callers read the stored limits.
        assertTrue(setting.isFinishing());
        TestGames.awaitRoom();
    }

    private TabActivity open(int gameId) {
        Intent intent = new Intent().putExtra("game_id", gameId).putExtra("game_name", "Claims");
        TabActivity tab = Robolectric.buildActivity(TabActivity.class, intent).setup().get();
        // Waits until the dividends fragment has a view with laid-out rows and TabActivity holds
        // its game, because the helpers and settings button need all three.
        TestGames.waitFor(() -> fragment(tab, false).getView() != null && list(tab, false).getChildCount() > 0
                && tab.gameEntity != null);
        return tab;
    }

    private ClaimView expandAndSelect(TabActivity tab, String claim) {
        click(list(tab, false).findContainingItemView(withText(list(tab, false), "Standard")));
        // Room is awaited after selecting, and the row is looked up again before it is returned.
        click(claimRow(tab, claim), R.id.claim_select);
        TestGames.awaitRoom();
        idle();
        return claimRow(tab, claim);
    }

    private void setPoint(TabActivity tab, String claim, int index, int point) {
        ClaimView row = claimRow(tab, claim);
        ((ClaimPointView) points(row).getChildAt(index)).pointText.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.point_txt)).setText("" + point);
        dialog.findViewById(R.id.save_point).performClick();
        idle();
    }

    private void assertSharedImage(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        // A zero result from the mask means the write-permission flag is not set.
        assertEquals(0, send.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // The shared picture is written to images/temp.png under the app's files directory, and
        // the file must not be empty.
        assertTrue(new File(new File(activity.getFilesDir(), "images"), "temp.png").length() > 0);
    }

    private static ClaimFragment fragment(TabActivity tab, boolean setwise) {
        for (Fragment f : tab.getSupportFragmentManager().getFragments()) {
            // The two ClaimFragments are told apart by their "setwise" argument; if neither
            // matches, the test fails.
            if (f instanceof ClaimFragment && f.getArguments().getBoolean("setwise") == setwise) {
                return (ClaimFragment) f;
            }
        }
        throw new AssertionError("no fragment");
    }

    private static RecyclerView list(TabActivity tab, boolean setwise) {
        return fragment(tab, setwise).getView().findViewById(R.id.claim_list);
    }

    private static ClaimView claimRow(TabActivity tab, String name) {
        return claimRow(tab, false, name);
    }

    private static ClaimView claimRow(TabActivity tab, boolean setwise, String name) {
        // Idling first lets pending rebinds finish, so the search sees the current rows.
        idle();
        View text = withText(list(tab, setwise), name);
        assertNotNull(name, text);
        return rowOf(text);
    }

    /** The ClaimView holding view (the adapters give it its position as id). */
    private static ClaimView rowOf(View view) {
        while (!(view instanceof ClaimView)) view = (View) view.getParent();
        return (ClaimView) view;
    }

    /** A view of TabActivity's own summary, beside the pager (the fragments hold the same ids). */
    private static View summaryView(TabActivity tab, int id) {
        // The summary is the second child of the pager's parent. If it carries the requested id it
        // is returned itself, otherwise the id is searched inside it.
        View summary = ((ViewGroup) tab.findViewById(R.id.viewPager).getParent()).getChildAt(1);
        return summary.getId() == id ? summary : summary.findViewById(id);
    }

    private static ViewGroup points(ClaimView row) {
        return row.findViewById(R.id.point_container);
    }

    private static String pointText(ClaimView row, int index) {
        return ((ClaimPointView) points(row).getChildAt(index)).pointText.getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String fragmentText(TabActivity tab, boolean setwise, int id) {
        return ((TextView) fragment(tab, setwise).getView().findViewById(id)).getText().toString();
    }

    private static void click(View view) {
        view.performClick();
        idle();
    }

    private static void click(View row, int id) {
        click(row.findViewById(id));
    }

    /** The first shown TextView under root whose text is exactly text, or null. */
    private static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        // The search is depth-first with children in index order, so the first match in layout
        // order wins.
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void idle() {
        // Runs every task queued on the main looper, so updates posted by a click have happened
        // before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ClaimDataItem stored(int gameId, String claimId) {
        // The stored claim is found by its claim id in the game's claim_data_list; if it is
        // missing, the test fails naming the id.
        for (ClaimDataItem item : TestGames.load(gameId).getGameData().claim_data.claim_data_list) {
            if (item.claim.id.equals(claimId)) return item;
        }
        throw new AssertionError("not stored: " + claimId);
    }

}
