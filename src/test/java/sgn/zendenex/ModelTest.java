package sgn.zendenex;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import sgn.zendenex.pojo.game.GameData;
import sgn.zendenex.pojo.game.GameWithTicketHashList;
import sgn.zendenex.pojo.game.PlayerTicketData;
import sgn.zendenex.viewmodel.GameViewModel2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ModelTest {

    @Test
    public void gameSavedThroughRoomReadsBack() {
        int id = TestGames.lockedGame("Sunday", false, 2, 3);
        GameWithTicketHashList gw = TestGames.load(id);
        assertEquals("Sunday", gw.gameEntity.name);
        GameData data = gw.getGameData();
        assertTrue(data.is_locked);
        List<PlayerTicketData> players = GameViewModel2.getAllPlayerTickets(gw);
        assertEquals(2, players.size());
        assertEquals(2, players.get(0).ticket_list.size());
        assertEquals(3, players.get(1).ticket_list.size());
        assertEquals(5, gw.gameEntity.numTicket);
    }
}
