/*
 * Static helpers for blank-aware parsing and emptiness checks, plus the row-layout step of ticket
 * generation. fillTicketRows pads each of nine number columns in place with -1 placeholders to
 * three cells. It retries random layouts until the middle row holds five numbers or its retry
 * budget runs out. TicketFactory calls it on the columns it builds.
 */
package sgn.zendenex;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import sgn.zendenex.pojo.game.PlayerTicketData;
import sgn.zendenex.pojo.game.TicketHashData;

public class InputUtils {

    public static boolean isBlank(String input) {
        // Null, whitespace-only text and the word "null" in any letter case all count as blank, so
        // " NULL " is blank too.
        return input == null || input.trim().equalsIgnoreCase("null") || input.trim().equals("") || input.trim().isEmpty();
    }
    public static String normalizeSpaces(String s) {
        if (isBlank(s)) return "";
        s = s.trim();
        s = s.replaceAll(" +", " ");
        return s;
    }

    public static int parseIntOr(String s, int def) {
        if (isBlank(s)) return def;
        try {
            // Integer.parseInt does not trim, so " 12" passes the blank check but fails to parse
            // and yields def.
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }
    public static int parseIntOrZero(String s) {
        return parseIntOr(s, 0);
    }

    public static int parseColorOr(String s, int def) {
        if (isBlank(s)) return def;
        try {
            return Color.parseColor(s);
        } catch (IllegalArgumentException e) {
            return def;
        }
    }

    public static boolean isEmptyList(List list) {
        return list == null || list.size() == 0;
    }
    public static boolean isEmptyArray(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmptyHash(TicketHashData data) {
        return data == null || data.hash == null || data.hash.size() == 0;
    }

    public static boolean isEmptyTicket(PlayerTicketData data) {
        return data == null || isEmptyList(data.ticket_list);
    }

    public static String getDefaultString(String input) {
        // Gives the sample book string only for blank input; any non-blank input is given back.
        if (isBlank(input)) return JsonConverter.getInstance().getSampleBookString();
        return input;
    }

    public static boolean fillTicketRows(ArrayList<ArrayList<Integer>> ticket, int count) {
        ArrayList<Integer> row;
        // Each failed attempt recurses with count - 1, so a budget of 40 allows 40 attempts before
        // false is returned.
        if (count == 0)
            return false;
        //Remove empty numbers if any while generating
        for (int i = 0; i < ticket.size(); i++) {
            row = ticket.get(i);
            for (int j = 0; j < row.size(); j++) {
                if (row.get(j) == -1) {
                    row.remove(j);
                    j--;
                }
            }
        }
        // clone() copies only the outer list, so columns shares its inner lists with ticket. Each
        // -1 inserted below lands in the caller's columns, which is why the pass above strips
        // leftovers from a failed attempt.
        ArrayList<ArrayList<Integer>> columns = (ArrayList<ArrayList<Integer>>) ticket.clone();
        Random rand = new Random();
        ArrayList<String> ticketIndex = new ArrayList<>();

        // Indexes are stored as strings so that remove(i + "") removes by value; on Integer
        // elements, remove(i) would remove by position.
        for (int i = 0; i < 9; i++) ticketIndex.add(i + "");

        //Now get indexes of already filled columns
        int totalRows = 0;
        int lastFilledColIndex = -1;

        for (int i = 0; i < 9; i++) {
            if (columns.get(i).size() == 3) {
                ticketIndex.remove(i + "");
                totalRows++;
                lastFilledColIndex = i;
            }
        }

        ArrayList<Integer> rowIndexes = new ArrayList<>();
        //Process rows
        for (int z = 0; z < 20; z++) {
            rowIndexes.clear();
            if (lastFilledColIndex != -1) rowIndexes.add(lastFilledColIndex);
            Collections.shuffle(ticketIndex);
            int k = 0;
            while (rowIndexes.size() < 5) {
                rowIndexes.add(Integer.parseInt(ticketIndex.get(k)));
                k++;
            }
            Collections.sort(rowIndexes);
            if (AppHelper.getInstance().isRowValid(rowIndexes, lastFilledColIndex, ticketIndex)) break;
        }

        // totalRows counts columns with a number in the top cell, and adjustedRows counts those
        // with a number in the middle cell.
        int adjustedRows = totalRows;
        for (int i = 0; i < ticketIndex.size(); i++) {
            int index = Integer.parseInt(ticketIndex.get(i));
            //Insert empty number in this index at given remaining position
            int colSize = columns.get(index).size();
            if (totalRows != 5) {
                if (colSize == 2) {
                    if (adjustedRows != 5) {
                        // Position 1 gives [a, -1, b] with the middle empty, while position 2
                        // gives [a, b, -1] with the middle filled, so only 2 raises adjustedRows.
                        int emptyIndex = rand.nextInt(2) + 1;    //1 or 2
                        columns.get(index).add(emptyIndex, -1);
                        totalRows++;
                        if (emptyIndex == 2) adjustedRows++;
                    } else columns.get(index).add(1, -1);    //Add at second index
                } else if (columns.get(index).size() == 1) {
                    columns.get(index).add(1, -1);
                    columns.get(index).add(2, -1);
                    totalRows++;
                }
            } else {
                // Once five top numbers are placed, the -1 goes first. [-1, a, b] fills the
                // middle, and a sixth middle number starts a new attempt.
                if (colSize == 2) {
                    columns.get(index).add(0, -1);  //Add at first index
                    adjustedRows++;
                    if (adjustedRows > 5) return fillTicketRows(ticket, count - 1);
                } else if (columns.get(index).size() == 1) {
                    columns.get(index).add(0, -1);
                    if (adjustedRows != 5) {
                        int emptyIndex = rand.nextInt(2) + 1;    //1 or 2
                        columns.get(index).add(emptyIndex, -1);
                        if (emptyIndex == 2) adjustedRows++;
                    } else columns.get(index).add(1, -1);
                }
            }
        }
        //Finally check for total columns length and column validation condition
        totalRows = 0;
        for (int i = 0; i < 9; i++) {
            if (columns.get(i).get(1) != -1) totalRows++;
        }
        if (totalRows == 5 && AppHelper.getInstance().isColumnValid(columns, 1) && AppHelper.getInstance().isColumnValid(columns, 2))
            return true;
        return fillTicketRows(ticket, count - 1);
    }
}
