/*
 * Holds one row of the game table, with placeholder defaults for name, description and the type
 * fields, and creation and visit dates set at construction time. The game's state is kept as JSON
 * in data. getGameData parses it when it is not blank. setGameData serializes a GameData into data
 * and also refreshes lastVisitDate, so every save counts as a visit.
 */
package sgn.zendenex.db;

import java.util.Date;

import sgn.zendenex.InputUtils;
import sgn.zendenex.JsonConverter;
import sgn.zendenex.pojo.game.GameData;

public class GameEntity {
    public int id;

    public String name = "Zendenex Game";

    public String desc = "desc";

    public Date createDate = new Date();

    public Date lastVisitDate = new Date();

    public String data;

    public int numPlayer;

    public int numTicket;

    public int ticketType = 1;

    public int dataType = 1;

    public String data1;

    public String data2;

    public String data3;

    public int int1;

    public int int2;

    public Date date1 = new Date();

    public Date date2 = new Date();

    public GameEntity() {
    }

    public GameEntity(int id) {
        this.id = id;
    }


    public GameData getGameData() {
        if (InputUtils.isBlank(data)) return null;
        return JsonConverter.getInstance().fromJson(data, GameData.class);
    }

    public void setGameData(GameData gameData) {
        this.data = JsonConverter.getInstance().toJson(gameData);
        lastVisitDate = new Date();
    }
}
