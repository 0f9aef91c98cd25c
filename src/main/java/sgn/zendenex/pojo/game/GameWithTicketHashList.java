/*
 * Pairs a stored game entity with its ticket hashes and exposes the entity's GameData, or null
 * when there is no entity.
 */
package sgn.zendenex.pojo.game;

import java.util.List;

import sgn.zendenex.db.GameEntity;
import sgn.zendenex.db.TicketHash;

public class GameWithTicketHashList {
    public GameEntity gameEntity;
    public List<TicketHash> ticketHashList;

    public GameData getGameData() {
        if (gameEntity == null) return null;
        return gameEntity.getGameData();
    }

}
