/*
 * Turns a player's ticket data into the form sent online, keyed by a hash of the online ticket
 * string.
 */
package sgn.zendenex.pojo.game;

import sgn.zendenex.TicketFactory;

public class PlayerTicketInfo {
   public String player_name = "";
  public String   ticket_id = "";
   public String ticket_str = "";
   public int brain_game_type;
    public PlayerTicketInfo(PlayerTicketData ticketData){
       ticket_str=ticketData.getOnlineTicketStr();
        // The id is the MD5 hex of the online string, so two identical ticket strings get the same
        // id.
        ticket_id = TicketFactory.md5Hex(ticket_str);
        brain_game_type=ticketData.brain_game_type;
        player_name=ticketData.name;
    }

}
