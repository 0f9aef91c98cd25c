/*
 * Exposes the stored account from the shared database's AccountDao as LiveData so screens can
 * observe it; it keeps no other state.
 */
package sgn.zendenex.db.repository;

import android.app.Application;

import androidx.lifecycle.LiveData;

import sgn.zendenex.db.AccountDao;
import sgn.zendenex.db.AccountEntity;
import sgn.zendenex.db.MyDatabase;

public class ProfileViewModel {

    private AccountDao dao;

    public ProfileViewModel(Application application) {
        MyDatabase database = MyDatabase.getInstance(application);
        dao = database.accountDao();
    }

    public LiveData<AccountEntity> observeAccount() {
        return dao.observeAccount();
    }

}
