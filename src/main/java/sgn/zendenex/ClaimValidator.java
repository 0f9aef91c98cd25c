/*
 * Checks whether tickets satisfy a claim and builds the resulting claim records. A claim holds one
 * or more pattern strings of the form type@@value. checkClaimPattern splits each one and hands the
 * value to a private checker, and a ticket qualifies only when every pattern passes. Tickets are
 * flat lists of 27 cells, three rows of nine, where "-1" marks an empty cell; whether a number is
 * marked comes from AppHelper.isNumberMarked with the board data and game type.
 * findClaimsForTickets tests each ticket on its own and yields one claim per qualifying ticket,
 * while findSetWiseClaims joins all tickets into one list and yields at most one claim for the
 * whole set.
 */
package sgn.zendenex;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import androidx.core.util.Pair;

import sgn.zendenex.pojo.claim.ClaimInfo;
import sgn.zendenex.pojo.claim.ClaimPointItem;
import sgn.zendenex.pojo.fclaim.Claim;
import sgn.zendenex.pojo.game.Board90Data;
import sgn.zendenex.pojo.game.ClaimTicketInfo;
import sgn.zendenex.pojo.game.GameData;
import sgn.zendenex.pojo.game.NumberData;
import sgn.zendenex.pojo.game.ZendenexTicketData;
import sgn.zendenex.viewmodel.GameViewModel2;

public class ClaimValidator {

    /**
     * Created lazily by getInstance. The validator keeps no other instance state, so every caller
     * shares this one object.
     */
    private static ClaimValidator instance;

    /**
     * Splits the type from the value in each pattern string. String.split reads it as a regular
     * expression, and it is neither final nor private, so changing it changes how every pattern is
     * parsed.
     */
    public static String SEPARATOR = "@@";

    private ClaimValidator() {

    }

    // Cell indices of a 27-cell ticket, ordered column by column
    private ArrayList<Integer> getColumnIndices(int ticket_index) {
        // Here ticket_index is zero-based, so this returns the 27 indices of that ticket in
        // column-major order. For ticket_index 1 the list starts 27, 36, 45, 28, 37, 46. Each
        // group of three cells is one column, taken top to bottom.
        int index = ticket_index * 27;
        ArrayList<Integer> ls = new ArrayList<>();
        ls.add(index + 0);
        ls.add(index + 9);
        ls.add(index + 18);

        ls.add(index + 1);
        ls.add(index + 10);
        ls.add(index + 19);

        ls.add(index + 2);
        ls.add(index + 11);
        ls.add(index + 20);

        ls.add(index + 3);
        ls.add(index + 12);
        ls.add(index + 21);

        ls.add(index + 4);
        ls.add(index + 13);
        ls.add(index + 22);

        ls.add(index + 5);
        ls.add(index + 14);
        ls.add(index + 23);

        ls.add(index + 6);
        ls.add(index + 15);
        ls.add(index + 24);

        ls.add(index + 7);
        ls.add(index + 16);
        ls.add(index + 25);

        ls.add(index + 8);
        ls.add(index + 17);
        ls.add(index + 26);

        return ls;
    }

    public static ClaimValidator getInstance() {
        if (instance == null) {
            instance = new ClaimValidator();
        }
        return instance;
    }

    // Type 1: "ticket-count", at least count numbers of the ticket are marked
    private boolean checkRowMinCount(String str, ArrayList<NumberData> num_ls, Board90Data board_data, int game_brain_type) {
        String[] ss = str.split("-");
        // The ticket number in the pattern is one-based. "0-5" gives ticket_index -1 and a negative
        // start index, which makes num_ls.get throw.
        int ticket_index = Integer.parseInt(ss[0]) - 1;
        int required_count = Integer.parseInt(ss[1]);

        // index_min to index_max cover the 27 cells of that ticket; for ticket 2 this is 27 to 53.
        // A ticket past the end of num_ls fails at the size check below.
        int index_min = ticket_index * 27;
        int index_max = index_min + 26;

        if (index_max >= num_ls.size()) return false;
        int count = 0;
        for (int i = index_min; i <= index_max; i++) {
            NumberData nn = num_ls.get(i);
            // Empty cells are not skipped here, so their "-1" text is passed to isNumberMarked
            // like any number.
            boolean is_marked = AppHelper.getInstance().isNumberMarked(nn.getTicketNumber(), board_data, game_brain_type);
            if (is_marked) {
                count++;
                // Returns as soon as the count is reached. A required count of 0 still needs one
                // marked cell to return true; if none is found the loop ends in false.
                if (count >= required_count) {
                    return true;
                }
            }
        }
        return false;
    }


