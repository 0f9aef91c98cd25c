/*
 * Screen that lists a game's claims and shows the chosen claim on a ticket in a side drawer.
 * onCreateView reads the game id from the host activity's intent, and setupClaimList wires a
 * ClaimAdapter and then observes the game. Once the first game arrives it also observes the claim
 * groups. Either observer rebuilds the rows through updateClaimList, which feeds both the adapter
 * and the summary list. The adapter calls back here as a ClaimSelectionListener: totals go to
 * totalText, point selection fills and opens the drawer, and clearing a selection asks the
 * TabActivity host to save claims.
 */
package app.zendenex.claim;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.game.zendenex.R;

import java.util.ArrayList;
import java.util.Collections;

import sgn.zendenex.AppHelper;
import sgn.zendenex.InputUtils;
import sgn.zendenex.JsonConverter;
import sgn.zendenex.TicketView;
import sgn.zendenex.db.GameEntity;
import sgn.zendenex.pojo.claim.ClaimPointItem;
import sgn.zendenex.pojo.fbranding.FTicket;
import sgn.zendenex.pojo.fclaim.Claim;
import sgn.zendenex.pojo.fclaim.ClaimGroup;
import sgn.zendenex.pojo.game.GameData;
import sgn.zendenex.pojo.game.GameWithTicketHashList;
import sgn.zendenex.pojo.game.ZendenexTicketData;
import sgn.zendenex.viewmodel.GameViewModel2;

public class ClaimFragment extends Fragment implements ClaimSelectionListener {
  private DrawerLayout drawerLayout;
  private ClaimViewModel claimViewModel;
  private NavigationView navView;
  private RecyclerView claimList;
  private AppCompatTextView claimNameText, claimDetailText, claimDetailHeader;
  private TicketView ticketView;
  private AppCompatTextView totalText;
  private GameViewModel2 gameViewModel;
  /**
   * Read from the fragment arguments and passed to buildFilteredClaimItems each time rows are
   * built.
   */
  private boolean setwise;
  ClaimAdapter claimAdapter;
  private AppCompatButton backButton, shareDivButton, summaryButton, summaryShareButton,
      summaryBackButton;
  private AddPointDialog pointDialog;
  private ClaimNameDialog nameDialog;
  /**
   * Latest game from the observer; it stays null until the first update, which is how observeGame
   * tells the first game apart.
   */
  public GameEntity game;
  private GameWithTicketHashList gameWithTickets;
  RelativeLayout summaryLayout, summaryContainerLayout;
  LinearLayout summaryContainer, ticketListContainer, claimLayout;
  /**
   * Claim shown in the drawer; set by selectClaim before showSelectedTicket reads it.
   */
  Claim selectedClaim;

  /**
   * Observes with the activity as lifecycle owner, so the observer is tied to the activity's
   * lifecycle rather than this fragment's view.
   */
  private void observeGame(int gameId, String gameName) {
    gameViewModel.getGameWithTicketHashLiveData(gameId).observe(getActivity(),
        new Observer<GameWithTicketHashList>() {
          @Override
          public void onChanged(GameWithTicketHashList value) {
            System.out.println("testing observeCurrentGame " + setwise);
            // Updates without a game entity are ignored, keeping the previous game and rows.
            if (value == null || value.gameEntity == null) {
              return;
            }
            // The claim-group observer is added with the first game only; later updates reuse it.
            boolean firstGame = game == null;
            gameWithTickets = value;
            game = value.gameEntity;
            if (firstGame)
              observeClaimGroups();
            System.out.println("observe game updateClaimList ");
            updateClaimList();
          }
        });
  }

  /**
   * Creates the adapter with the dialogs from initHelpers, so initHelpers must run first. Both
   * view models are scoped to the activity, so every fragment of that activity gets the same
   * instances.
   */
  private void setupClaimList(View view, int gameId, String gameName) {

    claimViewModel = ViewModelProviders.of(getActivity()).get(ClaimViewModel.class);

    gameViewModel = ViewModelProviders.of(getActivity()).get(GameViewModel2.class);
    FirebaseAnalytics.getInstance(getContext());
    claimList = view.findViewById(R.id.claim_list);
    claimAdapter = new ClaimAdapter(getContext(),  new ArrayList<>(), claimViewModel,
        pointDialog, nameDialog, this );

    RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
    claimList.setLayoutManager(mLayoutManager);
    claimList.setAdapter(claimAdapter);
    observeGame(gameId, gameName);
  }

