/*
 * Declares game queries for single games and for lists, optionally joined with their ticket hashes
 * and returned as LiveData, plus delete and varargs insert calls that return nothing.
 */
package sgn.zendenex.db;

import androidx.lifecycle.LiveData;

import java.util.List;

import sgn.zendenex.pojo.game.GameWithTicketHashList;

public interface GameDao {

    LiveData<GameEntity> getGame(int gameId);

    LiveData<List<GameEntity>> getAllGames();

    LiveData<GameWithTicketHashList> getGameWithTickets(int gameId);

    LiveData<List<GameWithTicketHashList>> getAllGamesWithTickets();

    void delete(GameEntity game);

    void insertAll(GameEntity... games);
}
