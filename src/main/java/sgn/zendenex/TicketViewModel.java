/*
 * Loads active tickets from Firestore once, when the view model is created, and exposes them as
 * LiveData. The query reads the list collection under one fixed document path. Its callback keeps
 * documents whose active flag is set, copies each document id into its ticket, and publishes the
 * list.
 */
package sgn.zendenex;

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

import sgn.zendenex.pojo.fbranding.FTicket;

public class TicketViewModel extends AndroidViewModel {

    private MutableLiveData<ArrayList<FTicket>> tickets = new MutableLiveData<ArrayList<FTicket>>();

    public TicketViewModel(Application application) {
        super(application);
        loadTickets();
    }

    private void loadTickets() {
        FirebaseFirestore.getInstance().document("sgn/1/ticket/1").collection("list").get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(Task<QuerySnapshot> task) {
                ArrayList<FTicket> ticketList = new ArrayList<>();
                if (task.isSuccessful()) {
                    for (QueryDocumentSnapshot document : task.getResult()) {
                        FTicket ticket = document.toObject(FTicket.class);
                        if (ticket.active) {
                            ticket.id = document.getId();
                            ticketList.add(ticket);
                        }
                    }
                    // The value is set only when the query succeeds, so on failure observers never
                    // receive a value; a success with no active tickets publishes an empty list.
                    tickets.setValue(ticketList);
                }
            }
        });
    }

    /**
     * Typed as LiveData so callers can observe the list but not set it.
     */
    public LiveData<ArrayList<FTicket>> getTickets() {

        return tickets;

    }
}
