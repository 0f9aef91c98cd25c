/*
 * Runs a number-calling game screen: a board view, a drawer that shows either the player tickets
 * or the claim rows, and claim summary panels, any of which can be shared as a PNG image. onCreate
 * wires the views and adapters and then calls loadGame, which observes the stored game by the id
 * in the intent; each emission re-inits the board, splits the player tickets into sets on the
 * first load, and rebuilds claim rows and the summary when auto verification is on. Board events
 * from numberScreen and approval or share events from claim rows come back through the callback
 * methods. currentGame, playerTickets, ticketGroups and claimItems are shared state, replaced
 * rather than edited, and the adapters must exist before loadGame because the observer uses
 * ticketAdapter.
 */
package sgn.zendenex;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.FileProvider;
import androidx.core.util.Pair;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.game.zendenex.R;
import sgn.zendenex.adapter.TicketAdapter;
import sgn.zendenex.callback.BoardCallback;
import sgn.zendenex.callback.ClaimItem;
import app.zendenex.claim.ClaimAdapter2;
import app.zendenex.claim.ClaimViewModel;
import sgn.zendenex.pojo.claim.ClaimData;
import sgn.zendenex.pojo.claim.ClaimDataItem;
import sgn.zendenex.pojo.claim.ClaimInfo;
import sgn.zendenex.pojo.claim.ClaimPointItem;
import sgn.zendenex.pojo.fbranding.FTicket;
import sgn.zendenex.pojo.fclaim.Claim;
import sgn.zendenex.pojo.game.Board90Data;
import sgn.zendenex.pojo.game.GameData;
import sgn.zendenex.pojo.game.GameWithTicketHashList;
import sgn.zendenex.pojo.game.PlayerTicketData;
import sgn.zendenex.pojo.game.ZendenexTicketData;
import sgn.zendenex.viewmodel.GameViewModel2;

/**
 * Receives board events (number updates, ready images, reset, history taps) from numberScreen, and
 * approval and share events from claim rows through ClaimAdapter2.
 */
public class NumberActivity extends AppCompatActivity implements BoardCallback, ClaimAdapter2.ClaimActionListener {

    /**
     * Custom board view from the layout; its board field is passed when tickets are rendered and
     * claim rows are built, so both use the numbers called so far.
     */
    NumberGeneratorScreen numberScreen;

    private GameViewModel2 ticketViewModel;
    /**
     * Latest non-null game from the LiveData; it stays null until the first emission, which is why
     * the callbacks that read it return early when it is null.
     */
    private GameWithTicketHashList currentGame;

    private RecyclerView ticketList;
    private TicketAdapter ticketAdapter;
    private ClaimAdapter2 claimAdapter;

    /**
     * Player tickets split into sets of AppHelper.getTicketsPerSet() tickets; each inner list is
     * one set and is drawn as one ticket item. The field is reassigned, not edited, by
     * setTicketsFromPlayers and updateClaims, and the adapter gets the new list through
     * updateTickets.
     */
    ArrayList<ArrayList<ZendenexTicketData>> ticketGroups;
    /**
     * Flat rows for the claim adapter; only rows with type 2 carry a claimInfo, and only those are
     * counted as pending or approved.
     */
    ArrayList<ClaimItem> claimItems;

    private DrawerLayout drawerLayout;
    private NestedScrollView summaryScrollView;
    private LinearLayout  summaryContainer, pendingContainer, playerTicketContainer, winningLayout, pendingLayout;
    private RelativeLayout summaryLayout;
    private AppCompatButton backButton;
    private AppCompatButton shareButton, summaryButton, searchButton;
    private ImageView summaryShareButton, pendingShareButton, setImage;
    private AppCompatEditText searchText;
    FirebaseAnalytics analytics;
    /**
     * Null until the first game emission; observeGame uses that null test so the initial split
     * into sets happens once, while updateClaims reassigns it on every claim refresh.
     */
    private List<PlayerTicketData> playerTickets;
    /**
     * Branded ticket read from the game data on the first emission and reused for every TicketView
     * that renderTickets draws.
     */
    private FTicket fTicket;

