/*
 * Reads and writes rows of the `game` table through a RoomDatabase, and pairs each game with its
 * rows from `ticket_hash`. Writes go through two prepared adapters built once in the constructor:
 * inserts use INSERT OR REPLACE with all seventeen columns bound from a GameEntity, deletes match
 * on `id` alone, and both run inside a transaction. Reads return LiveData whose compute() runs on
 * the database query executor, registers a weak invalidation observer on its first run and runs
 * again whenever an observed table changes. The two game-with-tickets queries first read the game
 * rows and register one empty ticket list per game id in an ArrayMap. They then call
 * loadTicketHashes to fill those same lists with one IN query, or several when the key set is
 * large, all inside one transaction.
 */
package sgn.zendenex.db;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;
import androidx.lifecycle.ComputableLiveData;
import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.InvalidationTracker.Observer;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import sgn.zendenex.pojo.game.GameWithTicketHashList;

/**
 * Implements GameDao on top of one RoomDatabase. Every query method acquires its own
 * RoomSQLiteQuery, binds its arguments once, and returns a LiveData that keeps that statement
 * until the LiveData is garbage collected.
 */
public final class GameDaoImpl implements GameDao {
    /**
     * Shared by every method here for queries, transactions and invalidation-tracker registration.
     */
    private final RoomDatabase __db;

    /**
     * Prepared INSERT OR REPLACE adapter, reused by insertAll on every call rather than rebuilt
     * per insert.
     */
    private final EntityInsertionAdapter __insertionAdapterOfGameEntity;

    /**
     * Prepared delete-by-id adapter, used only by delete.
     */
    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfGameEntity;

