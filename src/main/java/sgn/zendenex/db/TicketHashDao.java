package sgn.zendenex.db;

import java.util.List;

/**
 * Write access to ticket_hash rows, which point to a game through game_id.
 */
public interface TicketHashDao {

    void insert(TicketHashEntity... ticketHash);

    void updateAll(List<TicketHashEntity> ticketHashList);

    void insertAll(List<TicketHashEntity> ticketHashList);
}