    // Type 10: "ticket-text-text...", every number containing one of the texts is marked
    private boolean checkRowNumbersContain(String str, ArrayList<NumberData> num_ls, Board90Data board_data, int game_brain_type) {
        // The first field is the one-based ticket number, and every further field is a text to
        // look for.
        String[] ss = str.split("-");
        boolean is_valid = false;
        int ticket_index = Integer.parseInt(ss[0]) - 1;

        int index_min = ticket_index * 27;
        int index_max = index_min + 26;

        if (index_max >= num_ls.size()) return false;
        int count = 0;

        for (int i = index_min; i <= index_max; i++) {
            NumberData nn = num_ls.get(i);
            String nn_str = nn.getTicketNumber();

            if (!nn_str.equalsIgnoreCase("-1")) {
                for (int j = 1; j < ss.length; j++) {
                    String match = ss[j];
                    // indexOf matches substrings, so the text "5" matches 5, 15 and 50 alike. Any
                    // matching number that is unmarked fails the check at once.
                    if (nn_str.indexOf(match) >= 0) {
                        boolean is_marked = AppHelper.getInstance().isNumberMarked(nn_str, board_data, game_brain_type);
                        if (!is_marked) {
                            return false;
                        } else {
                            // count grows once per matching text, so a number containing two of
                            // the texts counts twice. Only whether count ends above zero matters.
                            count++;
                        }
                    }
                }
            }
        }

        // A ticket where no number contains any of the texts fails, even though no unmarked match
        // was seen.
        is_valid = count > 0;
        return is_valid;
    }

    // Type 11: "line-pos-pos...@...", the listed positions among the numbers of each 9-cell line are marked
    private boolean checkLinePositions(String val_str, ArrayList<NumberData> num_ls, Board90Data board_data, int game_brain_type) {
        // Groups are split on a single "@"; checkClaimPattern has already removed the "@@" type
        // prefix. Each group holds a line number followed by one or more positions.
        String[] ss = val_str.split("@");

        LinkedHashMap<Integer, ArrayList<Integer>> line_data = new LinkedHashMap<>();
        for (int i = 0; i < ss.length; i++) {
            String a_b_c = ss[i];
            String[] ss2 = a_b_c.split("-");
            int line = Integer.parseInt(ss2[0]);
            // A repeated line number replaces that line's earlier positions but keeps its first
            // place in the iteration order.
            line_data.put(line, new ArrayList<>());

            for (int j = 1; j < ss2.length; j++) {
                int count = Integer.parseInt(ss2[j]);
                line_data.get(line).add(count);
            }
        }

        for (int line : line_data.keySet()) {
            ArrayList<Integer> count_ls = line_data.get(line);
            int index_min = line * 9;
            int index_max = index_min + 8;

            if (index_max >= num_ls.size()) return false;
            int count = 0;
            // req_index walks the position list and only moves forward, so positions must be given
            // in ascending order. A group with no positions makes count_ls.get(0) throw.
            int req_index = 0;
            for (int i = index_min; i <= index_max; i++) {
                int req_count = count_ls.get(req_index);
                NumberData nn = num_ls.get(i);
                String nn_str = nn.getTicketNumber();

                if (!nn_str.equalsIgnoreCase("-1")) {
                    count++;
                    if (count == req_count) {
                        boolean is_marked = AppHelper.getInstance().isNumberMarked(nn_str, board_data, game_brain_type);
                        if (!is_marked) {
                            return false;
                        } else if (req_index < count_ls.size() - 1) {
                            req_index++;
                        } else {
                            // Once the last listed position is confirmed, the rest of the line is
                            // skipped.
                            break;
                        }
                    }
                }
            }
        }
        return true;
    }

