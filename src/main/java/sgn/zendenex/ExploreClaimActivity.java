/*
 * Shows the claims for a game in a list and a drawer that previews a ticket for the chosen claim.
 * ClaimViewModel supplies claim groups as LiveData, which are sorted, turned into rows and handed
 * to ClaimAdapter. When the adapter reports a selected point, the claim is stored, a sample ticket
 * marked for that claim is drawn, and the end drawer opens. A share button renders the claim
 * layout to a bitmap for sharing, and pressing back saves the adapter's current rows through the
 * view model.
 */
package sgn.zendenex;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Collections;

import app.game.zendenex.R;
import app.zendenex.claim.AddPointDialog;
import app.zendenex.claim.ClaimNameDialog;
import app.zendenex.claim.ClaimRow;
import app.zendenex.claim.ClaimSelectionListener;
import app.zendenex.claim.ClaimViewModel;
import sgn.zendenex.db.GameEntity;
import sgn.zendenex.pojo.claim.ClaimPointItem;
import sgn.zendenex.pojo.fbranding.FTicket;
import sgn.zendenex.pojo.fclaim.Claim;
import sgn.zendenex.pojo.fclaim.ClaimGroup;
import sgn.zendenex.pojo.game.ZendenexTicketData;
import sgn.zendenex.viewmodel.GameViewModel2;

public class ExploreClaimActivity  extends AppCompatActivity implements ClaimSelectionListener{

    private RecyclerView claimList;
    private TicketView ticketView;
    private AppCompatTextView totalText;
    private AppCompatTextView claimDetailText;
    private AppCompatTextView claimDetailHeader;
    private AppCompatTextView claimNameText;
    private AppCompatButton backButton;
    private AppCompatButton summaryBackButton;
    private AppCompatButton summaryShareButton;
    private AppCompatButton summaryButton;
    private DrawerLayout drawerLayout;
    private AddPointDialog pointDialog;
    private ClaimNameDialog nameDialog;

    private ClaimViewModel claimViewModel; //used to link data object to claimAdapter
    public GameEntity game;
    RelativeLayout summaryLayout;
    LinearLayout ticketListContainer;
    LinearLayout claimLayout;

    /**
     * Claim last chosen through onPointSelected; renderTicket reads its combined, name, locale and
     * desc fields, so it must be set before any render.
     */
    Claim claim;
    /**
     * Adapter receives data list and adapter model from ViewModel
     */
    ClaimAdapter claimAdapter;

    private AppCompatButton shareDivButton;


    /**
     * The default back handling runs first, then the adapter's current rows are saved with the
     * game through ClaimViewModel.saveClaims.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ArrayList<ClaimRow> claims = claimAdapter.getItems();
        claimViewModel.saveClaims(game, claims);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explore_claim);

        ticketView = findViewById(R.id.ticket_view);
        claimNameText = findViewById(R.id.claim_name_text);
        totalText = findViewById(R.id.total_txt);
        claimDetailText = findViewById(R.id.claim_detail_text);
        claimDetailHeader = findViewById(R.id.claim_detail_header);
        drawerLayout = findViewById(R.id.drawer_layout);
        backButton = findViewById(R.id.back_btn);
        summaryBackButton = findViewById(R.id.summary_back_btn);
        summaryShareButton = findViewById(R.id.summary_share_btn);
        summaryButton = findViewById(R.id.summary);
        summaryLayout = findViewById(R.id.summary_layout);
        ticketListContainer = findViewById(R.id.ticket_list_container);
        shareDivButton = findViewById(R.id.share_div_btn);
        claimLayout = findViewById(R.id.claim_layout);
         // Draws claimLayout at its current laid-out size into an ARGB_8888 bitmap and hands it to
         // AppHelper to share. Bitmap.createBitmap rejects a zero width or height, so this relies
         // on the layout having been measured.
         shareDivButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {

                Bitmap bitmap = Bitmap.createBitmap(claimLayout.getWidth(),
                        claimLayout.getHeight(), Bitmap.Config.ARGB_8888);
//Bind a canvas to it
                Canvas canvas = new Canvas(bitmap);

//Draw the view inside the canvas
                claimLayout.draw(canvas);

//Share the rendered bitmap
                AppHelper.getInstance().shareBitmap(ExploreClaimActivity.this, bitmap);
            }
        });


        // This button closes the drawer and does not leave the screen, so the claim list stays
        // visible.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                drawerLayout.closeDrawers();
            }
        });

        setupClaimList();
    }

    @Override
    public void onTotalChanged(int total) {

    }

    /**
     * Only the claim drives the redraw here; claimPointItem is just logged, and position is not
     * used.
     */
    private void updateTicketSet(Claim claim, ClaimPointItem claimPointItem, int position) {
        System.out.println(" updateTicketSet claimPointItem " + claimPointItem);
        this.claim = claim;
        renderTicket();

    }

    /*************
     * Claim Adapter Listener
     **********************/

    @Override
    public void onHeaderClicked(int index) {
        System.out.println("onClaimHeaderClick " +  index);
    }

