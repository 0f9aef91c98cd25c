/*
 * Hosts a two-page claim picker for one game, read from the "game_id" and "game_name" intent
 * extras. The two pages are ClaimFragment instances, built with false and true, and each is also
 * kept in selectionListeners so the activity can pull its chosen claims. The game is observed
 * through GameViewModel2, and each non-null update replaces currentGame and gameEntity and
 * rewrites the rule texts from the game's JSON data. Switching pages or pressing back merges both
 * pages' selections and hands them to ClaimViewModel. showSummary swaps the top section and tabs
 * for a list of rows built from the first page's selections.
 */
package app.zendenex.claim;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import app.game.zendenex.R;
import sgn.zendenex.AppHelper;
import sgn.zendenex.HelpAutoDividend;
import sgn.zendenex.InputUtils;
import sgn.zendenex.JsonConverter;
import sgn.zendenex.db.GameEntity;
import sgn.zendenex.manage.SettingActivity;
import sgn.zendenex.pojo.fclaim.Claim;
import sgn.zendenex.pojo.game.GameData;
import sgn.zendenex.pojo.game.GameWithTicketHashList;
import sgn.zendenex.viewmodel.GameViewModel2;

public class TabActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {
    private GameViewModel2 gameViewModel;
    public GameEntity gameEntity;
    private ClaimViewModel claimViewModel;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ClaimTabAdapter pagerAdapter;
    private GameWithTicketHashList currentGame;
    AppCompatButton impInfoButton;
    ImageView settingButton;
    /**
     * Slot 0 holds the "Dividends" page and slot 1 the "Setwise" page, both set in onCreate before
     * any caller reads them; saveClaims and buildSummaryViews index these slots directly.
     */
    private ClaimSelectionListener[] selectionListeners = new ClaimSelectionListener[2];
    private TextView numClaimText;
    private TextView setTicketText;
    private TextView claimPerSetText;
    private TextView housePerSetText;
    private TextView sheetPerSetText;
    RelativeLayout summaryLayout;
    RelativeLayout summaryContainerLayout;
    LinearLayout summaryContainer;
    private AppCompatButton backButton;
    private AppCompatButton summaryBackButton;
    private AppCompatButton summaryShareButton;
    private RelativeLayout topSection;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag is set before setContentView, so the layout is inflated into a
        // window that already has no status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_tab_list);
        topSection = findViewById(R.id.top_section);
        // Both view models are scoped to this activity through ViewModelProviders.of(this), so
        // they outlive configuration changes along with the activity's view model store.
        gameViewModel = ViewModelProviders.of(this).get(GameViewModel2.class);
        claimViewModel = ViewModelProviders.of(this).get(ClaimViewModel.class);
        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabLayout);
        pagerAdapter = new ClaimTabAdapter(getSupportFragmentManager(), this);
        ClaimFragment dividendFragment = ClaimFragment.newInstance(false);
        ClaimFragment setwiseFragment = ClaimFragment.newInstance(true);
        // The order of addTab calls fixes the page indexes: 0 is dividends and 1 is setwise. This
        // must match the selectionListeners slots and the selectTab(0) call below.
        pagerAdapter.addTab(dividendFragment, "Dividends");
        pagerAdapter.addTab(setwiseFragment, "Setwise");
        selectionListeners[0] = dividendFragment;
        selectionListeners[1] = setwiseFragment;
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        // setupWithViewPager builds the tabs from the adapter, so the custom tab views can only be
        // attached in the loop after it.
        tabLayout.setupWithViewPager(viewPager);

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(pagerAdapter.createTabView(i));
            }
        }
        // Highlights the first tab by hand for the page shown at start; later highlights come from
        // onPageSelected.
        selectTab(0);

        // These views are looked up before loadGame registers its observer, because onChanged
        // writes into them.
        numClaimText = findViewById(R.id.num_claim_txt);
        setTicketText = findViewById(R.id.num_set_ticket_txt);
        claimPerSetText = findViewById(R.id.num_claim_per_set_txt);
        housePerSetText = findViewById(R.id.num_house_per_set_txt);
        sheetPerSetText = findViewById(R.id.num_sheet_per_set_txt);

        // -1 marks a missing extra. finish() does not stop the rest of onCreate, so the buttons
        // below are still wired up before the activity closes.
        int gameId = getIntent().getIntExtra("game_id", -1);
        String gameName = getIntent().getStringExtra("game_name");
        if (gameId == -1) {
            finish();
        } else {
            loadGame(gameId, gameName);
        }
        impInfoButton = findViewById(R.id.imp_info_btn);
        impInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(TabActivity.this, HelpAutoDividend.class);
                startActivity(intent);
            }
        });
        settingButton = findViewById(R.id.setting_btn);
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // gameEntity is only set once the observed game has loaded; a tap before that does
                // nothing.
                if (gameEntity == null)
                    return;
                Intent intent = new Intent();
                intent.setClass(TabActivity.this, SettingActivity.class);
                intent.putExtra("game_id", gameEntity.id);
                intent.putExtra("game_name", gameEntity.name);
                startActivity(intent);
            }
        });

        backButton = findViewById(R.id.back_btn);
        summaryBackButton = findViewById(R.id.summary_back_btn);
        summaryShareButton = findViewById(R.id.summary_share_btn);
        summaryLayout = findViewById(R.id.summary_layout);
        summaryContainerLayout = findViewById(R.id.summary_container_layout);
        summaryShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppHelper.shareView(TabActivity.this, summaryContainerLayout);
            }
        });
        summaryContainer = findViewById(R.id.summary_container);
        summaryBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reverses the visibility changes made in showSummary.
                summaryLayout.setVisibility(View.GONE);
                topSection.setVisibility(View.VISIBLE);
                tabLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    private void loadGame(int gameId, String gameName) {
        // Observing with the activity as owner ties the subscription to its lifecycle. onChanged
        // runs again on every change to the stored game, redrawing all the rule texts each time.
        gameViewModel.getGameWithTicketHashLiveData(gameId).observe(this, new Observer<GameWithTicketHashList>() {
            @Override
            public void onChanged(GameWithTicketHashList data) {
                System.out.println("testing observeCurrentGame");
                // A null result or a game without an entity is ignored, which keeps the previous
                // texts and gameEntity.
                if (data != null && data.gameEntity != null) {
                    currentGame = data;
                    gameEntity = data.gameEntity;
                    GameData gameData = JsonConverter.getInstance().fromJson(data.gameEntity.data, GameData.class);
                    int numOfSetTicket, maxClaimPerTicket, maxClaimPerSet, maxHousePerSet, maxSheetClaimPerSet;
                    boolean includeHouse;
                    numOfSetTicket = gameData.num_set_ticket;
                    maxClaimPerTicket = gameData.max_claim_per_ticket;
                    includeHouse = gameData.include_house;
                    maxClaimPerSet = gameData.max_claim_per_set;
                    maxHousePerSet = gameData.max_house_per_set;
                    maxSheetClaimPerSet = gameData.max_sheet_per_set;
                    // Zero means no per-ticket limit, and the house flag overrides that text. For
                    // example, 0 with includeHouse gives "No dividend, Only HOUSE", while 3 with
                    // includeHouse gives "Max. 3 dividends Per Ticket + 1 HOUSE". A negative value
                    // matches neither branch and leaves the text as it was.
                    if (maxClaimPerTicket == 0) {
                        numClaimText.setText("Unlimited dividends per ticket");
                        if (includeHouse) {
                            numClaimText.setText("No dividend, Only HOUSE");
                        }
                    }
                    if (maxClaimPerTicket > 0) {
                        numClaimText.setText("Max. " + maxClaimPerTicket + " dividends Per Ticket (Including HOUSE)");
                        if (includeHouse) {
                            numClaimText.setText("Max. " + maxClaimPerTicket + " dividends Per Ticket + 1 HOUSE");
                        }
                    }
                    // A set size of 1 means the game has no setwise play, so the three per-set
                    // lines are hidden rather than filled.
                    setTicketText.setText(numOfSetTicket == 1 ? "NO SETWISE Dividends Added" : "SETWISE Game : ( " + numOfSetTicket + " Tickets)");

                    if (numOfSetTicket == 1) {
                        claimPerSetText.setVisibility(View.GONE);
                        housePerSetText.setVisibility(View.GONE);
                        sheetPerSetText.setVisibility(View.GONE);
                    } else {
                        // Visibility is reset here because an earlier update may have hidden these
                        // lines, either through the single-ticket branch or through the merging
                        // below.
                        claimPerSetText.setVisibility(View.VISIBLE);
                        housePerSetText.setVisibility(View.VISIBLE);
                        sheetPerSetText.setVisibility(View.VISIBLE);

                        // As per ticket, 0 means unlimited. The house and sheet texts start with
                        // "+" and a newline so they read as additions to the dividend line above
                        // them.
                        if (maxClaimPerSet == 0) { claimPerSetText.setText("Unlimited Dividends Per Set"); }
                        if (maxHousePerSet == 0) { housePerSetText.setText("+\nUnlimited Houses Per Set"); }
                        if (maxSheetClaimPerSet == 0) { sheetPerSetText.setText("+\nUnlimited Sheet Claims Per Set"); }

                        if (maxClaimPerSet > 0) {  claimPerSetText.setText("Max. " + maxClaimPerSet + " Dividend Per Set"); }
                        if (maxHousePerSet > 0) {  housePerSetText.setText("+\nMax. " + maxHousePerSet + " House Per Set"); }
                        if (maxSheetClaimPerSet > 0) {  sheetPerSetText.setText("+\nMax. " + maxSheetClaimPerSet + " Sheet Claims Per Set"); }

                        // An unlimited house or sheet count means those claims fall under the per-set dividend limit
                        if (maxClaimPerSet > 0) {
                            // Example: per set 5, houses 0, sheets 2 gives "Max. 5 Dividend Per
                            // Set (including Houses)" and hides the house line, while the sheet
                            // line keeps "Max. 2 Sheet Claims Per Set". If both are 0, both lines
                            // are hidden and the text names both.
                            if (maxHousePerSet == 0) {
                                if (maxSheetClaimPerSet == 0) {
                                    claimPerSetText.setText("Max. " + maxClaimPerSet + " Dividend Per Set \n(including Houses and Sheet Claims)");
                                    housePerSetText.setVisibility(View.GONE);
                                    sheetPerSetText.setVisibility(View.GONE);
                                } else {
                                    claimPerSetText.setText("Max. " + maxClaimPerSet + " Dividend Per Set \n(including Houses)");
                                    housePerSetText.setVisibility(View.GONE);
                                }
                            } else if ((maxSheetClaimPerSet == 0)) {
                                claimPerSetText.setText("Max. " + maxClaimPerSet + " Dividend Per Set \n(including Sheet Claims)");
                                sheetPerSetText.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        });
    }


    /**
     * This callback and onPageScrollStateChanged are empty; only page selection matters here.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Saving runs before the highlight moves, so each swipe or tab tap stores the selections
        // from both pages.
        saveClaims();
        selectTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    // Resets every tab view, then highlights the current one
    private void selectTab(int currentTab) {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null && tab.getCustomView() != null) {
                pagerAdapter.deselectTab(tab.getCustomView());
            }
        }
        // After every tab is reset, the current tab's view is reset once more and then passed to
        // the adapter's select styling.
        TabLayout.Tab tab = tabLayout.getTabAt(currentTab);
        if (tab != null && tab.getCustomView() != null) {
            pagerAdapter.deselectTab(tab.getCustomView());
        }
        pagerAdapter.selectTab(tab.getCustomView());
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed only requests that the activity finish, so saveClaims still runs on
        // the live fragments afterwards.
        super.onBackPressed();
        saveClaims();
    }

    public void saveClaims() {
        // The first page's list is copied into a new ArrayList, so the addAll below leaves the
        // fragment's own list untouched.
        ArrayList<ClaimRow> claimListToBeSaved = new ArrayList<>(selectionListeners[0].getSelectedClaims());
        System.out.println("claimListToBeSaved first list " + claimListToBeSaved.size());
        ArrayList<ClaimRow> setwiseClaims = selectionListeners[1].getSelectedClaims();
        System.out.println("claimListToBeSaved second list " + setwiseClaims.size());
        // Setwise selections are appended to a copy of the dividend list, so the saved list keeps
        // dividend claims first and holds both tabs' choices in a single save call.
        claimListToBeSaved.addAll(setwiseClaims);
        // With nothing chosen on either page, no save is issued, so earlier saved claims are not
        // replaced by an empty list.
        if (InputUtils.isEmptyList(claimListToBeSaved)) return;
        claimViewModel.saveClaims(gameEntity, claimListToBeSaved);
    }

    /**
     * The summary is rebuilt on every call, so it reflects the selections at the moment it is
     * shown.
     */
    public void showSummary() {
        buildSummaryViews();
        summaryLayout.setVisibility(View.VISIBLE);
        topSection.setVisibility(View.GONE);
        tabLayout.setVisibility(View.GONE);
    }

    public void buildSummaryViews() {
        // Only the dividend page (slot 0) feeds the summary.
        ArrayList<ClaimRow> summaryClaims = new ArrayList<>();
        summaryClaims.addAll(selectionListeners[0].getSelectedClaims());

        // Old rows are cleared before the empty check, so an empty selection still leaves a blank
        // summary rather than stale rows.
        summaryContainer.removeAllViews();
        if (InputUtils.isEmptyList(summaryClaims)) return;

        int counter = 0;

        for (int i = 0; i < summaryClaims.size(); i++) {
            ClaimRow claimRow = summaryClaims.get(i);
            // Only entries of TYPE_ROW carry a Claim; other row types are skipped, and so are rows
            // without setwiseSelected or without points.
            if (claimRow.type == ClaimAdapter.TYPE_ROW) {
                Claim claim = (Claim) claimRow.claim;
                if (claimRow.setwiseSelected) {
                    if (!InputUtils.isEmptyList(claimRow.points)) {
                        int size = claimRow.points.size();
                        for (int j = 0; j < size; j++) {
                            // The counter runs across all claims, not per claim. For example,
                            // claim A with two points and claim B with one give "1. A (…)", "2. A
                            // (…)" and "3. B".
                            counter++;
                            int point = claimRow.points.get(j).point;
                            String claimName = claim.name;
                            // A non-blank locale replaces the claim's name in the summary.
                            if (!InputUtils.isBlank(claim.locale)) {
                                claimName = claim.locale;
                            }
                            View row = LayoutInflater.from(this).inflate(R.layout.item_claim_verify_summary, null);
                            AppCompatTextView name = row.findViewById(R.id.name_txt);
                            AppCompatTextView setNumber = row.findViewById(R.id.set_txt);
                            AppCompatTextView points = row.findViewById(R.id.point_txt);
                            // The ordinal suffix is added only when a claim has more than one
                            // point entry, using the loop index j.
                            name.setText(size > 1 ? ( counter + ". " + claimName + " ( " + AppHelper.ordinalSuffix(j) + " )" ) : (counter + ". " + claimName));
                            // Summary rows show no set number; only the name and the point value
                            // are filled.
                            setNumber.setVisibility(View.GONE);
                            points.setText(point + "");
                            summaryContainer.addView(row);
                        }
                    }
                }
            }
        }
    }

}