    // Type 12: "line-count@...", at least count numbers of each 9-cell line are marked
    private boolean checkLineMinCounts(String val_str, ArrayList<NumberData> num_ls, Board90Data board_data, int game_brain_type) {
        String[] ss = val_str.split("@");

        // Maps each line to its required count; a repeated line keeps the last count given.
        LinkedHashMap<Integer, Integer> line_data = new LinkedHashMap<>();
        for (int i = 0; i < ss.length; i++) {
            String a_c = ss[i];
            String[] ss2 = a_c.split("-");
            int line = Integer.parseInt(ss2[0]);
            int req_count = Integer.parseInt(ss2[1]);
            line_data.put(line, req_count);
        }

        for (int line : line_data.keySet()) {
            int req_min_count = line_data.get(line);
            // Line numbering matches checkLinePositions: zero-based rows of nine over the whole
            // list.
            int index_min = line * 9;
            int index_max = index_min + 8;

            if (index_max >= num_ls.size()) return false;
            int count = 0;
            for (int i = index_min; i <= index_max; i++) {
                NumberData nn = num_ls.get(i);
                if (nn.getTicketNumber().equalsIgnoreCase("-1")) continue;

                boolean is_marked = AppHelper.getInstance().isNumberMarked(nn.getTicketNumber(), board_data, game_brain_type);
                if (is_marked) {
                    count++;
                }
                // Stops counting once enough marks are found. With a required count of 0 the line
                // always passes the test below.
                if (count == req_min_count) {
                    break;
                }
            }
            // Every listed line must reach its count, and the first line that falls short ends the
            // check.
            if (count < req_min_count) {
                return false;
            }
        }
        return true;
    }

    // Type 2: "ticket-from-to", every number in the cell range is marked
    private boolean checkRowRange(String str, ArrayList<NumberData> num_ls, Board90Data board_data, int game_brain_type) {
        String[] ss = str.split("-");
        int ticket_index = Integer.parseInt(ss[0]) - 1;

        // The second and third fields are inclusive cell offsets within the ticket, from 0 to 26.
        // "1-9-17" covers indices 9 to 17, the second row of ticket 1.
        int index_min = ticket_index * 27 + Integer.parseInt(ss[1]);
        int index_max = ticket_index * 27 + Integer.parseInt(ss[2]);

        // Only the upper end is bounds-checked. When from is greater than to, the loop never runs
        // and the check passes.
        if (index_max >= num_ls.size()) return false;

        for (int i = index_min; i <= index_max; i++) {
            NumberData nn = num_ls.get(i);
            String n_val = nn.getTicketNumber();
            // Empty cells inside the range are skipped, so only real numbers need marks.
            if (n_val.equalsIgnoreCase("-1")) continue;

            boolean is_marked = AppHelper.getInstance().isNumberMarked(nn.getTicketNumber(), board_data, game_brain_type);
            if (!is_marked) {
                return false;
            }
        }
        return true;
    }

    // Type 4: "ticket-min-max", every number with a value in the range is marked
    private boolean checkRowNumbersInRange(String str, ArrayList<NumberData> num_ls, Board90Data board_data, int game_brain_type) {
        String[] ss = str.split("-");
        int ticket_index = Integer.parseInt(ss[0]) - 1;

        int index_min = ticket_index * 27;
        int index_max = index_min + 26;

        if (index_max >= num_ls.size()) return false;

        // num1 and num2 bound the values, not cell positions, and both ends are inclusive.
        // "1-1-30" requires every number from 1 to 30 on ticket 1 to be marked.
        int num1 = Integer.parseInt(ss[1]);
        int num2 = Integer.parseInt(ss[2]);

        for (int i = index_min; i <= index_max; i++) {
            NumberData nn = num_ls.get(i);
            String n_val_str = nn.getTicketNumber();
            int n_val = InputUtils.parseIntOrZero(n_val_str);
            // Values at or below zero are skipped, which takes in the "-1" empty marker.
            if (n_val <= 0) continue;

            // A ticket with no number in the range passes, since nothing is checked.
            if (n_val >= num1 && n_val <= num2) {
                boolean is_marked = AppHelper.getInstance().isNumberMarked(nn.getTicketNumber(), board_data, game_brain_type);
                if (!is_marked) {
                    return false;
                }
            }


        }
        return true;
    }