  /**
   * Lists every point of each setwise-selected row, numbered across all rows from 1, using the
   * row's locale text as its name when that is not blank. Example: a row with points [p0, p1]
   * gives "1. Name ( X )" and "2. Name ( Y )", where X and Y come from AppHelper.ordinalSuffix(0)
   * and (1); a row with a single point gives just "1. Name". The set label column shows only when
   * showSetWise is true.
   */
  private void showSummary(ArrayList<ClaimRow> claimRowArrayList, boolean showSetWise) {
    summaryContainer.removeAllViews();
    // Because the container is cleared first, an empty or null list leaves the summary blank.
    if (InputUtils.isEmptyList(claimRowArrayList)) {
      return;
    }
    int pos = 0;
    for (int i = 0; i < claimRowArrayList.size(); i++) {
      ClaimRow claimRow = claimRowArrayList.get(i);
      if (claimRow.getType() == ClaimAdapter.TYPE_ROW && claimRow.setwiseSelected && !InputUtils.isEmptyList(claimRow.points)) {
        int pointsSize = claimRow.points.size();
        for (int j =0 ; j < pointsSize; j++ ) {
          pos++;
          ClaimPointItem claimPointItem = claimRow.points.get(j);
          int point = claimPointItem.point;
          String claimName = ((Claim) claimRow.claim).name;
          if (!InputUtils.isBlank(((Claim) claimRow.claim).locale)) {
            claimName = ((Claim) claimRow.claim).locale;
          }
          View view = LayoutInflater.from(getContext()).inflate(R.layout.item_claim_verify_summary, null);
          AppCompatTextView claimName_text = view.findViewById(R.id.name_txt);
          AppCompatTextView point_text = view.findViewById(R.id.point_txt);
          AppCompatTextView setwise_text = view.findViewById(R.id.set_txt);
          String suffix = "";
          // Claims with several points get the point's ordinal in brackets
          if (pointsSize > 1) {
           suffix = " )";
           claimName =  claimName + " ( " + AppHelper.ordinalSuffix(j);
          }
          claimName_text.setText(pos + ". " + claimName +suffix);
          if (showSetWise) {
            setwise_text.setVisibility(View.VISIBLE);
            setwise_text.setText(AppHelper.getTicketSetLabel(claimPointItem.set_ticket));
          } else {
            setwise_text.setVisibility(View.GONE);
          }
          point_text.setText(point + "");
          summaryContainer.addView(view);
        }
      }
    }
  }

  /**
   * Records the claim before drawing it, since showSelectedTicket reads selectedClaim.
   */
  private void selectClaim(Claim claim, ClaimPointItem claimPointItem, int pos) {
    this.selectedClaim = claim;
    showSelectedTicket();
  }

  /**
   * onCreateView reads setwise back from these arguments.
   */
  public static ClaimFragment newInstance(boolean setwise) {
    ClaimFragment fragment = new ClaimFragment();
    Bundle args = new Bundle();
    args.putBoolean("setwise", setwise);
    fragment.setArguments(args);
    return fragment;
  }

  private void initHelpers() {
    pointDialog = new AddPointDialog(getContext());
    nameDialog = new ClaimNameDialog(getContext());
  }

  @Override public void onResume() {
    super.onResume();
  }

  /**
   * Registered once from observeGame after game is set, so updateClaimList runs from here with a
   * game present.
   */
  private void observeClaimGroups() {
    claimViewModel.getClaimGroups().observe(getActivity(), new Observer<ArrayList<ClaimGroup>>() {
      @Override public void onChanged(ArrayList<ClaimGroup> claimGroups) {
        System.out.println("updateClaimList start");
        updateClaimList();
      }
    });
  }

  /**
   * Requires the host activity to be a TabActivity, which saves the claims.
   */
  private void goBack() {
    ((TabActivity)getActivity()).saveClaims();
  }

