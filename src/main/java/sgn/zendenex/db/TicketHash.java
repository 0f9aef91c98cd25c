/*
 * Plain row object for the ticket_hash table, with public fields that the DAO binds directly; both
 * dates default to the moment the object is constructed.
 */
package sgn.zendenex.db;

import java.util.Date;

public class TicketHash {
    public int id;
    public String data;
    public String player_name;
    public String data1;
    public String data2;
    public String data3;
    public int int1;
    public int int2;
    public boolean boolean1;
    public boolean boolean2;
    public int ticket_type = 1;
    public int data_type = 1;
    public Date date1 = new Date();
    public Date date2 = new Date();
    public int game_id;

    public TicketHash() {

    }

    public TicketHash(int game_id) {
        this.game_id = game_id;
    }
}
