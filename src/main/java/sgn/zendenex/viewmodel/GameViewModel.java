/*
 * Exposes the stored account as LiveData by delegating to a ProfileViewModel that the constructor
 * creates from the application, and holds no other state.
 */
package sgn.zendenex.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import sgn.zendenex.db.AccountEntity;
import sgn.zendenex.db.repository.ProfileViewModel;

public class GameViewModel extends AndroidViewModel {

    private ProfileViewModel repository;

    public GameViewModel(Application application) {
        super(application);
        repository = new ProfileViewModel(getApplication());
    }

    public LiveData<AccountEntity> observeAccount() {
      return   repository.observeAccount();
    }


}
