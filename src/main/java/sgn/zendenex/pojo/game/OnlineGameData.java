/*
 * Builds the snapshot of a game that is sent online: the game id, the brand name, the theme id,
 * and one PlayerTicketInfo for each player whose ticket data is not empty. The theme comes from
 * getGameFTicket, so it is never null. theme_idx stays "-1" when the theme has a blank id. list is
 * replaced with a newly built list on each update.
 */
package sgn.zendenex.pojo.game;

import java.util.ArrayList;
import java.util.List;

import sgn.zendenex.StringUtils;
import sgn.zendenex.pojo.fbranding.FTicket;

public class OnlineGameData {
    public String brand_name = "";
    public String theme_idx = "-1";
    public int game_id;
    public ArrayList<PlayerTicketInfo> list;

    public OnlineGameData(GameData gameData, List<PlayerTicketData> dataList) {
        game_id = gameData.game_id;
        updateGameData(gameData, dataList);
    }

    private void updateGameData(GameData gameData, List<PlayerTicketData> dataList) {

        FTicket ftk = gameData.getGameFTicket();
        brand_name = ftk.brand_name;
        if (!StringUtils.isBlank(ftk.id)) {
            theme_idx = ftk.id;
        }
        PlayerTicketInfo ticketInfo;
        ArrayList<PlayerTicketInfo> arrayList = new ArrayList<PlayerTicketInfo>();

        // Players that StringUtils.isEmptyTicket flags are left out, so list can be shorter than
        // dataList.
        for (PlayerTicketData ticketData : dataList) {
            if (StringUtils.isEmptyTicket(ticketData)) continue;
            ticketInfo = new PlayerTicketInfo(ticketData);
            arrayList.add(ticketInfo);

        }
        list = arrayList;
    }
}