    // Type 6: "ticket-parity", every number whose value % 2 equals parity is marked
    private boolean checkRowEvenOdd(String str, ArrayList<NumberData> num_ls, Board90Data board_data, int game_brain_type) {
        String[] ss = str.split("-");
        int ticket_index = Integer.parseInt(ss[0]) - 1;

        int index_min = ticket_index * 27;
        int index_max = index_min + 26;

        if (index_max >= num_ls.size()) return false;
        // type is the wanted remainder: 0 selects even numbers and 1 odd ones. Any other value
        // matches no positive number, so the check passes.
        int type = Integer.parseInt(ss[1]);

        for (int i = index_min; i <= index_max; i++) {
            NumberData nn = num_ls.get(i);
            String n_val = nn.getTicketNumber();
            if (n_val.equalsIgnoreCase("-1")) continue;

            // Integer.parseInt throws on a cell text that is neither "-1" nor a whole number.
            int value = Integer.parseInt(n_val);

            if ((value % 2 == type)) {
                boolean is_marked = AppHelper.getInstance().isNumberMarked(nn.getTicketNumber(), board_data, game_brain_type);
                if (!is_marked) {
                    return false;
                }
            }
        }
        return true;
    }

    // Type 7: "ticket-count", marked neighbour pairs along the rows; 0 means all of them
    private boolean checkRowConnectedPairs(String str, ArrayList<NumberData> num_ls, Board90Data board_data, int game_brain_type) {
        String[] ss = str.split("-");
        boolean is_valid = false;
        int ticket_index = Integer.parseInt(ss[0]) - 1;

        int index_min = ticket_index * 27;
        int index_max = index_min + 26;

        if (index_max >= num_ls.size()) return false;
        int expected_count = Integer.parseInt(ss[1]);

        // count holds pairs with both cells marked, and pair_count holds every pair seen whatever
        // its marks. An expected_count of 0 asks for every pair to be fully marked; any other
        // value asks for exactly that many marked pairs.
        int count = 0;
        int pair_count = 0;
        boolean has_pair_unmark = false;
        boolean has_pair_mark = false;

        for (int i = index_min; i <= index_max; i++) {
            // The flags are cleared at the start of each of the three rows, so a pair never joins
            // the end of one row to the start of the next.
            if (i == index_min || i == index_min + 9 || i == index_min + 18) {
                has_pair_mark = false;
                has_pair_unmark = false;
            }
            NumberData nn = num_ls.get(i);
            String nn_str = nn.getTicketNumber();

            // The previous cell was a number, so it forms a pair with this cell if this one is a
            // number too. An empty cell ends the pair without counting it.
            if (has_pair_unmark) {
                if (!nn_str.equalsIgnoreCase("-1")) {
                    pair_count++;
                }
                has_pair_unmark = false;
            }

            // The previous cell was marked, so this cell closes the pair and does not open
            // another. With expected_count 0, a marked number followed by an unmarked one fails at
            // once.
            if (has_pair_mark) {
                if (!nn_str.equalsIgnoreCase("-1")) {
                    boolean is_marked = AppHelper.getInstance().isNumberMarked(nn_str, board_data, game_brain_type);
                    if (is_marked) {
                        count++;
                    } else if (expected_count == 0) {
                        return false;
                    }
                }
                has_pair_mark = false;
            } else if (!nn_str.equalsIgnoreCase("-1")) {
                boolean is_marked = AppHelper.getInstance().isNumberMarked(nn_str, board_data, game_brain_type);
                if (is_marked) {
                    has_pair_unmark = true;
                    has_pair_mark = true;
                } else {
                    has_pair_unmark = true;
                }
            }
        }

        // With no pairs in any row, expected_count 0 gives 0 == 0 and the check passes. A nonzero
        // count must match exactly, so more marked pairs than asked also fails.
        if (expected_count == 0) {
            is_valid = (count == pair_count);
        } else {
            is_valid = (count == expected_count);
        }

        return is_valid;
    }

