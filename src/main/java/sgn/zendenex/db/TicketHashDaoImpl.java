/*
 * Binds TicketHash objects to SQL for the ticket_hash table and runs the statements on the given
 * Room database. The constructor builds statement adapters once, and each adapter turns one object
 * into parameters in the column order of its SQL string. insert, insertAll and deleteAll each wrap
 * their adapter call in a transaction, so a batch is written or removed as a whole. Dates pass
 * through DateConverter and booleans become 1 or 0.
 */
package sgn.zendenex.db;

import java.util.List;

public final class TicketHashDaoImpl implements TicketHashDao {
    /**
     * Shared with the adapters, which compile and run their statements against it.
     */
    private final androidx.room.RoomDatabase database;

    private final androidx.room.EntityInsertionAdapter<TicketHash> insertionAdapter;

    private final androidx.room.EntityDeletionOrUpdateAdapter<TicketHash> deletionAdapter;

    public TicketHashDaoImpl(androidx.room.RoomDatabase database) {
        this.database = database;
        // INSERT OR REPLACE means an object whose id already exists overwrites that row instead of
        // failing. nullif(?, 0) sends an id of 0, the default for a new TicketHash, as NULL rather
        // than 0, leaving the id to the database.
        this.insertionAdapter = new androidx.room.EntityInsertionAdapter<TicketHash>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `ticket_hash`(`id`,`game_id`,`data`,`player_name`,`ticket_type`,`data_type`,`data1`,`data2`,`data3`,`int1`,`int2`,`date1`,`date2`,`boolean1`,`boolean2`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, TicketHash value) {
                // Parameter indexes must match the column list in createQuery: id 1, game_id 2,
                // strings 3, 4 and 7 to 9, ints 5, 6, 10 and 11, dates 12 and 13, booleans 14 and
                // 15.
                stmt.bindLong(1, value.id);
                stmt.bindLong(2, value.game_id);
                // Nullable strings are bound as SQL NULL rather than passed to bindString.
                if (value.data == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.data);
                }
                if (value.player_name == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.player_name);
                }
                stmt.bindLong(5, value.ticket_type);
                stmt.bindLong(6, value.data_type);
                if (value.data1 == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.data1);
                }
                if (value.data2 == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.data2);
                }
                if (value.data3 == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.data3);
                }
                stmt.bindLong(10, value.int1);
                stmt.bindLong(11, value.int2);
                // A null timestamp from DateConverter is stored as NULL.
                Long _tmp = DateConverter.toTimestamp(value.date1);
                if (_tmp == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindLong(12, _tmp);
                }
                Long _tmp_1 = DateConverter.toTimestamp(value.date2);
                if (_tmp_1 == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindLong(13, _tmp_1);
                }
                // Booleans are stored as integers: true becomes 1 and false becomes 0.
                final int _tmp_2 = value.boolean1 ? 1 : 0;
                stmt.bindLong(14, _tmp_2);
                final int _tmp_3 = value.boolean2 ? 1 : 0;
                stmt.bindLong(15, _tmp_3);
            }
        };
        // Deletion matches on id alone; every other field of the object is ignored.
        this.deletionAdapter = new androidx.room.EntityDeletionOrUpdateAdapter<TicketHash>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `ticket_hash` WHERE `id` = ?";
            }

            @Override
            public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, TicketHash value) {
                stmt.bindLong(1, value.id);
            }
        };
        // Same fifteen columns as the insert, plus the id again as parameter 16 for the WHERE
        // clause.
        new androidx.room.EntityDeletionOrUpdateAdapter<TicketHash>(database) {
            @Override
            public String createQuery() {
                return "UPDATE OR REPLACE `ticket_hash` SET `id` = ?,`game_id` = ?,`data` = ?,`player_name` = ?,`ticket_type` = ?,`data_type` = ?,`data1` = ?,`data2` = ?,`data3` = ?,`int1` = ?,`int2` = ?,`date1` = ?,`date2` = ?,`boolean1` = ?,`boolean2` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, TicketHash value) {
                stmt.bindLong(1, value.id);
                stmt.bindLong(2, value.game_id);
                if (value.data == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.data);
                }
                if (value.player_name == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.player_name);
                }
                stmt.bindLong(5, value.ticket_type);
                stmt.bindLong(6, value.data_type);
                if (value.data1 == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.data1);
                }
                if (value.data2 == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.data2);
                }
                if (value.data3 == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.data3);
                }
                stmt.bindLong(10, value.int1);
                stmt.bindLong(11, value.int2);
                Long _tmp = DateConverter.toTimestamp(value.date1);
                if (_tmp == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindLong(12, _tmp);
                }
                Long _tmp_1 = DateConverter.toTimestamp(value.date2);
                if (_tmp_1 == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindLong(13, _tmp_1);
                }
                final int _tmp_2 = value.boolean1 ? 1 : 0;
                stmt.bindLong(14, _tmp_2);
                final int _tmp_3 = value.boolean2 ? 1 : 0;
                stmt.bindLong(15, _tmp_3);
                // Parameter 16 selects the row to update by the object's current id.
                stmt.bindLong(16, value.id);
            }
        };
    }

    @Override
    public void insertAll(final List<TicketHash> tickets) {
        // If insert throws, endTransaction runs without setTransactionSuccessful and the whole
        // batch is rolled back.
        this.database.beginTransaction();
        try {
            this.insertionAdapter.insert(tickets);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void insert(final TicketHash... tickets) {
        // Same transaction pattern as insertAll, applied to a varargs array.
        this.database.beginTransaction();
        try {
            this.insertionAdapter.insert(tickets);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void deleteAll(final List<TicketHash> tickets) {
        this.database.beginTransaction();
        try {
            // handleMultiple runs the DELETE once per ticket inside this transaction; a ticket
            // whose id matches no row simply deletes nothing.
            this.deletionAdapter.handleMultiple(tickets);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

}
