/*
 * Exercises the store screens under Robolectric with native graphics: plan pricing and purchase in
 * BillingActivity, the pro month in UpgradeActivity, style choice in ThemeActivity and
 * ManageActivity, and the free-limit text in AutoVerifyActivity. Each test starts from an account
 * made by TestGames and opens screens through open(). open() records each controller in OPENED so
 * the @After step destroys it. Background work is awaited with TestGames.awaitRoom,
 * TestGames.waitFor or a main-looper idle. Tests that rewrite shared database documents read a
 * seed copy first and write it back in finally, so later tests see the original data.
 */
package sgn.zendenex;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import app.game.zendenex.R;
import app.zendenex.claim.TabActivity;
import sgn.zendenex.autoverify.AutoVerifyActivity;
import sgn.zendenex.billing.BillingActivity;
import sgn.zendenex.manage.ManageActivity;
import sgn.zendenex.pojo.account.AccountData;
import sgn.zendenex.pojo.fbranding.Branding;
import sgn.zendenex.pojo.fbranding.Plan;
import sgn.zendenex.pojo.fclaim.FConfig;
import sgn.zendenex.pojo.game.GameData;
import sgn.zendenex.theme.ThemeActivity;
import sgn.zendenex.upgrade.UpgradeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Plans, pro month and ticket styles, through the real screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoreTest {

    @Before
    public void account() {
        // Runs before each test; the tests then read this account back through AccountPrefs.
        TestGames.makeAccount();
    }

    /** Screens left open would go on observing the shared database in the next test. */
    @After
    public void closeScreens() {
        // The lifecycle calls follow Android's order. Clearing the list afterwards keeps the next
        // @After from tearing down a controller a second time.
        for (ActivityController<?> screen : OPENED) screen.pause().stop().destroy();
        OPENED.clear();
    }

    // ---- BillingActivity ----

    @Test
    public void billingShowsAccountPricesAPlanAndGrantsItOnlyWhenPaid() throws Exception {
        // The 6 passed here shows up below as what the 50-ticket plan is reduced by: 50 - 6 = 44.
        int gameId = TestGames.lockedGame("Plan game", false, 6);
        BillingActivity billing = open(BillingActivity.class, gameId, true);
        AccountData account = AccountPrefs.loadAccountData();
        // The host id line joins account_id and promo_code with " - ".
        assertEquals("Host Id: " + account.account_id + " - " + account.promo_code, text(billing, R.id.host_id));

        // A count of 40 is priced as the 50-ticket tier at $0.99.
        price(billing, "40");
        assertEquals("You can generate up to 50 Tickets at below Price", text(billing, R.id.price_info));
        assertEquals("Buy ( $0.99 )", text(billing, R.id.buy));

        // With no purchase armed, the buy flow ends in a payment error, and neither the plan nor
        // the game's premium flag may change.
        billing.findViewById(R.id.buy).performClick();
        TestGames.waitFor(() -> text(billing, R.id.price_info).startsWith("Payment Error"));
        assertNull(AppHelper.getPlan());
        assertFalse(TestGames.load(gameId).getGameData().isPremiumActive());

        // Arms the billing stub for the next purchase, so the same click must now grant the plan.
        BillingClient.purchaseNextFlowForTest();
        billing.findViewById(R.id.buy).performClick();
        // The plan is stored asynchronously, so waitFor polls for it; awaitRoom follows so the
        // game reloaded below shows its premium flag.
        TestGames.waitFor(() -> AppHelper.getPlan() != null);
        TestGames.awaitRoom();
        Plan plan = AppHelper.getPlan();
        assertEquals("branding_50", plan.id);
        // max is 50 - 6 = 44, the same 44 that the status text must report.
        assertEquals(50 - 6, plan.max);
        assertTrue(TestGames.load(gameId).getGameData().isPremiumActive());
        TestGames.waitFor(() -> text(billing, R.id.price_info).startsWith("You have 44 Branding Tickets"));
        // Renaming the brand becomes available once a branding plan is held.
        assertEquals(View.VISIBLE, billing.findViewById(R.id.update_branding).getVisibility());
    }

    @Test
    public void proPlansComeFromTheProListAndOversizedCountsAreRefused() {
        int gameId = TestGames.newGame("Pro game", false);
        BillingActivity billing = open(BillingActivity.class, gameId, false);
        // With is_branding false the price comes from the pro list: 80 tickets cost $2.49.
        price(billing, "80");
        assertEquals("Buy ( $2.49 )", text(billing, R.id.buy));
        // 600 is over the 500-ticket ceiling, so the screen refuses it and hides Buy entirely.
        price(billing, "600");
        assertEquals("You can't generate more than 500 tickets.", text(billing, R.id.price_info));
        assertEquals(View.GONE, billing.findViewById(R.id.buy).getVisibility());
    }

    @Test
    public void promoIsRefusedWithAWrongCodeAndGrantedWithTheAccountsCode() {
        int gameId = TestGames.newGame("Promo game", false);
        // Promo plans live in this shared branding document; seed keeps its content for the
        // finally block.
        DocumentReference doc = FirebaseFirestore.getInstance().document("sgn/1/branding/1");
        Branding seed = get(doc);
        try {
            Plan promo = new Plan();
            // The promo plan's id is the account id, so it targets this account. The code set here
            // must not match the account's code, since the first claim has to grant nothing.
            promo.id = "" + AccountPrefs.loadAccountData().account_id;
            promo.max = 20;
            promo.desc = "promo";
            promo.promo_code = "0000";
            // A second read yields a separate Branding object to edit, so seed stays as it was
            // read.
            Branding branding = get(doc);
            branding.list.add(promo);
            doc.set(branding);

            BillingActivity billing = open(BillingActivity.class, gameId, true);
            price(billing, "10");
            // 10 tickets are asked for, but the promo plan gives its max of 20.
            assertEquals("You will get 20 tickets", text(billing, R.id.price_info));
            billing.findViewById(R.id.buy_promo).performClick();
            TestGames.awaitRoom();
            assertNull(AppHelper.getPlan());

            // promo is the same object held in branding.list, so setting its code and writing
            // branding again publishes the account's own code.
            promo.promo_code = AccountPrefs.getPromoCode();
            doc.set(branding);
            price(billing, "10");
            billing.findViewById(R.id.buy_promo).performClick();
            TestGames.awaitRoom();
            // A granted promo plan gets the id "promo:" followed by the code.
            assertEquals("promo:" + promo.promo_code, AppHelper.getPlan().id);
            assertEquals(20, AppHelper.getPlan().max);
            assertTrue(TestGames.load(gameId).getGameData().isPremiumActive());
        } finally {
            // Writes the seed back even when an assertion failed, so other tests see the original
            // plans.
            doc.set(seed);
        }
    }

    @Test
    public void updateBrandingRenamesThePremiumGameAndRefusesABlankName() {
        AccountData account = AccountPrefs.loadAccountData();
        Plan plan = new Plan();
        plan.id = "branding_50";
        plan.max = 50;
        plan.is_branding = true;
        // Gives the stored account a branding plan directly, so the rename button shows without
        // any purchase.
        account.updatePlan(plan, plan.id, 0);
        AccountPrefs.saveAccountData(account);
        int gameId = TestGames.newGame("Brand game", false);
        // This is the name a new game gets; it proves the blank attempt below changed nothing.
        String defaultBrand = TestGames.load(gameId).getGameData().getBrandName();

        BillingActivity billing = open(BillingActivity.class, gameId, true);
        View update = billing.findViewById(R.id.update_branding);
        assertEquals(View.VISIBLE, update.getVisibility());
        EditText brand = billing.findViewById(R.id.brand_name_txt);
        // A single space counts as blank, so the brand name must stay the default.
        brand.setText(" ");
        update.performClick();
        TestGames.awaitRoom();
        assertEquals(defaultBrand, TestGames.load(gameId).getGameData().getBrandName());

        brand.setText("Star Club");
        update.performClick();
        TestGames.awaitRoom();
        assertEquals("Star Club", TestGames.load(gameId).getGameData().getBrandName());
    }

    // ---- UpgradeActivity ----

    @Test
    public void upgradePricesTheProMonthAndActivatesItOnlyWhenPaid() {
        int gameId = TestGames.newGame("Upgrade game", false);
        UpgradeActivity upgrade = open(UpgradeActivity.class, gameId, false);
        // Buy appears only after Price has produced a price, so the test waits for it to become
        // visible.
        upgrade.findViewById(R.id.price_btn).performClick();
        TestGames.waitFor(() -> upgrade.findViewById(R.id.buy_btn).getVisibility() == View.VISIBLE);
        assertEquals("Buy ( $2.99 )", text(upgrade, R.id.buy_btn));

        upgrade.findViewById(R.id.buy_btn).performClick();
        TestGames.waitFor(() -> text(upgrade, R.id.price_info).startsWith("Payment Error"));
        // A failed payment must leave the pro flag off.
        assertFalse(AccountPrefs.loadAccountData().isProV1());

        BillingClient.purchaseNextFlowForTest();
        upgrade.findViewById(R.id.buy_btn).performClick();
        TestGames.waitFor(() -> AccountPrefs.loadAccountData().isProV1());
        // The stored end date is formatted as dd-MMM-yyyy in the default locale so the label's
        // ending can be compared.
        String end = new java.text.SimpleDateFormat("dd-MMM-yyyy").format(AccountPrefs.loadAccountData().pro_v1_end_date);
        TestGames.waitFor(() -> upgrade.findViewById(R.id.pro_version).getVisibility() == View.VISIBLE);
        assertTrue(text(upgrade, R.id.pro_version).endsWith(" to " + end));
        assertEquals(View.GONE, upgrade.findViewById(R.id.buy_btn).getVisibility());

        Intent branding = click(upgrade, R.id.buy_premium_ticket_btn, BillingActivity.class);
        // The default -1 makes a missing game_id fail the check.
        assertEquals(gameId, branding.getIntExtra("game_id", -1));
        assertTrue(branding.getBooleanExtra("is_branding", false));
        // The pro ticket button is checked on a freshly opened upgrade screen. The default of true
        // means a missing extra fails, so is_branding must be present and false.
        Intent pro = click(open(UpgradeActivity.class, gameId, false), R.id.buy_pro_ticket_btn, BillingActivity.class);
        assertFalse(pro.getBooleanExtra("is_branding", true));
    }

    // ---- ticket styles ----

    @Test
    public void themeListsTheStylesAndSavesTheChosenOneWithTheGamesBrand() {
        int gameId = TestGames.newGame("Theme game", false);
        String brand = TestGames.load(gameId).getGameData().getBrandName();
        ThemeActivity theme = open(ThemeActivity.class, gameId, false);
        RecyclerView list = theme.findViewById(R.id.ticket_list);
        // The style list loads asynchronously; two styles are expected.
        TestGames.waitFor(() -> list.getAdapter().getItemCount() == 2);
        theme.findViewById(R.id.select_btn).performClick();
        // Select opens the drawer; TestGames.slide is called before the drawer is checked.
        TestGames.slide(theme);
        assertTrue(((DrawerLayout) theme.findViewById(R.id.drawer_layout)).isDrawerOpen(list));

        // Clicks the view with id 1 in the item at adapter position 1, the second style, whose id
        // is then stored as "2".
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(1).performClick();
        TestGames.awaitRoom();
        GameData data = TestGames.load(gameId).getGameData();
        assertEquals("2", data.getGameFTicket().id);
        // The saved style carries the game's brand name.
        assertEquals(brand, data.getGameFTicket().brand_name);
    }

    @Test
    public void manageChoosesAStyleFromItsDrawerAndOpensTheClaimSetup() {
        int gameId = TestGames.newGame("Manage game", false);
        ManageActivity manage = open(ManageActivity.class, gameId, false);
        RecyclerView list = manage.findViewById(R.id.ticket_list);
        TestGames.waitFor(() -> list.getAdapter().getItemCount() == 2);
        manage.findViewById(R.id.select_btn).performClick();
        TestGames.slide(manage);
        // The manage drawer is checked by its END gravity rather than by the list view.
        assertTrue(((DrawerLayout) manage.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.END));

        list.findViewHolderForAdapterPosition(1).itemView.findViewById(1).performClick();
        TestGames.awaitRoom();
        assertEquals("2", TestGames.load(gameId).getGameData().getGameFTicket().id);

        // The manage button opens the claim setup for the same game id.
        Intent claims = click(manage, R.id.manage_btn, TabActivity.class);
        assertEquals(gameId, claims.getIntExtra("game_id", -1));
    }

    @Test
    public void landingOpensTheStylePreviewWithoutAGameAndTheStyleList() {
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        Intent preview = click(landing, R.id.manage_screen_btn, ManageActivity.class);
        // The preview intent from landing carries no game, so the manage button must be hidden.
        ManageActivity manage = Robolectric.buildActivity(ManageActivity.class, preview).setup().get();
        idle();
        assertEquals(View.GONE, manage.findViewById(R.id.manage_btn).getVisibility());
        // Pricing still works without a game; the text is polled until a price is shown.
        manage.findViewById(R.id.price_btn).performClick();
        TestGames.waitFor(() -> text(manage, R.id.buy_btn).startsWith("Buy ( "));

        // The same landing is reused. getNextStartedActivity removes each intent it returns, so
        // this returns the intent from this click.
        Intent styles = click(landing, R.id.ticket_styles_btn, TicketSampleList.class);
        TicketSampleList sample = Robolectric.buildActivity(TicketSampleList.class, styles).setup().get();
        RecyclerView list = sample.findViewById(R.id.ticket_list);
        TestGames.waitFor(() -> list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void manageOpensOnAFreshInstallWithNoStoredAccount() {
        // Clearing every stored preference leaves no account. The -1 game id opens the screen
        // without a game, and the pro label must stay hidden.
        AccountPrefs.getPrefs().edit().clear().commit();
        ManageActivity manage = open(ManageActivity.class, -1, false);
        assertEquals(View.GONE, manage.findViewById(R.id.pro_version).getVisibility());
    }

    // ---- AutoVerifyActivity ----

    @Test
    public void autoVerifyShowsTheConfiguredFreeLimitAndOpensClaimsAndUpgrade() {
        // Shared config document; seed is kept for the finally block.
        DocumentReference doc = FirebaseFirestore.getInstance().document("sgn/1/config/1");
        FConfig seed = doc.get().getResult().toObject(FConfig.class);
        try {
            FConfig config = doc.get().getResult().toObject(FConfig.class);
            config.use_pro_free_limit = 80;
            doc.set(config);
            // loadConfig re-reads the config, and the idle lets the result arrive before a screen
            // reads the limit.
            AppHelper.getInstance().loadConfig();
            idle();

            int gameId = TestGames.newGame("Verify game", false);
            AutoVerifyActivity verify = open(AutoVerifyActivity.class, gameId, false);
            // The 80 written above must appear in both texts.
            assertEquals("Auto Verification of dividends\n\n(FREE up to 80 Tickets Game)", text(verify, R.id.enter_name_label));
            assertEquals("For Auto Verification of more than 80 Tickets", text(verify, R.id.more_txt));

            assertEquals(gameId, click(verify, R.id.manage_btn, TabActivity.class).getIntExtra("game_id", -1));
            assertEquals(gameId, click(verify, R.id.upgrade_btn, UpgradeActivity.class).getIntExtra("game_id", -1));
        } finally {
            // Restores and reloads the original config, so other tests see the usual free limit.
            doc.set(seed);
            AppHelper.getInstance().loadConfig();
            idle();
        }
    }

    // ---- helpers ----

    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    /**
     * Builds the screen with game_id, game_name ("Game " plus the id) and is_branding extras. The
     * controller is recorded before any waiting, so teardown covers it even if a wait throws.
     */
    private static <T extends Activity> T open(Class<T> screen, int gameId, boolean branding) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("game_id", gameId);
        intent.putExtra("game_name", "Game " + gameId);
        intent.putExtra("is_branding", branding);
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        OPENED.add(controller);
        T activity = controller.get();
        // Waits for storage work started during setup, then idles so its results reach the views.
        TestGames.awaitRoom();
        idle();
        return activity;
    }

    /** Types a ticket count and presses Price, as a user does. */
    private static void price(BillingActivity billing, String count) {
        ((EditText) billing.findViewById(R.id.num_txt)).setText(count);
        // Idles between typing and pressing so any work posted by the text change runs first.
        idle();
        billing.findViewById(R.id.price).performClick();
        idle();
    }

    /**
     * Asserts which class was started and returns its intent without building the screen.
     */
    private static Intent click(Activity activity, int buttonId, Class<?> expected) {
        activity.findViewById(buttonId).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    private static Branding get(DocumentReference doc) {
        // getResult is read without waiting, so the task must already be complete; an unfinished
        // task makes it throw IllegalStateException.
        return doc.get().getResult().toObject(Branding.class);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs every task due now without moving the clock, unlike idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