    // Type 8: "ticket-count", marked neighbour pairs along the columns; 0 means all of them
    private boolean checkColumnPairs(String str, ArrayList<NumberData> num_ls, Board90Data board_data, int game_brain_type) {
        String[] ss = str.split("-");
        boolean is_valid = false;
        int ticket_index = Integer.parseInt(ss[0]) - 1;

        int index_min = ticket_index * 27;
        int index_max = index_min + 26;

        if (index_max >= num_ls.size()) return false;
        int expected_count = Integer.parseInt(ss[1]);
        // Walks the ticket column by column, so the pairing rules of checkRowConnectedPairs apply
        // to vertical neighbours.
        ArrayList<Integer> index_ls = this.getColumnIndices(ticket_index);

        int count = 0;
        int pair_count = 0;
        boolean has_pair_unmark = false;
        boolean has_pair_mark = false;

        for (int i = 0; i <= 26; i++) {
            int index = index_ls.get(i);
            // Every third step starts a new column, so the flags are cleared there and a pair
            // never joins the bottom of one column to the top of the next.
            if (i % 3 == 0) {
                has_pair_mark = false;
                has_pair_unmark = false;
            }
            NumberData nn = num_ls.get(index);
            String nn_str = nn.getTicketNumber();

            if (has_pair_unmark) {
                if (!nn_str.equalsIgnoreCase("-1")) {
                    pair_count++;
                }
                has_pair_unmark = false;
            }

            if (has_pair_mark) {
                if (!nn_str.equalsIgnoreCase("-1")) {
                    boolean is_marked = AppHelper.getInstance().isNumberMarked(nn_str, board_data, game_brain_type);
                    if (is_marked) {
                        count++;
                    } else if (expected_count == 0) {
                        return false;
                    }
                }
                has_pair_mark = false;
            } else if (!nn_str.equalsIgnoreCase("-1")) {
                boolean is_marked = AppHelper.getInstance().isNumberMarked(nn_str, board_data, game_brain_type);
                if (is_marked) {
                    has_pair_unmark = true;
                    has_pair_mark = true;
                } else {
                    has_pair_unmark = true;
                }
            }
        }

        if (expected_count == 0) {
            is_valid = (count == pair_count);
        } else {
            is_valid = (count == expected_count);
        }

        return is_valid;
    }


    // Type 9: "ticket-top-bottom", the first top and last bottom numbers in column order are marked
    private boolean checkColumnEdgeCounts(String str, ArrayList<NumberData> num_ls, Board90Data board_data, int game_brain_type) {
        String[] ss = str.split("-");
        int ticket_index = Integer.parseInt(ss[0]) - 1;
        int index_min = ticket_index * 27;
        int index_max = index_min + 26;

        if (index_max >= num_ls.size()) return false;

        // Both scans use column order: top counts forward from the first cell of the first column,
        // and bottom counts backward from the last cell of the last column.
        ArrayList<Integer> index_ls = this.getColumnIndices(ticket_index);

        int top_count = Integer.parseInt(ss[1]);
        int bottom_count = Integer.parseInt(ss[2]);

        // The first top_count numbers met in that order must all be marked, because an unmarked
        // number seen before counter reaches top_count fails. For "1-2-0" the first two numbers in
        // column order need marks and the bottom is not checked. With fewer numbers than
        // top_count, all of them must be marked.
        if (top_count > 0) {
            int counter = 0;
            for (int i = 0; i <= 26; i++) {
                int index = index_ls.get(i);
                NumberData nn = num_ls.get(index);
                String nn_str = nn.getTicketNumber();
                if (nn_str.equalsIgnoreCase("-1")) continue;

                boolean is_marked = AppHelper.getInstance().isNumberMarked(nn_str, board_data, game_brain_type);
                if (is_marked) {
                    counter++;
                } else if (counter < top_count) {
                    return false;
                }

            }
        }

        // The same rule runs from the end, covering the last bottom_count numbers.
        if (bottom_count > 0) {
            int counter = 0;

            for (int i = 26; i >= 0; i--) {
                int index = index_ls.get(i);
                NumberData nn = num_ls.get(index);
                String nn_str = nn.getTicketNumber();
                if (nn_str.equalsIgnoreCase("-1")) continue;

                boolean is_marked = AppHelper.getInstance().isNumberMarked(nn_str, board_data, game_brain_type);
                if (is_marked) {
                    counter++;
                } else if (counter < bottom_count) {
                    return false;
                }

            }
        }

        return true;
    }


