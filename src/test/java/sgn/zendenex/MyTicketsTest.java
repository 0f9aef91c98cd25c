/*
 * Drives the player's ticket screen, MyTicketsActivity, end to end under Robolectric. A host game
 * is built through TestGames, and a player's ticket text from it becomes a QR bitmap, a shared
 * image, a scanner frame or a deep link. The screen opened from that input is then checked for
 * pages, labels, dialogs and marks. hostTicketText fills gameId and hostPlayer, so it must run
 * before any assertion reads those fields. The tickets-per-set count lives in AppHelper's
 * singleton and outlives each test, so it is only changed through setTicketsPerPage. Most helpers
 * drain the main looper first so that LiveData, adapter and dialog callbacks have run.
 */
package sgn.zendenex;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import app.game.zendenex.R;
import me.dm7.barcodescanner.zxing.ZXingScannerView;
import sgn.zendenex.pojo.fbranding.FTicket;
import sgn.zendenex.pojo.game.GameWithTicketHashList;
import sgn.zendenex.pojo.game.PlayerTicketData;
import sgn.zendenex.pojo.game.ZendenexTicketData;
import sgn.zendenex.theme.TicketListViewModel;
import sgn.zendenex.viewmodel.GameViewModel2;
import sgn.zendenex.viewmodel.TicketViewModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registering ReadingMediaStore for the whole class lets each shared-image test decode the actual
 * bytes of the host's QR.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = MyTicketsTest.ReadingMediaStore.class)
public class MyTicketsTest {

