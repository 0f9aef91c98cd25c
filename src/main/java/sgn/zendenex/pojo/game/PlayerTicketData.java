/*
 * Holds one player's tickets: the display name, the requested count, the generated
 * ZendenexTicketData list and two encoded ticket strings, one local and one for online use.
 * setTicketStr sets both strings together from a pair. plusMinus keeps the requested count between
 * 0 and 30. resetTickets empties the generated tickets before they are generated again.
 */
package sgn.zendenex.pojo.game;

import androidx.core.util.Pair;

import java.util.ArrayList;

public class PlayerTicketData {
    public String name;
    public int num_ticket; //generated ticket count
    public int editNumTicket;
    public int brain_game_type;
    public boolean is_deleted = false;
    public ArrayList<ZendenexTicketData> ticket_list = new ArrayList<ZendenexTicketData>();
    private String ticket_str = "";
    private String online_ticket_str = "";
    public boolean editMode=false;

    public PlayerTicketData(String name) {
        this.name = name;
    }

    public String getTicketStr() {
        return ticket_str;
    }

    public String getOnlineTicketStr() {
        return online_ticket_str;
    }

    /**
     * first becomes the local string and second the online one; a null pair throws
     * NullPointerException.
     */
    public void setTicketStr(Pair<String, String> strings) {
        ticket_str = strings.first;
        online_ticket_str = strings.second;

    }

    /**
     * At 30, plus does nothing; at 0, minus does nothing. A count set outside that range by other
     * code is not clamped back.
     */
    public void plusMinus(boolean plus) {
        if (plus) {
            if(num_ticket>=30) return;
            num_ticket++;
        } else {
            if(num_ticket<=0) return;
            num_ticket--;
        }
    }

   /**
    * Also clears is_deleted; online_ticket_str is not cleared here.
    */
   public void resetTickets(){
        if(ticket_list==null) ticket_list=new ArrayList<>();
        is_deleted=false;
        ticket_list.clear();
        ticket_str="";
   }
}
