/*
 * Marks the cells of ticket grids as selected according to the textual rules attached to a claim.
 * markTicketsForClaim puts the cells of every ticket into one flat list, and applyRule runs each
 * rule on that list. A rule has the form "code@@data"; the code chooses one private select method
 * and the data holds hyphen-separated numbers. The methods assume that each ticket takes up 27
 * consecutive cells laid out as 3 rows of 9, and that a ticket number of "-1" marks an empty cell.
 * Rules only add selections, except that the neighbour rules clear a cell they marked for a pair
 * that could not be completed.
 */
package sgn.zendenex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

import sgn.zendenex.pojo.fclaim.Claim;
import sgn.zendenex.pojo.game.NumberData;
import sgn.zendenex.pojo.game.ZendenexTicketData;

public class ClaimMarker {
    private static ClaimMarker instance;

    /**
     * Divides the rule code from its data; String.split reads it as a regex, but "@" has no
     * special meaning there.
     */
    public static String SEPARATOR = "@@";

    private ClaimMarker() {

    }

    // cell indices of one 3x9 ticket, walked column by column
    private ArrayList<Integer> getColumnOrder(int ticketIndex) {
        // Each ticket owns 27 consecutive cells, row-major as 3 rows of 9, so the ticket at
        // ticketIndex starts at ticketIndex * 27; e.g. ticketIndex 1 gives 27..53.
        int offset = ticketIndex * 27;
        // Entries are grouped in threes, one group per column from top to bottom: offsets 0, 9 and
        // 18 form column 0, then 1, 10 and 19 form column 1. The column rules depend on this
        // grouping through i % 3.
        ArrayList<Integer> positions = new ArrayList<>();
        positions.add(offset + 0);
        positions.add(offset + 9);
        positions.add(offset + 18);
        positions.add(offset + 1);
        positions.add(offset + 10);
        positions.add(offset + 19);
        positions.add(offset + 2);
        positions.add(offset + 11);
        positions.add(offset + 20);
        positions.add(offset + 3);
        positions.add(offset + 12);
        positions.add(offset + 21);
        positions.add(offset + 4);
        positions.add(offset + 13);
        positions.add(offset + 22);
        positions.add(offset + 5);
        positions.add(offset + 14);
        positions.add(offset + 23);
        positions.add(offset + 6);
        positions.add(offset + 15);
        positions.add(offset + 24);
        positions.add(offset + 7);
        positions.add(offset + 16);
        positions.add(offset + 25);
        positions.add(offset + 8);
        positions.add(offset + 17);
        positions.add(offset + 26);
        return positions;
    }

    /**
     * Lazily creates the single shared instance on first use.
     */
    public static ClaimMarker getInstance() {
        if (instance == null) {
            instance = new ClaimMarker();
        }
        return instance;
    }

    /**
     * Data "t-n" with a 1-based ticket t: it collects every filled cell in the whole ticket,
     * shuffles them and marks the first n. For example, "2-3" marks three random filled cells
     * among 27..53. n must not exceed the number of filled cells, or the lookup in the loop below
     * throws.
     */
    private void selectRandomInRow(String pathData, ArrayList<NumberData> list) {
        String[] arr = pathData.split("-");
        int ticketIndex = Integer.parseInt(arr[0]) - 1;
        int drawCount = Integer.parseInt(arr[1]);
        int start = ticketIndex * 27;
        int end = start + 26;
        ArrayList<Integer> selectedIndex = new ArrayList<>();
        for (int i = start; i <= end; i++) {
            NumberData n = list.get(i);
            if (!n.getTicketNumber().equalsIgnoreCase("-1")) {
                selectedIndex.add(i);
            }
        }
        Collections.shuffle(selectedIndex);
        for (int i = 0; i < drawCount; i++) {
            list.get(selectedIndex.get(i)).setSelected(true);
        }
    }