    // Claim Finder
    public ArrayList<ClaimInfo> findClaimsForTickets(Claim claim_cc, Pair<Pair<Integer, Integer>, ClaimPointItem> point_item, ArrayList<ZendenexTicketData> num_ls, Board90Data board_data, int number, LinkedHashMap<Integer, ArrayList<ClaimInfo>> temp_claim_map, int game_brain_type, GameData game_data) {
        ArrayList<ClaimInfo> claim_ls = new ArrayList<>();
        // claim gathers one ticket at a time and is replaced after every ticket that gets that
        // far, so each returned ClaimInfo holds a single ticket.
        ClaimInfo claim = new ClaimInfo(claim_cc);

        for (int j = 0; j < num_ls.size(); j++) {
            ZendenexTicketData ticket_data = num_ls.get(j);
            // The game type is written onto every ticket before any check, even when the claim is
            // later skipped.
            ticket_data.brain_game_type = game_brain_type;

            // With a null claim or an empty pattern list, every ticket is skipped and the list
            // comes back empty.
            if (claim_cc == null) {
                continue;
            }

            if (InputUtils.isEmptyList(claim_cc.image_path)) continue;

            boolean is_valid = true;

            // Patterns are combined with AND; the first failing pattern rejects the ticket.
            for (int i = 0; i < claim_cc.image_path.size(); i++) {
                boolean is_ok = ClaimValidator.getInstance().checkClaimPattern(claim_cc.image_path.get(i), ticket_data.box_arr, board_data, ticket_data.brain_game_type);
                if (!is_ok) {
                    is_valid = false;
                    break;
                }
            }

            if (!is_valid) {
                continue;
            }


            // A ticket that passes the patterns can still be dropped by the per-ticket limit,
            // judged from is_house and game_data.
            boolean is_claim_blocked = GameViewModel2.isTicketClaimLimited(ticket_data, claim_cc.is_house, game_data);
            System.out.println("sgn isMaxApprovalReached " + is_claim_blocked);
            if (is_claim_blocked) {
                continue;
            }

            boolean isMaxSetWiseClaimReached = false;

            System.out.println("sgn gameData.num_set_ticket "+ game_data.num_set_ticket);
            // Only games with more than one ticket per set get the set-wide check, run over the
            // whole ticket list with the full-set flag false.
            if (game_data.num_set_ticket > 1) {
                isMaxSetWiseClaimReached = GameViewModel2.isClaimBlocked(num_ls, claim_cc.is_house, false, game_data);
                System.out.println("sgn isMaxSetWiseClaimReached " + isMaxSetWiseClaimReached);
            }

            if(isMaxSetWiseClaimReached){
                continue;
            }

            ClaimTicketInfo claim_ticket = ticket_data.getTicketInfo();
            claim_ticket.b_index = board_data.startIndex;

            claim.addClaimTicket(claim_ticket);
            claim.number = number;

            // Claims already present in temp_claim_map are dropped. point_item is read here
            // without a null check, so callers must pass one.
            if (!GameViewModel2.isDuplicateClaim(claim, temp_claim_map)) {
                claim.point_index = point_item.first.first;
                claim.point_size = point_item.first.second;
                claim.set_ticket = point_item.second.set_ticket;
                claim_ls.add(claim);
            }

            // Reached after both an added and a duplicate claim, so the next ticket starts from a
            // fresh ClaimInfo.
            claim = new ClaimInfo(claim_cc);
        }

        return claim_ls;
    }

    public boolean checkClaimPattern(String claim, ArrayList<NumberData> number_ls, Board90Data board_data, int type) {
        String[] ss = claim.split(ClaimValidator.SEPARATOR);
        int claim_type = InputUtils.parseIntOr(ss[0], -1);

        if (claim_type == 1) {
            return this.checkRowMinCount(ss[1], number_ls, board_data, type);
        } else if (claim_type == 2) {
            return this.checkRowRange(ss[1], number_ls, board_data, type);
        } else if (claim_type == 4) {
            return this.checkRowNumbersInRange(ss[1], number_ls, board_data, type);
        } else if (claim_type == 6) {
            return this.checkRowEvenOdd(ss[1], number_ls, board_data, type);
        } else if (claim_type == 7) {
            return this.checkRowConnectedPairs(ss[1], number_ls, board_data, type);
        } else if (claim_type == 8) {
            return this.checkColumnPairs(ss[1], number_ls, board_data, type);
        } else if (claim_type == 9) {
            return this.checkColumnEdgeCounts(ss[1], number_ls, board_data, type);
        } else if (claim_type == 10) {
            return this.checkRowNumbersContain(ss[1], number_ls, board_data, type);
        } else if (claim_type == 11) {
            return this.checkLinePositions(ss[1], number_ls, board_data, type);
        } else if (claim_type == 12) {
            return this.checkLineMinCounts(ss[1], number_ls, board_data, type);
        }
        return false;
    }

