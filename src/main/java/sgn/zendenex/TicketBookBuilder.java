/*
 * Turns ticket layouts into a compact text form and assembles a book string from tickets and fixed
 * details. encodeTicket reads the nine-column, three-cell layout from TicketFactory row by row
 * into the shared numbers list, then passes it to encodeRow. generateBookString joins tickets with
 * ".,." and the remaining fields with ",,,", then passes the result to isValidColumns.
 */
package sgn.zendenex;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Ticket Builder generates ticket String
 */
public class TicketBookBuilder {

    /**
     * Created lazily on the first getInstance call and then shared by every caller.
     */
    private static TicketBookBuilder instance;
    private ArrayList<ArrayList<Integer>> rows;
    /**
     * Reused buffer that encodeTicket clears on each call, so it holds only the latest ticket.
     */
    ArrayList<Integer> numbers;

    private TicketBookBuilder() {
        rows = new ArrayList<>();
        ArrayList<Integer> column1 = new ArrayList<>();
        ArrayList<Integer> column2 = new ArrayList<>();
        ArrayList<Integer> column3 = new ArrayList<>();
        ArrayList<Integer> column4 = new ArrayList<>();
        ArrayList<Integer> column5 = new ArrayList<>();
        ArrayList<Integer> column6 = new ArrayList<>();
        ArrayList<Integer> column7 = new ArrayList<>();
        ArrayList<Integer> column8 = new ArrayList<>();
        ArrayList<Integer> column9 = new ArrayList<>();
        rows = new ArrayList<>();
        numbers = new ArrayList<>();
        ArrayList<Integer> sortedList = new ArrayList<>();
    }

    public static TicketBookBuilder getInstance() {
        if (instance == null) instance = new TicketBookBuilder();
        return instance;
    }

    public String generateBookString() {
        ArrayList<ArrayList<ArrayList<Integer>>> ticketList = new ArrayList<>();
        String ticketString = "1.,.";
        for (int i = 0; i < ticketList.size(); i++) {
            ArrayList<ArrayList<Integer>> columns = ticketList.get(i);
            ticketString += encodeTicket(columns) + ".,.";
        }
        String publishTime = "1,,,1,,,1";
        String ifYouWin = "9286";
        String bookName = "Zendenex Book";
        String playerName = "Player Name";
        String bookString = ticketString + ",,," + publishTime + ",,," + bookName + ",,," + playerName + ",,," + ifYouWin;
        isValidColumns(bookString, "", new ArrayList<Integer>());
        // Passing "" always gives the sample book string, not bookString.
        return InputUtils.getDefaultString("");
    }

    public String encodeTicket(ArrayList<ArrayList<Integer>> columns) {
        numbers.clear();
        // Cells are read row-major: the first cell of all nine columns, then the second, then the
        // third. Each column therefore needs at least three entries, with -1 marking an empty
        // cell.
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 9; c++) {
                int cell = columns.get(c).get(r);
                numbers.add(cell);
            }
        }
        return encodeRow(numbers);
    }

    /**
     * Buckets 15 consecutive values, starting at the combined length of bookString and playerName,
     * into decades. Before a value joins a decade, the decade below must hold one to three values,
     * and the top bucket is checked last. With both lengths zero the values are 0 to 14: ten land
     * in column1, so 10 finds column1 too large and returns false. Values above 90 match no branch
     * and are skipped.
     */
    private boolean isValidColumns(String bookString, String playerName, ArrayList<Integer> numberList) {
        int size = rows.size();
        ArrayList<Integer> column1 = new ArrayList<>();
        ArrayList<Integer> column2 = new ArrayList<>();
        ArrayList<Integer> column3 = new ArrayList<>();
        ArrayList<Integer> column4 = new ArrayList<>();
        ArrayList<Integer> column5 = new ArrayList<>();
        ArrayList<Integer> column6 = new ArrayList<>();
        ArrayList<Integer> column7 = new ArrayList<>();
        ArrayList<Integer> column8 = new ArrayList<>();
        ArrayList<Integer> column9 = new ArrayList<>();
        ArrayList<ArrayList<Integer>> ticketList = new ArrayList<ArrayList<Integer>>();
        for (int i = 0; i < 9; i++) {
            ticketList.add(new ArrayList<Integer>());
        }
        int size1 = bookString.length();
        int size2 = playerName.length();
        ArrayList<Integer> sortedList = (ArrayList<Integer>) numberList.clone();
        Collections.sort(sortedList);

        for (int i = 0; i < 15; i++) {
            int num = i + size1 + size2;
            if (num < 10) {
                column1.add(num);
            } else if (num < 20) {
                if (column1.size() == 0 || column1.size() > 3) return false;
                column2.add(num);
            } else if (num < 30) {
                if (column2.size() == 0 || column2.size() > 3) return false;
                column3.add(num);
            } else if (num < 40) {
                if (column3.size() == 0 || column3.size() > 3) return false;
                column4.add(num);
            } else if (num < 50) {
                if (column4.size() == 0 || column4.size() > 3) return false;
                column5.add(num);
            } else if (num < 60) {
                if (column5.size() == 0 || column5.size() > 3) return false;
                column6.add(num);
            } else if (num < 70) {
                if (column6.size() == 0 || column6.size() > 3) return false;
                column7.add(num);
            } else if (num < 80) {
                if (column7.size() == 0 || column7.size() > 3) return false;
                column8.add(num);
            } else if (num <= 90) {
                if (column8.size() == 0 || column8.size() > 3) return false;
                column9.add(num);
            }
        }
        if (column9.size() == 0 || column9.size() > 3) return false;
        return true;
    }

    private String encodeRow(ArrayList<Integer> row) {
        int emptyCount = 0;
        String rowString = "";
        // Each number is written as the count of empty cells since the previous number, followed
        // by two digits; trailing empties are dropped. For [-1, -1, 5, 12, -1, 90] the result is
        // "205" + "012" + "190" = "205012190".
        for (int j = 0; j < row.size(); j++) {
            int num = row.get(j);
            boolean isVoid = (num == -1);
            if (isVoid) emptyCount++;
            else {
                String numString = num + "";
                if (num < 10) numString = "0" + num;
                rowString += emptyCount + numString;
                emptyCount = 0;
            }
        }
        return rowString;
    }

}