    /**
     * Filters sets by comma-separated terms; the TextWatcher passes the text trimmed and
     * lowercased, which the name test needs because names are lowercased here but terms are not. A
     * blank value restores the full list. For example "12, ra" keeps every set holding ticket id
     * 12 or a player whose name starts with "ra".
     */
    private void searchTickets(String value) {
        String[] search = value.split(",");
        shareButton.setVisibility(View.GONE);
        if(InputUtils.isBlank(value)){
            refreshTickets();
            return;
        }
        // Holds the same inner lists as ticketGroups, so the adapter and renderTickets draw the
        // original set objects.
        ArrayList<ArrayList<ZendenexTicketData>> filteredGroups = new ArrayList<>();
        for(int i=0; i< ticketGroups.size(); i++){
            ArrayList<ZendenexTicketData> group = ticketGroups.get(i);
            for(int s=0; s<search.length; s++){
                String find = search[s].trim();
                if(!InputUtils.isBlank(find)){
                    // Each term is tried two ways: its parsed number against ticket_id and its raw
                    // text as a name prefix.
                    int findTicketId = InputUtils.parseIntOrZero(find);
                    for(int j=0; j< group.size(); j++){
                        ZendenexTicketData ticket = group.get(j);
                        String lowerCase = ticket.player_name.toLowerCase();
                        int index = lowerCase.indexOf(find);
                        // a term matches a ticket id or the start of a player name
                        boolean isNamePrefix = index == 0;
                        // One matching ticket is enough to keep its whole set; the break ends the
                        // scan of that set for the current term.
                        if (ticket.ticket_id == findTicketId || isNamePrefix) {
                            filteredGroups.add(group);
                            break;
                        }
                    }
                }
            }


        }
        shareButton.setVisibility(View.GONE);
        // Inline rendering and the share button are used only for 30 tickets or fewer; above that,
        // playerTicketContainer is not redrawn and the share button stays hidden.
        int ticketCount = AppHelper.getInstance().countTickets(filteredGroups);
        if (ticketCount <= 30) {
            shareButton.setVisibility(View.VISIBLE);
            renderTickets(filteredGroups);
        }
        // The adapter gets the filtered groups whatever their size.
        ticketAdapter.updateTickets(filteredGroups, currentGame);
        ticketAdapter.notifyDataSetChanged();
    }

    /**
     * Draws one ticket_item_new per set into playerTicketContainer, the view the share button
     * captures. It clears the container first so repeated calls don't stack rows, and a null or
     * empty list leaves it empty.
     */
    private void renderTickets(ArrayList<ArrayList<ZendenexTicketData>> tickets){
        playerTicketContainer.removeAllViews();
        if (InputUtils.isEmptyList(tickets)) {
            return;
        }
        for (int i = 0; i < tickets.size(); i++) {
            ArrayList<ZendenexTicketData> zendenexTickets = tickets.get(i);
            View layout = LayoutInflater.from(this).inflate(R.layout.ticket_item_new, null);
            TicketView ticket = layout.findViewById(R.id.ticket_view);
            ImageView deleteIcon = layout.findViewById(R.id.delete_icon);
            // Delete icons are hidden in these inline rows.
            deleteIcon.setVisibility(View.GONE);
            ticket.setTickets(zendenexTickets, false, fTicket, numberScreen.board);
            ticket.setTicketSetText(zendenexTickets);
            layout.setAlpha(1);
            playerTicketContainer.addView(layout);
        }
    }

    /**
     * Re-splits the given player tickets using the current per-set size and redraws the ticket
     * views. It runs on the first game load and again when the set-size icon is tapped, after
     * nextSetSizeIcon has changed that size.
     */
    private void setTicketsFromPlayers(List<PlayerTicketData> tickets){
        int ticketsPerSet = AppHelper.getInstance().getTicketsPerSet();
        int totalSetsFromGame = 0;
        if (currentGame != null) {
            GameData gameData = JsonConverter.getInstance().fromJson(currentGame.gameEntity.data, GameData.class);
            totalSetsFromGame = gameData.num_set_ticket;
        }
        ticketGroups = GameViewModel2.splitTicketSets(tickets, ticketsPerSet);
        refreshTickets();
    }

