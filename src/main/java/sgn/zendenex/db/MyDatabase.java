/*
 * Room database that provides the game, ticket hash and account DAOs through one lazily built
 * instance per process, backed by the file game_db.
 */
package sgn.zendenex.db;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

public abstract class MyDatabase extends RoomDatabase {
    private static volatile MyDatabase INSTANCE;

    /**
     * Double-checked locking on the volatile field builds the database once. The application
     * context is used rather than the caller's, and the context passed on later calls is ignored.
     */
    public static MyDatabase getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (MyDatabase.class) {
                if (INSTANCE == null)
                    INSTANCE = Room.databaseBuilder(context.getApplicationContext(),
                            MyDatabase.class, "game_db").build();
            }
        }
        return INSTANCE;
    }

    public abstract GameDao gameDao();

    public abstract TicketHashDao ticketHashDao();

    public abstract AccountDao accountDao();
}
