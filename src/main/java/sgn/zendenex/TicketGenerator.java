/*
 * Generates random tickets and turns them into the delimited strings used for ticket books.
 * generateTickets runs rounds of drawTickets, which keeps taking 15 numbers from a shuffled pool
 * and passes them to TicketFactory for layout, keeping each success in pendingTickets and
 * pendingNumbers. The draw state, the tempNumbers buffer and the cached branding ticket are
 * instance fields of the shared singleton, so calls are not independent: generateTickets returns
 * its live pendingTickets list, which the next call clears. buildTicketPayload generates tickets
 * in batches of six and joins the encoded tickets with the book details.
 */
package sgn.zendenex;

import java.util.ArrayList;
import java.util.Collections;

import androidx.core.util.Pair;

import sgn.zendenex.pojo.fbranding.FTicket;
import sgn.zendenex.pojo.game.GameData;
import sgn.zendenex.pojo.game.GameWithTicketHashList;
import sgn.zendenex.pojo.game.PlayerTicketData;

public class TicketGenerator {

    private static TicketGenerator instance;

    /**
     * pendingNumbers and pendingTickets run in parallel: entry i of one holds the 15 numbers laid
     * out as entry i of the other. This lets restoreOldestTicket return a ticket's numbers to the
     * pool.
     */
    private ArrayList<ArrayList<Integer>> pendingNumbers = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<Integer>>> pendingTickets = new ArrayList<>();

    /**
     * Scratch list that encodeTicket clears and refills on every call.
     */
    ArrayList<Integer> tempNumbers = new ArrayList<>();

    /**
     * Counts drawTickets calls in the current round; the round stops at 500.
     */
    public int attempts = 0;
    /**
     * Branding details loaded on first use by buildTicketPayload and kept until setTicket replaces
     * them.
     */
    private FTicket ticket;
    /**
     * Consecutive layout failures since the last success or restore.
     */
    private int retryCount = 0;

    // Each number is written as the count of empty cells before it plus its two digits
    private String encodeNumbers(ArrayList<Integer> cells) {
        String result = "";
        int empty_count = 0;
        for (int i = 0; i < cells.size(); i++) {
            Integer val = cells.get(i);
            if (val == -1) {
                empty_count++;
            } else {
                String num = val + "";

                if (val < 10) {
                    num = "0" + val;
                }
                // For example, cells -1, -1, 5, -1, 23 give "205" then "123", so the result is
                // "205123". Trailing empty cells add nothing.
                result += empty_count + num;
                empty_count = 0;
            }
        }
        return result;
    }


    private TicketGenerator() {
    }

    public static TicketGenerator getInstance() {
        if (instance == null) {
            instance = new TicketGenerator();
        }

        return instance;
    }

    private FTicket loadTicket(GameWithTicketHashList listEntity) {

        // Falls back to an empty FTicket when there is no game entity, its data is blank, or the
        // JSON does not convert.
        if (listEntity == null || listEntity.gameEntity == null || InputUtils.isBlank(listEntity.gameEntity.data)) {
            return new FTicket();
        }

        GameData game_data = JsonConverter.getInstance().fromJson(listEntity.gameEntity.data, GameData.class);

        if (game_data == null) {
            return new FTicket();
        }

        return game_data.getFTicket(listEntity);
    }


    public Pair<String, String> buildTicketPayload(GameWithTicketHashList ticket_data,
                                                   PlayerTicketData data, int gameId,
                                                   int startTicketId) {
        if (ticket == null) {
            ticket = loadTicket(ticket_data);
        }

        String brand_name = ticket.brand_name;
        // A missing branding id is written as "-1".
        String other_id = ticket.id == null ? "-1" : ticket.id;

        String result = startTicketId + ".,.";
        String server_result = startTicketId + ".,.";

        ArrayList<ArrayList<ArrayList<Integer>>> ticket_ls = new ArrayList<>();
        // With 14 tickets, loop_count is 2 and the batches are 6, 6 and 2. With 12 tickets the
        // last batch asks for 0, which generateTickets returns as an empty list.
        int loop_count = data.num_ticket / 6;

        // Tickets are generated in batches of at most six
        ArrayList<ArrayList<ArrayList<Integer>>> new_ticket_ls = new ArrayList<>();
        for (int i = 0; i <= loop_count; i++) {
            if (i == loop_count) {
                new_ticket_ls = this.generateTickets(data.num_ticket - (i * 6));
            } else {
                new_ticket_ls = this.generateTickets(6);
            }
            // generateTickets hands back its own pendingTickets list, which the next batch clears,
            // so the batch is copied first. A null from a batch where every round failed throws
            // here.
            ticket_ls.addAll((ArrayList<ArrayList<ArrayList<Integer>>>) new_ticket_ls.clone());
        }

        for (int i = 0; i < ticket_ls.size(); i++) {
            result += encodeTicket(ticket_ls.get(i)) + ".,.";
            server_result += encodeTicket(ticket_ls.get(i)) + ".,.";
        }

        // Fields are joined with ",,,": the encoded tickets, two fixed 1 values, the branding id,
        // brand name, player name, game id and game type. server_result carries only the start id
        // and the tickets.
        String server_main = result + ",,,1,,,1,,," + other_id + ",,," + brand_name + ",,," + data.name + ",,," + gameId + ",,," + data.brain_game_type;

        System.out.println("ticket str " + server_main);
        return new Pair<>(server_main, server_result);
    }

