/*
 * Lists the ticket styles held by BillingViewModel in a vertical RecyclerView. onCreate gets the
 * view model, observes its ticket list, builds an adapter with an empty list and asks the view
 * model to refresh. Each LiveData update then replaces the adapter's data. Selecting a ticket does
 * nothing, and the exit button is hidden.
 */
package sgn.zendenex;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.game.zendenex.R;

import java.util.ArrayList;

import sgn.zendenex.adapter.FTicketAdapter;
import sgn.zendenex.billing.BillingViewModel;
import sgn.zendenex.pojo.fbranding.FTicket;

public class TicketSampleList extends AppCompatActivity implements FTicketAdapter.OnTicketSelectListener {

    RecyclerView ticketRecycler;
    private FTicketAdapter ticketListAdapter;
    private BillingViewModel billingViewModel;

    /**
     * The latest list delivered by the view model; null until the first update.
     */
    private ArrayList<FTicket> tickets;
    private void observeTickets() {
        billingViewModel.getTickets().observe(this, new Observer<ArrayList<FTicket>>() {
            @Override
            public void onChanged(ArrayList<FTicket> loadedTickets) {
                tickets = loadedTickets;

                ticketListAdapter.setTickets(tickets);
            }
        });
    }

    @Override
    public void onTicketSelected(int position) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_ticket_activity);

        billingViewModel = ViewModelProviders.of(this).get(BillingViewModel.class);

        // Registering before the adapter exists works because LiveData delivers values only once
        // the activity is started, and by then onCreate has assigned ticketListAdapter.
        observeTickets();
        ticketRecycler = findViewById(R.id.ticket_list);
        // Starts empty; observeTickets swaps in each loaded list.
        ticketListAdapter = new FTicketAdapter(this, new ArrayList<FTicket>(), this, "Zendenex Book");
        ticketRecycler.setLayoutManager(new LinearLayoutManager(this));
        ticketRecycler.setAdapter(ticketListAdapter);

        AppCompatButton closeButton = findViewById(R.id.exit_game);
        closeButton.setVisibility(View.GONE);

        // Loads the ticket styles that observeTickets shows.
        billingViewModel.refreshData(true);
    }
}
