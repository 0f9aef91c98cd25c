/*
 * Declares one query that exposes the stored account row as observable LiveData.
 */
package sgn.zendenex.db;

import androidx.lifecycle.LiveData;

public interface AccountDao {
    LiveData<AccountEntity> observeAccount();
}