    /**
     * Fills two panels from the claim data: the summary gets a row for every point of every claim,
     * followed by its winner rows, and the pending panel gets a row only for points whose
     * isPending() is true. sno numbers summary rows across all claims and pendingCounter numbers
     * pending rows on its own. So claim A with two points and claim B with one give summary
     * numbers 1, 2, 3, and if only A's second point is pending the pending panel shows "1. A ( " +
     * ordinalSuffix(1) + " )".
     */
    private void renderClaimSummary(ClaimData claimData) {
        // Decided once for all of the claim data, so the set column is shown on every row or on
        // none.
        boolean showSetNumber = ClaimViewModel.hasUnsetPoints(claimData);

        // Both containers are cleared before the null check, so null or empty claim data leaves
        // both panels empty.
        summaryContainer.removeAllViews();
        pendingContainer.removeAllViews();
        if (claimData == null || InputUtils.isEmptyList(claimData.claim_data_list)) {
            return;
        }
        int sno = 0;
        int pendingCounter = 0;

        for (int i = 0; i < claimData.claim_data_list.size(); i++) {
            ClaimDataItem item = claimData.claim_data_list.get(i);
            int pointSize = item.point_list.size();
            for (int j = 0; j < item.point_list.size(); j++) {
                ClaimPointItem pointItem = item.point_list.get(j);
                sno++;
                View layout = LayoutInflater.from(this).inflate(R.layout.item_claim_verify_summary, null);
                AppCompatTextView name = layout.findViewById(R.id.name_txt);
                AppCompatTextView setTxt = layout.findViewById(R.id.set_txt);
                AppCompatTextView point = layout.findViewById(R.id.point_txt);
                Claim claim = item.claim;
                String text = claim.name;
                // A non-blank locale text replaces the claim name in every row of this claim.
                if (!InputUtils.isBlank(claim.locale)) {
                    text = item.claim.locale;
                }
                // When a claim has several points, the zero-based point index j goes through
                // ordinalSuffix to tell the rows apart.
                if (pointSize > 1) {
                    name.setText(sno + ". " + text + " ( " + AppHelper.ordinalSuffix(j) + " )");
                } else {
                    name.setText(sno + ". " + text);
                }
                point.setText(pointItem.point + "");
                if (showSetNumber) {
                    setTxt.setVisibility(View.VISIBLE);
                    setTxt.setText(AppHelper.getTicketSetLabel(pointItem.set_ticket));
                } else {
                    setTxt.setVisibility(View.GONE);
                }
                summaryContainer.addView(layout);

                if (pointItem.isPending()) {
                    pendingCounter++;
                    // A fresh view is inflated for the pending panel because the summary row is
                    // already attached to summaryContainer and a view can have only one parent.
                    layout = LayoutInflater.from(this).inflate(R.layout.item_claim_verify_summary, null);
                    AppCompatTextView pendingName = layout.findViewById(R.id.name_txt);
                    AppCompatTextView pendingPoint = layout.findViewById(R.id.point_txt);
                    setTxt = layout.findViewById(R.id.set_txt);
                    pendingName.setText((pendingCounter) + ". " + (pointSize > 1 ? text + " ( " + AppHelper.ordinalSuffix(j) + " )" : text));
                    pendingPoint.setText(pointItem.point + "");
                    if (showSetNumber) {
                        setTxt.setVisibility(View.VISIBLE);
                        setTxt.setText(AppHelper.getTicketSetLabel(pointItem.set_ticket));
                    } else {
                        setTxt.setVisibility(View.GONE);
                    }
                    pendingContainer.addView(layout);
                }

                int claimInfoSize = pointItem.claim_info_list.size();
                // Used below to show the share of a point: with point 100 and two approved claims
                // the winner row reads "( 100/2 )", and with one it reads "( 100 )".
                int approvedCount = pointItem.getApprovedClaimCount();
                for (int k = 0; k < claimInfoSize; k++) {
                    ClaimInfo claimInfo = pointItem.claim_info_list.get(k);
                    // Only claim infos with STATUS_ACTIVE get winner rows under the summary row.
                    if (claimInfo.status == ClaimViewModel.STATUS_ACTIVE) {
                        layout = LayoutInflater.from(this).inflate(R.layout.item_claim_winner_item, null);
                        AppCompatTextView winnerName = layout.findViewById(R.id.name_txt);
                        AppCompatTextView winnerPoint = layout.findViewById(R.id.point_txt);
                        String winheader = "";
                        String winValue = "";
                        // When the pair exists, its second value is the header and its first is
                        // the value. Otherwise the header is the name of the last ticket in
                        // getClaimTicketList and the value joins all ticket ids with commas, e.g.
                        // ids 4 and 9 give "(4,9)".
                        Pair pair = claimInfo.getClaimTicketInfo();
                        if (pair == null) {
                        } else {
                            winheader = (String) pair.second;
                            winValue = pair.first + "";
                        }
                        if (pair == null) {
                            winValue = "";
                            for (int l = 0; l < claimInfo.getClaimTicketList().size(); l++) {
                                winheader = claimInfo.getClaimTicketList().get(l).name;
                                winValue = (l == 0 ? winValue + claimInfo.getClaimTicketList().get(l).id : winValue + "," + claimInfo.getClaimTicketList().get(l).id);
                            }
                        }
                        winnerName.setText(winheader.toUpperCase() + " (" + winValue + ")");
                        if (approvedCount > 1) {
                            winnerPoint.setText("( " + pointItem.point + "/" + approvedCount + " )");
                        } else {
                            winnerPoint.setText("( " + pointItem.point + " )");
                        }
                        summaryContainer.addView(layout);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds playerTickets and ticketGroups from the game on each call, and must do so before
     * buildClaimRows because the groups are one of its inputs. It then pushes the new rows to the
     * claim adapter and redraws both summary panels.
     */
    private void updateClaims(ClaimData claimData, GameWithTicketHashList gameWithTicketHashList) {
        playerTickets = GameViewModel2.getAllPlayerTickets(gameWithTicketHashList);
        int ticketsPerSet = AppHelper.getInstance().getTicketsPerSet();
        ticketGroups = GameViewModel2.splitTicketSets(playerTickets,ticketsPerSet);
        claimItems = GameViewModel2.buildClaimRows(claimData, ticketGroups, numberScreen.board);
        refreshClaims();
        renderClaimSummary(claimData);
    }

    /**
     * Counts claim rows (type 2) whose status equals ClaimViewModel.STATUS_PENDING; other row types
     * are skipped. Returns 0 for a null or empty list.
     */
    private int countPendingClaims(ArrayList<ClaimItem> items) {
        if (InputUtils.isEmptyList(items)) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < items.size(); i++) {
            ClaimItem item = items.get(i);
            if (item.type != 2) {
                continue;
            }
            if (item.claimInfo.status == ClaimViewModel.STATUS_PENDING) {
                count++;
            }
        }
        return count;
    }

    /**
     * Runs on every change to the stored game. Board and ticket adapter game and board are
     * refreshed every time, while the branded ticket and the ticket list are built only on the first load.
     */
    private void observeGame(int gameId) {
        ticketViewModel.getGameWithTicketHashLiveData(gameId).observe(this, new Observer<GameWithTicketHashList>() {
            @Override
            public void onChanged(GameWithTicketHashList gameWithTicketHash) {
                System.out.println("sgn observeCurrentGame");
                // Emissions without a game entity are ignored, so currentGame only ever moves to a
                // usable game.
                if (gameWithTicketHash != null && gameWithTicketHash.gameEntity != null) {
                    currentGame = gameWithTicketHash;
                    // Game data is stored as a JSON string and parsed again on every emission; if
                    // it does not parse, the method stops after currentGame has already been
                    // updated.
                    GameData gameData = JsonConverter.getInstance().fromJson(currentGame.gameEntity.data, GameData.class);
                    if (gameData == null) {
                        return;
                    }
                    if(fTicket == null) {
                        fTicket = gameData.getFTicket(currentGame);
                    }
                    // The board is re-initialised on every emission, so called numbers saved
                    // elsewhere appear here.
                    numberScreen.initBoard(gameData.numberGridData, currentGame);

                    // The first emission splits the tickets into sets; after that, only the
                    // set-size icon and updateClaims re-split them.
                    if(playerTickets == null) {
                        playerTickets = GameViewModel2.getAllPlayerTickets(currentGame);
                        setTicketsFromPlayers(playerTickets);
                    }

                    // With auto verification off, claimItems stays the empty list from onCreate,
                    // so onApprovalChanged and onHistoryClick return early.
                    boolean isClaimVerifyEnabled = ClaimViewModel.isAutoVerifyEnabled(currentGame);
                    if(isClaimVerifyEnabled){
                        System.out.println("checking isClaimVerifyEnabled " + isClaimVerifyEnabled);
                        updateClaims(gameData.claim_data, currentGame);
                    }
                    ticketAdapter.setGame(currentGame);
                    ticketAdapter.setBoard(gameData.numberGridData);
                }
            }
        });
    }

    /**
     * The game id must come in the "game_id" extra; the -1 default means it is missing, and the
     * activity finishes without observing anything.
     */
    private void loadGame() {
        int gameId = getIntent().getIntExtra("game_id", -1);
        if (gameId == -1) {
            finish();
            return;
        }
        observeGame(gameId);
    }

    /**
     * Switches the shared RecyclerView to the ticket adapter and shows the search field and
     * set-size icon without opening or closing the drawer; the share button uses the same
     * 30-ticket limit as refreshTickets.
     */
    private void showTicketsView(){
        searchButton.setVisibility(View.GONE);
        setImage.setVisibility(View.VISIBLE);
        searchText.setVisibility(View.VISIBLE);
        summaryButton.setVisibility(View.GONE);
        shareButton.setVisibility(View.GONE);
        summaryScrollView.setVisibility(View.GONE);
        int ticketCount = AppHelper.getInstance().countTickets(ticketGroups);
        if (ticketCount <= 30) {
            shareButton.setVisibility(View.VISIBLE);
        }
        ticketList.setAdapter(ticketAdapter);
    }

    /**
     * Always switches to the ticket view first, then opens the end drawer if it is closed or
     * closes it if it is open.
     */
    private void toggleTicketsDrawer(){
        showTicketsView();
        if (drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawers();
        } else {
            drawerLayout.openDrawer(Gravity.END);
        }
    }

    /**
     * Switches the shared RecyclerView to claim rows and toggles the drawer; searchButton lets the
     * user move from here to the ticket view without closing it.
     */
    private void showClaimsView(){
        ticketList.setAdapter(claimAdapter);
        summaryButton.setVisibility(View.VISIBLE);
        shareButton.setVisibility(View.GONE);
        searchText.setVisibility(View.GONE);
        summaryScrollView.setVisibility(View.GONE);
        searchButton.setVisibility(View.VISIBLE);
        setImage.setVisibility(View.GONE);
        if (drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawers();
        } else {
            drawerLayout.openDrawer(Gravity.END);
        }
    }

    /**
     * The pending count reaches numberScreen only while the drawer is closed; while it is open,
     * the indicator keeps its last value.
     */
    private void refreshClaims() {
        shareButton.setVisibility(View.GONE);
        int claimAlert =  countPendingClaims(claimItems);
        boolean isDrawerOpen = drawerLayout.isDrawerOpen(Gravity.END);
        if(!isDrawerOpen){
            // numberScreen.setNewClaim gets the number of type-2 rows with STATUS_PENDING.
            numberScreen.setNewClaim(claimAlert);
        }
        System.out.println("checking updateClaimTicketList ");
        claimAdapter.setData(claimItems, currentGame);
    }

    private void refreshTickets() {
        shareButton.setVisibility(View.GONE);
        int ticketCount = AppHelper.getInstance().countTickets(ticketGroups);
        if (ticketCount <= 30) {
            shareButton.setVisibility(View.VISIBLE);
            renderTickets(ticketGroups);
        }
        ticketAdapter.updateTickets(ticketGroups, currentGame);
        ticketAdapter.notifyDataSetChanged();
    }

    /**
     * Forwards each board change, together with the current game, to the view model; this activity
     * keeps no copy of the board.
     */
    @Override
    public void onBoardUpdated(int number, Board90Data board) {
        ticketViewModel.onNumberGridUpdate(currentGame, number, board);
    }

    /**
     * position indexes the adapter's rows, so the rows are rebuilt from the stored claim data
     * before the lookup, making the index refer to a list built the same way. The call returns
     * early when there is no game, the data does not parse, claimItems is empty, or the position
     * is out of range, and only type-2 rows are passed on for approval.
     */
    @Override
    public void onApprovalChanged(int position, boolean isChecked) {
        if (currentGame == null) {
            return;
        }
        GameData gameData = JsonConverter.getInstance().fromJson(currentGame.gameEntity.data, GameData.class);
        if (gameData == null) {
            return;
        }
        if (!InputUtils.isEmptyList(claimItems)) {
            claimItems = GameViewModel2.buildClaimRows(gameData.claim_data, ticketGroups, numberScreen.board);
        } else {
            return;
        }
        if (position >= 0 && position < claimItems.size()) {
            ClaimItem claimItem = claimItems.get(position);
            if (claimItem.type == 2) {
                ticketViewModel.approveClaim(currentGame, claimItem.claimInfo, isChecked);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        System.out.println("onConfigurationChanged " + newConfig.toString());
    }

    /**
     * Order matters: views and listeners come first, then the lists and the adapters that hold
     * them (built while currentGame is still null), and loadGame comes last. The claim adapter is
     * attached first, so the drawer starts on claim rows.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_number);
        analytics = FirebaseAnalytics.getInstance(this);
        numberScreen = findViewById(R.id.number_screen);
        setImage = findViewById(R.id.set_img);
        setImage.setImageResource(AppHelper.getInstance().getSetSizeIcon());
        setImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // nextSetSizeIcon moves to the next set size, and the re-split then uses the
                // per-set count that came with it.
                setImage.setImageResource(AppHelper.getInstance().nextSetSizeIcon());
                setTicketsFromPlayers(playerTickets);
                ticketAdapter.notifyDataSetChanged();
            }
        });
        ticketList = findViewById(R.id.ticket_list);
        playerTicketContainer = findViewById(R.id.player_ticket_container);
        summaryContainer = findViewById(R.id.summary_container);
        summaryLayout = findViewById(R.id.summary_layout);
        winningLayout = findViewById(R.id.winning_layout);
         pendingContainer = findViewById(R.id.pending_container);
        pendingLayout = findViewById(R.id.pending_layout);
        NestedScrollView scrollView = findViewById(R.id.player_ticket_list);
        // INVISIBLE rather than GONE keeps the scroll view in layout, so playerTicketContainer has
        // a size when the share button draws it into a bitmap.
        scrollView.setVisibility(View.INVISIBLE);
        summaryScrollView = findViewById(R.id.summary_ticket_list);
        summaryScrollView.setVisibility(View.GONE);
        drawerLayout = findViewById(R.id.drawer_layout);
        // The user cannot swipe the drawer open; only the openDrawer calls in this class open it.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        backButton = findViewById(R.id.back_btn);
        summaryShareButton = findViewById(R.id.summary_share_btn);
        pendingShareButton = findViewById(R.id.pending_share_btn);
        summaryShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share icon is hidden while the panel is drawn so it stays out of the image,
                // then shown again before sharing.
                v.setVisibility(View.GONE);
                Bitmap b = Bitmap.createBitmap(winningLayout.getWidth(), winningLayout.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(b);
                winningLayout.draw(canvas);
                v.setVisibility(View.VISIBLE);
                AppHelper.getInstance().shareBitmap(NumberActivity.this, b);
            }
        });
        pendingShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
                Bitmap b = Bitmap.createBitmap(pendingLayout.getWidth(), pendingLayout.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(b);
                pendingLayout.draw(canvas);
                v.setVisibility(View.VISIBLE);
                AppHelper.getInstance().shareBitmap(NumberActivity.this, b);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back first closes the summary panel if it is showing, and only otherwise closes
                // the drawer.
                if(summaryScrollView.getVisibility() == View.VISIBLE){
                    summaryScrollView.setVisibility(View.GONE);
                }else {
                    drawerLayout.closeDrawers();
                }
            }
        });
        shareButton = findViewById(R.id.share_btn);
        summaryButton = findViewById(R.id.summary_btn);
        searchButton = findViewById(R.id.search_btn);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTicketsView();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap b = Bitmap.createBitmap(playerTicketContainer.getWidth(), playerTicketContainer.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(b);
                playerTicketContainer.draw(canvas);
                // This path uses the activity's own shareBitmap, which also logs an analytics
                // event, unlike the summary, pending and claim shares that go through AppHelper.
                shareBitmap(b);
            }
        });
        summaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                summaryScrollView.setVisibility(View.VISIBLE);
            }
        });
        searchText = findViewById(R.id.search_txt);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit re-filters, and an emptied field restores the full ticket list
                // through the blank branch of searchTickets.
                searchTickets(s.toString().trim().toLowerCase());
            }
        });
        // Created before the adapters, which are built with these lists; later updates pass new
        // lists in through updateTickets and setData.
        ticketGroups = new ArrayList<>();
        claimItems = new ArrayList<>();

        // Scoped to this activity, so the same view model serves both adapters and the callbacks.
        GameViewModel2 gameViewModel = ViewModelProviders.of(this).get(GameViewModel2.class);
        ticketViewModel = gameViewModel;
        ticketAdapter = new TicketAdapter(this, gameViewModel, ticketGroups, false, currentGame, true);
        ticketList.setLayoutManager(new LinearLayoutManager(this));
        claimAdapter = new ClaimAdapter2(this, ticketViewModel, claimItems, currentGame, this);
        ticketList.setAdapter(claimAdapter);

        numberScreen.setOnDrawerListener(this);
        loadGame();

    }

    /**
     * Writes the bitmap as PNG to files/images/temp.png, replacing any earlier image, and shares
     * it as a content Uri from FileProvider with a read grant so the receiving app can open this
     * private file. Any exception is printed and the share is dropped.
     */
    public void shareBitmap(Bitmap b){
        try {
            File imagesDir = new File(getFilesDir(), "images");
            imagesDir.mkdir();
            File file = new File(imagesDir, "temp.png");
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();

            FileOutputStream out = new FileOutputStream(file);
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");  // 이미지의 종류를 지정
            // The event is logged before the Uri is built, so it is recorded even if a later step
            // throws.
            analytics.logEvent("share_result_tickets", null);

            // content Uri로 변환
            Uri uri = FileProvider.getUriForFile(this, "app.game.zendenex.imagePicker.provider", file);
            intent.putExtra(Intent.EXTRA_STREAM, uri);

            // setFlags replaces every flag on the intent with the read grant.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            this.startActivity(Intent.createChooser(intent, "Share"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onImageReady(Bitmap b, int number) {
        try {
            File imagesDir = new File(getFilesDir(), "images");
            imagesDir.mkdir();
            File file = new File(imagesDir, "temp.png");
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();

            String shareBody = "";
            if (number != -1) {
                shareBody = " " + number + " is the Last Number called.";
            } else {
                shareBody = "Start Of The Game \uD83D\uDE0A\nNo Number Called Yet.\nPlease Find The Board.\nAll The Best For Your Game\uD83D\uDC4D";
            }


            FileOutputStream out = new FileOutputStream(file);
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");  // 이미지의 종류를 지정
            intent.putExtra(Intent.EXTRA_TEXT, shareBody);

            // content Uri로 변환
            Uri uri = FileProvider.getUriForFile(this, "app.game.zendenex.imagePicker.provider", file);
            intent.putExtra(Intent.EXTRA_STREAM, uri);

            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            this.startActivity(Intent.createChooser(intent, "Share"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFinish() {
    }

    /**
     * Opens the claim view when auto verification is on, otherwise toggles the ticket drawer.
     */
    @Override
    public void onReset() {
        if(ClaimViewModel.isAutoVerifyEnabled(currentGame)){
            showClaimsView();
        }else {
            toggleTicketsDrawer();
        }
    }

    /**
     * Rebuilds claim rows the same way as onApprovalChanged, then passes the list and number, used
     * as a row index, to findConflictingClaims when the number is within range.
     */
    @Override
    public void onHistoryClick(int number) {
        if (currentGame == null) {
            return;
        }
        GameData gameData = JsonConverter.getInstance().fromJson(currentGame.gameEntity.data, GameData.class);
        if (gameData == null) {
            return;
        }
        if (!InputUtils.isEmptyList(claimItems)) {
            claimItems = GameViewModel2.buildClaimRows(gameData.claim_data, ticketGroups, numberScreen.board);
        } else {
            return;
        }
        if (number >= 0 && number < claimItems.size()) {
            ClaimViewModel.findConflictingClaims(claimItems, number);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        System.out.println("onpause handle");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onShareClaim(View view) {
        // Captures the grandparent of the tapped view, which holds the whole claim row; the tapped
        // view is hidden while drawing so it is left out of the image.
        ViewGroup p = (ViewGroup) view.getParent().getParent();
        if (p == null) {
            return;
        }
        view.setVisibility(View.GONE);
        Bitmap b = Bitmap.createBitmap(p.getWidth(), p.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        p.draw(canvas);
        view.setVisibility(View.VISIBLE);
        AppHelper.getInstance().shareBitmap(NumberActivity.this, b);
    }
}