    /**
     * Treats all tickets of a set as one list and returns at most one claim, which covers every
     * ticket.
     */
    public ArrayList<ClaimInfo> findSetWiseClaims(Claim claim_cc,
                                                  Pair<Pair<Integer, Integer>, ClaimPointItem> point_item,
                                                  ArrayList<ZendenexTicketData> num_ls,
                                                  Board90Data board_data,
                                                  int number,
                                                  LinkedHashMap<Integer, ArrayList<ClaimInfo>> temp_claim_map,
                                                  int game_brain_type,
                                                  GameData game_data) {

        ArrayList<ClaimInfo> claim_ls = new ArrayList<>();

        ClaimInfo claim = new ClaimInfo(claim_cc);

        ArrayList<NumberData> overall_num_ls = new ArrayList<>();
        boolean isMaxSetWiseClaimReached = false;

        for (int j = 0; j < num_ls.size(); j++) {
            ZendenexTicketData ticket_data = num_ls.get(j);
            ticket_data.brain_game_type = game_brain_type;
            // Cells are appended in ticket order, so ticket k in a pattern addresses cells
            // (k-1)*27 to (k-1)*27+26 of the set. Line numbers in types 11 and 12 run on across
            // ticket boundaries.
            overall_num_ls.addAll(ticket_data.box_arr);

            ClaimTicketInfo claim_ticket = ticket_data.getTicketInfo();
            claim_ticket.b_index = board_data.startIndex;

            // Every ticket is added to the single claim before any pattern is checked.
            claim.addClaimTicket(claim_ticket);
            claim.number = number;
        }

        if (claim_cc != null && !InputUtils.isEmptyList(claim_cc.image_path)) {
            boolean is_valid = true;

            for (int i = 0; i < claim_cc.image_path.size(); i++) {
                boolean is_ok = ClaimValidator.getInstance().checkClaimPattern(claim_cc.image_path.get(i), overall_num_ls, board_data, game_brain_type);
                if (!is_ok) {
                    is_valid = false;
                    break;
                }
            }

            if (is_valid) {
                // A ticket_idx of -1 marks a claim on the whole set. Any other value is read as a
                // one-based index into num_ls for the per-ticket limit check.
                if(claim_cc.ticket_idx != -1){
                    boolean isMaxApproval = GameViewModel2.isTicketClaimLimited(num_ls.get(claim_cc.ticket_idx - 1), claim_cc.is_house, game_data);
                    if (isMaxApproval) {
                        return claim_ls;
                    }
                }

                System.out.println("sgn gameData.num_set_ticket "+ game_data.num_set_ticket);
                if (game_data.num_set_ticket > 1) {
                    // The full-set flag passed to isClaimBlocked follows ticket_idx.
                    boolean isFullSetClaim = claim_cc.ticket_idx == -1;
                    isMaxSetWiseClaimReached = GameViewModel2.isClaimBlocked(num_ls, claim_cc.is_house, isFullSetClaim, game_data);
                    System.out.println("sgn isMaxSetWiseClaimReached " + isMaxSetWiseClaimReached);
                }

                if(isMaxSetWiseClaimReached){
                    return claim_ls;
                }

                // Unlike findClaimsForTickets, a null point_item here only stops the claim from
                // being added.
                if (!GameViewModel2.isDuplicateClaim(claim, temp_claim_map) && point_item != null) {
                    claim.point_index = point_item.first.first;
                    claim.point_size = point_item.first.second;
                    claim.set_ticket = point_item.second.set_ticket;
                    claim_ls.add(claim);
                }

            }
        } else {
            return claim_ls;
        }
        return claim_ls;
    }
}