    /**
     * Only constructs the adapter objects and stores the database; no SQL is executed here.
     */
    public GameDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfGameEntity = new EntityInsertionAdapter<GameEntity>(__db) {
            @Override
            public String createQuery() {
                // With OR REPLACE, an insert that conflicts with an existing row on a uniqueness
                // constraint removes the old row and writes the new one instead of failing, so
                // insertAll also acts as an upsert. The seventeen column names fix the order in
                // which bind() must fill the placeholders.
                return "INSERT OR REPLACE INTO `game`(`id`,`name`,`desc`,`create_date`,`last_visit_date`,`data`,`num_player`,`num_ticket`,`ticket_type`,`data_type`,`data1`,`data2`,`data3`,`int1`,`int2`,`date1`,`date2`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, GameEntity value) {
                // Placeholder indexes are 1-based and must follow the column list in createQuery.
                // For example, int1 is the fourteenth column, so it is bound at 14. Reordering
                // either side without the other stores values in the wrong columns without any
                // error.
                stmt.bindLong(1, value.id);
                // Reference-typed fields are checked for null and bound as SQL NULL rather than
                // passed to bindString. The id and the other int fields cannot be null, so they go
                // straight to bindLong.
                if (value.name == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.name);
                }
                if (value.desc == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.desc);
                }
                final Long _tmp;
                // Dates are first turned into a nullable Long by DateConverter. A null result is
                // stored as NULL and any other value as an integer. The same pattern repeats for
                // lastVisitDate, date1 and date2 at positions 5, 16 and 17.
                _tmp = DateConverter.toTimestamp(value.createDate);
                if (_tmp == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindLong(4, _tmp);
                }
                final Long _tmp_1;
                _tmp_1 = DateConverter.toTimestamp(value.lastVisitDate);
                if (_tmp_1 == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindLong(5, _tmp_1);
                }
                if (value.data == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.data);
                }
                // Positions 7 to 10 and 14 to 15 hold primitive int fields, which always have a
                // value, so they are bound without a null check.
                stmt.bindLong(7, value.numPlayer);
                stmt.bindLong(8, value.numTicket);
                stmt.bindLong(9, value.ticketType);
                stmt.bindLong(10, value.dataType);
                if (value.data1 == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.data1);
                }
                if (value.data2 == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.data2);
                }
                if (value.data3 == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.data3);
                }
                stmt.bindLong(14, value.int1);
                stmt.bindLong(15, value.int2);
                final Long _tmp_2;
                _tmp_2 = DateConverter.toTimestamp(value.date1);
                if (_tmp_2 == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindLong(16, _tmp_2);
                }
                final Long _tmp_3;
                _tmp_3 = DateConverter.toTimestamp(value.date2);
                if (_tmp_3 == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindLong(17, _tmp_3);
                }
            }
        };
        // Only the id is bound, so a GameEntity whose other fields differ from the stored row
        // still deletes the row carrying that id.
        this.__deletionAdapterOfGameEntity = new EntityDeletionOrUpdateAdapter<GameEntity>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `game` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, GameEntity value) {
                // The WHERE clause has a single placeholder, position 1.
                stmt.bindLong(1, value.id);
            }
        };
        // Update adapter: constructed but never kept
        new EntityDeletionOrUpdateAdapter<GameEntity>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR REPLACE `game` SET `id` = ?,`name` = ?,`desc` = ?,`create_date` = ?,`last_visit_date` = ?,`data` = ?,`num_player` = ?,`num_ticket` = ?,`ticket_type` = ?,`data_type` = ?,`data1` = ?,`data2` = ?,`data3` = ?,`int1` = ?,`int2` = ?,`date1` = ?,`date2` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, GameEntity value) {
                stmt.bindLong(1, value.id);
                if (value.name == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.name);
                }
                if (value.desc == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.desc);
                }
                final Long _tmp;
                _tmp = DateConverter.toTimestamp(value.createDate);
                if (_tmp == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindLong(4, _tmp);
                }
                final Long _tmp_1;
                _tmp_1 = DateConverter.toTimestamp(value.lastVisitDate);
                if (_tmp_1 == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindLong(5, _tmp_1);
                }
                if (value.data == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.data);
                }
                stmt.bindLong(7, value.numPlayer);
                stmt.bindLong(8, value.numTicket);
                stmt.bindLong(9, value.ticketType);
                stmt.bindLong(10, value.dataType);
                if (value.data1 == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.data1);
                }
                if (value.data2 == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.data2);
                }
                if (value.data3 == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.data3);
                }
                stmt.bindLong(14, value.int1);
                stmt.bindLong(15, value.int2);
                final Long _tmp_2;
                _tmp_2 = DateConverter.toTimestamp(value.date1);
                if (_tmp_2 == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindLong(16, _tmp_2);
                }
                final Long _tmp_3;
                _tmp_3 = DateConverter.toTimestamp(value.date2);
                if (_tmp_3 == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindLong(17, _tmp_3);
                }
                stmt.bindLong(18, value.id);
            }
        };
    }

    /**
     * Emits every game ordered by creation date, recomputed whenever the GAME table is
     * invalidated.
     */
    @Override
    public LiveData<List<GameEntity>> getAllGames() {
        // SQLite sorts NULL before any other value in ascending order, so games with no
        // create_date come first.
        final String _sql = "SELECT *  FROM GAME ORDER BY create_date asc";
        // Acquired once per call with no arguments and reused by every recompute of this LiveData.
        // It goes back to Room's pool only in finalize.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // compute() runs on the query executor, first when the LiveData gains an active observer
        // and again after each invalidate().
        return new ComputableLiveData<List<GameEntity>>(__db.getQueryExecutor()) {
            // Kept in a field because the tracker holds it only weakly. This object's reference
            // keeps the observer alive for as long as this LiveData is reachable.
            private Observer _observer;

            @Override
            protected List<GameEntity> compute() {
                // The null check makes registration happen at most once, however many times
                // compute runs.
                if (_observer == null) {
                    _observer = new Observer("GAME") {
                        @Override
                        public void onInvalidated(@NonNull Set<String> tables) {
                            // Any change to the observed table marks the value stale, so compute
                            // runs again and emits a fresh list.
                            invalidate();
                        }
                    };
                    // A weak registration lets the tracker drop this observer once it becomes
                    // unreachable, so the database does not keep the LiveData alive.
                    __db.getInvalidationTracker().addWeakObserver(_observer);
                }
                // Queries directly without a transaction, since only one table is read.
                final Cursor _cursor = __db.query(_statement);
                try {
                    // Columns are looked up by name, so the column order of SELECT * does not
                    // matter. A missing column makes getColumnIndexOrThrow throw
                    // IllegalArgumentException.
                    final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                    final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
                    final int _cursorIndexOfDesc = _cursor.getColumnIndexOrThrow("desc");
                    final int _cursorIndexOfCreateDate = _cursor.getColumnIndexOrThrow("create_date");
                    final int _cursorIndexOfLastVisitDate = _cursor.getColumnIndexOrThrow("last_visit_date");
                    final int _cursorIndexOfData = _cursor.getColumnIndexOrThrow("data");
                    final int _cursorIndexOfNumPlayer = _cursor.getColumnIndexOrThrow("num_player");
                    final int _cursorIndexOfNumTicket = _cursor.getColumnIndexOrThrow("num_ticket");
                    final int _cursorIndexOfTicketType = _cursor.getColumnIndexOrThrow("ticket_type");
                    final int _cursorIndexOfDataType = _cursor.getColumnIndexOrThrow("data_type");
                    final int _cursorIndexOfData1 = _cursor.getColumnIndexOrThrow("data1");
                    final int _cursorIndexOfData2 = _cursor.getColumnIndexOrThrow("data2");
                    final int _cursorIndexOfData3 = _cursor.getColumnIndexOrThrow("data3");
                    final int _cursorIndexOfInt1 = _cursor.getColumnIndexOrThrow("int1");
                    final int _cursorIndexOfInt2 = _cursor.getColumnIndexOrThrow("int2");
                    final int _cursorIndexOfDate1 = _cursor.getColumnIndexOrThrow("date1");
                    final int _cursorIndexOfDate2 = _cursor.getColumnIndexOrThrow("date2");
                    // Pre-sized to the row count. An empty table yields an empty list, not null.
                    final List<GameEntity> _result = new ArrayList<GameEntity>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final GameEntity _item;
                        _item = new GameEntity();
                        // Each row becomes a new GameEntity filled field by field through the
                        // indexes resolved above.
                        _item.id = _cursor.getInt(_cursorIndexOfId);
                        _item.name = _cursor.getString(_cursorIndexOfName);
                        _item.desc = _cursor.getString(_cursorIndexOfDesc);
                        final Long _tmp;
                        // isNull is checked before getLong so that a missing date reaches
                        // DateConverter as null rather than as a number.
                        if (_cursor.isNull(_cursorIndexOfCreateDate)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getLong(_cursorIndexOfCreateDate);
                        }
                        _item.createDate = DateConverter.fromTimestamp(_tmp);
                        final Long _tmp_1;
                        if (_cursor.isNull(_cursorIndexOfLastVisitDate)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _cursor.getLong(_cursorIndexOfLastVisitDate);
                        }
                        _item.lastVisitDate = DateConverter.fromTimestamp(_tmp_1);
                        _item.data = _cursor.getString(_cursorIndexOfData);
                        _item.numPlayer = _cursor.getInt(_cursorIndexOfNumPlayer);
                        _item.numTicket = _cursor.getInt(_cursorIndexOfNumTicket);
                        _item.ticketType = _cursor.getInt(_cursorIndexOfTicketType);
                        _item.dataType = _cursor.getInt(_cursorIndexOfDataType);
                        _item.data1 = _cursor.getString(_cursorIndexOfData1);
                        _item.data2 = _cursor.getString(_cursorIndexOfData2);
                        _item.data3 = _cursor.getString(_cursorIndexOfData3);
                        _item.int1 = _cursor.getInt(_cursorIndexOfInt1);
                        _item.int2 = _cursor.getInt(_cursorIndexOfInt2);
                        final Long _tmp_2;
                        if (_cursor.isNull(_cursorIndexOfDate1)) {
                            _tmp_2 = null;
                        } else {
                            _tmp_2 = _cursor.getLong(_cursorIndexOfDate1);
                        }
                        _item.date1 = DateConverter.fromTimestamp(_tmp_2);
                        final Long _tmp_3;
                        if (_cursor.isNull(_cursorIndexOfDate2)) {
                            _tmp_3 = null;
                        } else {
                            _tmp_3 = _cursor.getLong(_cursorIndexOfDate2);
                        }
                        _item.date2 = DateConverter.fromTimestamp(_tmp_3);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Closing in finally releases the cursor even if mapping a row throws. On
                    // success the list is already complete before the cursor closes.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // Returns the pooled statement to Room once this LiveData object is collected.
                // Until then, every recompute reuses it.
                _statement.release();
            }
        }.getLiveData();
    }

    /**
     * Emits one game together with its ticket_hash rows, or null when no row has the given id.
     */
    @Override
    public LiveData<GameWithTicketHashList> getGameWithTickets(int gameId) {
        // IS behaves like = for a bound integer, and the bound id is an int, so it is never NULL.
        final String _sql = "SELECT * FROM GAME WHERE id is (?)";
        // One argument slot. The statement may come from Room's pool, which is why finalize
        // releases it.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // Bound once here, before the LiveData exists, so every recompute queries the same game
        // id.
        _statement.bindLong(_argIndex, gameId);
        return new ComputableLiveData<GameWithTicketHashList>(__db.getQueryExecutor()) {
            private Observer _observer;

            @Override
            protected GameWithTicketHashList compute() {
                if (_observer == null) {
                    // Observes both tables, so adding or removing a ticket_hash row re-runs this
                    // query even when the game row itself is unchanged.
                    _observer = new Observer("ticket_hash","GAME") {
                        @Override
                        public void onInvalidated(@NonNull Set<String> tables) {
                            invalidate();
                        }
                    };
                    __db.getInvalidationTracker().addWeakObserver(_observer);
                }
                // Reading the game row and its ticket rows inside one transaction gives both
                // queries the same view of the data. Otherwise a write could land between the two
                // reads.
                __db.beginTransaction();
                try {
                    final GameWithTicketHashList _result;
                    // The cursor is opened inside the transaction and, by the nesting of the
                    // finally blocks, closed before the transaction ends.
                    final Cursor _cursor = __db.query(_statement);
                    try {
                        // Maps each game id to the list that will receive its tickets. The same
                        // list object is stored in the result, so filling the map's lists later
                        // fills the result.
                        final ArrayMap<Long, ArrayList<TicketHash>> _collectionTicketHashList = new ArrayMap<Long, ArrayList<TicketHash>>();
                        final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                        final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
                        final int _cursorIndexOfDesc = _cursor.getColumnIndexOrThrow("desc");
                        final int _cursorIndexOfCreateDate = _cursor.getColumnIndexOrThrow("create_date");
                        final int _cursorIndexOfLastVisitDate = _cursor.getColumnIndexOrThrow("last_visit_date");
                        final int _cursorIndexOfData = _cursor.getColumnIndexOrThrow("data");
                        final int _cursorIndexOfNumPlayer = _cursor.getColumnIndexOrThrow("num_player");
                        final int _cursorIndexOfNumTicket = _cursor.getColumnIndexOrThrow("num_ticket");
                        final int _cursorIndexOfTicketType = _cursor.getColumnIndexOrThrow("ticket_type");
                        final int _cursorIndexOfDataType = _cursor.getColumnIndexOrThrow("data_type");
                        final int _cursorIndexOfData1 = _cursor.getColumnIndexOrThrow("data1");
                        final int _cursorIndexOfData2 = _cursor.getColumnIndexOrThrow("data2");
                        final int _cursorIndexOfData3 = _cursor.getColumnIndexOrThrow("data3");
                        final int _cursorIndexOfInt1 = _cursor.getColumnIndexOrThrow("int1");
                        final int _cursorIndexOfInt2 = _cursor.getColumnIndexOrThrow("int2");
                        final int _cursorIndexOfDate1 = _cursor.getColumnIndexOrThrow("date1");
                        final int _cursorIndexOfDate2 = _cursor.getColumnIndexOrThrow("date2");
                        // Only the first row is used. With no matching row the whole result is
                        // null and the map stays empty.
                        if (_cursor.moveToFirst()) {
                            final GameEntity _tmpGameEntity;
                            // The entity is built unless every column of the row is NULL. In that
                            // case gameEntity becomes null while the wrapper object is still
                            // returned.
                            if (!(_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfDesc) && _cursor.isNull(_cursorIndexOfCreateDate) && _cursor.isNull(_cursorIndexOfLastVisitDate) && _cursor.isNull(_cursorIndexOfData) && _cursor.isNull(_cursorIndexOfNumPlayer) && _cursor.isNull(_cursorIndexOfNumTicket) && _cursor.isNull(_cursorIndexOfTicketType) && _cursor.isNull(_cursorIndexOfDataType) && _cursor.isNull(_cursorIndexOfData1) && _cursor.isNull(_cursorIndexOfData2) && _cursor.isNull(_cursorIndexOfData3) && _cursor.isNull(_cursorIndexOfInt1) && _cursor.isNull(_cursorIndexOfInt2) && _cursor.isNull(_cursorIndexOfDate1) && _cursor.isNull(_cursorIndexOfDate2))) {
                                _tmpGameEntity = new GameEntity();
                                // The id is read with getInt for the entity but with getLong for
                                // the map key below.
                                _tmpGameEntity.id = _cursor.getInt(_cursorIndexOfId);
                                _tmpGameEntity.name = _cursor.getString(_cursorIndexOfName);
                                _tmpGameEntity.desc = _cursor.getString(_cursorIndexOfDesc);
                                final Long _tmp;
                                if (_cursor.isNull(_cursorIndexOfCreateDate)) {
                                    _tmp = null;
                                } else {
                                    _tmp = _cursor.getLong(_cursorIndexOfCreateDate);
                                }
                                _tmpGameEntity.createDate = DateConverter.fromTimestamp(_tmp);
                                final Long _tmp_1;
                                if (_cursor.isNull(_cursorIndexOfLastVisitDate)) {
                                    _tmp_1 = null;
                                } else {
                                    _tmp_1 = _cursor.getLong(_cursorIndexOfLastVisitDate);
                                }
                                _tmpGameEntity.lastVisitDate = DateConverter.fromTimestamp(_tmp_1);
                                _tmpGameEntity.data = _cursor.getString(_cursorIndexOfData);
                                _tmpGameEntity.numPlayer = _cursor.getInt(_cursorIndexOfNumPlayer);
                                _tmpGameEntity.numTicket = _cursor.getInt(_cursorIndexOfNumTicket);
                                _tmpGameEntity.ticketType = _cursor.getInt(_cursorIndexOfTicketType);
                                _tmpGameEntity.dataType = _cursor.getInt(_cursorIndexOfDataType);
                                _tmpGameEntity.data1 = _cursor.getString(_cursorIndexOfData1);
                                _tmpGameEntity.data2 = _cursor.getString(_cursorIndexOfData2);
                                _tmpGameEntity.data3 = _cursor.getString(_cursorIndexOfData3);
                                _tmpGameEntity.int1 = _cursor.getInt(_cursorIndexOfInt1);
                                _tmpGameEntity.int2 = _cursor.getInt(_cursorIndexOfInt2);
                                final Long _tmp_2;
                                if (_cursor.isNull(_cursorIndexOfDate1)) {
                                    _tmp_2 = null;
                                } else {
                                    _tmp_2 = _cursor.getLong(_cursorIndexOfDate1);
                                }
                                _tmpGameEntity.date1 = DateConverter.fromTimestamp(_tmp_2);
                                final Long _tmp_3;
                                if (_cursor.isNull(_cursorIndexOfDate2)) {
                                    _tmp_3 = null;
                                } else {
                                    _tmp_3 = _cursor.getLong(_cursorIndexOfDate2);
                                }
                                _tmpGameEntity.date2 = DateConverter.fromTimestamp(_tmp_3);
                            }  else  {
                                _tmpGameEntity = null;
                            }
                            // The wrapper exists whenever a row was found, even when its
                            // gameEntity is null.
                            _result = new GameWithTicketHashList();
                            // Only a non-null id gets a ticket list and a map entry. Otherwise
                            // this code leaves ticketHashList unassigned and loads no tickets.
                            if (!_cursor.isNull(_cursorIndexOfId)) {
                                final Long _tmpKey = _cursor.getLong(_cursorIndexOfId);
                                // With a single row the map is still empty here, so a new list is
                                // created and registered under the id. The boxed Long key must
                                // match the long game_id that loadTicketHashes looks up later.
                                ArrayList<TicketHash> _tmpTicketHashList = _collectionTicketHashList.get(_tmpKey);
                                if (_tmpTicketHashList == null) {
                                    _tmpTicketHashList = new ArrayList<TicketHash>();
                                    _collectionTicketHashList.put(_tmpKey, _tmpTicketHashList);
                                }
                                _result.ticketHashList = _tmpTicketHashList;
                            }
                            _result.gameEntity = _tmpGameEntity;
                        } else {
                            _result = null;
                        }
                        // Must run after the map is built and before returning, because it appends
                        // into the lists already attached to _result. Skipping it would return the
                        // game with an empty ticket list. With an empty map it returns at once.
                        loadTicketHashes(_collectionTicketHashList);
                        // Reached only if both reads succeeded. It makes endTransaction commit
                        // instead of rolling back.
                        __db.setTransactionSuccessful();
                        return _result;
                    } finally {
                        _cursor.close();
                    }
                } finally {
                    // Ends the transaction even when a read throws. In that case
                    // setTransactionSuccessful was never called and the transaction is rolled
                    // back.
                    __db.endTransaction();
                }
            }

            @Override
            protected void finalize() {
                // Returns the pooled statement when this LiveData object is collected.
                _statement.release();
            }
        }.getLiveData();
    }

    /**
     * Removes the row whose id equals game.id. If no such row exists, nothing is deleted and no
     * error is raised.
     */
    @Override
    public void delete(final GameEntity game) {
        // If handle throws, setTransactionSuccessful is never reached, and endTransaction in
        // finally rolls the delete back.
        __db.beginTransaction();
        try {
            // handle binds the id, runs the DELETE and reports the affected row count, which is
            // discarded here.
            __deletionAdapterOfGameEntity.handle(game);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertAll(final GameEntity... games) {
        // All games are written in one transaction, so either every insert is committed or, if any
        // one throws, none is. With an empty array no statement runs and the empty transaction
        // commits.
        __db.beginTransaction();
        try {
            // Each element is bound with the insertion adapter's bind() and executed in array
            // order. A later element with the same id replaces an earlier one.
            __insertionAdapterOfGameEntity.insert(games);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Emits every game with its tickets, in the same create_date order as getAllGames, recomputed
     * when either table changes.
     */
    @Override
    public LiveData<List<GameWithTicketHashList>> getAllGamesWithTickets() {
        // Same ordering rule as getAllGames: rows with a NULL create_date sort first.
        final String _sql = "SELECT * FROM GAME ORDER BY create_date asc";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return new ComputableLiveData<List<GameWithTicketHashList>>(__db.getQueryExecutor()) {
            private Observer _observer;

            @Override
            protected List<GameWithTicketHashList> compute() {
                if (_observer == null) {
                    // Watches ticket_hash as well as GAME, since the ticket lists are part of each
                    // emitted item.
                    _observer = new Observer("ticket_hash","GAME") {
                        @Override
                        public void onInvalidated(@NonNull Set<String> tables) {
                            invalidate();
                        }
                    };
                    __db.getInvalidationTracker().addWeakObserver(_observer);
                }
                // One transaction spans the game query and the batched ticket query, so every list
                // matches the games read.
                __db.beginTransaction();
                try {
                    final List<GameWithTicketHashList> _result;
                    final Cursor _cursor = __db.query(_statement);
                    try {
                        // Shared across all rows. It holds one entry per distinct game id, each
                        // with the list that loadTicketHashes fills later.
                        final ArrayMap<Long, ArrayList<TicketHash>> _collectionTicketHashList = new ArrayMap<Long, ArrayList<TicketHash>>();
                        final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                        final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
                        final int _cursorIndexOfDesc = _cursor.getColumnIndexOrThrow("desc");
                        final int _cursorIndexOfCreateDate = _cursor.getColumnIndexOrThrow("create_date");
                        final int _cursorIndexOfLastVisitDate = _cursor.getColumnIndexOrThrow("last_visit_date");
                        final int _cursorIndexOfData = _cursor.getColumnIndexOrThrow("data");
                        final int _cursorIndexOfNumPlayer = _cursor.getColumnIndexOrThrow("num_player");
                        final int _cursorIndexOfNumTicket = _cursor.getColumnIndexOrThrow("num_ticket");
                        final int _cursorIndexOfTicketType = _cursor.getColumnIndexOrThrow("ticket_type");
                        final int _cursorIndexOfDataType = _cursor.getColumnIndexOrThrow("data_type");
                        final int _cursorIndexOfData1 = _cursor.getColumnIndexOrThrow("data1");
                        final int _cursorIndexOfData2 = _cursor.getColumnIndexOrThrow("data2");
                        final int _cursorIndexOfData3 = _cursor.getColumnIndexOrThrow("data3");
                        final int _cursorIndexOfInt1 = _cursor.getColumnIndexOrThrow("int1");
                        final int _cursorIndexOfInt2 = _cursor.getColumnIndexOrThrow("int2");
                        final int _cursorIndexOfDate1 = _cursor.getColumnIndexOrThrow("date1");
                        final int _cursorIndexOfDate2 = _cursor.getColumnIndexOrThrow("date2");
                        // Pre-sized to the row count. One wrapper is added per row, including rows
                        // whose gameEntity ends up null.
                        _result = new ArrayList<GameWithTicketHashList>(_cursor.getCount());
                        while(_cursor.moveToNext()) {
                            final GameWithTicketHashList _item;
                            final GameEntity _tmpGameEntity;
                            // As in getGameWithTickets, the entity is built unless every column of
                            // this row is NULL.
                            if (!(_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfDesc) && _cursor.isNull(_cursorIndexOfCreateDate) && _cursor.isNull(_cursorIndexOfLastVisitDate) && _cursor.isNull(_cursorIndexOfData) && _cursor.isNull(_cursorIndexOfNumPlayer) && _cursor.isNull(_cursorIndexOfNumTicket) && _cursor.isNull(_cursorIndexOfTicketType) && _cursor.isNull(_cursorIndexOfDataType) && _cursor.isNull(_cursorIndexOfData1) && _cursor.isNull(_cursorIndexOfData2) && _cursor.isNull(_cursorIndexOfData3) && _cursor.isNull(_cursorIndexOfInt1) && _cursor.isNull(_cursorIndexOfInt2) && _cursor.isNull(_cursorIndexOfDate1) && _cursor.isNull(_cursorIndexOfDate2))) {
                                _tmpGameEntity = new GameEntity();
                                _tmpGameEntity.id = _cursor.getInt(_cursorIndexOfId);
                                _tmpGameEntity.name = _cursor.getString(_cursorIndexOfName);
                                _tmpGameEntity.desc = _cursor.getString(_cursorIndexOfDesc);
                                final Long _tmp;
                                if (_cursor.isNull(_cursorIndexOfCreateDate)) {
                                    _tmp = null;
                                } else {
                                    _tmp = _cursor.getLong(_cursorIndexOfCreateDate);
                                }
                                _tmpGameEntity.createDate = DateConverter.fromTimestamp(_tmp);
                                final Long _tmp_1;
                                if (_cursor.isNull(_cursorIndexOfLastVisitDate)) {
                                    _tmp_1 = null;
                                } else {
                                    _tmp_1 = _cursor.getLong(_cursorIndexOfLastVisitDate);
                                }
                                _tmpGameEntity.lastVisitDate = DateConverter.fromTimestamp(_tmp_1);
                                _tmpGameEntity.data = _cursor.getString(_cursorIndexOfData);
                                _tmpGameEntity.numPlayer = _cursor.getInt(_cursorIndexOfNumPlayer);
                                _tmpGameEntity.numTicket = _cursor.getInt(_cursorIndexOfNumTicket);
                                _tmpGameEntity.ticketType = _cursor.getInt(_cursorIndexOfTicketType);
                                _tmpGameEntity.dataType = _cursor.getInt(_cursorIndexOfDataType);
                                _tmpGameEntity.data1 = _cursor.getString(_cursorIndexOfData1);
                                _tmpGameEntity.data2 = _cursor.getString(_cursorIndexOfData2);
                                _tmpGameEntity.data3 = _cursor.getString(_cursorIndexOfData3);
                                _tmpGameEntity.int1 = _cursor.getInt(_cursorIndexOfInt1);
                                _tmpGameEntity.int2 = _cursor.getInt(_cursorIndexOfInt2);
                                final Long _tmp_2;
                                if (_cursor.isNull(_cursorIndexOfDate1)) {
                                    _tmp_2 = null;
                                } else {
                                    _tmp_2 = _cursor.getLong(_cursorIndexOfDate1);
                                }
                                _tmpGameEntity.date1 = DateConverter.fromTimestamp(_tmp_2);
                                final Long _tmp_3;
                                if (_cursor.isNull(_cursorIndexOfDate2)) {
                                    _tmp_3 = null;
                                } else {
                                    _tmp_3 = _cursor.getLong(_cursorIndexOfDate2);
                                }
                                _tmpGameEntity.date2 = DateConverter.fromTimestamp(_tmp_3);
                            }  else  {
                                _tmpGameEntity = null;
                            }
                            // A fresh wrapper per row. Its ticket list is empty at this point and
                            // is filled only by the batched load after the loop.
                            _item = new GameWithTicketHashList();
                            // Rows with a NULL id get no list and contribute no key to the ticket
                            // query.
                            if (!_cursor.isNull(_cursorIndexOfId)) {
                                final Long _tmpKey = _cursor.getLong(_cursorIndexOfId);
                                // Rows sharing an id would receive the same list object, so
                                // tickets are loaded once per id and shown under each such row.
                                // Example: rows with ids 3, 5 and 3 give the map {3: A, 5: B}. The
                                // first and third wrappers both point to A.
                                ArrayList<TicketHash> _tmpTicketHashList = _collectionTicketHashList.get(_tmpKey);
                                if (_tmpTicketHashList == null) {
                                    _tmpTicketHashList = new ArrayList<TicketHash>();
                                    _collectionTicketHashList.put(_tmpKey, _tmpTicketHashList);
                                }
                                _item.ticketHashList = _tmpTicketHashList;
                            }
                            _item.gameEntity = _tmpGameEntity;
                            _result.add(_item);
                        }
                        // One batched load for all games. For the map {3: A, 5: B} it runs a
                        // single IN (?,?) query bound with 3 and 5, then appends each ticket to A
                        // or B by its game_id.
                        loadTicketHashes(_collectionTicketHashList);
                        // Marks success only after the tickets are loaded, so a failure in
                        // loadTicketHashes rolls back the whole read.
                        __db.setTransactionSuccessful();
                        return _result;
                    } finally {
                        _cursor.close();
                    }
                } finally {
                    __db.endTransaction();
                }
            }

            @Override
            protected void finalize() {
                // Returns the pooled statement when this LiveData object is collected.
                _statement.release();
            }
        }.getLiveData();
    }

    /**
     * Emits the single game with the given id, or null when none exists. It watches only GAME, so
     * ticket changes do not trigger a recompute here.
     */
    @Override
    public LiveData<GameEntity> getGame(final int gameId) {
        final String _sql = "SELECT * FROM GAME WHERE id is (?)";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // The id is fixed for the lifetime of the returned LiveData. Asking for another game needs
        // a new call.
        _statement.bindLong(_argIndex, gameId);
        return new ComputableLiveData<GameEntity>(__db.getQueryExecutor()) {
            private Observer _observer;

            @Override
            protected GameEntity compute() {
                if (_observer == null) {
                    _observer = new Observer("GAME") {
                        @Override
                        public void onInvalidated(@NonNull Set<String> tables) {
                            invalidate();
                        }
                    };
                    __db.getInvalidationTracker().addWeakObserver(_observer);
                }
                final Cursor _cursor = __db.query(_statement);
                try {
                    final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                    final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
                    final int _cursorIndexOfDesc = _cursor.getColumnIndexOrThrow("desc");
                    final int _cursorIndexOfCreateDate = _cursor.getColumnIndexOrThrow("create_date");
                    final int _cursorIndexOfLastVisitDate = _cursor.getColumnIndexOrThrow("last_visit_date");
                    final int _cursorIndexOfData = _cursor.getColumnIndexOrThrow("data");
                    final int _cursorIndexOfNumPlayer = _cursor.getColumnIndexOrThrow("num_player");
                    final int _cursorIndexOfNumTicket = _cursor.getColumnIndexOrThrow("num_ticket");
                    final int _cursorIndexOfTicketType = _cursor.getColumnIndexOrThrow("ticket_type");
                    final int _cursorIndexOfDataType = _cursor.getColumnIndexOrThrow("data_type");
                    final int _cursorIndexOfData1 = _cursor.getColumnIndexOrThrow("data1");
                    final int _cursorIndexOfData2 = _cursor.getColumnIndexOrThrow("data2");
                    final int _cursorIndexOfData3 = _cursor.getColumnIndexOrThrow("data3");
                    final int _cursorIndexOfInt1 = _cursor.getColumnIndexOrThrow("int1");
                    final int _cursorIndexOfInt2 = _cursor.getColumnIndexOrThrow("int2");
                    final int _cursorIndexOfDate1 = _cursor.getColumnIndexOrThrow("date1");
                    final int _cursorIndexOfDate2 = _cursor.getColumnIndexOrThrow("date2");
                    final GameEntity _result;
                    // Only the first row is read, and no all-NULL check is made here, so a found
                    // row always yields a non-null GameEntity.
                    if (_cursor.moveToFirst()) {
                        _result = new GameEntity();
                        _result.id = _cursor.getInt(_cursorIndexOfId);
                        _result.name = _cursor.getString(_cursorIndexOfName);
                        _result.desc = _cursor.getString(_cursorIndexOfDesc);
                        final Long _tmp;
                        if (_cursor.isNull(_cursorIndexOfCreateDate)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getLong(_cursorIndexOfCreateDate);
                        }
                        _result.createDate = DateConverter.fromTimestamp(_tmp);
                        final Long _tmp_1;
                        if (_cursor.isNull(_cursorIndexOfLastVisitDate)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _cursor.getLong(_cursorIndexOfLastVisitDate);
                        }
                        _result.lastVisitDate = DateConverter.fromTimestamp(_tmp_1);
                        _result.data = _cursor.getString(_cursorIndexOfData);
                        _result.numPlayer = _cursor.getInt(_cursorIndexOfNumPlayer);
                        _result.numTicket = _cursor.getInt(_cursorIndexOfNumTicket);
                        _result.ticketType = _cursor.getInt(_cursorIndexOfTicketType);
                        _result.dataType = _cursor.getInt(_cursorIndexOfDataType);
                        _result.data1 = _cursor.getString(_cursorIndexOfData1);
                        _result.data2 = _cursor.getString(_cursorIndexOfData2);
                        _result.data3 = _cursor.getString(_cursorIndexOfData3);
                        _result.int1 = _cursor.getInt(_cursorIndexOfInt1);
                        _result.int2 = _cursor.getInt(_cursorIndexOfInt2);
                        final Long _tmp_2;
                        if (_cursor.isNull(_cursorIndexOfDate1)) {
                            _tmp_2 = null;
                        } else {
                            _tmp_2 = _cursor.getLong(_cursorIndexOfDate1);
                        }
                        _result.date1 = DateConverter.fromTimestamp(_tmp_2);
                        final Long _tmp_3;
                        if (_cursor.isNull(_cursorIndexOfDate2)) {
                            _tmp_3 = null;
                        } else {
                            _tmp_3 = _cursor.getLong(_cursorIndexOfDate2);
                        }
                        _result.date2 = DateConverter.fromTimestamp(_tmp_3);
                    } else {
                        // No matching row gives a null value, which the LiveData emits like any
                        // other result.
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        }.getLiveData();
    }

    /**
     * Fills the lists held as values of map with ticket_hash rows whose game_id is one of the
     * map's keys. Callers have already attached these lists to their results. Rows are appended,
     * so loading the same map twice would add each ticket twice.
     */
    private void loadTicketHashes(final ArrayMap<Long, ArrayList<TicketHash>> map) {
        Set<Long> keys = map.keySet();
        // An empty map means no game with a non-null id was read, so no query is run.
        if (keys.isEmpty()) {
            return;
        }
        // Split large key sets into chunks that fit SQLite's bind parameter limit
        if (map.size() > androidx.room.RoomDatabase.MAX_BIND_PARAMETER_CNT) {
            // Each chunk holds the same list objects as map, so tickets loaded for a chunk land
            // directly in the caller's lists.
            ArrayMap<Long, ArrayList<TicketHash>> tmpMap = new ArrayMap<Long, ArrayList<TicketHash>>(androidx.room.RoomDatabase.MAX_BIND_PARAMETER_CNT);
            // tmpIndex counts the keys in the current chunk, and mapIndex walks the whole map by
            // position.
            int tmpIndex = 0;
            int mapIndex = 0;
            int limit = map.size();
            while (mapIndex < limit) {
                // Copies entries by index so the chunks follow the map's own key order.
                tmpMap.put(map.keyAt(mapIndex), map.valueAt(mapIndex));
                 // When a chunk reaches the limit, it is loaded and replaced with a fresh one.
                 // With a limit L and a map of 2L+5 keys, this loads two chunks of L keys and,
                 // after the loop, one of 5. No chunk exceeds L, so the recursive call never
                 // splits again.
                 if (++tmpIndex == androidx.room.RoomDatabase.MAX_BIND_PARAMETER_CNT) {
                     loadTicketHashes(tmpMap);
                     tmpMap = new ArrayMap<Long, ArrayList<TicketHash>>(androidx.room.RoomDatabase.MAX_BIND_PARAMETER_CNT);
                     tmpIndex = 0;
                 }
                 mapIndex++;
            }
            // Loads the partial last chunk. When the map size is an exact multiple of the limit,
            // tmpIndex is 0 and nothing is left over.
            if (tmpIndex > 0) {
                 loadTicketHashes(tmpMap);
             }
             // Returns so the full map is not queried a second time as a whole.
             return;
         }

         StringBuilder _stringBuilder = StringUtil.newStringBuilder();
         // Names every ticket_hash column explicitly. The IN list is completed below with one
         // placeholder per key.
         _stringBuilder.append("SELECT `id`,`game_id`,`data`,`player_name`,`ticket_type`,`data_type`,`data1`,`data2`,`data3`,`int1`,`int2`,`date1`,`date2`,`boolean1`,`boolean2` FROM `ticket_hash` WHERE `game_id` IN (");
         final int _inputSize = keys.size();
         // For 3 keys this appends ?,?,? so the clause reads IN (?,?,?).
         StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
         _stringBuilder.append(")");
         final String _sql = _stringBuilder.toString();
         // The argument count equals the key count, since the query has no other parameters.
         final int _argCount = 0 + _inputSize;
         final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
         int _argIndex = 1;
         // Keys are bound in key-set order starting at 1, matching the placeholders one to one. A
         // null key would be bound as NULL, which IN never matches. The callers here only add
         // non-null ids.
         for (Long _item : keys) {
             if (_item == null) {
                 _stmt.bindNull(_argIndex);
             } else {
                 _stmt.bindLong(_argIndex, _item);
             }
             _argIndex++;
         }
         // Opens no transaction of its own. The callers shown run it inside theirs.
         final Cursor _cursor = __db.query(_stmt);
         try {
             // getColumnIndex returns -1 instead of throwing, so a missing game_id column leaves
             // every list empty. The finally still closes the cursor.
             final int _itemKeyIndex = _cursor.getColumnIndex("game_id");
             if (_itemKeyIndex == -1) {
                 return;
             }

             final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
             final int _cursorIndexOfGameId = _cursor.getColumnIndexOrThrow("game_id");
             final int _cursorIndexOfData = _cursor.getColumnIndexOrThrow("data");
             final int _cursorIndexOfPlayerName = _cursor.getColumnIndexOrThrow("player_name");
             final int _cursorIndexOfTicketType = _cursor.getColumnIndexOrThrow("ticket_type");
             final int _cursorIndexOfDataType = _cursor.getColumnIndexOrThrow("data_type");
             final int _cursorIndexOfData1 = _cursor.getColumnIndexOrThrow("data1");
             final int _cursorIndexOfData2 = _cursor.getColumnIndexOrThrow("data2");
             final int _cursorIndexOfData3 = _cursor.getColumnIndexOrThrow("data3");
             final int _cursorIndexOfInt1 = _cursor.getColumnIndexOrThrow("int1");
             final int _cursorIndexOfInt2 = _cursor.getColumnIndexOrThrow("int2");
             final int _cursorIndexOfDate1 = _cursor.getColumnIndexOrThrow("date1");
             final int _cursorIndexOfDate2 = _cursor.getColumnIndexOrThrow("date2");
             final int _cursorIndexOfBoolean1 = _cursor.getColumnIndexOrThrow("boolean1");
             final int _cursorIndexOfBoolean2 = _cursor.getColumnIndexOrThrow("boolean2");
             while(_cursor.moveToNext()) {
                 // Tickets with a NULL game_id match no list and are skipped.
                 if (!_cursor.isNull(_itemKeyIndex)) {
                     final long _tmpKey = _cursor.getLong(_itemKeyIndex);
                     // The long is boxed for the lookup, matching the Long keys stored by the
                     // callers. A game_id not present in map yields null, and the row is skipped.
                     ArrayList<TicketHash> _tmpRelation = map.get(_tmpKey);
                     if (_tmpRelation != null) {
                         final TicketHash _item_1;
                         _item_1 = new TicketHash();
                         _item_1.id = _cursor.getInt(_cursorIndexOfId);
                         _item_1.game_id = _cursor.getInt(_cursorIndexOfGameId);
                         _item_1.data = _cursor.getString(_cursorIndexOfData);
                         _item_1.player_name = _cursor.getString(_cursorIndexOfPlayerName);
                         _item_1.ticket_type = _cursor.getInt(_cursorIndexOfTicketType);
                         _item_1.data_type = _cursor.getInt(_cursorIndexOfDataType);
                         _item_1.data1 = _cursor.getString(_cursorIndexOfData1);
                         _item_1.data2 = _cursor.getString(_cursorIndexOfData2);
                         _item_1.data3 = _cursor.getString(_cursorIndexOfData3);
                         _item_1.int1 = _cursor.getInt(_cursorIndexOfInt1);
                         _item_1.int2 = _cursor.getInt(_cursorIndexOfInt2);
                         final Long _tmp;
                         if (_cursor.isNull(_cursorIndexOfDate1)) {
                             _tmp = null;
                         } else {
                             _tmp = _cursor.getLong(_cursorIndexOfDate1);
                         }
                         _item_1.date1 = DateConverter.fromTimestamp(_tmp);
                         final Long _tmp_1;
                         if (_cursor.isNull(_cursorIndexOfDate2)) {
                             _tmp_1 = null;
                         } else {
                             _tmp_1 = _cursor.getLong(_cursorIndexOfDate2);
                         }
                         _item_1.date2 = DateConverter.fromTimestamp(_tmp_1);
                         final boolean _tmp_2;
                         // Booleans are stored as integers: 0 reads as false, and any other value,
                         // such as 1 or -1, reads as true.
                         _tmp_2 = _cursor.getInt(_cursorIndexOfBoolean1) != 0;
                         _item_1.boolean1 = _tmp_2;
                         final boolean _tmp_3;
                         _tmp_3 = _cursor.getInt(_cursorIndexOfBoolean2) != 0;
                         _item_1.boolean2 = _tmp_3;
                         // Appends to the caller's list in the order the cursor returns rows. The
                         // SQL has no ORDER BY, so that order is whatever SQLite produces.
                         _tmpRelation.add(_item_1);
                     }
                 }
             }
         } finally {
             // Closed in finally, so an exception while mapping a ticket still releases the cursor
             // before it propagates to the caller's transaction.
             _cursor.close();
         }
     }
}
