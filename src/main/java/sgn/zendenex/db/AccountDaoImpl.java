/*
 * Implements AccountDao on top of a Room database. observeAccount returns LiveData whose value is
 * recomputed on the database's query executor: it reads the single account row with id -1 and maps
 * its columns into an AccountEntity. A table observer registered with the invalidation tracker
 * marks that LiveData stale whenever the account table changes, which causes another read. The
 * statement adapters use the same column encodings as the read path: strings or NULL, dates as
 * millisecond timestamps through DateConverter, and booleans as 1 or 0.
 */
package sgn.zendenex.db;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.lifecycle.ComputableLiveData;
import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.InvalidationTracker.Observer;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Set;

@SuppressWarnings("unchecked")
public final class AccountDaoImpl implements AccountDao {
  /**
   * Every query and observer registration in this class goes through this database.
   */
  private final RoomDatabase __db;

  public AccountDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // The statement adapters are built but not kept; no method here uses them.
    new EntityInsertionAdapter<AccountEntity>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE overwrites an existing row with the same id instead of failing. The
        // eleven placeholders are filled by position in bind below.
        return "INSERT OR REPLACE INTO `account`(`id`,`data`,`data1`,`data2`,`data3`,`int1`,`int2`,`date1`,`date2`,`boolean1`,`boolean2`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AccountEntity value) {
        // Placeholder indexes start at 1 and must follow the column order of the statement.
        // Nullable String fields are bound as SQL NULL explicitly.
        stmt.bindLong(1, value.id);
        if (value.data == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.data);
        }
        if (value.data1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.data1);
        }
        if (value.data2 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.data2);
        }
        if (value.data3 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.data3);
        }
        stmt.bindLong(6, value.int1);
        stmt.bindLong(7, value.int2);
        final Long _tmp;
        // A null Date becomes a null Long and is stored as NULL; otherwise the column holds epoch
        // milliseconds.
        _tmp = DateConverter.toTimestamp(value.date1);
        if (_tmp == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, _tmp);
        }
        final Long _tmp_1;
        _tmp_1 = DateConverter.toTimestamp(value.date2);
        if (_tmp_1 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, _tmp_1);
        }
        final int _tmp_2;
        // Booleans go into NOT NULL INTEGER columns as 1 or 0. observeAccount reads any nonzero
        // value back as true.
        _tmp_2 = value.boolean1 ? 1 : 0;
        stmt.bindLong(10, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.boolean2 ? 1 : 0;
        stmt.bindLong(11, _tmp_3);
      }
    };
    new EntityDeletionOrUpdateAdapter<AccountEntity>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched on the primary key only, so only the id is bound.
        return "DELETE FROM `account` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AccountEntity value) {
        stmt.bindLong(1, value.id);
      }
    };
    new EntityDeletionOrUpdateAdapter<AccountEntity>(__db) {
      @Override
      public String createQuery() {
        // The WHERE placeholder is the twelfth parameter, bound after the eleven SET values. Both
        // the SET id and the WHERE id take value.id, so this statement never changes a row's key.
        return "UPDATE OR REPLACE `account` SET `id` = ?,`data` = ?,`data1` = ?,`data2` = ?,`data3` = ?,`int1` = ?,`int2` = ?,`date1` = ?,`date2` = ?,`boolean1` = ?,`boolean2` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AccountEntity value) {
        stmt.bindLong(1, value.id);
        if (value.data == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.data);
        }
        if (value.data1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.data1);
        }
        if (value.data2 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.data2);
        }
        if (value.data3 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.data3);
        }
        stmt.bindLong(6, value.int1);
        stmt.bindLong(7, value.int2);
        final Long _tmp;
        _tmp = DateConverter.toTimestamp(value.date1);
        if (_tmp == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, _tmp);
        }
        final Long _tmp_1;
        _tmp_1 = DateConverter.toTimestamp(value.date2);
        if (_tmp_1 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, _tmp_1);
        }
        final int _tmp_2;
        _tmp_2 = value.boolean1 ? 1 : 0;
        stmt.bindLong(10, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.boolean2 ? 1 : 0;
        stmt.bindLong(11, _tmp_3);
        stmt.bindLong(12, value.id);
      }
    };
  }

  @Override
  public LiveData<AccountEntity> observeAccount() {
    // Selects the one row whose id is -1, which is also the default id of a new AccountEntity. The
    // query takes no bind arguments, so the pooled query object is acquired with a count of zero.
    final String _sql = "SELECT * FROM account WHERE id is -1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // compute runs on the query executor, off the calling thread. getLiveData at the end returns
    // the LiveData that receives each computed value.
    return new ComputableLiveData<AccountEntity>(__db.getQueryExecutor()) {
      private Observer _observer;

      @Override
      protected AccountEntity compute() {
        // The observer is created on the first compute only. It is registered weakly, so this
        // field's strong reference keeps it alive for as long as this computable exists.
        if (_observer == null) {
          _observer = new Observer("account") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              // Marks the current value stale, so compute runs again and publishes a fresh row.
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          // Columns are looked up by name, so a missing column throws before any row is read, even
          // when the table is empty.
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfData = _cursor.getColumnIndexOrThrow("data");
          final int _cursorIndexOfData1 = _cursor.getColumnIndexOrThrow("data1");
          final int _cursorIndexOfData2 = _cursor.getColumnIndexOrThrow("data2");
          final int _cursorIndexOfData3 = _cursor.getColumnIndexOrThrow("data3");
          final int _cursorIndexOfInt1 = _cursor.getColumnIndexOrThrow("int1");
          final int _cursorIndexOfInt2 = _cursor.getColumnIndexOrThrow("int2");
          final int _cursorIndexOfDate1 = _cursor.getColumnIndexOrThrow("date1");
          final int _cursorIndexOfDate2 = _cursor.getColumnIndexOrThrow("date2");
          final int _cursorIndexOfBoolean1 = _cursor.getColumnIndexOrThrow("boolean1");
          final int _cursorIndexOfBoolean2 = _cursor.getColumnIndexOrThrow("boolean2");
          final AccountEntity _result;
          // With no matching row the result is null, so observers see null until an account row
          // with id -1 exists.
          if(_cursor.moveToFirst()) {
            _result = new AccountEntity();
            _result.id = _cursor.getInt(_cursorIndexOfId);
            _result.data = _cursor.getString(_cursorIndexOfData);
            _result.data1 = _cursor.getString(_cursorIndexOfData1);
            _result.data2 = _cursor.getString(_cursorIndexOfData2);
            _result.data3 = _cursor.getString(_cursorIndexOfData3);
            _result.int1 = _cursor.getInt(_cursorIndexOfInt1);
            _result.int2 = _cursor.getInt(_cursorIndexOfInt2);
            final Long _tmp;
            // A NULL date column stays null instead of being read as a number.
            if (_cursor.isNull(_cursorIndexOfDate1)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfDate1);
            }
            _result.date1 = DateConverter.fromTimestamp(_tmp);
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfDate2)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfDate2);
            }
            _result.date2 = DateConverter.fromTimestamp(_tmp_1);
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfBoolean1);
            // Any nonzero stored value reads as true, which matches the 1 or 0 used when binding.
            _result.boolean1 = _tmp_2 != 0;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfBoolean2);
            _result.boolean2 = _tmp_3 != 0;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed even when a column lookup throws.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query object is shared by every compute call, so it is released only when
        // this computable is collected.
        _statement.release();
      }
    }.getLiveData();
  }
}