  /**
   * Draws the selected claim on a freshly built ticket in the drawer and requires selectedClaim to
   * be set. It stops early when the game or its JSON data is missing or does not parse. A combined
   * claim gets gameData.num_set_ticket tickets with set labels, and any other claim gets one
   * ticket with its number. The header comes from the game's FTicket when there is one, and from
   * an empty FTicket otherwise.
   */
  private void showSelectedTicket() {
    FTicket ticket = new FTicket();
    if (game == null || InputUtils.isBlank(game.data)) {
      return;
    }
    GameData gameData = JsonConverter.getInstance().fromJson(game.data, GameData.class);
    if (gameData == null) {
      return;
    }
    if (gameData.getFTicket(gameWithTickets) != null) {
      ticket = gameData.getFTicket(gameWithTickets);
    }
    // Clearing first leaves only the current claim's ticket in the drawer.
    ticketListContainer.removeAllViews();
    int numSetTicket = 1;
    if (selectedClaim.combined) {
      numSetTicket = gameData.num_set_ticket;
    }
    View view =
        LayoutInflater.from(getContext()).inflate(R.layout.ticket_item_new, null);
    TicketView ticketView = view.findViewById(R.id.ticket_view);
    ImageView deleteIcon = view.findViewById(R.id.delete_icon);
    deleteIcon.setVisibility(View.GONE);
    ArrayList<ZendenexTicketData> zendenexTicketData = new ArrayList<>();
    for (int i = 0; i < numSetTicket; i++) {
      ZendenexTicketData ticketData =
          AppHelper.getInstance().getTicket(743);
      // Ids run from 1 to numSetTicket so each ticket in a set has its own number.
      ticketData.ticket_id = i+1;
      zendenexTicketData.add(ticketData);
    }

    ticketView.setTickets(zendenexTicketData, false,
        ticket, null);

    if (selectedClaim.combined) {
      ticketView.setTicketSetText(zendenexTicketData);
    } else {
      ticketView.setTicketNumber(zendenexTicketData.get(0));
    }
    ticketView.setHeaderText(ticket);
    ticketView.markTicketsForClaim(selectedClaim);
    ticketListContainer.addView(view);
    // Locale text, when not blank, replaces the raw claim name, as in the summary.
    String name = selectedClaim.name;
    if (!InputUtils.isBlank(selectedClaim.locale)) {
      name = selectedClaim.locale;
    }
    claimNameText.setText(name);
    claimDetailText.setText(selectedClaim.desc);
  }
  /**
   * Rebuilds rows from the current claim groups and game and pushes them to the adapter and the
   * summary. It returns without change when the LiveData or its value is null or empty. The groups
   * are sorted in place, which reorders the LiveData's own list. allowsEdit also decides whether
   * the summary shows set labels, and a changed set ticket count makes the adapter reset its
   * expansion.
   */
  private void updateClaimList() {
    System.out.println("hkbb updateClaimList");
    ArrayList<ClaimGroup> claimGroups = new ArrayList<>();
    if (claimViewModel.getClaimGroups() == null) {
      return;
    }
    claimGroups =claimViewModel.getClaimGroups().getValue();
    System.out.println("updateClaimList "+ claimGroups);
    if (InputUtils.isEmptyList(claimGroups)) {
      System.out.println("updateClaimList NULL");
      return;
    }
    System.out.println("testing getClaimList().observe -->" + setwise);
    if (InputUtils.isEmptyList(claimGroups)) {
      return;
    }
    Collections.sort(claimGroups);
    ArrayList<ClaimRow> claims = claimViewModel.buildFilteredClaimItems(claimGroups, game, setwise);
    boolean allowsEdit  = ClaimViewModel.hasUnsetClaimPoints(game);
    int ticketSize = ClaimViewModel.getNumSetTicket(game);
    claimAdapter.updateClaims(claims, allowsEdit, ticketSize);
    showSummary(claims, allowsEdit);
  }

