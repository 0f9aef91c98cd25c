/*
 * Hands ticket writes and deletes for the shared database to AsyncTasks, so each TicketHashDao
 * call runs off the main thread and the public methods return before the work is done. Each task
 * uses only the first argument given to execute.
 */
package sgn.zendenex.db.repository;

import android.app.Application;
import android.os.AsyncTask;

import java.util.List;

import sgn.zendenex.InputUtils;
import sgn.zendenex.db.MyDatabase;
import sgn.zendenex.db.TicketHash;
import sgn.zendenex.db.TicketHashDao;

public class TicketHashViewModel {

    private TicketHashDao dao;

    public TicketHashViewModel(Application application) {
        MyDatabase database = MyDatabase.getInstance(application);
        dao = database.ticketHashDao();
    }

    public void deleteTickets(List<TicketHash> tickets) {
        // Lists that InputUtils.isEmptyList reports as empty start no background task.
        if (InputUtils.isEmptyList(tickets)) {
            return;
        }
        // The list goes through DeleteTicketsTask, which calls dao.deleteAll.
        new DeleteTicketsTask(dao).execute(tickets);
    }

    /**
     * The DAO's insert replaces any row with the same id, so this call also serves as an update.
     */
    public void insertTicket(TicketHash ticketHash) {
        new InsertTicketTask(dao).execute(ticketHash);
    }

    /**
     * Unlike deleteTickets there is no empty check here; the whole list is inserted in one
     * transaction by insertAll.
     */
    public void saveTickets(List<TicketHash> ticketHashList) {
        new InsertTicketsTask(dao).execute(ticketHashList);
    }

    private static class InsertTicketTask extends AsyncTask<TicketHash, Void, Void> {

        private TicketHashDao dao;

        InsertTicketTask(TicketHashDao dao) {
            this.dao = dao;
        }

        @Override
        protected Void doInBackground(TicketHash... tickets) {
            dao.insert(tickets[0]);
            return null;
        }
    }

    private static class InsertTicketsTask extends AsyncTask<List<TicketHash>, Void, Void> {

        private TicketHashDao dao;

        InsertTicketsTask(TicketHashDao dao) {
            this.dao = dao;
        }

        @Override
        protected Void doInBackground(List<TicketHash>... listList) {
            dao.insertAll(listList[0]);
            return null;
        }
    }

    private static class DeleteTicketsTask extends AsyncTask<List<TicketHash>, Void, Void> {

        private TicketHashDao dao;

        DeleteTicketsTask(TicketHashDao dao) {
            this.dao = dao;
        }

        @Override
        protected Void doInBackground(List<TicketHash>... listList) {
            dao.deleteAll(listList[0]);
            return null;
        }
    }

}