    /**
     * Data "t-s1-s2-..." marks each filled cell of ticket t whose number text contains any of the
     * strings as a substring. For example, "1-5" marks 5, 15 and 50 alike.
     */
    private void selectByTicketText(String pathData, ArrayList<NumberData> list) {
        String[] arr = pathData.split("-");
        int ticketIndex = Integer.parseInt(arr[0]) - 1;
        int start = ticketIndex * 27;
        int end = start + 26;
        for (int i = start; i <= end; i++) {
            NumberData n = list.get(i);
            if (!n.getTicketNumber().equalsIgnoreCase("-1")) {
                String value = n.getTicketNumber();
                for (int j = 1; j < arr.length; j++) {
                    if (value.indexOf(arr[j]) >= 0) {
                        list.get(i).setSelected(true);
                    }
                }
            }
        }
    }

    /**
     * Data "r-p1-p2@r-p1..." where r is a row index over the whole flat list, with no ticket
     * offset, so row 3 is the first row of the second ticket. Each p is the 1-based rank of a
     * filled cell within that row.
     */
    private void selectByRowPositions(String pathData, ArrayList<NumberData> list) {
        String[] ruleArray = pathData.split("@");
        LinkedHashMap<Integer, ArrayList<Integer>> ruleMap = new LinkedHashMap<>();

        for (int i = 0; i < ruleArray.length; i++) {
            String[] arr = ruleArray[i].split("-");
            String rowNoOrig = arr[0];

            int rowNo = Integer.parseInt(rowNoOrig);
            // A repeated row number replaces the earlier positions for that row, and the row keeps
            // its first place in the map's order.
            ruleMap.put(rowNo, new ArrayList<Integer>());

            for (int k = 1; k < arr.length; k++) {
                int position = Integer.parseInt(arr[k]);
                ruleMap.get(rowNo).add(position);
            }
        }

        // Positions must be in ascending order, because the rule index moves on only after a
        // match. For "0-1-3", the 1st and 3rd filled cells of row 0 are marked, and the loop stops
        // after the 3rd.
        for (Integer rowNo : ruleMap.keySet()) {
            ArrayList<Integer> rulePositionArray = ruleMap.get(rowNo);
            int rStart = rowNo * 9;
            int rEnd = rStart + 8;
            int ruleIndex = 0;
            int ruleArrayLength = rulePositionArray.size();
            int realIndex = 0;
            for (int i = rStart; i <= rEnd; i++) {
                // The current position is read before the cell is checked, so each row rule needs
                // at least one position or this get throws.
                int currRule = rulePositionArray.get(ruleIndex);

                if (!list.get(i).getTicketNumber().equalsIgnoreCase("-1")) {
                    realIndex++;
                    if (realIndex == currRule) {
                        list.get(i).setSelected(true);
                        // increment rule index only when rule matches!
                        if (ruleIndex < ruleArrayLength - 1) {
                            ruleIndex++;
                        } else {
                            // break for loop when get the final rule
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Data "r-c@r-c..." marks the first c filled cells of global row r. The count is compared only
     * after it has been incremented, so it is never 0 at that point; a c of 0 therefore marks
     * every filled cell in the row.
     */
    private void selectCountsPerRow(String pathData, ArrayList<NumberData> list) {
        String[] ruleArray = pathData.split("@");
        LinkedHashMap<Integer, Integer> ruleMap = new LinkedHashMap<>();

        for (int i = 0; i < ruleArray.length; i++) {
            String[] arr = ruleArray[i].split("-");
            int rowNo = Integer.parseInt(arr[0]);
            int count = Integer.parseInt(arr[1]);

            ruleMap.put(rowNo, count);
        }

        for (int rowNo : ruleMap.keySet()) {
            int countNeeded = ruleMap.get(rowNo);
            int rStart = rowNo * 9;
            int rEnd = rStart + 8;

            int countFound = 0;
            for (int i = rStart; i <= rEnd; i++) {
                if (!list.get(i).getTicketNumber().equalsIgnoreCase("-1")) {
                    countFound++;
                    list.get(i).setSelected(true);
                    if (countFound == countNeeded) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Data "t-a-b" marks ticket cells a through b inclusive, whether they are filled or not. For
     * example, "2-9-17" gives a start offset of 27 and marks cells 36..44, which is the middle row
     * of ticket 2.
     */
    private void selectIndexRange(String path, ArrayList<NumberData> list) {
        System.out.println("hkbb imagePath " + path);
        String[] pathArr = path.split("-");
        System.out.println("hkbb imagePath " + pathArr[0]);
        int ticketIndex = Integer.parseInt(pathArr[0]) - 1;
        System.out.println("hkbb ticketIndex " + ticketIndex);
        int startIndex = ticketIndex * 27;
        System.out.println("hkbb startIndex " + startIndex);
        int start = startIndex + Integer.parseInt(pathArr[1]);
        System.out.println("hkbb Integer.parseInt(pathArr[1]) " + Integer.parseInt(pathArr[1]));
        int end = startIndex + Integer.parseInt(pathArr[2]);
        System.out.println("hkbb start " + start + " ednd " + end);
        for (int i = start; i <= end; i++) {
            list.get(i).setSelected(true);
        }
    }

    /**
     * Data "t-r-n" marks only the n-th filled cell (1-based) in row r (0-based) of ticket t. For
     * example, "1-2-3" marks the third filled cell among 18..26. An n of 0, or one larger than the
     * number of filled cells, marks nothing.
     */
    private void selectNthNumber(String pathData, ArrayList<NumberData> list) {
        String[] arr = pathData.split("-");
        int ticketIndex = Integer.parseInt(arr[0]) - 1;
        int start = ticketIndex * 27;

        int rowIndex = Integer.parseInt(arr[1]);
        int countNeeded = Integer.parseInt(arr[2]);

        int rStart = start + rowIndex * 9;
        int rEnd = rStart + 8;
        int countFound = 0;
        for (int i = rStart; i <= rEnd; i++) {
            NumberData n = list.get(i);
            if (!n.getTicketNumber().equalsIgnoreCase("-1")) {
                countFound++;
                if (countFound == countNeeded) {
                    list.get(i).setSelected(true);
                    break;
                }
            }
        }
    }

    /**
     * Data "t-lo-hi" marks the cells of ticket t whose numeric value lies in the inclusive range
     * lo..hi.
     */
    private void selectByNumberRange(String pathData, ArrayList<NumberData> list) {
        String[] arr = pathData.split("-");
        int ticketIndex = Integer.parseInt(arr[0]) - 1;
        int start = ticketIndex * 27;
        int end = start + 26;

        int startingNumber = Integer.parseInt(arr[1]);
        int endingNumber = Integer.parseInt(arr[2]);
        for (int i = start; i <= end; i++) {
            NumberData n = list.get(i);
            int ticketValue = InputUtils.parseIntOrZero(n.getTicketNumber());
            // Cells whose value parses to 0 are skipped, whatever the range.
            if (ticketValue != 0) {
                if (ticketValue >= startingNumber && ticketValue <= endingNumber) {
                    list.get(i).setSelected(true);
                }
            }
        }
    }

    /**
     * Data "t-p" compares value % 2 with p, so p = 0 marks even numbers and p = 1 marks odd ones.
     * Filled cells must hold integer text, or parseInt throws.
     */
    private void selectByParity(String pathData, ArrayList<NumberData> list) {
        String[] arr = pathData.split("-");
        int ticketIndex = Integer.parseInt(arr[0]) - 1;
        int start = ticketIndex * 27;
        int end = start + 26;

        int evenOrOdd = Integer.parseInt(arr[1]);
        for (int i = start; i <= end; i++) {
            NumberData n = list.get(i);
            if (!n.getTicketNumber().equalsIgnoreCase("-1")) {
                int value = Integer.parseInt(list.get(i).getTicketNumber());
                if (value % 2 == evenOrOdd) {
                    list.get(i).setSelected(true);
                }
            }
        }
    }

    /**
     * Data "t-m" marks pairs of side-by-side filled cells within a row of ticket t, stopping after
     * m pairs. A filled cell is marked as a tentative first half, and the next cell either
     * completes the pair or causes the first half to be unmarked. Pairs do not overlap: in a row
     * with filled cells at columns 0–2, the cells at 0 and 1 form a pair and the cell at 2 is left
     * unmarked.
     */
    private void selectNeighbours(String pathData, ArrayList<NumberData> list) {
        String[] arr = pathData.split("-");
        int ticketIndex = Integer.parseInt(arr[0]) - 1;
        int start = ticketIndex * 27;
        int end = start + 26;
        int maxPossible = Integer.parseInt(arr[1]);

        boolean prev = false;
        int found = 0;

        for (int i = start; i <= end; i++) {
            // A pair must not span two rows, so a first half left open at the end of the previous
            // row is unmarked here.
            if (i == start || i == start + 9 || i == start + 2 * 9) {
                // new row started, if the last was selected and doesn't get uselect (due to full row)
                // then reset that to false;
                if (prev) {
                    list.get(i - 1).setSelected(false);
                }
                prev = false;
            }

            if (prev) {
                // previous was a selected index
                if (!list.get(i).getTicketNumber().equalsIgnoreCase("-1")) {
                    list.get(i).setSelected(true);
                    found++;
                } else {
                    // this index didn't have a number, so last index should be unselected!
                    list.get(i - 1).setSelected(false);
                }
                prev = false;
            } else if (i < end && !list.get(i).getTicketNumber().equalsIgnoreCase("-1")) {
                prev = true;
                list.get(i).setSelected(true);
            }
            // An m of 0 means no limit. The check comes after a pair is finished, so the loop
            // never stops with a first half still open.
            if (found == maxPossible && maxPossible != 0) {
                break;
            }
        }
    }

    /**
     * Data "t-m" does the same pairing as selectNeighbours but on vertically adjacent cells,
     * walking the columns in the order built by getColumnOrder.
     */
    private void selectColumnNeighbours(String pathData, ArrayList<NumberData> list) {
        String[] arr = pathData.split("-");
        int ticketIndex = Integer.parseInt(arr[0]) - 1;
        ArrayList<Integer> columnOrderArray = getColumnOrder(ticketIndex);
        int maxPossible = Integer.parseInt(arr[1]);
        boolean prev = false;
        int found = 0;

        for (int i = 0; i <= 26; i++) {
            int index = columnOrderArray.get(i);
            // Each group of three entries is one column, so a first half at the bottom of the
            // previous column is unmarked and never paired across columns.
            if (i % 3 == 0) {
                // if previous was selected but it doesn't get a pair, so we uncheck
                if (prev && i > 0) {
                    list.get(columnOrderArray.get(i - 1)).setSelected(false);
                }
                prev = false;
            }
            if (prev) {
                // previous was a selected index
                if (!list.get(index).getTicketNumber().equalsIgnoreCase("-1")) {
                    list.get(index).setSelected(true);
                    found++;
                } else {
                    // this index didn't have a number, so last index should be unselected!
                    list.get(columnOrderArray.get(i - 1)).setSelected(false);
                }
                prev = false;
            } else if (i < 26 && !list.get(index).getTicketNumber().equalsIgnoreCase("-1")) {
                prev = true;
                list.get(index).setSelected(true);
            }
            if (found == maxPossible && maxPossible != 0) {
                break;
            }
        }
    }

    /**
     * Data "t-f-b" marks the first f filled cells in column order (the leftmost columns, top to
     * bottom) and the last b counted from the end. If f + b is more than the number of filled
     * cells, the two sets overlap.
     */
    private void selectFirstAndLast(String pathData, ArrayList<NumberData> list) {
        String[] arr = pathData.split("-");
        int ticketIndex = Integer.parseInt(arr[0]) - 1;
        ArrayList<Integer> columnOrderArray = getColumnOrder(ticketIndex);

        int frontCount = Integer.parseInt(arr[1]);
        int backCount = Integer.parseInt(arr[2]);

        if (frontCount > 0) {
            int count = 0;
            for (int i = 0; i <= 26; i++) {
                int index = columnOrderArray.get(i);
                if (!list.get(index).getTicketNumber().equalsIgnoreCase("-1")) {
                    if (count < frontCount) {
                        count++;
                        list.get(index).setSelected(true);
                    }
                }
            }
        }
        if (backCount > 0) {
            int count = 0;
            for (int i = 26; i >= 0; i--) {
                int index = columnOrderArray.get(i);
                if (!list.get(index).getTicketNumber().equalsIgnoreCase("-1")) {
                    if (count < backCount) {
                        count++;
                        list.get(index).setSelected(true);
                    }
                }
            }
        }
    }

    /**
     * Blank input, input with no data part, or a code that does not parse to a number each return
     * without changing the list.
     */
    public void applyRule(String path, ArrayList<NumberData> list) {
        if (InputUtils.isBlank(path)) {
            return;
        }
        String[] splitData = path.split(SEPARATOR);
        if (!InputUtils.isEmptyArray(splitData)) {
            if (splitData.length < 2) {
                return;
            }
            int opCode = InputUtils.parseIntOr(splitData[0], -1);
            if (opCode == -1) {
                return;
            }

            // Each code runs one rule method, and codes without a rule call, such as 5, 21, 24 and
            // 26, leave the list unchanged. Only splitData[1] is passed on, so any text after a
            // second "@@" is ignored.
            if (opCode == 1) {
                selectRandomInRow(splitData[1], list);
            } else if (opCode == 2) {
                selectIndexRange(splitData[1], list);
            } else if (opCode == 3) {
                selectNthNumber(splitData[1], list);
            } else if (opCode == 4) {
                selectByNumberRange(splitData[1], list);

            } else if (opCode == 6) {
                selectByParity(splitData[1], list);

            } else if (opCode == 7) {
                selectNeighbours(splitData[1], list);

            } else if (opCode == 8) {
                selectColumnNeighbours(splitData[1], list);

            } else if (opCode == 9) {
                // front most and back most
                selectFirstAndLast(splitData[1], list);

            } else if (opCode == 10) {
                selectByTicketText(splitData[1], list);

            } else if (opCode == 11) {
                selectByRowPositions(splitData[1], list);
            } else if (opCode == 12) {
                selectCountsPerRow(splitData[1], list);

            } else if (opCode == 21) {
            } else if (opCode == 24) {
            } else if (opCode == 26) {
            }
        }
    }

    /**
     * Does nothing for an empty ticket list, a null claim or a claim with no rules.
     */
    public void markTicketsForClaim(Claim claim, ArrayList<ZendenexTicketData> list) {
        if (InputUtils.isEmptyList(list)) {
            return;
        }
        if (claim != null) {
            if (!InputUtils.isEmptyList(claim.image_path)) {
                ArrayList<NumberData> numberList = new ArrayList<>();

                System.out.println("hkbb ticket_list size " + list.size());
                for (int index = 0; index < list.size(); index++) {
                    ZendenexTicketData entry = list.get(index);
                    // addAll copies references, so the flat list holds the tickets' own NumberData
                    // objects and the selections made by the rules show up in each ticket's
                    // box_arr.
                    numberList.addAll(entry.box_arr);
                }
                // Rules run in list order and their selections add up on the same cells; nothing
                // is cleared beforehand.
                for (int i = 0; i < claim.image_path.size(); i++) {
                    ClaimMarker.getInstance().applyRule(claim.image_path.get(i), numberList);
                }
            }
        }
    }
}
