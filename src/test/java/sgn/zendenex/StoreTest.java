package sgn.zendenex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import app.game.zendenex.R;
import sgn.zendenex.billing.BillingActivity;
import sgn.zendenex.pojo.account.AccountData;
import sgn.zendenex.pojo.fbranding.Branding;
import sgn.zendenex.pojo.fbranding.Plan;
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
        TestGames.makeAccount();
    }

    // ---- BillingActivity ----

    @Test
    public void billingShowsAccountPricesAPlanAndGrantsItOnlyWhenPaid() throws Exception {
        int gameId = TestGames.lockedGame("Plan game", false, 6);
        BillingActivity billing = open(BillingActivity.class, gameId, true);
        AccountData account = AccountPrefs.loadAccountData();
        assertEquals("Host Id: " + account.account_id + " - " + account.promo_code, text(billing, R.id.host_id));

        price(billing, "40");
        assertEquals("You can generate up to 50 Tickets at below Price", text(billing, R.id.price_info));
        assertEquals("Buy ( $0.99 )", text(billing, R.id.buy));

        billing.findViewById(R.id.buy).performClick();
        waitFor(() -> text(billing, R.id.price_info).startsWith("Payment Error"));
        shot(billing, "billing-unpaid");
        assertNull(AppHelper.getPlan());
        assertFalse(TestGames.load(gameId).getGameData().isPremiumActive());

        BillingClient.purchaseNextFlowForTest();
        billing.findViewById(R.id.buy).performClick();
        waitFor(() -> AppHelper.getPlan() != null);
        TestGames.awaitRoom();
        Plan plan = AppHelper.getPlan();
        assertEquals("branding_50", plan.id);
        assertEquals(50 - 6, plan.max);
        assertTrue(TestGames.load(gameId).getGameData().isPremiumActive());
        waitFor(() -> text(billing, R.id.price_info).startsWith("You have 44 Branding Tickets"));
        shot(billing, "billing");
    }

    @Test
    public void proPlansComeFromTheProListAndOversizedCountsAreRefused() {
        int gameId = TestGames.newGame("Pro game", false);
        BillingActivity billing = open(BillingActivity.class, gameId, false);
        price(billing, "80");
        assertEquals("Buy ( $2.49 )", text(billing, R.id.buy));
        price(billing, "600");
        assertEquals("You can't generate more than 500 tickets.", text(billing, R.id.price_info));
        assertEquals(View.GONE, billing.findViewById(R.id.buy).getVisibility());
    }

    @Test
    public void promoIsRefusedWithAWrongCodeAndGrantedWithTheAccountsCode() {
        int gameId = TestGames.newGame("Promo game", false);
        DocumentReference doc = FirebaseFirestore.getInstance().document("sgn/1/branding/1");
        Branding seed = get(doc);
        try {
            Plan promo = new Plan();
            promo.id = "" + AccountPrefs.loadAccountData().account_id;
            promo.max = 20;
            promo.desc = "promo";
            promo.promo_code = "0000";
            Branding branding = get(doc);
            branding.list.add(promo);
            doc.set(branding);

            BillingActivity billing = open(BillingActivity.class, gameId, true);
            price(billing, "10");
            assertEquals("You will get 20 tickets", text(billing, R.id.price_info));
            billing.findViewById(R.id.buy_promo).performClick();
            TestGames.awaitRoom();
            assertNull(AppHelper.getPlan());

            promo.promo_code = AccountPrefs.getPromoCode();
            doc.set(branding);
            price(billing, "10");
            billing.findViewById(R.id.buy_promo).performClick();
            TestGames.awaitRoom();
            assertEquals("promo:" + promo.promo_code, AppHelper.getPlan().id);
            assertEquals(20, AppHelper.getPlan().max);
            assertTrue(TestGames.load(gameId).getGameData().isPremiumActive());
        } finally {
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
        account.updatePlan(plan, plan.id, 0);
        AccountPrefs.saveAccountData(account);
        int gameId = TestGames.newGame("Brand game", false);
        String defaultBrand = TestGames.load(gameId).getGameData().getBrandName();

        BillingActivity billing = open(BillingActivity.class, gameId, true);
        View update = billing.findViewById(R.id.update_branding);
        assertEquals(View.VISIBLE, update.getVisibility());
        EditText brand = billing.findViewById(R.id.brand_name_txt);
        brand.setText(" ");
        update.performClick();
        TestGames.awaitRoom();
        assertEquals(defaultBrand, TestGames.load(gameId).getGameData().getBrandName());

        brand.setText("Star Club");
        update.performClick();
        TestGames.awaitRoom();
        assertEquals("Star Club", TestGames.load(gameId).getGameData().getBrandName());
        shot(billing, "branding");
    }

    // ---- UpgradeActivity ----

    @Test
    public void upgradePricesTheProMonthAndActivatesItOnlyWhenPaid() {
        int gameId = TestGames.newGame("Upgrade game", false);
        UpgradeActivity upgrade = open(UpgradeActivity.class, gameId, false);
        upgrade.findViewById(R.id.price_btn).performClick();
        waitFor(() -> upgrade.findViewById(R.id.buy_btn).getVisibility() == View.VISIBLE);
        assertEquals("Buy ( $2.99 )", text(upgrade, R.id.buy_btn));

        upgrade.findViewById(R.id.buy_btn).performClick();
        waitFor(() -> text(upgrade, R.id.price_info).startsWith("Payment Error"));
        assertFalse(AccountPrefs.loadAccountData().isProV1());

        BillingClient.purchaseNextFlowForTest();
        upgrade.findViewById(R.id.buy_btn).performClick();
        waitFor(() -> AccountPrefs.loadAccountData().isProV1());
        String end = new java.text.SimpleDateFormat("dd-MMM-yyyy").format(AccountPrefs.loadAccountData().pro_v1_end_date);
        waitFor(() -> upgrade.findViewById(R.id.pro_version).getVisibility() == View.VISIBLE);
        assertTrue(text(upgrade, R.id.pro_version).endsWith(" to " + end));
        assertEquals(View.GONE, upgrade.findViewById(R.id.buy_btn).getVisibility());
        shot(upgrade, "upgrade");

        Intent branding = click(upgrade, R.id.buy_premium_ticket_btn, BillingActivity.class);
        assertEquals(gameId, branding.getIntExtra("game_id", -1));
        assertTrue(branding.getBooleanExtra("is_branding", false));
        Intent pro = click(open(UpgradeActivity.class, gameId, false), R.id.buy_pro_ticket_btn, BillingActivity.class);
        assertFalse(pro.getBooleanExtra("is_branding", true));
    }

    // ---- ticket styles ----

    @Test
    public void themeListsTheStylesAndSavesTheChosenOneWithTheGamesBrand() {
        int gameId = TestGames.newGame("Theme game", false);
        ThemeActivity theme = open(ThemeActivity.class, gameId, false);
        RecyclerView list = theme.findViewById(R.id.ticket_list);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        theme.findViewById(R.id.select_btn).performClick();
        shot(theme, "theme");
        assertTrue(((DrawerLayout) theme.findViewById(R.id.drawer_layout)).isDrawerOpen(list));

        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 4000);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(1).performClick();
        TestGames.awaitRoom();
        GameData data = TestGames.load(gameId).getGameData();
        assertEquals("2", data.getGameFTicket().id);
        assertEquals(TestGames.load(gameId).getGameData().getBrandName(), data.getGameFTicket().brand_name);
    }

    // ---- helpers ----

    private static <T extends Activity> T open(Class<T> screen, int gameId, boolean branding) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("game_id", gameId);
        intent.putExtra("game_name", "Game " + gameId);
        intent.putExtra("is_branding", branding);
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        TestGames.awaitRoom();
        idle();
        return activity;
    }

    /** Types a ticket count and presses Price, as a user does. */
    private static void price(BillingActivity billing, String count) {
        ((EditText) billing.findViewById(R.id.num_txt)).setText(count);
        idle();
        billing.findViewById(R.id.price).performClick();
        idle();
    }

    private static Intent click(Activity activity, int buttonId, Class<?> expected) {
        activity.findViewById(buttonId).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    private static Branding get(DocumentReference doc) {
        return doc.get().getResult().toObject(Branding.class);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 500; i++) {
                idle();
                if (condition.call()) return;
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("condition not met");
    }

    /** Draws a second of frames (Robolectric draws none, and drawer slides run on draw), then saves the last. */
    private static void shot(Activity activity, String name) {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(33));
            root.draw(new Canvas(bitmap));
        }
        try (FileOutputStream out = new FileOutputStream("/tmp/store-" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
