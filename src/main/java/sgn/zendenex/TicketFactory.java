/*
 * Builds one ticket as nine columns of three cells from a list of numbers, and offers an MD5 hex
 * helper. generateTicket sorts the numbers and places the first 15 by decade into columns of one
 * to three numbers each. It then hands the columns to InputUtils.fillTicketRows, which pads them
 * with -1 in place. The result has the shape TicketBookBuilder.encodeTicket reads, or is null when
 * either step rejects the numbers.
 */
package sgn.zendenex;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Ticket Builder generates ticket row, column series
 */
public class TicketFactory {

    /**
     * Created lazily by getInstance and shared afterwards.
     */
    private static TicketFactory instance;

    private TicketFactory() {
        ArrayList<Integer> column0 = new ArrayList<>();
        ArrayList<Integer> column1 = new ArrayList<>();
        ArrayList<Integer> column2 = new ArrayList<>();
        ArrayList<Integer> column3 = new ArrayList<>();
        ArrayList<Integer> column4 = new ArrayList<>();
        ArrayList<Integer> column5 = new ArrayList<>();
        ArrayList<Integer> column6 = new ArrayList<>();
        ArrayList<Integer> column7 = new ArrayList<>();
        ArrayList<Integer> column8 = new ArrayList<>();
        ArrayList<Integer> column9 = new ArrayList<>();
        ArrayList<Integer> numbers = new ArrayList<>();
    }

    public static String md5Hex(String message) {
        // Blank input and a missing MD5 provider both return the fixed text "sgn" instead of a
        // hash.
        if (InputUtils.isBlank(message)) return "sgn";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(message.getBytes());
            String hex = new BigInteger(1, digest).toString(16);
            while (hex.length() < 32) hex = "0" + hex;
            return hex;
        } catch (NoSuchAlgorithmException e) {
            return "sgn";
        }
    }

    public static TicketFactory getInstance() {
        if (instance == null) instance = new TicketFactory();
        return instance;
    }

    //Returns Columns List
    public ArrayList<ArrayList<Integer>> generateTicket(ArrayList<Integer> sortedList) {
        ArrayList<ArrayList<Integer>> ticketList = new ArrayList<ArrayList<Integer>>();
        ArrayList<Integer> intList = new ArrayList<Integer>();
        for (int i = 0; i < 9; i++) {
            ticketList.add(new ArrayList<Integer>());
            intList.add(0);
        }
        // Sorts the caller's list in place and reads only its first 15 entries, so the list needs
        // at least 15.
        Collections.sort(sortedList);
        //Cols to ticket generator
        int count0 = 0, count1 = 0, count2 = 0, count3 = 0, count4 = 0, count5 = 0, count6 = 0, count7 = 0, count8 = 0;
        // Number of columns already holding 3 numbers; only one such column is allowed
        int fullColumns = 0;

        // Column 0 takes values below 10, and each later column takes the next decade, up to
        // column 8 for 80-90; values above 90 are left out. Because the input is sorted, two
        // checks together leave every column with at least one number. Each added number requires
        // the previous column to be non-empty, and column 8 is checked at the end.
        for (int i = 0; i < 15; i++) {
            int num = sortedList.get(i);
            if (num < 10) {
                count0++;
                ticketList.get(0).add(num);
                // A column may reach three numbers only if no other column has; a second full
                // column or a fourth number anywhere returns null. With 15 numbers this allows,
                // for example, one column of three, four of two and four of one (3 + 8 + 4), or
                // six of two and three of one.
                if (count0 < 3) continue;
                else if (count0 == 3 && fullColumns != 1) fullColumns++;
                else return null;
            } else if (num < 20) {
                if (ticketList.get(0).size() == 0 || ticketList.get(0).size() > 3) return null;
                count1++;
                ticketList.get(1).add(num);
                if (count1 < 3) continue;
                else if (count1 == 3 && fullColumns != 1) fullColumns++;
                else return null;
            } else if (num < 30) {
                if (ticketList.get(1).size() == 0 || ticketList.get(1).size() > 3) return null;
                count2++;
                ticketList.get(2).add(num);
                if (count2 < 3) continue;
                else if (count2 == 3 && fullColumns != 1) fullColumns++;
                else return null;
            } else if (num < 40) {
                if (ticketList.get(2).size() == 0 || ticketList.get(2).size() > 3) return null;
                count3++;
                ticketList.get(3).add(num);
                if (count3 < 3) continue;
                else if (count3 == 3 && fullColumns != 1) fullColumns++;
                else return null;
            } else if (num < 50) {
                if (ticketList.get(3).size() == 0 || ticketList.get(3).size() > 3) return null;
                count4++;
                ticketList.get(4).add(num);
                if (count4 < 3) continue;
                else if (count4 == 3 && fullColumns != 1) fullColumns++;
                else return null;
            } else if (num < 60) {
                if (ticketList.get(4).size() == 0 || ticketList.get(4).size() > 3) return null;
                count5++;
                ticketList.get(5).add(num);
                if (count5 < 3) continue;
                else if (count5 == 3 && fullColumns != 1) fullColumns++;
                else return null;
            } else if (num < 70) {
                if (ticketList.get(5).size() == 0 || ticketList.get(5).size() > 3) return null;
                count6++;
                ticketList.get(6).add(num);
                if (count6 < 3) continue;
                else if (count6 == 3 && fullColumns != 1) fullColumns++;
                else return null;
            } else if (num < 80) {
                if (ticketList.get(6).size() == 0 || ticketList.get(6).size() > 3) return null;
                count7++;
                ticketList.get(7).add(num);
                if (count7 < 3) continue;
                else if (count7 == 3 && fullColumns != 1) fullColumns++;
                else return null;
            } else if (num <= 90) {
                if (ticketList.get(7).size() == 0 || ticketList.get(7).size() > 3) return null;
                count8++;
                ticketList.get(8).add(num);
                if (count8 < 3) continue;
                else if (count8 == 3 && fullColumns != 1) fullColumns++;
                else return null;
            }
        }
        if (ticketList.get(8).size() == 0 || ticketList.get(8).size() > 3) return null;
        //Finally check for total columns length and column validation condition
        if (!InputUtils.fillTicketRows(ticketList, 40)) return null;
        return ticketList;
    }
}
