/*
 * Models one generated ticket: it decodes the compact ticket string into a list of NumberData
 * cells, marks cells when numbers are called, and builds the labels shown for the ticket. setList
 * runs in the constructor, so box_arr always matches ticket_str at creation and holds at least 27
 * cells. setNumber selects the cells that match a called number. The display methods join the text
 * returned by AppHelper.formatOffset with the upper-cased player name, the game id and the ticket
 * number padded to four digits. apv, apv_h and is_valid are reset together by resetForNextRound.
 */
package sgn.zendenex.pojo.game;

import java.util.ArrayList;

import sgn.zendenex.AppHelper;
import sgn.zendenex.StringUtils;

public class ZendenexTicketData {
    public String game_id = "";
    public String player_name = "";
    public int ticket_id;
    public String ticket_str = "";
    public String online_ticket_str;
    public boolean is_valid = true;
    public int brain_game_type;
    public ArrayList<NumberData> box_arr = new ArrayList<NumberData>();
    public int apv;
    public int apv_h;

    public int setNumber;

    public ZendenexTicketData(String ticket_str, String player_name, String game_id, int ticket_id) {
        this.ticket_id = ticket_id;
        this.player_name = player_name;
        this.game_id = game_id;
        this.ticket_str = ticket_str;
        setList();


    }

    /**
     * For player "alpha" and game id "12" this gives the formatOffset text followed by "ALPHA -
     * 12"; a blank game id leaves a trailing " - ".
     */
    public String getTicketDisplayGameName() {
        String tmp_game_id = "";
        if (!StringUtils.isBlank(game_id)) {
            tmp_game_id = tmp_game_id + game_id;
        }


        String s_player_name = "";
        if (!StringUtils.isBlank(player_name)) s_player_name = player_name.toUpperCase();

        return AppHelper.getInstance().formatOffset(brain_game_type) + s_player_name + " - " + tmp_game_id;
    }

    /**
     * For player "alpha", game id "12" and ticket_id 7 this gives the formatOffset text followed
     * by "ALPHA - 12 - 0007"; a blank game id drops the middle part, giving "ALPHA - 0007".
     */
    public String getTicketDisplayName() {
        String ticket_number = getDisplayTicketNumber();
        String tmp_game_id = "";
        if (!StringUtils.isBlank(game_id)) {
            tmp_game_id = tmp_game_id + game_id + " - ";
        }
        String s_player_name = "";
        if (!StringUtils.isBlank(player_name)) s_player_name = player_name.toUpperCase();

        return AppHelper.getInstance().formatOffset(brain_game_type) + s_player_name + " - " + tmp_game_id + ticket_number;
    }

    /**
     * Pads to four digits: 7 gives "0007", 42 gives "0042", 999 gives "0999", and numbers of 1000
     * or more are left as they are. The parameter hides the String field game_id.
     */
    public String getGameId(int game_id) {


        String game_id_str = "";
        if (game_id < 10) {
            game_id_str = "000" + game_id;
        } else if (game_id < 100) {
            game_id_str = "00" + game_id;
        } else if (game_id < 1000) {
            game_id_str = "0" + game_id;
        } else {
            game_id_str = game_id + "";
        }
        return game_id_str;
    }

    /**
     * Uses the padded numeric id passed in, not the game_id field, so 5 with ticket 12 gives
     * "ALPHA - 0005 - 0012" after the offset text.
     */
    public String getTicketDisplayNameWithGameId(int game_id) {
        String ticket_number = getDisplayTicketNumber();
        String game_id_str = getGameId(game_id);


        String s_player_name = "";
        if (!StringUtils.isBlank(player_name)) s_player_name = player_name.toUpperCase();


        return AppHelper.getInstance().formatOffset(brain_game_type) + s_player_name + " - " + game_id_str + " - " + ticket_number;
    }

    /**
     * Same four-digit padding as getGameId, applied to ticket_id.
     */
    public String getDisplayTicketNumber() {

        String ticket_number;
        if (ticket_id < 10) {
            ticket_number = "000" + ticket_id;
        } else if (ticket_id < 100) {
            ticket_number = "00" + ticket_id;
        } else if (ticket_id < 1000) {
            ticket_number = "0" + ticket_id;
        } else {
            ticket_number = ticket_id + "";
        }
        return ticket_number;
    }

    public void resetForNextRound() {
        apv = 0;
        apv_h = 0;
        is_valid = true;
    }

    /* each digit gives the count of empty cells before the next two-digit number */
    public void setList() {
        box_arr.clear();
        String tmp_set;
        int gap = -1;
        for (int i = 0; i < ticket_str.length(); i++) {
            gap = Integer.parseInt(ticket_str.charAt(i) + "");
            for (int j = 0; j <= gap; j++) {
                if (j == gap) {
                    tmp_set = ticket_str.substring(i + 1, i + 3);
                    // The leading zero is removed so the cell text matches the plain number string
                    // that setNumber compares against.
                    if ((tmp_set.charAt(0) + "").equalsIgnoreCase("0")) {
                        tmp_set = tmp_set.charAt(1) + "";
                    }
                    box_arr.add(new NumberData(tmp_set, false));
                    // Skips the two number digits; the for loop's own i++ then moves onto the next
                    // gap digit.
                    i = i + 2;
                } else box_arr.add(new NumberData("-1", false));
            }
        }

        int len = box_arr.size();
        for (int k = len; k < 27; k++) {
            box_arr.add(new NumberData("-1", false));
        }

    }

    /**
     * Marks every cell whose text equals the number, so 5 matches the cell "5"; a cell that is
     * already selected stays selected, and a number not on the ticket changes nothing.
     */
    public void setNumber(int num) {
        for (int i = 0; i < box_arr.size(); i++) {
            NumberData numberData = box_arr.get(i);
            if (numberData.getTicketNumber().equals("" + num)) {
                numberData.setSelected(true);
            }
        }
    }

    /**
     * b_index is left at its default because only the name and id are copied.
     */
    public ClaimTicketInfo getTicketInfo() {
        ClaimTicketInfo info = new ClaimTicketInfo();
        info.name = player_name;
        info.id = ticket_id;
        return info;
    }


}