    /**
     * The ticket is rendered before the end drawer opens, so the drawer shows the newly chosen
     * claim as it slides in.
     */
    @Override
    public void onPointSelected(Claim claim, ClaimPointItem claimPointItem, int position) {
        System.out.println(" onClaimClick claimPointItem " + claimPointItem);
        updateTicketSet(claim, claimPointItem, position);
        drawerLayout.openDrawer(Gravity.END);

    }

    @Override
    public void onClaimSelected(ClaimRow claimRow) {

    }



    /*************
     * End  Claim Adapter Listener
     **********************/

    /**************
     * Setup Claim List
     *
     * RecyclerView Claim Adapter
     *
     * Setup Observer
     ***********/

    private void setupClaimList() {

        // ViewModelProviders.of(this) scopes the view models to this activity, so they persist
        // across configuration changes such as rotation.
        claimViewModel = ViewModelProviders.of(this).get(ClaimViewModel.class);
        GameViewModel2 gameViewModel = ViewModelProviders.of(this).get(GameViewModel2.class);

        FirebaseAnalytics.getInstance(this);
        claimList = findViewById(R.id.claim_list);
        // The two dialogs are still unassigned fields at this point, so the adapter
        // receives whatever they hold now.
        claimAdapter = new ClaimAdapter(this, new ArrayList<>(),claimViewModel, pointDialog, nameDialog, this);
        // The adapter starts with an empty list; its rows arrive later through the observer set up
        // in observeClaims.
        claimList.setLayoutManager(new LinearLayoutManager(this));
        claimList.setAdapter(claimAdapter);


        // Observer
        observeClaims();


    }

    /**************
     * observe LiveData
     ***********/

    private void observeClaims() {
        // Observing with this activity as lifecycle owner delivers updates only while it is active
        // and detaches the observer when it is destroyed.
        claimViewModel.getClaimGroups().observe(this, new Observer<ArrayList<ClaimGroup>>() {
            @Override
            public void onChanged(ArrayList<ClaimGroup> claimGroups) {
                // An empty group list returns early, so the adapter keeps whatever rows it already
                // shows.
                if(InputUtils.isEmptyList(claimGroups)){
                    return;
                }
                // Sorts the groups in place by ClaimGroup's natural ordering before the rows are
                // built, so the list order follows that ordering.
                Collections.sort(claimGroups);

                //Build claim items from claim groups
                ArrayList<ClaimRow> claimRows = claimViewModel.buildClaimItems(claimGroups, game);
                //Updates claims recycler view
                claimAdapter.setItems(claimRows);
            }
        });

    }

    @Override
    public void onClearSelection() {
    }

    private void renderTicket() {

        // One default FTicket serves both as the tickets' branding and as the source of the header
        // text.
        FTicket branding = new FTicket();
        int ticketCount;
        // Clearing the container first stops tickets from stacking up when several claims are
        // chosen one after another.
        ticketListContainer.removeAllViews();


        // A combined claim shows a full set of six tickets
        ticketCount = claim.combined?  6 : 1;

        // Inflated without a parent; the view is attached to the container only at the end, after
        // the ticket has been filled in.
        View ticketItemView = LayoutInflater.from(this).inflate(R.layout.ticket_item_new, null);
        TicketView ticketView = ticketItemView.findViewById(R.id.ticket_view);
        ImageView imageView = ticketItemView.findViewById(R.id.delete_icon);
        //Hide the delete icon
        imageView.setVisibility(View.GONE);

        ArrayList<ZendenexTicketData> ticketDataList = new ArrayList<>();
        // Each ticket comes from AppHelper.getTicket with the same argument and is numbered from
        // 1. For example, a combined claim gives six tickets with ids 1 to 6, and a single claim
        // gives one ticket with id 1.
        for(int i = 0; i< ticketCount; i++){
            ZendenexTicketData zendenexTicketData = AppHelper.getInstance().getTicket(743);
            zendenexTicketData.ticket_id = i+1;
            ticketDataList.add(zendenexTicketData);

        }

        ticketView.setTickets(ticketDataList, false, branding , null);

        // A combined claim labels the ticket set from the whole list, while a single claim shows
        // the number of its one ticket at index 0.
        if(claim.combined){
            ticketView.setTicketSetText(ticketDataList);
        } else {
            ticketView.setTicketNumber(ticketDataList.get(0));

        }

        ticketView.setHeaderText(branding);
        // Marking happens after the tickets and header are set, so the claim's highlights are
        // applied to the finished ticket.
        ticketView.markTicketsForClaim(claim);

        ticketListContainer.addView(ticketItemView);


        // A locale that is not blank replaces the claim's name as the displayed title.
        String claimName = claim.name;
        if(!InputUtils.isBlank(claim.locale)){
            claimName = claim.locale;
        }
        claimNameText.setText(claimName);
        claimDetailText.setText(claim.desc);


    }

    /**
     * Returns null, not a list, so any caller of this listener method receives null from this
     * screen.
     */
    @Override
    public ArrayList<ClaimRow> getSelectedClaims() {
        return null;
    }
}