    // Builds a one-ticket book string with placeholder details
    public String buildSampleBookString() {
        ArrayList<ArrayList<ArrayList<Integer>>> new_ticket_ls = this.generateTickets(1);
        String result = "1.,.";

        for (int i = 0; i < new_ticket_ls.size(); i++) {
            result += encodeTicket(new_ticket_ls.get(i)) + ".,.";
        }
        result += ",,," + 1 + ",,," + 1 + ",,," + 1 + ",,," + "Zendenex Book" + ",,," + "Player Name" + ",,," + "9286";
        return result;
    }

    /**
     * ticket is nine columns of three cells. The loops read it row by row, so the 27 cells come
     * out top row first.
     */
    public String encodeTicket(ArrayList<ArrayList<Integer>> ticket) {
        tempNumbers.clear();
        for (int j = 0; j < 3; j++) {
            for (int i = 0; i < 9; i++) {
                tempNumbers.add(ticket.get(i).get(j));
            }
        }
        return encodeNumbers(tempNumbers);
    }

    public ArrayList<ArrayList<ArrayList<Integer>>> generateTickets(int count) {
        // Each of up to 1000 rounds starts from a fresh pool and cleared state. null comes back if
        // no round yields count tickets, and the list returned on success is pendingTickets
        // itself.
        for (int k = 0; k < 1000; k++) {
            this.pendingNumbers.clear();
            this.pendingTickets.clear();
            this.attempts = 0;
            this.retryCount = 0;

            ArrayList<Integer> main_num_ls = JsonConverter.createNumberPool();
            this.drawTickets(main_num_ls, count);

            if (this.pendingTickets.size() == count) {
                return pendingTickets;
            }
        }
        return null;
    }


    public ArrayList<Integer> drawTickets(ArrayList<Integer> main_num_ls, int count) {
        attempts++;
        // A round ends after 500 calls or once count tickets exist. Every path returns null, so
        // the outcome is read from pendingTickets.
        if (attempts == 500 || pendingTickets.size() == count) {
            return null;
        }

        Collections.shuffle(main_num_ls);
        // Works on a copy so that, on success, the remaining numbers without the 15 taken go to
        // the next draw, and no number repeats within a set.
        ArrayList<Integer> extract_ls = (ArrayList<Integer>) main_num_ls.clone();

        ArrayList<Integer> number_added_ls = new ArrayList<>();
        for (int i = 0; i < 15; i++) {
            number_added_ls.add(extract_ls.remove(0));
        }

        ArrayList<ArrayList<Integer>> response = TicketFactory.getInstance().generateTicket(number_added_ls);

        if (response != null) {
            retryCount = 0;
            pendingNumbers.add(number_added_ls);
            pendingTickets.add(response);
            return this.drawTickets(extract_ls, count);
        } else {
            retryCount++;
            // After more than one failure in a row, once at least five tickets are held, the
            // oldest ticket is given up. Its numbers go back into the pool so layout can be
            // retried with a different mix.
            if (retryCount > 1 && pendingNumbers.size() >= 5) {
                retryCount = 0;
                restoreOldestTicket(main_num_ls);
                return this.drawTickets(main_num_ls, count);
            } else {
                return drawTickets(main_num_ls, count);
            }
        }
    }

    // Drops the oldest generated ticket and returns its numbers to the pool
    private ArrayList<Integer> restoreOldestTicket(ArrayList<Integer> main_num_ls) {
        // Appends to main_num_ls in place; the next drawTickets call reshuffles it.
        ArrayList<Integer> last_numbers = pendingNumbers.remove(0);
        pendingTickets.remove(0);
        for (int i = 0; i < last_numbers.size(); i++) {
            main_num_ls.add(last_numbers.get(i));
        }
        return main_num_ls;
    }

    /**
     * Replaces the cached branding used by later buildTicketPayload calls.
     */
    public void setTicket(GameWithTicketHashList ticket_data) {
        this.ticket = loadTicket(ticket_data);
    }
}
