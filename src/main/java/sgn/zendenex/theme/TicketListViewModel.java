/*
 * Fetches the selectable ticket styles from Firestore once, when the view model is built, and
 * publishes the active ones through the tickets LiveData. saveGameTicket writes a chosen style
 * into a game's data and saves the game through the repository.
 */
package sgn.zendenex.theme;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;

import sgn.zendenex.db.GameEntity;
import sgn.zendenex.db.repository.GameViewModel;
import sgn.zendenex.pojo.fbranding.FTicket;
import sgn.zendenex.pojo.game.GameData;

public class TicketListViewModel extends AndroidViewModel {
    private MutableLiveData<ArrayList<FTicket>> tickets;
    /**
     * The GameViewModel from sgn.zendenex.db.repository, used here as the store that saves games.
     */
    private GameViewModel repository;

    public TicketListViewModel(Application application) {
        super(application);

        tickets = new MutableLiveData<>();
        repository = new GameViewModel(application);
        // Loading starts in the constructor, so each instance queries Firestore once, and
        // observers get the list after it arrives.
        loadTickets();
    }

    private void loadTickets() {
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        String docPath = "sgn/1/ticket/1";
        firestore.document(docPath).collection("list")
                .get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        FTicket ticket;
                        ArrayList<FTicket> list = new ArrayList<>();
                        // On a failed query nothing is posted, so the LiveData keeps no value and
                        // observers are never called.
                        if (task.isSuccessful()) {
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                ticket = document.toObject(FTicket.class);

                                // Inactive styles are left out, so they never reach the list.
                                if(!ticket.active)
                                {
                                    continue;
                                }
                                // The Firestore document id becomes the ticket id, overwriting
                                // whatever the mapped object held.
                                ticket.id = document.getId();

                                list.add(ticket);
                            }

                            // setValue is allowed here because Firestore task listeners run on the
                            // main thread by default.
                            tickets.setValue(list);
                        }
                    }
                });

    }
    // Stores the chosen ticket style on the game and saves the game.
    public void  saveGameTicket(GameEntity game, FTicket ticket)
    {
        GameData gameData = game.getGameData();
        // Without game data nothing is written or saved.
        if(gameData == null)
            return;
        gameData.setGameFTicket(ticket);
        game.setGameData(gameData);
        repository.saveGame(game);


    }

    public LiveData<ArrayList<FTicket>> getTickets() {
        return tickets;
    }
}
