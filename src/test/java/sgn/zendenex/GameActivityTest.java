/*
 * Drives the host's game screen and the landing screen under Robolectric. Each test builds real
 * activities, clicks their views and presses dialog buttons, then checks both the visible widgets
 * and the game read back from storage through TestGames. Most tests seed a game with
 * TestGames.newGame or lockedGame, open it with open(), and call settle() after each action that
 * stores something, so Room's background writes and the LiveData updates they cause reach the
 * views before any assertion runs. setUp gives every test an account and a set size of one ticket
 * per set, which is where the ticket panel test starts counting.
 */
package sgn.zendenex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.game.zendenex.R;
import app.zendenex.claim.ClaimRow;
import app.zendenex.claim.TabActivity;
import sgn.zendenex.adapter.PlayerTicketAdapter;
import sgn.zendenex.autoverify.AutoVerifyActivity;
import sgn.zendenex.billing.BillingActivity;
import sgn.zendenex.pojo.account.AccountData;
import sgn.zendenex.pojo.claim.ClaimData;
import sgn.zendenex.pojo.claim.ClaimDataItem;
import sgn.zendenex.pojo.claim.ClaimPointItem;
import sgn.zendenex.pojo.fbranding.Plan;
import sgn.zendenex.pojo.fclaim.Claim;
import sgn.zendenex.pojo.game.GameData;
import sgn.zendenex.pojo.game.GameWithTicketHashList;
import sgn.zendenex.pojo.game.PlayerTicketData;
import sgn.zendenex.pojo.game.ZendenexTicketData;
import sgn.zendenex.theme.ThemeActivity;
import sgn.zendenex.upgrade.UpgradeActivity;
import sgn.zendenex.viewmodel.GameViewModel2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The host's game screen (GameActivity) and the landing screen's Host game and saved games. */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    @Before
    public void setUp() throws Exception {
        // The account has to exist before any screen opens. The loop below steps the set size icon
        // round until each set holds one ticket, so ticketPanelShowsSetsOfOneToSix can start from
        // seven one-ticket sets.
        TestGames.makeAccount();
        while (AppHelper.getInstance().getTicketsPerSet() != 1) AppHelper.getInstance().nextSetSizeIcon();
        TestGames.forgetFileProviderRoots();
    }

    // ---- helpers ----

    /** Lets Room's writes and the LiveData answers that follow them reach the screen. */
    private static void settle() {
        // Four rounds, each waiting for Room, sleeping and running the main looper, let a write
        // whose LiveData answer starts a further write settle as well. A single round could leave
        // that second change unseen.
        for (int i = 0; i < 4; i++) {
            TestGames.awaitRoom();
            try {
                // The sleep gives work started off the main thread time to post its result before
                // the looper is idled.
                Thread.sleep(40);
            } catch (InterruptedException e) {
                // An interrupt fails the test rather than being swallowed, so no assertion runs on
                // a half-settled screen.
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Starts GameActivity the way the landing screen would, with the game's id and a fixed name.
     * It then settles so the player list loaded from Room is on screen before the caller looks at
     * it.
     */
    private static GameActivity open(int gameId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class);
        intent.putExtra("game_id", gameId);
        intent.putExtra("game_name", "Club");
        // setup() runs the create, start and resume steps, so the views exist and observers are
        // attached.
        GameActivity game = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
        settle();
        return game;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling runs what the click posted, such as a dialog, but does not wait for Room. Callers
        // that need stored results call settle() afterwards.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean shown(Activity activity, int id) {
        // A view that is INVISIBLE counts as not shown, just as one that is GONE.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static AlertDialog alert() {
        // Returns the newest dialog of any kind. The cast throws ClassCastException if that dialog
        // is a plain Dialog, such as the add-player form.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        // Reads the standard message view that AlertDialog fills from its message text.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static void press(int button) {
        alert().getButton(button).performClick();
        // Settles rather than only idling, because the positive buttons in these tests start
        // stored changes.
        settle();
    }

    private static List<PlayerTicketData> players(int gameId) {
        // Always reads fresh from storage, so it shows what was saved, not what the screen
        // currently holds.
        return GameViewModel2.getAllPlayerTickets(TestGames.load(gameId));
    }

    private static GameData gameData(int gameId) {
        return TestGames.load(gameId).getGameData();
    }

    /** Lays the view out at a phone's width and its full height, as a frame would. */
    private static void layout(View view) {
        // Measures at exactly 320 pixels across with no height limit, so a RecyclerView lays out
        // every row and rows below the first screenful can still be looked up.
        view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, 320, view.getMeasuredHeight());
    }

    private static PlayerTicketAdapter.PlayerTicketViewHolder row(GameActivity game, int position) {
        // The list is laid out again on each call so its rows are bound to the current data before
        // the holder is looked up by adapter position.
        RecyclerView list = game.findViewById(R.id.player_ticket_group_list);
        layout(list);
        return (PlayerTicketAdapter.PlayerTicketViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    /** The row's edit icon; the adapter gives the icons the row's position as id, so it is found by place. */
    private static View editIcon(GameActivity game, int position) {
        // Takes the second child of the row's first child. Any change to how the row layout is
        // nested breaks this lookup.
        return ((ViewGroup) ((ViewGroup) row(game, position).itemView).getChildAt(0)).getChildAt(1);
    }

    private static View editButton(GameActivity game, int position, int index) {
        // index picks a child of edit_layout's first child. As editPlayerCountIsSaved shows, 1 is
        // the count text, 2 raises the count and 3 stores it.
        return ((ViewGroup) ((ViewGroup) row(game, position).itemView.findViewById(R.id.edit_layout)).getChildAt(0)).getChildAt(index);
    }

    /** Types a name in the add-player dialog and presses its Add button; returns the error shown, or null. */
    private static String addPlayer(Dialog dialog, String name, String tickets) {
        ((EditText) dialog.findViewById(R.id.player_name_txt)).setText(name);
        ((EditText) dialog.findViewById(R.id.num_txt)).setText(tickets);
        // A rejected entry leaves the dialog open, so callers reuse the same dialog for the next
        // try.
        dialog.findViewById(R.id.create).performClick();
        // Settling first means a save, and the closing of the dialog, have happened before the
        // error view is read.
        settle();
        TextView error = dialog.findViewById(R.id.error_txt);
        // A hidden error view means the entry was accepted, and that is reported as null.
        return error.getVisibility() == View.VISIBLE ? error.getText().toString() : null;
    }

    /** The tickets drawn in the open ticket panel, one count per set. */
    private static List<Integer> sets(GameActivity game) {
        // The container holds groups, and each child of a group has one grid per set. Each ticket
        // draws 27 cells, so a grid's item count divided by 27 gives the tickets in that set: with
        // 7 tickets in sets of two, the grids hold 54, 54, 54 and 27 items, giving [2, 2, 2, 1].
        List<Integer> sets = new ArrayList<>();
        LinearLayout container = game.findViewById(R.id.player_ticket_container);
        for (int i = 0; i < container.getChildCount(); i++) {
            ViewGroup group = (ViewGroup) container.getChildAt(i);
            for (int j = 0; j < group.getChildCount(); j++) {
                RecyclerView grid = group.getChildAt(j).findViewById(R.id.sticker_grid);
                sets.add(grid.getAdapter().getItemCount() / 27);
            }
        }
        return sets;
    }

    private static View setDeleteIcon(GameActivity game, int set) {
        // A set's delete icon carries the set's index as its view id, so a lookup by id under the
        // container finds it.
        return game.findViewById(R.id.player_ticket_container).findViewById(set);
    }

    /** The intent inside the chooser that the screen started last. */
    private static Intent shared(Activity activity) {
        // getNextStartedActivity takes the intent off the recorded queue, so each call sees a
        // later start. The ACTION_CHOOSER check fails the test if the screen sent the share
        // without a chooser.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static String started(Activity activity, int button) {
        click(activity, button);
        // Only the target class is returned; the intent's extras are not checked by callers that
        // use this.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    // ---- host a game ----

    @Test
    public void hostGameFromLandingCreatesTheGame() {
        // Opens the landing screen and starts hosting a game from it, as a user would.
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        click(landing, R.id.host_game_btn);
        AlertDialog ask = alert();
        // The first EditText in the host dialog is found by type, and its parent is taken as the
        // form: child 0 is the name box and child 1 the brain game check box.
        ViewGroup form = (ViewGroup) ((EditText) findFirst(ask.getWindow().getDecorView(), EditText.class)).getParent();
        ((EditText) form.getChildAt(0)).setText("  Sunday   Club ");
        ((CheckBox) form.getChildAt(1)).setChecked(true);
        press(AlertDialog.BUTTON_POSITIVE);

        Intent next = shadowOf(landing).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
        // The landing screen passes -1 rather than a stored id. The game screen then shows the new
        // game, so the game is created there.
        assertEquals(-1, next.getIntExtra("game_id", 0));
        assertTrue(next.getBooleanExtra("brain_game", false));

        GameActivity game = Robolectric.buildActivity(GameActivity.class, next).setup().get();
        settle();
        // The name is trimmed, inner runs of spaces are cut to one, and it is upper-cased: "
        // Sunday   Club " becomes "SUNDAY CLUB".
        assertEquals("SUNDAY CLUB", text(game, R.id.game_txt));
        assertTrue(shown(game, R.id.brain_game_txt));
        assertTrue(shown(game, R.id.create_ticket));
        // The new game starts with no players.
        assertEquals("0", text(game, R.id.num_player_txt));
    }

    // ---- players ----

    @Test
    public void addPlayerChecksTheName() {
        int id = TestGames.newGame("Open", false);
        // Adds one stored player, who is named player 1.
        TestGames.addPlayers(id, 0, 1);
        GameActivity game = open(id);
        click(game, R.id.create_ticket);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // An unlocked game hides the ticket count box, because players get the game's default
        // count.
        assertEquals(View.GONE, dialog.findViewById(R.id.num_txt).getVisibility());

        // Blank names count as empty, so the spaces are trimmed before the check.
        assertEquals("Please Enter Player Name", addPlayer(dialog, "   ", ""));
        assertEquals("Name player 1 Already Exist. Please Enter Different Name", addPlayer(dialog, "player 1", ""));
        assertEquals("@ Character not allowed in player Name.", addPlayer(dialog, "a@b", ""));
        assertEquals("Comma ( , ) is not allowed in player Name.", addPlayer(dialog, "a,b", ""));
        // None of the four rejected entries was stored.
        assertEquals(1, players(id).size());

        assertNull(addPlayer(dialog, "Asha", ""));
        assertFalse(dialog.isShowing());
        List<PlayerTicketData> players = players(id);
        assertEquals("Asha", players.get(1).name);
        // No count was typed, so the new player takes the game's default_num_ticket.
        assertEquals(gameData(id).default_num_ticket, players.get(1).num_ticket);
        // The count covers the stored player plus Asha.
        assertEquals("2", text(game, R.id.num_player_txt));
    }

    @Test
    public void addPlayerToLockedGameNeedsCountAndGetsTicketsAtOnce() {
        int id = TestGames.lockedGame("Locked", false, 2, 1);
        GameActivity game = open(id);
        click(game, R.id.create_ticket);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A locked game shows the count box, because the new player's tickets are made as soon as
        // the player is added.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.num_txt).getVisibility());

        ((EditText) dialog.findViewById(R.id.num_txt)).setText("31");
        // The limit message appears while typing, before Add is pressed.
        assertEquals("Max. 30 Tickets per player.", ((TextView) dialog.findViewById(R.id.error_txt)).getText().toString());
        // Pressing Add with the over-limit count reports it as a missing count instead of
        // repeating the limit.
        assertEquals("Please Enter Number Of Tickets", addPlayer(dialog, "Late", "31"));
        assertNull(addPlayer(dialog, "Late", "3"));

        PlayerTicketData late = players(id).get(2);
        assertEquals(3, late.ticket_list.size());
        // The players holding 2 and 1 tickets already use ids 1 to 3, so the three new tickets
        // take ids 4 to 6.
        assertEquals(4, late.ticket_list.get(0).ticket_id);
        assertEquals(6, late.ticket_list.get(2).ticket_id);
    }

    @Test
    public void brainGamePlayerNeedsABrainChoice() {
        int id = TestGames.newGame("Brain", true);
        GameActivity game = open(id);
        click(game, R.id.create_ticket);
        Dialog dialog = ShadowDialog.getLatestDialog();
        Spinner spinner = dialog.findViewById(R.id.brain_spinner);
        assertEquals(View.VISIBLE, spinner.getVisibility());

        // Leaving the spinner on its first entry counts as making no choice.
        assertEquals("Please select Brain Game", addPlayer(dialog, "Ravi", ""));
        spinner.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(addPlayer(dialog, "Ravi", ""));
        // Ravi is the game's only player, stored with the brain type that the third spinner entry
        // gives.
        assertEquals(999, players(id).get(0).brain_game_type);
    }

    @Test
    public void startCountPlusAndMinusSetEveryPlayer() {
        int id = TestGames.newGame("Count", false);
        TestGames.addPlayers(id, 0, 1, 4);
        GameActivity game = open(id);
        // Each press is settled before the next, so the second press builds on the stored count.
        click(game, R.id.plus_btn);
        settle();
        click(game, R.id.plus_btn);
        settle();
        // Two presses reach 3, so the shared count started at 1.
        assertEquals("3", text(game, R.id.plus_minus_txt));
        assertEquals(3, players(id).get(0).num_ticket);
        // Every player's count is replaced, including the player who started with 4.
        assertEquals(3, players(id).get(1).num_ticket);

        click(game, R.id.minus_btn);
        settle();
        assertEquals("2", text(game, R.id.plus_minus_txt));
        assertEquals(2, players(id).get(1).num_ticket);
    }

    @Test
    public void editPlayerCountIsSaved() {
        int id = TestGames.newGame("Edit", false);
        TestGames.addPlayers(id, 0, 1, 1);
        GameActivity game = open(id);
        // Clicking row 1's edit icon opens its inline editor. Two presses of button 2 take the
        // count from 1 to 3, and button 3 stores it.
        editIcon(game, 1).performClick();
        assertEquals(View.VISIBLE, row(game, 1).itemView.findViewById(R.id.edit_layout).getVisibility());
        editButton(game, 1, 2).performClick();
        editButton(game, 1, 2).performClick();
        assertEquals("3", ((TextView) editButton(game, 1, 1)).getText().toString());
        editButton(game, 1, 3).performClick();
        settle();

        // Only the edited row changes: row 0 keeps 1, and the total shown is 1 + 3 = 4.
        assertEquals(1, players(id).get(0).num_ticket);
        assertEquals(3, players(id).get(1).num_ticket);
        assertEquals("4", text(game, R.id.num_ticket_txt));
    }

    @Test
    public void deletePlayerAsksForTheRightPlayer() {
        int id = TestGames.newGame("Delete", false);
        // Makes three players, shown as Player 1 to Player 3.
        TestGames.addPlayers(id, 0, 0, 0, 0);
        GameActivity game = open(id);
        row(game, 0).deleteIcon.performClick();
        // Before any delete, row 0 is Player 1.
        assertTrue(message(alert()).endsWith("Player 1 ?"));
        press(AlertDialog.BUTTON_POSITIVE);

        // The rows were made for the first list; the second delete names the player it removes.
        row(game, 0).deleteIcon.performClick();
        assertTrue(message(alert()).endsWith("Player 2 ?"));
        press(AlertDialog.BUTTON_POSITIVE);

        List<PlayerTicketData> players = players(id);
        assertEquals(1, players.size());
        // Player 1 and Player 2 are gone, so only Player 3 remains.
        assertEquals("Player 3", players.get(0).name);
    }

    @Test
    public void deletePlayerOfLockedGameMarksItInactive() {
        // A locked game whose two players hold 1 and 2 tickets.
        int id = TestGames.lockedGame("Locked", false, 1, 2);
        GameActivity game = open(id);
        row(game, 1).deleteIcon.performClick();
        press(AlertDialog.BUTTON_POSITIVE);

        PlayerTicketData gone = players(id).get(1);
        // A locked game keeps the deleted player's record and tickets. The player is marked
        // deleted and the tickets invalid, so the ticket ids of later players stay as they are.
        assertTrue(gone.is_deleted);
        assertFalse(gone.ticket_list.get(0).is_valid);
        assertEquals(View.VISIBLE, row(game, 1).notActiveText.getVisibility());
        // The row stays in the list with its not-active label, but only active players are
        // counted.
        assertEquals("1", text(game, R.id.num_player_txt));
    }

    @Test
    public void deleteAllPlayers() {
        int id = TestGames.newGame("All", false);
        TestGames.addPlayers(id, 0, 1, 2);
        GameActivity game = open(id);
        assertTrue(shown(game, R.id.delete_player));
        click(game, R.id.delete_player);
        press(AlertDialog.BUTTON_POSITIVE);

        assertEquals(0, players(id).size());
        // Deleting everyone also resets the stored player count on the game entity.
        assertEquals(0, TestGames.load(id).gameEntity.numPlayer);
        assertEquals("0", text(game, R.id.num_player_txt));
        // The delete-all button hides once there is nobody left.
        assertFalse(shown(game, R.id.delete_player));
    }

    // ---- game ----

    @Test
    public void generateTicketsLocksTheGame() {
        int id = TestGames.newGame("Gen", false);
        TestGames.addPlayers(id, 0, 2, 3);
        GameActivity game = open(id);
        click(game, R.id.generate_Tickets);
        // idleFor moves the main looper's clock on by 150 ms, so work posted with a delay runs
        // before the stored result is settled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        settle();

        assertTrue(gameData(id).is_locked);
        List<PlayerTicketData> players = players(id);
        assertEquals(2, players.get(0).ticket_list.size());
        // Ids are numbered across players in order: the player with 2 tickets holds ids 1 and 2,
        // and the player with 3 holds 3 to 5, so that player's third ticket is id 5.
        assertEquals(5, players.get(1).ticket_list.get(2).ticket_id);
        assertFalse(shown(game, R.id.generate_Tickets));
        assertFalse(shown(game, R.id.plus_minus_layout));
        assertTrue(shown(game, R.id.start_game));
        assertTrue(shown(game, R.id.reset_game));
        // The total is 2 + 3 = 5 tickets.
        assertEquals("5", text(game, R.id.num_ticket_txt));
    }

    @Test
    public void startGameOpensTheNumberScreen() {
        int id = TestGames.lockedGame("Start", false, 1);
        GameActivity game = open(id);
        assertEquals("Start Game", text(game, R.id.start_game));
        click(game, R.id.start_game);
        Intent next = shadowOf(game).getNextStartedActivity();
        assertEquals(NumberActivity.class.getName(), next.getComponent().getClassName());
        // The game id is passed on unchanged to the number screen.
        assertEquals(id, next.getIntExtra("game_id", 0));
    }

    @Test
    public void resetGameClearsTickets() {
        int id = TestGames.lockedGame("Reset", false, 3);
        GameActivity game = open(id);
        click(game, R.id.reset_game);
        press(AlertDialog.BUTTON_POSITIVE);

        // Reset unlocks the game, empties each player's tickets and puts the count back to the
        // game default, so Generate shows again.
        assertFalse(gameData(id).is_locked);
        PlayerTicketData player = players(id).get(0);
        assertEquals(0, player.ticket_list.size());
        assertEquals(gameData(id).default_num_ticket, player.num_ticket);
        assertTrue(shown(game, R.id.generate_Tickets));
    }

    @Test
    public void nextRoundKeepsTicketsAndShowsAddPlayerAgain() {
        int id = TestGames.lockedGame("Round", false, 2);
        GameWithTicketHashList gw = TestGames.load(id);
        GameData data = gw.getGameData();
        // One called number with startIndex 0 makes the game count as under way. That turns Start
        // into Resume and hides Add Player.
        data.numberGridData.numArr.add(17);
        data.numberGridData.startIndex = 0;
        new GameViewModel2(RuntimeEnvironment.getApplication()).saveGame(gw, data);
        GameActivity game = open(id);
        assertEquals("Resume Game", text(game, R.id.start_game));
        assertFalse(shown(game, R.id.create_ticket));

        click(game, R.id.next_round);
        press(AlertDialog.BUTTON_POSITIVE);

        assertEquals(2, gameData(id).round);
        // The round moves to 2 and startIndex goes back to -1, the value for no number called,
        // while the tickets are kept.
        assertEquals(-1, gameData(id).numberGridData.startIndex);
        assertEquals(2, players(id).get(0).ticket_list.size());
        // The title joins the upper-cased game name and the round label: "ROUND" plus " ROUND 2".
        assertEquals("ROUND ROUND 2", text(game, R.id.game_txt));
        assertEquals("Start Game", text(game, R.id.start_game));
        assertTrue(shown(game, R.id.create_ticket));
        assertFalse(shown(game, R.id.next_round));
    }

    @Test
    public void disableAutoVerifyAsksAndCannotBeUndone() {
        int id = TestGames.lockedGame("Verify", false, 2);
        GameWithTicketHashList gw = TestGames.load(id);
        GameData data = gw.getGameData();
        // Saves one claim with one point, so the game has claim data for the switch to show as on.
        ClaimDataItem item = new ClaimDataItem(new ClaimRow(new Claim(), 2, "Early Five"));
        item.addPoint(new ClaimPointItem(100));
        data.claim_data = new ClaimData();
        data.claim_data.addClaimDataItem(item);
        new GameViewModel2(RuntimeEnvironment.getApplication()).saveGame(gw, data);
        GameActivity game = open(id);
        SwitchCompat verify = game.findViewById(R.id.auto_verify);
        assertTrue(shown(game, R.id.auto_verify));
        assertTrue(verify.isChecked());

        verify.performClick();
        // Cancelling leaves both the switch and the stored claims as they were.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(verify.isChecked());
        assertFalse(gameData(id).claim_data.claim_data_list.isEmpty());

        verify.performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(gameData(id).claim_data.claim_data_list.isEmpty());
        // The switch is hidden rather than unchecked, so auto verify cannot be turned back on from
        // this screen.
        assertFalse(shown(game, R.id.auto_verify));
    }

    // ---- tickets ----

    @Test
    public void ticketPanelShowsSetsOfOneToSix() {
        int id = TestGames.lockedGame("Sets", false, 7);
        GameActivity game = open(id);
        // Tapping a row with tickets opens the ticket panel in place of the start bar.
        row(game, 0).itemView.performClick();
        assertTrue(shown(game, R.id.player_ticket_container_layout));
        assertFalse(shown(game, R.id.start_bar));
        assertEquals(7, sets(game).size());

        // Each set_img click moves to the next set size, going 1, 2, 3, 4, 5, 6 and back to 1.
        // With 7 tickets this gives seven ones, then [2, 2, 2, 1], then [3, 3, 1], and after sizes
        // 4 and 5, [6, 1].
        click(game, R.id.set_img);
        assertEquals(List.of(2, 2, 2, 1), sets(game));
        click(game, R.id.set_img);
        assertEquals(List.of(3, 3, 1), sets(game));
        click(game, R.id.set_img);
        click(game, R.id.set_img);
        click(game, R.id.set_img);
        assertEquals(List.of(6, 1), sets(game));
        click(game, R.id.set_img);
        assertEquals(7, sets(game).size());

        // Back closes the panel and brings the start bar back.
        game.onBackPressed();
        assertFalse(shown(game, R.id.player_ticket_container_layout));
        assertTrue(shown(game, R.id.start_bar));
    }

    @Test
    public void playerWithoutTicketsGetsNoPanel() {
        int id = TestGames.newGame("Open", false);
        TestGames.addPlayers(id, 0, 2);
        GameActivity game = open(id);
        row(game, 0).itemView.performClick();
        // A player in an unlocked game has no tickets yet, so an alert is shown instead of the
        // panel.
        assertEquals("Please Click on Generate Tickets First.", message(alert()));
        assertFalse(shown(game, R.id.player_ticket_container_layout));
    }

    @Test
    public void cancelAndActivateATicket() {
        int id = TestGames.lockedGame("Cancel", false, 3);
        GameActivity game = open(id);
        row(game, 0).itemView.performClick();
        // With one ticket per set, set 1 is the second ticket, at index 1 in ticket_list.
        setDeleteIcon(game, 1).performClick();
        assertEquals("Cancel ticket?", ((TextView) alert().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(players(id).get(0).ticket_list.get(1).is_valid);

        // The same icon toggles: a ticket that is already invalid is offered for activation.
        setDeleteIcon(game, 1).performClick();
        assertEquals("Activate ticket?", ((TextView) alert().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(players(id).get(0).ticket_list.get(1).is_valid);

        // A set of several tickets asks which one first.
        click(game, R.id.set_img);
        // Two clicks change the set size from 1 to 3, so set 0 holds tickets 1 to 3.
        click(game, R.id.set_img);
        setDeleteIcon(game, 0).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // The picker shows one card per ticket in the set, so card 3 is shown and card 4 is
        // hidden.
        assertEquals(View.VISIBLE, picker.findViewById(R.id.card_3).getVisibility());
        assertEquals(View.GONE, picker.findViewById(R.id.card_4).getVisibility());
        picker.findViewById(R.id.delete_3).performClick();
        // The confirm message names the third ticket by its zero-padded number.
        assertTrue(message(alert()).endsWith("0003"));
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(players(id).get(0).ticket_list.get(2).is_valid);
    }

    // ---- sharing ----

    @Test
    public void sharePlayerTicketsAsImages() {
        int id = TestGames.lockedGame("Images", false, 4);
        GameActivity game = open(id);
        row(game, 0).itemView.performClick();
        // The ticket list needs a laid-out size before it can be drawn into an image.
        layout(game.findViewById(R.id.player_ticket_list));
        click(game, R.id.share_ticket_image);

        Intent send = shared(game);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("PLAYER 1, Please Find Your 4 Tickets", send.getStringExtra(Intent.EXTRA_TEXT));
        ArrayList<Uri> images = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // All four tickets go into a single image file.
        assertEquals(1, images.size());
        assertEquals("app.game.zendenex.imagePicker.provider", images.get(0).getAuthority());
        // The share grants no write access on the uri.
        assertEquals(0, send.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // The image is written to files/images/temp0.png before the share is sent.
        assertTrue(new java.io.File(game.getFilesDir(), "images/temp0.png").length() > 0);
    }

    @Test
    public void sharePlayerTicketsAsQr() {
        int id = TestGames.lockedGame("Qr", false, 13, 12);
        GameActivity game = open(id);
        row(game, 0).itemView.performClick();
        // Player 1, with 13 tickets, gets no QR button, while player 2, with 12, does.
        assertFalse(shown(game, R.id.share_ticket_qr));
        game.onBackPressed();

        row(game, 1).itemView.performClick();
        assertTrue(shown(game, R.id.share_ticket_qr));
        click(game, R.id.share_ticket_qr);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The QR image is checked only after settling, once it has been drawn into the dialog.
        settle();
        assertNotNull(((ImageView) dialog.findViewById(R.id.qr_img)).getDrawable());
        assertEquals("PLAYER 2, Scan Below QR Code \nTo Get 12 Tickets", ((TextView) dialog.findViewById(R.id.scan_txt_1)).getText().toString());
        // The sold view stays hidden in this QR dialog.
        assertEquals(View.GONE, dialog.findViewById(R.id.sold).getVisibility());

        dialog.findViewById(R.id.share_qr).performClick();
        Intent send = shared(game);
        assertEquals("PLAYER 2, Please Scan Your 12 Tickets", send.getStringExtra(Intent.EXTRA_TEXT));
        // The shared QR goes out as one image.
        assertEquals(1, send.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    @Test
    public void sharePlayerWebLink() {
        int id = TestGames.lockedGame("Link", false, 2);
        GameActivity game = open(id);
        row(game, 0).itemView.performClick();
        click(game, R.id.share_ticket_link);
        settle();

        String text = shared(game).getStringExtra(Intent.EXTRA_TEXT);
        GameData data = gameData(id);
        // The link names the ticket by the MD5 hex of the player's online ticket string, so any
        // change to that string's format changes the link.
        String ticket = TicketFactory.md5Hex(players(id).get(0).getOnlineTicketStr());
        assertTrue(text, text.startsWith("Game - " + data.game_id + "\n\nPLAYER 1 ( 2 Tickets )"));
        assertTrue(text, text.contains("https://tickets.example?src=ogt&ver=1&token=" + data.getOnlineGameId() + "&ticket=" + ticket));
        // Sharing the link also uploads the tickets and records the upload's success in the game
        // data.
        assertTrue(data.isTicketUploadSuccess());
    }

    @Test
    public void shareAllPlayersLinks() {
        int id = TestGames.lockedGame("All links", false, 1, 2);
        GameActivity game = open(id);
        click(game, R.id.share_all_link);
        settle();

        // One share text covers every player, each with a line giving the name and ticket count,
        // followed by that player's link.
        String text = shared(game).getStringExtra(Intent.EXTRA_TEXT);
        GameData data = gameData(id);
        assertTrue(text, text.startsWith("Tickets for Game - " + data.game_id));
        assertTrue(text, text.contains("PLAYER 1 ( 1 Tickets )\nhttps://tickets.example?src=ogt"));
        assertTrue(text, text.contains("PLAYER 2 ( 2 Tickets )\nhttps://tickets.example?src=ogt"));
    }

    // ---- the other screens ----

    @Test
    public void upgradeAutoVerifyAndThemeOpenTheirScreens() {
        int id = TestGames.lockedGame("Screens", false, 1);
        GameActivity game = open(id);
        // A plain account hides My Tickets. Each started() call takes off the intent from the
        // button just pressed.
        assertFalse(shown(game, R.id.my_ticket));
        assertEquals(UpgradeActivity.class.getName(), started(game, R.id.upgrade));
        assertEquals(AutoVerifyActivity.class.getName(), started(game, R.id.auto_verify_btn));
        assertEquals(ThemeActivity.class.getName(), started(game, R.id.theme));
    }

    @Test
    public void premiumGameOpensMyTicketsAndClaimSetup() {
        // Saving a branding plan to the account makes the game premium: Upgrade hides, My Tickets
        // opens billing, and the auto verify button opens the claim tab screen instead of
        // AutoVerifyActivity.
        AccountData account = AccountPrefs.loadAccountData();
        account.plan = new Plan();
        account.plan.id = "branding_50";
        account.plan.max = 50;
        account.plan.is_branding = true;
        AccountPrefs.saveAccountData(account);
        int id = TestGames.lockedGame("Premium", false, 1);
        GameActivity game = open(id);
        assertFalse(shown(game, R.id.upgrade));

        click(game, R.id.my_ticket);
        Intent next = shadowOf(game).getNextStartedActivity();
        assertEquals(BillingActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("is_branding", false));
        assertEquals(id, next.getIntExtra("game_id", 0));
        assertEquals(TabActivity.class.getName(), started(game, R.id.auto_verify_btn));
    }

    // ---- the saved games list ----

    @Test
    public void savedGamesListOpensAndDeletesGames() {
        // A brain game whose players hold 2 and 3 tickets, so its row should show 2 players and 5
        // tickets.
        int id = TestGames.lockedGame("Saved", true, 2, 3);
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        settle();
        RecyclerView list = landing.findViewById(R.id.saved_games_list);
        layout(list);
        View row = null;
        // The saved game's row is found by its upper-cased name in the header.
        for (int i = 0; i < list.getChildCount(); i++) {
            View r = list.getChildAt(i);
            if (((TextView) r.findViewById(R.id.header_txt)).getText().toString().equals("SAVED")) row = r;
        }
        assertEquals("2", ((TextView) row.findViewById(R.id.num_players_value)).getText().toString());
        assertEquals("5", ((TextView) row.findViewById(R.id.num_tickets_value)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.brain_game_txt).getVisibility());

        row.performClick();
        Intent next = shadowOf(landing).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getIntExtra("game_id", 0));
        assertEquals("Saved", next.getStringExtra("game_name"));
        assertTrue(next.getBooleanExtra("brain_game", false));

        ((ViewGroup) row).getChildAt(0).performClick();
        assertTrue(message(alert()).contains("Saved"));
        press(AlertDialog.BUTTON_POSITIVE);
        // load returns null once the game has been removed from storage.
        assertNull(TestGames.load(id));
    }

    /**
     * Depth-first search: returns the view itself if it matches, otherwise the first match among
     * its children in order, or null if there is none.
     */
    private static View findFirst(View view, Class<?> type) {
        if (type.isInstance(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findFirst(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
