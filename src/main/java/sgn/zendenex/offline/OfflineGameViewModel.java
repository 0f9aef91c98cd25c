/*
 * Links the offline game screen to the local game and ticket repositories. It exposes the games
 * with their tickets as LiveData and deletes a game together with its ticket list. It also loads a
 * configuration document from Firestore into the AppHelper singleton.
 */
package sgn.zendenex.offline;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.List;

import sgn.zendenex.AppHelper;
import sgn.zendenex.db.repository.GameViewModel;
import sgn.zendenex.db.repository.ProfileViewModel;
import sgn.zendenex.db.repository.TicketHashViewModel;
import sgn.zendenex.pojo.fclaim.FConfig;
import sgn.zendenex.pojo.game.GameWithTicketHashList;

public class OfflineGameViewModel extends AndroidViewModel {

    private TicketHashViewModel ticketRepository;
    private GameViewModel gameRepository;

    public OfflineGameViewModel(Application application) {
        super(application);
        // these instances are created but not kept
        new GameViewModel(application);
        new ProfileViewModel(application);
        this.gameRepository = new GameViewModel(application);
        this.ticketRepository = new TicketHashViewModel(application);
        // The return value is discarded; getGames below reads getGamesWithTickets instead.
        gameRepository.getGames();
    }

    /**
     * Calls the repositories' delete methods with the game entity and its ticket list.
     */
    public void deleteGame(GameWithTicketHashList game) {
        gameRepository.deleteGame(game.gameEntity);
        ticketRepository.deleteTickets(game.ticketHashList);
    }
    public LiveData<List<GameWithTicketHashList>> getGames() {
        return gameRepository.getGamesWithTickets();
    }

    public void fetchRemoteConfig() {
        System.out.println("updateConfig start");
        // Reads one document at a fixed path asynchronously. The config is replaced only when the
        // task succeeds, the document exists and it maps to a non-null FConfig, so any failure
        // keeps the previous config.
        FirebaseFirestore.getInstance().document("/sgn/1/config/1")
                .get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(Task<DocumentSnapshot> task) {
                        if(task.isSuccessful()) {
                            DocumentSnapshot snapshot = task.getResult();
                            if(snapshot.exists()) {
                                // toObject maps the document's fields onto FConfig by name.
                                FConfig config = snapshot.toObject(FConfig.class);
                                if(config != null) {
                                    AppHelper.getInstance().setConfig(config);
                                }
                            }
                        }
                    }
                });
    }
}
