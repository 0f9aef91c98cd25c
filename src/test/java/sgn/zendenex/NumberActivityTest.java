/*
 * Tests the host's NumberActivity in two groups: whole flows (drawing, automatic mode, speech,
 * sharing, the tickets and claims drawers, the summary) and the rules they rest on (the last of 90
 * numbers, ClaimMarker patterns). Every test stores a game in gameId before open, and stored,
 * storedTicket and storedClaim read that game back from Room. Screen changes are driven by the
 * main-looper clock: a draw is followed by 2200 ms of idling and then by settle, which waits until
 * the screen's board agrees with the stored one. Shares are checked through the chooser intent and
 * the width of the image file written under the app's files directory.
 */
package sgn.zendenex;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.game.zendenex.R;
import app.zendenex.claim.ClaimAdapter2;
import app.zendenex.claim.ClaimRow;
import app.zendenex.claim.ClaimViewModel;
import sgn.zendenex.adapter.TicketAdapter;
import sgn.zendenex.db.TicketHash;
import sgn.zendenex.pojo.claim.ClaimInfo;
import sgn.zendenex.pojo.fclaim.Claim;
import sgn.zendenex.pojo.game.Board90Data;
import sgn.zendenex.pojo.game.GameData;
import sgn.zendenex.pojo.game.GameWithTicketHashList;
import sgn.zendenex.pojo.game.NumberData;
import sgn.zendenex.pojo.game.PlayerTicketData;
import sgn.zendenex.pojo.game.TicketHashData;
import sgn.zendenex.pojo.game.ZendenexTicketData;
import sgn.zendenex.viewmodel.GameViewModel2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The number-calling screen as the host uses it: NumberActivity started with the game_id of a
 * stored game (made through GameViewModel2 by TestGames), its buttons clicked, the stored game
 * read back from Room.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class NumberActivityTest {

    /**
     * Assigned by each test before open is called.
     */
    private int gameId;

    @Before
    public void forgetFileProviderRoots() throws Exception {
        // Runs before every test, as sharedImage does before each share in MyTicketsTest.
        TestGames.forgetFileProviderRoots();
    }

    // ---- jobs ----

    @Test
    public void boardShowsStoredGame() {
        gameId = TestGames.lockedGame("Club", false, 6);
        GameWithTicketHashList gw = TestGames.load(gameId);
        Board90Data board = gw.gameEntity.getGameData().numberGridData;
        // startIndex 2 means the numbers at indices 0 to 2 have been drawn, so three cells should
        // be marked and numArr.get(2) is the current number.
        board.startIndex = 2;
        new GameViewModel2(RuntimeEnvironment.getApplication()).onNumberGridUpdate(gw, board.numArr.get(2), board);

        NumberActivity a = open();
        NumberGeneratorScreen screen = a.numberScreen;
        assertEquals(90, screen.numberAdapter.getCount());
        int marked = 0;
        for (int i = 0; i < 90; i++) if (screen.numberAdapter.getItem(i).marked) marked++;
        assertEquals(3, marked);
        // Adapter items are indexed by number minus one, so number 1 is item 0.
        assertTrue(screen.numberAdapter.getItem(board.numArr.get(0) - 1).marked);
        assertEquals(board.numArr.get(2) - 1, screen.numberAdapter.selectedIndex);
        assertEquals("" + board.numArr.get(2), text(a, R.id.info_txt_1));
        // The info line lists earlier numbers newest first and ends with the total drawn.
        assertEquals(" <-- " + board.numArr.get(1) + " <-- " + board.numArr.get(0) + "   Total: 3", text(a, R.id.info_txt));
    }

    @Test
    public void nextAsksToStartThenDrawsSpeaksMarksAndSaves() {
        gameId = TestGames.lockedGame("Club", false, 6);
        NumberActivity a = open();
        a.findViewById(R.id.next).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first click on Next only asks to start; nothing is drawn until it is confirmed, so
        // the stored index is still -1.
        assertEquals(-1, stored().numberGridData.startIndex);

        confirm(confirm);
        a.findViewById(R.id.next).performClick();
        int number = stored().numberGridData.numArr.get(0);
        TextView big = a.findViewById(R.id.number_text);
        assertEquals("" + number, big.getText().toString());
        assertEquals(View.VISIBLE, big.getVisibility());
        // Next stays disabled while the drawn number is on screen.
        assertFalse(a.findViewById(R.id.next).isEnabled());

        // Speech comes after 150 ms; after 2100 ms more the number is hidden, Next is enabled
        // again and the board cell is marked.
        idle(150);
        assertSpoken(number);
        idle(2100);
        assertEquals(View.INVISIBLE, big.getVisibility());
        assertTrue(a.findViewById(R.id.next).isEnabled());
        assertTrue(a.numberScreen.numberAdapter.getItem(number - 1).marked);
        settle(a);
        assertEquals(0, stored().numberGridData.startIndex);
    }

    @Test
    public void autoModeDrawsAfterTheDelayPausesResumesAndIsKept() {
        gameId = TestGames.lockedGame("Club", false, 6);
        NumberActivity a = open();
        a.findViewById(R.id.radio_automatic).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.next).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.automatic_btn).getVisibility());
        // A progress of 30 reads as a 30-second delay.
        a.numberScreen.timerSeekBar.setProgress(30);
        assertEquals("Delay: 30 Seconds", text(a, R.id.seek_bar_title));

        View play = a.findViewById(R.id.automatic_btn);
        play.performClick();
        confirm((AlertDialog) ShadowDialog.getLatestDialog());
        // After the start is confirmed, the first play click draws at once.
        play.performClick();
        assertEquals(0, a.numberScreen.board.startIndex);
        idle(2200);
        settle(a);
        // the next draw comes 30 s after the last one started (by the wall clock), so 15 to 30 s from here
        idle(15000);
        assertEquals(0, a.numberScreen.board.startIndex);
        // Polls in 100 ms steps for up to 15 s more until the second draw lands at index 1.
        for (int t = 0; t < 15000 && a.numberScreen.board.startIndex == 0; t += 100) idle(100);
        assertEquals(1, a.numberScreen.board.startIndex);
        idle(2200);
        settle(a);

        // The same button pauses: 40 s pass with no draw and the stored index stays 1.
        play.performClick();
        idle(40000);
        settle(a);
        assertEquals(1, stored().numberGridData.startIndex);
        // Resuming draws at once (index 2) instead of waiting out the delay.
        play.performClick();
        assertEquals(2, a.numberScreen.board.startIndex);
        idle(2200);
        settle(a);

        // Reopening the game keeps automatic mode selected.
        NumberActivity again = open();
        assertTrue(((android.widget.RadioButton) again.findViewById(R.id.radio_automatic)).isChecked());
        assertEquals(View.GONE, again.findViewById(R.id.next).getVisibility());
    }

    @Test
    public void speakerTurnsOffAndOn() {
        gameId = TestGames.lockedGame("Club", false, 6);
        NumberActivity a = open();
        a.findViewById(R.id.speaker_btn).performClick();
        start(a);
        draw(a);
        // With the speaker off nothing is spoken at all; after it is turned back on, the second
        // number (index 1) is announced.
        assertNull(spoken());

        a.findViewById(R.id.speaker_btn).performClick();
        draw(a);
        assertSpoken(stored().numberGridData.numArr.get(1));
    }

    @Test
    public void shareBoardSendsTheImageWithTheLastNumber() {
        gameId = TestGames.lockedGame("Club", false, 6);
        NumberActivity a = open();
        start(a);
        draw(a);
        a.findViewById(R.id.share_screenshot).performClick();
        Intent send = shared(a);
        // The text carries the current number, and the shared image is exactly as wide as the
        // board layout.
        assertEquals(" " + stored().numberGridData.numArr.get(0) + " is the Last Number called.", send.getStringExtra(Intent.EXTRA_TEXT));
        assertSharedImage(send, a.findViewById(R.id.board_layout).getWidth());
    }

    @Test
    public void ticketsDrawerSearchesSetsSizeAndShares() {
        gameId = TestGames.lockedGame("Club", false, 6, 3);
        NumberActivity a = open();
        a.findViewById(R.id.view_ticket_result).performClick();
        frame(a);
        assertTrue(((DrawerLayout) a.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.END));
        setSize(a, 1);
        RecyclerView list = a.findViewById(R.id.ticket_list);
        assertTrue(list.getAdapter() instanceof TicketAdapter);
        // At one ticket per set all nine tickets are listed.
        assertEquals(9, shown(list));

        search(a, "player 2");
        assertEquals(3, shown(list));
        assertEquals("PLAYER 2", firstTicket(list).player_name.toUpperCase());
        search(a, "8");
        assertEquals(1, shown(list));
        assertEquals(8, firstTicket(list).ticket_id);
        // Comma-separated terms add their matches together: player 2's three tickets plus one more
        // give four.
        search(a, "player 2, 1");
        assertEquals(4, shown(list));
        search(a, "");
        assertEquals(9, shown(list));

        setSize(a, 2);
        // Nine tickets give five rows at two per set and two rows at six per set.
        assertEquals(5, shown(list));
        setSize(a, 6);
        assertEquals(2, shown(list));

        a.findViewById(R.id.share_btn).performClick();
        assertSharedImage(shared(a), a.findViewById(R.id.player_ticket_container).getWidth());
    }

    @Test
    public void ticketIsCancelledAndActivatedFromTheDrawer() {
        while (AppHelper.getInstance().getTicketsPerSet() != 1) AppHelper.getInstance().nextSetSizeIcon();
        NumberActivity a = gameWithTwoNewClaims();
        a.findViewById(R.id.auto_verify_btn).performClick();
        frame(a);
        RecyclerView list = a.findViewById(R.id.ticket_list);
        approveFirst(list);
        int winner = storedClaim("first_a").getClaimTicketList().get(0).id;
        a.findViewById(R.id.search_btn).performClick();
        frame(a);
        // At one ticket per set, the cancel control asks for confirmation directly for ticket 1.
        clickByDescription(list.getChildAt(0), "Cancel or activate ticket");
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Cancel ticket?", title(confirm));
        confirm(confirm);
        TestGames.awaitRoom();
        assertFalse(storedTicket(1).is_valid);
        // The ticket holding the approved claim keeps apv 1 after ticket 1 is cancelled.
        assertEquals(1, storedTicket(winner).apv);

        setSize(a, 2);
        // At two per set, a picker opens instead, with one card per ticket in the set: the second
        // card is shown, the third hidden; deleting ticket 1, now cancelled, offers to activate
        // it.
        clickByDescription(list.getChildAt(0), "Cancel or activate ticket");
        Dialog picker = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, picker.findViewById(R.id.card_2).getVisibility());
        assertEquals(View.GONE, picker.findViewById(R.id.card_3).getVisibility());
        picker.findViewById(R.id.delete_1).performClick();
        confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Activate ticket?", title(confirm));
        confirm(confirm);
        TestGames.awaitRoom();
        assertTrue(storedTicket(1).is_valid);
    }

    @Test
    public void claimsDrawerApprovesWarnsOfTheLimitRejectsAndShares() {
        NumberActivity a = gameWithTwoNewClaims();
        assertEquals("2 New Claims Notification", text(a, R.id.notification_text));
        a.findViewById(R.id.auto_verify_btn).performClick();
        frame(a);
        assertEquals(View.GONE, a.findViewById(R.id.notification_card).getVisibility());
        RecyclerView list = a.findViewById(R.id.ticket_list);
        assertTrue(list.getAdapter() instanceof ClaimAdapter2);
        // Claims occupy rows 1 and 2 of the three rows; the helpers below act on those positions.
        assertEquals(3, list.getAdapter().getItemCount());

        approveFirst(list);
        assertEquals(ClaimViewModel.STATUS_ACTIVE, storedClaim("first_a").status);
        assertTrue(hasText(list.getChildAt(1), "( Claim approved )"));
        // Both claims sit on the same ticket and only one claim per ticket is allowed, so after
        // the first is approved the second shows the limit text and its Approve button is
        // disabled.
        View limited = find(list.getChildAt(2), "Max. Claim Per Ticket Reached\n You cannot approve this now");
        assertEquals(View.VISIBLE, limited.getVisibility());
        assertFalse(find(list.getChildAt(2), "Approve").isEnabled());

        // Rejecting the approved claim returns it to pending both in the adapter and in Room.
        clickByText(list.getChildAt(1), "Reject");
        TestGames.waitFor(() -> ((ClaimAdapter2) list.getAdapter()).claims.get(1).claimInfo.status == ClaimViewModel.STATUS_PENDING);
        assertEquals(ClaimViewModel.STATUS_PENDING, storedClaim("first_a").status);

        clickByDescription(list.getChildAt(1), "Share as image");
        assertSharedImage(shared(a), list.getChildAt(1).getWidth());
    }

    @Test
    public void summaryListsWinnersAndPendingClaimsEachShareable() {
        NumberActivity a = gameWithTwoNewClaims();
        a.findViewById(R.id.auto_verify_btn).performClick();
        frame(a);
        RecyclerView list = a.findViewById(R.id.ticket_list);
        approveFirst(list);
        a.findViewById(R.id.summary_btn).performClick();
        idle(100);
        assertEquals(View.VISIBLE, a.findViewById(R.id.summary_ticket_list).getVisibility());

        int ticket = storedClaim("first_a").getClaimTicketList().get(0).id;
        assertTrue(hasText(a.findViewById(R.id.summary_container), "1. First A"));
        assertTrue(hasText(a.findViewById(R.id.summary_container), "PLAYER 1 (" + ticket + ")"));
        // Points of 100 come from claimRow; the winners list numbers claims from 1, and the
        // pending list holds only the claim not approved.
        assertTrue(hasText(a.findViewById(R.id.summary_container), "( 100 )"));
        assertTrue(hasText(a.findViewById(R.id.summary_container), "2. First B"));
        assertTrue(hasText(a.findViewById(R.id.pending_container), "1. First B"));
        assertFalse(hasText(a.findViewById(R.id.pending_container), "First A"));

        a.findViewById(R.id.summary_share_btn).performClick();
        assertSharedImage(shared(a), a.findViewById(R.id.winning_layout).getWidth());
        a.findViewById(R.id.pending_share_btn).performClick();
        assertSharedImage(shared(a), a.findViewById(R.id.pending_layout).getWidth());
    }

    // ---- rules the jobs rest on ----

    @Test
    public void nextDrawsNothingAfterTheNinetiethNumber() {
        gameId = TestGames.lockedGame("Club", false, 6);
        GameWithTicketHashList gw = TestGames.load(gameId);
        Board90Data board = gw.gameEntity.getGameData().numberGridData;
        // Index 89 means all 90 numbers are drawn, so Next must leave the index and the hidden
        // number as they are and show no dialog.
        board.startIndex = 89;
        new GameViewModel2(RuntimeEnvironment.getApplication()).onNumberGridUpdate(gw, board.numArr.get(89), board);
        NumberActivity a = open();
        assertTrue(text(a, R.id.info_txt).endsWith("Total: 90"));
        a.findViewById(R.id.next).performClick();
        assertEquals(89, a.numberScreen.board.startIndex);
        assertEquals(View.INVISIBLE, a.findViewById(R.id.number_text).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void claimMarkerMarksTheCellsOfEachPattern() {
        // . 10 . 33 . 51 63 . 90 | 6 . 24 . 41 . 66 72 . | 8 . 29 37 . . 69 75 .
        String t = "110133151063190006124141166072108129037269075";
        // Each pattern is a claim type, "@@", then its arguments; the result lists marked numbers
        // in cell order.
        assertEquals("[10, 33]", marked(t, "12@@0-2"));                  // first numbers of a row
        assertEquals("[24]", marked(t, "3@@1-1-2"));                     // n-th number of a row
        assertEquals("[33, 24, 29]", marked(t, "4@@1-20-35"));           // numbers in a range
        assertEquals("[10, 90, 6, 24, 66, 72, 8]", marked(t, "6@@1-0"));  // even numbers
        assertEquals("[10, 90, 6, 72, 8, 69, 75]", marked(t, "9@@1-3-4")); // front and back, column by column
        assertEquals("[51, 63, 66, 72, 29, 37, 69, 75]", marked(t, "7@@1-0")); // side by side pairs
        assertEquals("[33, 41]", marked(t, "11@@0-2@1-3"));              // positions in rows
        assertEquals("[]", marked(t, "5@@1-1"));                         // a type it doesn't know
    }

    // ---- helpers ----

    /** One player with a full sheet of 6 tickets, two claims that the first number satisfies on the same ticket, one claim per ticket allowed; the first number drawn. */
    private NumberActivity gameWithTwoNewClaims() {
        gameId = TestGames.lockedGame("Club", false, 6);
        GameWithTicketHashList gw = TestGames.load(gameId);
        ClaimViewModel claims = new ClaimViewModel(RuntimeEnvironment.getApplication());
        ArrayList<ClaimRow> rows = new ArrayList<>();
        rows.add(claimRow("first_a", "First A"));
        rows.add(claimRow("first_b", "First B"));
        // Claims are saved first and the per-ticket limit afterwards on a reloaded copy; each
        // awaitRoom lets a write finish before the next load reads it.
        claims.saveClaims(gw.gameEntity, rows);
        TestGames.awaitRoom();
        gw = TestGames.load(gameId);
        GameData data = gw.gameEntity.getGameData();
        data.max_claim_per_ticket = 1;
        claims.saveGameData(gw.gameEntity, data);
        TestGames.awaitRoom();

        NumberActivity a = open();
        // The claim pattern is satisfied by the first number, so starting and drawing once makes
        // both claims new.
        start(a);
        draw(a);
        return a;
    }

    private static void approveFirst(RecyclerView list) {
        clickByText(list.getChildAt(1), "Approve");
        // Approval is written asynchronously, so this polls the adapter's row until it is active,
        // then lets the list rebind.
        TestGames.waitFor(() -> ((ClaimAdapter2) list.getAdapter()).claims.get(1).claimInfo.status == ClaimViewModel.STATUS_ACTIVE);
        idle(100);
    }

    private static ClaimRow claimRow(String id, String name) {
        Claim claim = new Claim();
        claim.id = id;
        claim.name = name;
        // One number required and the pattern "1@@1-1"; the point of 100 is what the summary shows
        // as "( 100 )".
        claim.req = 1;
        claim.image_path = new ArrayList<>();
        claim.image_path.add("1@@1-1");
        ClaimRow row = new ClaimRow(claim, 2, "first_number");
        row.setSetwise(true);
        row.points.get(0).point = 100;
        return row;
    }

    private static String marked(String ticket, String pattern) {
        ArrayList<ZendenexTicketData> list = new ArrayList<>();
        // Wraps the ticket string in one ticket, runs ClaimMarker on it and collects the selected
        // cells' numbers in box_arr order.
        list.add(new ZendenexTicketData(ticket, "P", "1", 1));
        Claim claim = new Claim();
        claim.image_path = new ArrayList<>();
        claim.image_path.add(pattern);
        ClaimMarker.getInstance().markTicketsForClaim(claim, list);
        List<String> marked = new ArrayList<>();
        for (NumberData n : list.get(0).box_arr) if (n.isSelected()) marked.add(n.getTicketNumber());
        return marked.toString();
    }

    private NumberActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NumberActivity.class);
        intent.putExtra("game_id", gameId);
        NumberActivity a = Robolectric.buildActivity(NumberActivity.class, intent).setup().get();
        // settle ensures the board read from Room is on screen before the test clicks anything.
        settle(a);
        return a;
    }

    private GameData stored() {
        return TestGames.load(gameId).gameEntity.getGameData();
    }

    private ClaimInfo storedClaim(String id) {
        // Searches every list of claim infos; an unknown id fails the test rather than returning
        // null.
        for (ArrayList<ClaimInfo> infos : stored().claim_data.claim_info_list.values())
            for (ClaimInfo info : infos) if (info.cid.equals(id)) return info;
        throw new AssertionError("no claim " + id);
    }

    private ZendenexTicketData storedTicket(int id) {
        for (TicketHash hash : TestGames.load(gameId).ticketHashList) {
            // Ticket data is stored as JSON per hash, so each hash is decoded and every player's
            // tickets scanned for the id.
            TicketHashData data = JsonConverter.getInstance().fromJson(hash.data, TicketHashData.class);
            for (PlayerTicketData player : data.hash.values())
                for (ZendenexTicketData t : player.ticket_list) if (t.ticket_id == id) return t;
        }
        throw new AssertionError("no ticket " + id);
    }

    /** Waits until Room is written and the screen has the stored board. */
    private void settle(NumberActivity a) {
        // The expected index is read from Room first; waitFor then polls until the screen's board
        // has loaded and reached that same index.
        final int want = stored().numberGridData.startIndex;
        TestGames.waitFor(() -> a.numberScreen.board != null && a.numberScreen.board.startIndex == want);
    }


    /** Lets the drawer slide: time passes and the window is drawn, as on a screen. */
    private static void frame(NumberActivity a) {
        // 400 ms lets the drawer's slide run; drawing the decor view onto a 1x1 canvas gives the
        // drawer a draw pass as a real screen would, and a last 100 ms settles callbacks.
        idle(400);
        a.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        idle(100);
    }

    private static void idle(long millis) {
        // Unlike a plain idle, this advances the looper's clock, so delayed posts such as speech
        // and hiding the number run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void start(NumberActivity a) {
        // On a game not yet started, the first Next click only shows the start confirmation.
        a.findViewById(R.id.next).performClick();
        confirm((AlertDialog) ShadowDialog.getLatestDialog());
    }

    private void draw(NumberActivity a) {
        a.findViewById(R.id.next).performClick();
        // 2200 ms passes before settle, the same wait used after each draw in the automatic-mode
        // test.
        idle(2200);
        settle(a);
    }

    /** The dialog's positive button (its listener runs from a posted message). */
    private static void confirm(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertSpoken(int number) {
        String spoken = spoken();
        // Numbers below 10 are announced as "Only number n"; others begin with their tens digit
        // and a space, so 47 starts "4 ".
        assertTrue(spoken, spoken.startsWith(number < 10 ? "Only number " + number : number / 10 + " "));
    }

    private static String title(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    private static String spoken() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
    }

    private static void setSize(NumberActivity a, int size) {
        while (AppHelper.getInstance().getTicketsPerSet() != size) a.findViewById(R.id.set_img).performClick();
        idle(100);
    }

    private static void search(NumberActivity a, String text) {
        ((TextView) a.findViewById(R.id.search_txt)).setText(text);
        idle(100);
    }

    /** Rows the list shows (the screen is tall enough for all of them). */
    private static int shown(RecyclerView list) {
        idle(100);
        // Child count equals rows only because the tall configured screen lays out every row.
        return list.getChildCount();
    }

    private static ZendenexTicketData firstTicket(RecyclerView list) {
        // First ticket of the first set in the adapter's list.
        return ((TicketAdapter) list.getAdapter()).tickets.get(0).get(0);
    }

    private static String text(NumberActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static View find(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText matches case-insensitive substrings, so exact equality picks the
        // intended view; the cast assumes that only TextViews match.
        for (View v : found) if (((TextView) v).getText().toString().equals(text)) return v;
        throw new AssertionError("no view with " + text);
    }

    private static boolean hasText(View root, String text) {
        try {
            // Absent and hidden views both count as false.
            return find(root, text).isShown();
        } catch (AssertionError e) {
            return false;
        }
    }

    private static void clickByText(View root, String text) {
        find(root, text).performClick();
    }

    private static void clickByDescription(View root, String description) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // Clicks the first view with that content description; get(0) throws if none is found.
        found.get(0).performClick();
        idle(100);
    }

    private static Intent shared(NumberActivity a) {
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // The share must be a chooser wrapping a SEND of an image, without granting write access
        // to the receiver.
        assertEquals(0, send.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return send;
    }

    private static void assertSharedImage(Intent send, int width) {
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("app.game.zendenex.imagePicker.provider", uri.getAuthority());
        // The image is checked through the file it was written to, decoding bounds only; the width
        // must be positive so that an unlaid-out view cannot pass against an empty result.
        File file = new File(new File(RuntimeEnvironment.getApplication().getFilesDir(), "images"), "temp.png");
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        assertTrue(width > 0);
        assertEquals(width, options.outWidth);
    }
}