  /**
   * Binds views and buttons, then starts loading only when the activity intent carries a game_id;
   * without one the activity is finished and no list is set up.
   */
  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    setwise = getArguments().getBoolean("setwise", false);
    View view = inflater.inflate(R.layout.activity_claim, container, false);
    ticketView = view.findViewById(R.id.ticket_view);
    claimNameText = view.findViewById(R.id.claim_name_text);
    totalText = view.findViewById(R.id.total_txt);
    claimDetailText = view.findViewById(R.id.claim_detail_text);
    claimDetailHeader = view.findViewById(R.id.claim_detail_header);
    initHelpers();
    drawerLayout = view.findViewById(R.id.drawer_layout);
    backButton = view.findViewById(R.id.back_btn);
    summaryBackButton = view.findViewById(R.id.summary_back_btn);
    summaryShareButton = view.findViewById(R.id.summary_share_btn);
    summaryButton = view.findViewById(R.id.summary);
    shareDivButton = view.findViewById(R.id.share_div_btn);
    summaryLayout = view.findViewById(R.id.summary_layout);
    ticketListContainer = view.findViewById(R.id.ticket_list_container);
    claimLayout = view.findViewById(R.id.claim_layout);
    navView = view.findViewById(R.id.nav_view);
    shareDivButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Captures claimLayout at its current on-screen size as a bitmap and shares it.
        Bitmap returnedBitmap = Bitmap.createBitmap(claimLayout.getWidth(), claimLayout.getHeight(),
            Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        claimLayout.draw(canvas);
        AppHelper.getInstance().shareBitmap(getContext(), returnedBitmap);
      }
    });
    // Giving the overlay a click listener makes it clickable, so taps on it are consumed instead
    // of reaching the views beneath.
    summaryLayout.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {

      }
    });
    summaryContainerLayout = view.findViewById(R.id.summary_container_layout);
    // Saves the claims first, then asks the host to show its summary.
    summaryButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        goBack();
        ((TabActivity)getActivity()).showSummary();
      }
    });
    summaryShareButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        AppHelper.shareView(getContext(), summaryContainerLayout );
      }
    });
    summaryContainer = view.findViewById(R.id.summary_container);
    summaryBackButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        summaryLayout.setVisibility(View.GONE);
      }
    });
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
       drawerLayout.closeDrawers();
      }
    });

    int id = getActivity().getIntent().getIntExtra("game_id", -1);
    String gameName = getActivity().getIntent().getStringExtra("game_name");
    if (id == -1) {
      getActivity().finish();
    } else {
      setupClaimList(view, id, gameName);
    }
    return view;
  }

  /**
   * Appends _sgn to the row's name and prefixes SGN_ to its claim's name; each click adds the
   * marks again.
   */
  @Override public void onClaimSelected(ClaimRow claimRow) {
    System.out.println("Claim is clicked "+ claimRow.name);
    claimRow.name = claimRow.name + "_sgn";
    ((Claim)claimRow.claim).name = "SGN_"+((Claim)claimRow.claim).name;
  }

  /**
   * Fills the drawer with the claim's ticket before opening it at the end edge.
   */
  @Override public void onPointSelected(Claim claim, ClaimPointItem claimPointItem, int pos) {
    System.out.println(" onClaimClick claimPointItem " +claimPointItem);
    selectClaim(claim, claimPointItem, pos);
    drawerLayout.openDrawer(GravityCompat.END);
  }

  /**
   * A cleared selection saves the claims through the host activity.
   */
  @Override public void onClearSelection() {
    System.out.println("hkbb onUpdate");
    goBack();
  }

  @Override public void onTotalChanged(int total) {
    totalText.setText("Total: " + total);
  }

  /**
   * Routes header taps from HeaderHolder back to the adapter, which owns the visible list.
   */
  @Override
  public void onHeaderClicked(int pos) {
    System.out.println("onClaimHeaderClick "+ pos);
    claimAdapter.onHeaderClicked(pos);
  }

  /**
   * Returns the adapter's full list, headers included, as the same object; null or empty gives a
   * new empty list.
   */
  @Override
  public ArrayList<ClaimRow> getSelectedClaims() {
    ArrayList<ClaimRow> claimRows = claimAdapter.getClaims();
    if (InputUtils.isEmptyList(claimRows)) {
      return new ArrayList<>();
    }
    return claimRows;
  }
}
