/*
 * Checks the model layer without the game screen: the account made on a first start, the ticket
 * generator's rules and its encoded form, stored games that gain a late player, and the claim
 * validator against the seed claims. Tests build their own data through TestGames, TicketGenerator
 * and the view models, and read results from storage or from the validator's return value rather
 * than from views.
 */
package sgn.zendenex;

import android.os.Looper;

import androidx.core.util.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.zendenex.claim.ClaimViewModel;
import sgn.zendenex.pojo.claim.ClaimInfo;
import sgn.zendenex.pojo.claim.ClaimPointItem;
import sgn.zendenex.pojo.fclaim.Claim;
import sgn.zendenex.pojo.fclaim.ClaimGroup;
import sgn.zendenex.pojo.game.Board90Data;
import sgn.zendenex.pojo.game.GameData;
import sgn.zendenex.pojo.game.GameWithTicketHashList;
import sgn.zendenex.pojo.game.PlayerTicketData;
import sgn.zendenex.pojo.game.ZendenexTicketData;
import sgn.zendenex.viewmodel.GameViewModel2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ModelTest {

    @Test
    public void landingMakesTheAccountOnceOnAFirstStart() {
        // No account is stored before the landing screen first starts.
        assertNull(AccountPrefs.loadAccountData());
        Robolectric.buildActivity(LandingActivity.class).setup();
        int accountId = AccountPrefs.loadAccountData().account_id;
        Robolectric.buildActivity(LandingActivity.class).setup();
        // A second start finds the stored account and keeps its id.
        assertEquals(accountId, AccountPrefs.loadAccountData().account_id);
        assertFalse(new GameData().is_premium);
    }

    @Test
    public void ticketSetFollowsTheRulesAndItsStringsReadBackTheSame() {
        TicketGenerator generator = TicketGenerator.getInstance();
        Set<Integer> used = new HashSet<>();
        // generateTickets(6) gives a set of six tickets, each held as nine columns of three
        // numbers, with -1 for a blank box.
        for (ArrayList<ArrayList<Integer>> ticket : new ArrayList<>(generator.generateTickets(6))) {
            // Encoding a ticket and reading it back must give 27 boxes, laid out row by row.
            ZendenexTicketData read = new ZendenexTicketData(generator.encodeTicket(ticket), "P", "0001", 1);
            assertEquals(9, ticket.size());
            assertEquals(27, read.box_arr.size());
            for (int row = 0; row < 3; row++) {
                int inRow = 0;
                for (int col = 0; col < 9; col++) {
                    int n = ticket.get(col).get(row);
                    assertEquals(String.valueOf(n), read.box_arr.get(row * 9 + col).getTicketNumber());
                    if (n == -1) continue;
                    inRow++;
                    // A number's column is n / 10, capped at 8: 7 goes in column 0, 45 in column
                    // 4, and 90 in column 8 along with 80 to 89.
                    assertEquals("column of " + n, Math.min(n / 10, 8), col);
                    assertTrue("twice: " + n, used.add(n));
                }
                // Each row holds exactly five numbers, so a ticket has 15 and the six tickets have
                // 90.
                assertEquals(5, inRow);
            }
        }
        // Together with the repeat check, this means all 90 numbers in the set are distinct.
        assertEquals(90, used.size());
    }

    @Test
    public void storedGameReadsBackAndALatePlayerGetsTheNextIdsAndBrainType() {
        // Two players holding 2 and 3 tickets, 5 in all.
        int id = TestGames.lockedGame("Sunday", true, 2, 3);
        GameWithTicketHashList gw = TestGames.load(id);
        assertEquals("Sunday", gw.gameEntity.name);
        assertTrue(gw.getGameData().is_locked);
        assertTrue(gw.getGameData().isBrain());
        assertEquals(5, gw.gameEntity.numTicket);

        new GameViewModel2(RuntimeEnvironment.getApplication()).addPlayerWithTickets(gw, "Late", 2, 7, null);
        List<PlayerTicketData> players = GameViewModel2.getAllPlayerTickets(TestGames.load(id));
        assertEquals(3, players.size());
        // Ids continue from 1 across all players in order, so 2 + 3 + 2 tickets leave the counter
        // at 8.
        int ticketId = 1;
        for (PlayerTicketData player : players) {
            for (ZendenexTicketData ticket : player.ticket_list) {
                assertEquals(ticketId++, ticket.ticket_id);
            }
        }
        assertEquals(8, ticketId);
        PlayerTicketData late = players.get(2);
        assertEquals("Late", late.name);
        // The late player's ticket string ends with the name, the game id and brain type 7, each
        // separated by three commas.
        assertTrue(late.getTicketStr(), late.getTicketStr().endsWith(",,,Late,,," + gw.getGameData().game_id + ",,,7"));
    }

    @Test
    public void seedClaimsAreFoundOnlyWhenTheCalledNumbersCompleteThem() {
        TestGames.makeAccount();
        ClaimViewModel claimModel = new ClaimViewModel(RuntimeEnvironment.getApplication());
        // Idling runs the posted work, so getClaimGroups has a value by the time it is read.
        shadowOf(Looper.getMainLooper()).idle();

        ArrayList<ArrayList<ArrayList<Integer>>> set = new ArrayList<>(TicketGenerator.getInstance().generateTickets(6));
        List<ZendenexTicketData> six = new ArrayList<>();
        List<Integer> sixTops = new ArrayList<>(), all = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            six.add(new ZendenexTicketData(TicketGenerator.getInstance().encodeTicket(set.get(i)), "A", "0001", i + 1));
            // sixTops gathers the top rows of all six tickets, and all gathers every number in the
            // set.
            sixTops.addAll(numbers(six.get(i), 0, 1));
            all.addAll(numbers(six.get(i), 0, 3));
        }
        ZendenexTicketData a = six.get(0), b = six.get(1);
        List<Integer> both = join(numbers(a, 0, 3), numbers(b, 0, 3));

        // claim id -> { numbers that complete it, numbers that leave it one short }
        Map<String, List<Integer>[]> cases = new HashMap<>();
        // Each case pairs the numbers that complete the claim with a list that is one number
        // short. Early five takes the first five numbers against the first four.
        cases.put("early_five", pair(numbers(a, 0, 3).subList(0, 5), numbers(a, 0, 3).subList(0, 4)));
        // Each short list is the whole ticket or set minus one number the claim needs, so every
        // other number is called. For the top line, the third top number is left out.
        cases.put("top_line", pair(numbers(a, 0, 1), without(numbers(a, 0, 3), numbers(a, 0, 1).get(2))));
        cases.put("middle_line", pair(numbers(a, 1, 2), without(numbers(a, 0, 3), numbers(a, 1, 2).get(0))));
        cases.put("bottom_line", pair(numbers(a, 2, 3), without(numbers(a, 0, 3), numbers(a, 2, 3).get(4))));
        cases.put("full_house", pair(numbers(a, 0, 3), without(numbers(a, 0, 3), numbers(a, 0, 3).get(7))));
        cases.put("set_top_lines", pair(join(numbers(a, 0, 1), numbers(b, 0, 1)), without(both, numbers(b, 0, 1).get(3))));
        cases.put("set_full_house", pair(both, without(both, numbers(b, 0, 3).get(14))));
        // sixTops holds 6 × 5 = 30 numbers, so index 29 is the last top number of ticket 6; all
        // holds 90, so index 89 is the last number of the set.
        cases.put("six_top_lines", pair(sixTops, without(all, sixTops.get(29))));
        cases.put("six_full_house", pair(all, without(all, all.get(89))));

        int checked = 0;
        for (ClaimGroup group : claimModel.getClaimGroups().getValue()) {
            for (Claim claim : group.list) {
                List<Integer>[] numbers = cases.get(claim.id);
                assertNotNull(claim.id, numbers);
                // Combined claims are checked on the first only_in_set tickets of the set, and all
                // other claims on ticket a alone.
                List<ZendenexTicketData> tickets = claim.combined ? six.subList(0, claim.only_in_set) : List.of(a);
                assertTrue(claim.id, found(claim, tickets, numbers[0]));
                assertFalse(claim.id, found(claim, tickets, numbers[1]));
                checked++;
            }
        }
        // The number of claims checked must equal the number of cases.
        assertEquals(cases.size(), checked);
    }

    private static boolean found(Claim claim, List<ZendenexTicketData> tickets, List<Integer> called) {
        Board90Data board = new Board90Data();
        board.numArr = new ArrayList<>(called);
        // startIndex points at the last called entry, index size - 1.
        board.startIndex = called.size() - 1;
        Pair<Pair<Integer, Integer>, ClaimPointItem> point = new Pair<>(new Pair<>(0, 1), new ClaimPointItem(0));
        ArrayList<ZendenexTicketData> list = new ArrayList<>(tickets);
        LinkedHashMap<Integer, ArrayList<ClaimInfo>> made = new LinkedHashMap<>();
        ClaimValidator validator = ClaimValidator.getInstance();
        GameData gameData = new GameData();
        // A claim counts as found when the validator returns any result. Combined claims go
        // through the set-wise search, and the others through the per-ticket search.
        return !(claim.combined
                ? validator.findSetWiseClaims(claim, point, list, board, 0, made, 0, gameData)
                : validator.findClaimsForTickets(claim, point, list, board, 0, made, 0, gameData)).isEmpty();
    }

    /** The numbers of rows from..to-1 of the ticket, row by row. */
    private static List<Integer> numbers(ZendenexTicketData ticket, int from, int to) {
        List<Integer> list = new ArrayList<>();
        // Row r covers box indices r * 9 to r * 9 + 8, so rows from to to - 1 are indices from * 9
        // up to to * 9 - 1. Blanks of -1 are skipped, which leaves five numbers per row.
        for (int i = from * 9; i < to * 9; i++) {
            int n = Integer.parseInt(ticket.box_arr.get(i).getTicketNumber());
            if (n != -1) list.add(n);
        }
        return list;
    }

    private static List<Integer> join(List<Integer> first, List<Integer> second) {
        List<Integer> list = new ArrayList<>(first);
        list.addAll(second);
        return list;
    }

    private static List<Integer> without(List<Integer> numbers, int left) {
        List<Integer> list = new ArrayList<>(numbers);
        // Integer.valueOf makes remove drop that value rather than the item at that index.
        list.remove(Integer.valueOf(left));
        return list;
    }

    @SuppressWarnings("unchecked")
    private static List<Integer>[] pair(List<Integer> complete, List<Integer> short1) {
        // A generic array cannot be created directly, so a raw array is returned, which is why the
        // warning is suppressed.
        return new List[]{complete, short1};
    }
}
