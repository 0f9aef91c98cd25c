/*
 * Declares a varargs insert, plus list-based bulk insert and delete, for ticket hash rows.
 */
package sgn.zendenex.db;

import java.util.List;

public interface TicketHashDao {

    void insert(TicketHash... ticketHash);

    void deleteAll(List<TicketHash> ticketHashList);

    void insertAll(List<TicketHash> ticketHashList);
}
