/*
 * Keeps players keyed by id, in insertion order, for one game.
 */
package sgn.zendenex.pojo.game;

import java.util.LinkedHashMap;

public class TicketHashData {
    public LinkedHashMap<String, PlayerTicketData> hash = new LinkedHashMap<>();
    public int game_id;

    public TicketHashData(int game_id) {
        this.game_id = game_id;
    }


    /**
     * Adds a player only under an unused id; a second add with the same id keeps the first entry.
     */
    public void addPlayer(String id, PlayerTicketData playerTicketData)
    {
        if (hash == null) hash = new LinkedHashMap<>();
        if (hash.get(id) == null) {
            hash.put(id, playerTicketData);
        }
    }

    /**
     * Resets each stored player's tickets, skipping null entries; a null map is simply recreated
     * empty.
     */
    public void resetTickets() {
        if (hash == null) hash = new LinkedHashMap<>();
        else {
            for (String id : hash.keySet()) {
                PlayerTicketData playerTicketData = hash.get(id);

                if (playerTicketData == null)continue;

                playerTicketData.resetTickets();
            }
        }
    }
}
