/*
 * Concrete Room database for schema version 1, holding the game, ticket_hash and account tables.
 * createOpenHelper sets up a RoomOpenHelper delegate that creates or drops the tables, runs
 * registered callbacks, and starts invalidation tracking when the database opens. After a
 * migration, the delegate also checks that each table's layout still matches what the entities
 * expect. The invalidation tracker watches the same three tables, which lets DAO LiveData such as
 * observeAccount refresh after writes. Each DAO is created lazily, at most once per database
 * instance, under a lock on this object.
 */
package sgn.zendenex.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

public final class MyDatabase_Impl extends MyDatabase {
  /**
   * These DAO fields are volatile so that the unlocked first check in each getter sees a fully
   * built DAO published by another thread.
   */
  private volatile GameDao _gameDao;

  private volatile TicketHashDao _ticketHashDao;

  private volatile AccountDao _accountDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate's argument is the schema version. The two hash strings at the end are the
    // identity hashes Room compares against the one stored in room_master_table when the database
    // opens.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // game.id is declared without AUTOINCREMENT, unlike ticket_hash.id in the next statement.
        // Date fields map to nullable INTEGER columns, and primitive int and boolean fields map to
        // NOT NULL ones.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `game` (`id` INTEGER NOT NULL, `name` TEXT, `desc` TEXT, `create_date` INTEGER, `last_visit_date` INTEGER, `data` TEXT, `num_player` INTEGER NOT NULL, `num_ticket` INTEGER NOT NULL, `ticket_type` INTEGER NOT NULL, `data_type` INTEGER NOT NULL, `data1` TEXT, `data2` TEXT, `data3` TEXT, `int1` INTEGER NOT NULL, `int2` INTEGER NOT NULL, `date1` INTEGER, `date2` INTEGER, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ticket_hash` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `game_id` INTEGER NOT NULL, `data` TEXT, `player_name` TEXT, `ticket_type` INTEGER NOT NULL, `data_type` INTEGER NOT NULL, `data1` TEXT, `data2` TEXT, `data3` TEXT, `int1` INTEGER NOT NULL, `int2` INTEGER NOT NULL, `date1` INTEGER, `date2` INTEGER, `boolean1` INTEGER NOT NULL, `boolean2` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `account` (`id` INTEGER NOT NULL, `data` TEXT, `data1` TEXT, `data2` TEXT, `data3` TEXT, `int1` INTEGER NOT NULL, `int2` INTEGER NOT NULL, `date1` INTEGER, `date2` INTEGER, `boolean1` INTEGER NOT NULL, `boolean2` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Stores the schema identity hash in a single row with a fixed key, so later opens can
        // compare it with the expected hash.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"376993bc2aba6e858716b140c6393a3f\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the three entity tables. room_master_table is kept, and its row is
        // overwritten by the INSERT OR REPLACE in createAllTables.
        _db.execSQL("DROP TABLE IF EXISTS `game`");
        _db.execSQL("DROP TABLE IF EXISTS `ticket_hash`");
        _db.execSQL("DROP TABLE IF EXISTS `account`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks holds callbacks added through the database builder and is null when none were
        // added.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The opened database is stored and change tracking is initialised before user callbacks
        // run. This way a callback that queries or relies on invalidation sees a working instance.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Each expected Column gives the name, SQL type, NOT NULL flag and position in the primary
        // key, where 0 means not part of it. The map's initial capacity equals the column count,
        // 17.
        final HashMap<String, TableInfo.Column> _columnsGame = new HashMap<String, TableInfo.Column>(17);
        _columnsGame.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsGame.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsGame.put("desc", new TableInfo.Column("desc", "TEXT", false, 0));
        _columnsGame.put("create_date", new TableInfo.Column("create_date", "INTEGER", false, 0));
        _columnsGame.put("last_visit_date", new TableInfo.Column("last_visit_date", "INTEGER", false, 0));
        _columnsGame.put("data", new TableInfo.Column("data", "TEXT", false, 0));
        _columnsGame.put("num_player", new TableInfo.Column("num_player", "INTEGER", true, 0));
        _columnsGame.put("num_ticket", new TableInfo.Column("num_ticket", "INTEGER", true, 0));
        _columnsGame.put("ticket_type", new TableInfo.Column("ticket_type", "INTEGER", true, 0));
        _columnsGame.put("data_type", new TableInfo.Column("data_type", "INTEGER", true, 0));
        _columnsGame.put("data1", new TableInfo.Column("data1", "TEXT", false, 0));
        _columnsGame.put("data2", new TableInfo.Column("data2", "TEXT", false, 0));
        _columnsGame.put("data3", new TableInfo.Column("data3", "TEXT", false, 0));
        _columnsGame.put("int1", new TableInfo.Column("int1", "INTEGER", true, 0));
        _columnsGame.put("int2", new TableInfo.Column("int2", "INTEGER", true, 0));
        _columnsGame.put("date1", new TableInfo.Column("date1", "INTEGER", false, 0));
        _columnsGame.put("date2", new TableInfo.Column("date2", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGame = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGame = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGame = new TableInfo("game", _columnsGame, _foreignKeysGame, _indicesGame);
        // TableInfo.read inspects the live table, and equals compares columns, foreign keys and
        // indices. Any drift after a migration, such as a changed type or nullability, stops the
        // open with both the expected and the found layouts in the message.
        final TableInfo _existingGame = TableInfo.read(_db, "game");
        if (! _infoGame.equals(_existingGame)) {
          throw new IllegalStateException("Migration didn't properly handle game(sgn.zendenex.db.GameEntity).\n"
                  + " Expected:\n" + _infoGame + "\n"
                  + " Found:\n" + _existingGame);
        }
        // Same check for ticket_hash, whose id is the only primary-key column.
        final HashMap<String, TableInfo.Column> _columnsTicketHash = new HashMap<String, TableInfo.Column>(15);
        _columnsTicketHash.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsTicketHash.put("game_id", new TableInfo.Column("game_id", "INTEGER", true, 0));
        _columnsTicketHash.put("data", new TableInfo.Column("data", "TEXT", false, 0));
        _columnsTicketHash.put("player_name", new TableInfo.Column("player_name", "TEXT", false, 0));
        _columnsTicketHash.put("ticket_type", new TableInfo.Column("ticket_type", "INTEGER", true, 0));
        _columnsTicketHash.put("data_type", new TableInfo.Column("data_type", "INTEGER", true, 0));
        _columnsTicketHash.put("data1", new TableInfo.Column("data1", "TEXT", false, 0));
        _columnsTicketHash.put("data2", new TableInfo.Column("data2", "TEXT", false, 0));
        _columnsTicketHash.put("data3", new TableInfo.Column("data3", "TEXT", false, 0));
        _columnsTicketHash.put("int1", new TableInfo.Column("int1", "INTEGER", true, 0));
        _columnsTicketHash.put("int2", new TableInfo.Column("int2", "INTEGER", true, 0));
        _columnsTicketHash.put("date1", new TableInfo.Column("date1", "INTEGER", false, 0));
        _columnsTicketHash.put("date2", new TableInfo.Column("date2", "INTEGER", false, 0));
        _columnsTicketHash.put("boolean1", new TableInfo.Column("boolean1", "INTEGER", true, 0));
        _columnsTicketHash.put("boolean2", new TableInfo.Column("boolean2", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTicketHash = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTicketHash = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTicketHash = new TableInfo("ticket_hash", _columnsTicketHash, _foreignKeysTicketHash, _indicesTicketHash);
        final TableInfo _existingTicketHash = TableInfo.read(_db, "ticket_hash");
        if (! _infoTicketHash.equals(_existingTicketHash)) {
          throw new IllegalStateException("Migration didn't properly handle ticket_hash(sgn.zendenex.db.TicketHashEntity).\n"
                  + " Expected:\n" + _infoTicketHash + "\n"
                  + " Found:\n" + _existingTicketHash);
        }
        // Same check for account, whose columns must also match the names AccountDaoImpl looks up
        // when reading.
        final HashMap<String, TableInfo.Column> _columnsAccount = new HashMap<String, TableInfo.Column>(11);
        _columnsAccount.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsAccount.put("data", new TableInfo.Column("data", "TEXT", false, 0));
        _columnsAccount.put("data1", new TableInfo.Column("data1", "TEXT", false, 0));
        _columnsAccount.put("data2", new TableInfo.Column("data2", "TEXT", false, 0));
        _columnsAccount.put("data3", new TableInfo.Column("data3", "TEXT", false, 0));
        _columnsAccount.put("int1", new TableInfo.Column("int1", "INTEGER", true, 0));
        _columnsAccount.put("int2", new TableInfo.Column("int2", "INTEGER", true, 0));
        _columnsAccount.put("date1", new TableInfo.Column("date1", "INTEGER", false, 0));
        _columnsAccount.put("date2", new TableInfo.Column("date2", "INTEGER", false, 0));
        _columnsAccount.put("boolean1", new TableInfo.Column("boolean1", "INTEGER", true, 0));
        _columnsAccount.put("boolean2", new TableInfo.Column("boolean2", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAccount = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAccount = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAccount = new TableInfo("account", _columnsAccount, _foreignKeysAccount, _indicesAccount);
        final TableInfo _existingAccount = TableInfo.read(_db, "account");
        if (! _infoAccount.equals(_existingAccount)) {
          throw new IllegalStateException("Migration didn't properly handle account(sgn.zendenex.db.AccountEntity).\n"
                  + " Expected:\n" + _infoAccount + "\n"
                  + " Found:\n" + _existingAccount);
        }
      }
    }, "376993bc2aba6e858716b140c6393a3f", "1817b5060f7868795044d39459f0da67");
    // The helper gets the database name from the builder configuration and the Room callback
    // above. The configured factory decides which SQLite implementation backs it.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only writes to the tables listed here notify observers. The account observer in
    // AccountDaoImpl depends on account being in this list.
    return new InvalidationTracker(this, "game","ticket_hash","account");
  }

  @Override
  public void clearAllTables() {
    // Clearing and vacuuming can take a while, so calling this on the main thread fails instead.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All three deletes commit together. If one throws, setTransactionSuccessful is skipped and
      // endTransaction rolls back the whole clear.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `game`");
      _db.execSQL("DELETE FROM `ticket_hash`");
      _db.execSQL("DELETE FROM `account`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public AccountDao accountDao() {
    // Returns without locking once the DAO exists. On a miss the field is checked again under the
    // lock, so two racing threads create only one AccountDaoImpl.
    if (_accountDao != null) {
      return _accountDao;
    } else {
      synchronized(this) {
        if(_accountDao == null) {
          _accountDao = new AccountDaoImpl(this);
        }
        return _accountDao;
      }
    }
  }

  @Override
  public GameDao gameDao() {
    // Same lazy, locked creation as accountDao, here for the game DAO.
    if (_gameDao != null) {
      return _gameDao;
    } else {
      synchronized(this) {
        if(_gameDao == null) {
          _gameDao = new GameDaoImpl(this);
        }
        return _gameDao;
      }
    }
  }

  @Override
  public TicketHashDao ticketHashDao() {
    // Same lazy, locked creation as accountDao, here for the ticket hash DAO.
    if (_ticketHashDao != null) {
      return _ticketHashDao;
    } else {
      synchronized(this) {
        if(_ticketHashDao == null) {
          _ticketHashDao = new TicketHashDaoImpl(this);
        }
        return _ticketHashDao;
      }
    }
  }
}