    private Application app;
    /**
     * Set by hostTicketText; tests format it as four digits, for example 7 becomes "0007", to
     * build the expected ticket labels.
     */
    private int gameId;
    /**
     * The chosen player's tickets exactly as the host generated them, so parsed cells and ticket
     * strings can be compared against them.
     */
    private PlayerTicketData hostPlayer;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The set size persists across tests in the process, so each test starts at one ticket per
        // page; the page counts asserted below depend on this.
        setTicketsPerPage(1);
    }

    /** The set icon's setting is process-wide: step it round to k. */
    private static void setTicketsPerPage(int k) {
        while (AppHelper.getInstance().getTicketsPerSet() != k) AppHelper.getInstance().nextSetSizeIcon();
    }

    /**
     * Runs every task already queued on the main looper without moving the clock; posted LiveData
     * values, adapter binds and dialog listeners all wait on it.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The host's side: a locked game whose players hold these ticket counts (brain type +5), with
     * ticket style "2" of the store under the brand "Star+Club" (ThemeActivity's save), and the text
     * GameActivity puts in the QR of player n (withTicketInfo over the player's ticket string).
     */
    private String hostTicketText(int player, int... counts) {
        // Each count adds one player with that many tickets, numbered on across players: counts 2,
        // 4 give player 0 tickets 1 to 2 and player 1 tickets 3 to 6, which is why the link test
        // expects "0003" for player index 1.
        gameId = TestGames.newGame("Friday", true);
        TestGames.addPlayers(gameId, 5, counts);
        TestGames.generateTickets(gameId);
        GameWithTicketHashList gw = TestGames.load(gameId);
        FTicket style = null;
        // Reads the style list through a fresh view model and keeps the last entry whose id is
        // "2".
        for (FTicket t : value(new TicketListViewModel(app).getTickets())) {
            if (t.id.equals("2")) style = t;
        }
        // The brand is stored with its plus sign; the opened screen shows it as "Star Club".
        style.brand_name = "Star+Club";
        new TicketListViewModel(app).saveGameTicket(gw.gameEntity, style);
        // The game is reloaded after the save so getFTicket reads the style just written rather
        // than the one loaded before it.
        gw = TestGames.load(gameId);
        hostPlayer = GameViewModel2.getAllPlayerTickets(gw).get(player);
        // The result is the player's ticket string with the ticket info appended, and its fields
        // are separated by ",,," (the separator tag splits on).
        return AppHelper.withTicketInfo(hostPlayer.getTicketStr(), gw.getGameData().getFTicket(gw));
    }

    /**
     * Observes forever, drains the looper so a pending value is delivered, then detaches and
     * returns the first delivered value; if nothing arrived, got.get(0) throws and fails the test.
     */
    private static <T> T value(LiveData<T> live) {
        final List<T> got = new ArrayList<>();
        Observer<T> o = new Observer<T>() {
            @Override
            public void onChanged(T t) {
                got.add(t);
            }
        };
        live.observeForever(o);
        idle();
        live.removeObserver(o);
        return got.get(0);
    }

    /** The host's QR image of a text (GameViewModel2.generateQrCode, as the share-QR button). */
    private Bitmap hostQr(String text) {
        // TestGames.awaitRoom is waited on before getValue is read, so the bitmap requested from
        // generateQrCode is in place when it is returned.
        GameViewModel2 host = new GameViewModel2(app);
        host.generateQrCode(text);
        TestGames.awaitRoom();
        return host.getQrCodeBitmap().getValue();
    }

    /**
     * Replaces one ",,,"-separated field and rejoins. Field 1 is what the contest-type test
     * alters, and field 3 is what the unknown-style test alters. String.split drops trailing empty
     * fields, so a text ending in ",,," would come back shorter.
     */
    private static String tag(String ticketText, int field, String value) {
        String[] f = ticketText.split(",,,");
        f[field] = value;
        return String.join(",,,", f);
    }

    private MyTicketsActivity openLink(String ticketStr) {
        // appendQueryParameter percent-encodes the ticket text, so separators and the plus sign in
        // the brand reach the activity unchanged after decoding.
        Uri link = Uri.parse(app.getString(R.string.ticket_link)).buildUpon()
                .appendQueryParameter("ticket_str", ticketStr).build();
        return open(new Intent(Intent.ACTION_VIEW, link));
    }

    private MyTicketsActivity open(Intent intent) {
        // The component is forced to MyTicketsActivity, so intents taken from a chooser or from
        // LandingActivity open the screen under test without intent resolution.
        intent.setClass(app, MyTicketsActivity.class);
        MyTicketsActivity a = Robolectric.buildActivity(MyTicketsActivity.class, intent).setup().get();
        idle();
        return a;
    }

    /**
     * Idles before the lookup so any page list posted after a click or a parse is bound before
     * item counts or children are read.
     */
    private static RecyclerView pages(Activity a) {
        idle();
        return a.findViewById(R.id.ticket_list);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Takes the latest dialog shown anywhere in the process, so it must be read right after the
     * action expected to show it.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message() {
        return text(dialog().getWindow().getDecorView(), android.R.id.message);
    }

    /** Robolectric's own MediaStore shadow hands back a blank 100x100 bitmap; this one reads the image as Android does. */
    @Implements(MediaStore.Images.Media.class)
    public static class ReadingMediaStore {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException {
            // try-with-resources closes the stream even when decoding fails; BitmapFactory returns
            // null for data it cannot decode.
            try (InputStream in = cr.openInputStream(url)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    /** The host shares the QR image (AppHelper.shareBitmap): the SEND intent that the chooser offers. */
    private static Intent sharedImage(Bitmap qr) throws Exception {
        // TestGames resets its FileProvider state first, as NumberActivityTest does before each of
        // its tests.
        TestGames.forgetFileProviderRoots();
        Activity host = Robolectric.buildActivity(LandingActivity.class).setup().get();
        AppHelper.getInstance().shareBitmap(host, qr);
        // The chooser started by shareBitmap carries the actual SEND intent in EXTRA_INTENT; that
        // inner intent is what the test later reopens on MyTicketsActivity.
        Intent send = shadowOf(host).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(0, send.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return send;
    }

    @Test
    public void sharedQrImageOpensTicketsInPagesSetByTheSetIcon() throws Exception {
        MyTicketsActivity a = open(sharedImage(hostQr(hostTicketText(0, 3))));

        RecyclerView list = pages(a);
        // Three tickets at one ticket per page (set by setUp) give three pages.
        assertEquals(3, list.getAdapter().getItemCount());
        View page = list.getChildAt(0);
        assertEquals("Star Club", text(page, R.id.zendenex_king));
        assertEquals(0xFFE3F2FD, ((ColorDrawable) page.findViewById(R.id.ticket_container).getBackground()).getColor());
        String game = String.format("%04d", TestGames.load(gameId).getGameData().game_id);
        // The label joins the brain offset, the player, the four-digit game id and the four-digit
        // ticket number.
        assertEquals("( +5 ) PLAYER 1 - " + game + " - 0001", text(page, R.id.ticket_id));

        // Clicking the set icon moves to the next set size; three tickets now fill two pages, and
        // a page's label drops the ticket number because it holds more than one ticket.
        a.findViewById(R.id.set_img).performClick();
        idle();
        list = pages(a);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("( +5 ) PLAYER 1 - " + game, text(list.getChildAt(0), R.id.ticket_id));
    }

    @Test
    public void sharedQrThatZxingsFinderMissesStillOpens() throws Exception {
        // a host text of three tickets (once made by the generator) whose drawn QR the finder misses
        String text = "1.,.111027144053290003015132046271105017138262076.,.119022149163072324030150179082001126036266186.,.006125142168074108010139151069209014248058284.,.,,,1,,,1,,,2,,,Star+Club,,,Player 1,,,1657,,,5";
        assertEquals(3, pages(open(sharedImage(hostQr(text)))).getAdapter().getItemCount());
    }

    @Test
    public void tappingNumberMarksItAndUnmarkingAsksFirst() {
        MyTicketsActivity a = openLink(hostTicketText(0, 1));
        RecyclerView grid = pages(a).getChildAt(0).findViewById(R.id.sticker_grid);
        TicketBox box = null;
        // Walks the grid's cells until one shows a number, skipping blank cells, and taps the
        // first numbered one.
        for (int i = 0; box == null; i++) {
            TicketBox b = (TicketBox) grid.getChildAt(i);
            if (!b.numberText.getText().toString().isEmpty()) box = b;
        }
        box.numberText.performClick();
        assertTrue(box.selected);
        box.numberText.performClick();
        // A second tap on a marked number only asks; the negative button keeps the mark, and a
        // third tap confirmed with the positive button clears it.
        assertTrue(message().startsWith("Are you sure to unselect this number " + box.numberText.getText()));
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(box.selected);
        box.numberText.performClick();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(box.selected);
    }

    @Test
    public void linkWithTicketStrOpensTheTickets() {
        MyTicketsActivity a = openLink(hostTicketText(1, 2, 4));
        RecyclerView list = pages(a);
        assertEquals(4, list.getAdapter().getItemCount());
        assertTrue(text(list.getChildAt(0), R.id.ticket_id).endsWith("PLAYER 2 - " + String.format("%04d", TestGames.load(gameId).getGameData().game_id) + " - 0003"));
    }

    @Test
    public void newerContestTypeAsksToUpdateAndOlderBlamesTheHost() {
        String text = hostTicketText(0, 1);
        // Field 1 set to "2" is treated as a newer type: an update prompt whose positive button
        // opens the store listing, and no pages are shown.
        MyTicketsActivity a = openLink(tag(text, 1, "2"));
        assertEquals("This is old application version. Please update.", message());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=app.game.zendenex", store.getDataString());
        assertEquals(0, pages(a).getAdapter().getItemCount());

        // Field 1 set to "0" shows the message about the host's version instead.
        openLink(tag(text, 1, "0"));
        assertEquals("Your HOST is using old application version. Please ask HOST to update.", message());
    }

    @Test
    public void stringInNeitherFormatShowsTheError() {
        // A string in neither the ",,," nor the "@@" form gives the scanning error and an empty
        // list.
        MyTicketsActivity a = openLink("13;110133;RAVI");
        assertEquals("There is some issue scanning QR Code. Please try again.", message());
        assertEquals(0, pages(a).getAdapter().getItemCount());

        // A link with no ticket_str parameter at all gives the same error.
        open(new Intent(Intent.ACTION_VIEW, Uri.parse(app.getString(R.string.ticket_link))));
        assertEquals("There is some issue scanning QR Code. Please try again.", message());
    }

    @Test
    public void exitAsksFirst() {
        MyTicketsActivity a = openLink(hostTicketText(0, 1));
        // Back alone does not finish; only the exit button's confirmation does.
        a.onBackPressed();
        assertFalse(a.isFinishing());
        a.findViewById(R.id.exit_game).performClick();
        assertEquals("This will delete all your Tickets. Do you still want to continue?", message());
        assertFalse(a.isFinishing());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void scanningTicketQrFromLandingOpensTheTickets() {
        Bitmap qr = hostQr(hostTicketText(0, 2));
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        landing.findViewById(R.id.scan_ticket_btn).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(landing).getNextStartedActivityForResult();
        // the user leaves the scanner a moment (a permission prompt) and comes back
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class, scan.intent).setup().pause().resume().get();
        // the camera hands frames until one is read, the code a little smaller in each
        for (int size = 500; size > 0 && !scanner.isFinishing(); size -= 40) {
            scannerView(scanner).scanFrame(Bitmap.createScaledBitmap(qr, size, size, false));
        }
        assertTrue(scanner.isFinishing());

        // The scanner's result is handed back to LandingActivity, which then starts the ticket
        // screen with it; that started intent is opened below.
        shadowOf(landing).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        MyTicketsActivity a = open(shadowOf(landing).getNextStartedActivity());
        assertEquals(2, pages(a).getAdapter().getItemCount());
    }

    private static ZXingScannerView scannerView(Activity a) {
        // Assumes the scanner view is the first child of the content frame; a different layout
        // would make this cast throw.
        return (ZXingScannerView) ((android.view.ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void gameScannerGivesBackItsText() {
        GameScannerActivity scanner = Robolectric.buildActivity(GameScannerActivity.class).setup().pause().resume().get();
        // GameScannerActivity returns the decoded text unchanged in the "game_str" extra and
        // finishes after one read frame.
        scannerView(scanner).scanFrame(hostQr("Friday,4821"));
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertEquals("Friday,4821", shadowOf(scanner).getResultIntent().getStringExtra("game_str"));
        assertTrue(scanner.isFinishing());
    }

    private static void assertSameCells(ZendenexTicketData expected, ZendenexTicketData got) {
        // Compares only the ticket numbers of all 27 cells, not their marked state.
        for (int i = 0; i < 27; i++) {
            assertEquals(expected.box_arr.get(i).getTicketNumber(), got.box_arr.get(i).getTicketNumber());
        }
    }

    @Test
    public void gameStringFieldsGiveThePlayersNumberedTickets() {
        String text = hostTicketText(1, 2, 3);
        TicketViewModel vm = new TicketViewModel(app);
        // Player index 1 with counts 2, 3 owns tickets 3, 4 and 5 after player 0's two, hence 3 +
        // i below.
        ArrayList<ZendenexTicketData> tickets = vm.parseGameTickets(text);
        assertEquals(3, tickets.size());
        String game = String.format("%04d", TestGames.load(gameId).getGameData().game_id);
        for (int i = 0; i < 3; i++) {
            ZendenexTicketData t = tickets.get(i);
            assertEquals(3 + i, t.ticket_id);
            assertEquals("Player 2", t.player_name);
            assertEquals(game, t.game_id);
            assertEquals(5, t.brain_game_type);
            assertSameCells(hostPlayer.ticket_list.get(i), t);
        }
        // brandName keeps the raw "+" from the text.
        assertEquals("Star+Club", vm.brandName);
        assertEquals("2", vm.findTicketById(value(new TicketListViewModel(app).getTickets())).id);
        assertNull(vm.getErrorCode().getValue());

        // an older host's string stops at the game id: no brain offset
        String older = text.substring(0, text.lastIndexOf(",,,"));
        assertEquals(0, new TicketViewModel(app).parseGameTickets(older).get(0).brain_game_type);
        // an unknown style id falls back to the default style
        vm.parseGameTickets(tag(text, 3, "-1"));
        assertNull(vm.findTicketById(value(new TicketListViewModel(app).getTickets())).id);
    }

    @Test
    public void atAtStringGivesTicketsAndContestTypesOtherThanOneSetTheErrorCode() {
        hostTicketText(0, 2);
        String t1 = hostPlayer.ticket_list.get(0).ticket_str, t2 = hostPlayer.ticket_list.get(1).ticket_str;
        TicketViewModel vm = new TicketViewModel(app);
        // In the "@@" form, field 4 is the first ticket id and each following ticket takes the
        // next one: 13 and 14 here, shown as "RAVI - 4821 - 0013".
        ArrayList<ZendenexTicketData> tickets = vm.parseSimpleTickets("1@@Star@@RAVI@@4821@@13@@" + t1 + "@@" + t2);
        assertEquals(2, tickets.size());
        assertEquals(13, tickets.get(0).ticket_id);
        assertEquals(14, tickets.get(1).ticket_id);
        assertEquals("RAVI - 4821 - 0013", tickets.get(0).getTicketDisplayName());
        assertSameCells(hostPlayer.ticket_list.get(1), tickets.get(1));
        assertNull(vm.getErrorCode().getValue());

        // Field 0 other than "1" yields no tickets and sets an error code: 1000 for "2" and 1001
        // for "0".
        assertEquals(0, vm.parseSimpleTickets("2@@Star@@RAVI@@4821@@13@@" + t1).size());
        assertEquals(1000, (int) vm.getErrorCode().getValue());
        assertEquals(0, vm.parseSimpleTickets("0@@Star@@RAVI@@4821@@13@@" + t1).size());
        assertEquals(1001, (int) vm.getErrorCode().getValue());
    }

    @Test
    public void pagesRegroupEveryTicketBySetSize() {
        TicketViewModel vm = new TicketViewModel(app);
        setTicketsPerPage(3);
        // Seven tickets at three per page give pages of 3, 3 and 1; the last page's ticket is the
        // seventh and is in set 3.
        vm.addPage(vm.parseGameTickets(hostTicketText(0, 7)));
        ArrayList<ArrayList<ZendenexTicketData>> pages = vm.getPages().getValue();
        assertEquals(3, pages.size());
        assertEquals(3, pages.get(1).size());
        assertEquals(1, pages.get(2).size());
        assertEquals(3, pages.get(2).get(0).setNumber);
        assertEquals(7, pages.get(2).get(0).ticket_id);

        setTicketsPerPage(6);
        // paginate regroups the given pages at the current size (seven tickets at six per page
        // make 6 and 1) and also publishes the result to getPages.
        pages = vm.paginate(pages);
        assertEquals(2, pages.size());
        assertEquals(6, pages.get(0).size());
        assertEquals(pages, vm.getPages().getValue());
    }
}
