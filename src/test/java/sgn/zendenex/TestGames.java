package sgn.zendenex;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import sgn.zendenex.pojo.game.GameWithTicketHashList;
import sgn.zendenex.viewmodel.GameViewModel2;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared test fixture: the account and stored games, made through GameViewModel2 in the order
 * GameActivity calls it (create the game, register players, set their counts, generate tickets),
 * waiting for Room after each step as GameActivity waits for its observer. The Room database is a
 * process-wide singleton, so games made by earlier tests of the same run stay stored.
 */
public final class TestGames {

    private TestGames() {
    }

    /** Makes the account as LandingActivity does on a first start. */
    public static void makeAccount() {
        // Only when nothing is stored, so an account made by an earlier test of the run is kept.
        if (AccountPrefs.loadAccountData() == null) AccountPrefs.resetAccountData();
    }

    /** Stores a new, unlocked game without players (GameActivity with game_id -1); returns its id. */
    public static int newGame(String name, boolean brain) {
        makeAccount();
        // From 1 to Integer.MAX_VALUE, so never 0 or the -1 of a new game; random, so games left
        // by earlier tests in the shared database are unlikely to share the id.
        int id = new Random().nextInt(Integer.MAX_VALUE) + 1;
        viewModel().createGame(null, id, name, brain);
        awaitRoom();
        return id;
    }

    /**
     * Registers one player per count ("Player 1", "Player 2", ... after those already there) with
     * that ticket count, on an unlocked game.
     */
    public static void addPlayers(int gameId, int brainType, int... tickets) {
        GameViewModel2 vm = viewModel();
        for (int count : tickets) {
            // Reloaded every round, since each player's writes change the stored game and the next
            // position is counted from it.
            GameWithTicketHashList gw = load(gameId);
            int position = GameViewModel2.countPlayers(gw);
            vm.addPlayer(gw, "Player " + (position + 1), brainType);
            awaitRoom();
            // Read again so the game holds the player just added.
            vm.setPlayerTicketCount(load(gameId), position, count);
            awaitRoom();
        }
    }

    /** Generates every player's tickets and locks the game (the Generate Tickets button). */
    public static void generateTickets(int gameId) {
        viewModel().startGenerateTickets(load(gameId), null);
        awaitRoom();
    }

    /** A stored, locked game with one player per count and their tickets; returns its id. */
    public static int lockedGame(String name, boolean brain, int... tickets) {
        int id = newGame(name, brain);
        addPlayers(id, 0, tickets);
        generateTickets(id);
        return id;
    }

    /** Reads the stored game with its ticket hashes from Room; null when there is none. */
    public static GameWithTicketHashList load(int gameId) {
        // Writes already queued finish first, so the read sees them.
        awaitRoom();
        LiveData<GameWithTicketHashList> live = viewModel().getGameWithTicketHashLiveData(gameId);
        final Object[] value = new Object[1];
        final CountDownLatch got = new CountDownLatch(1);
        Observer<GameWithTicketHashList> observer = new Observer<GameWithTicketHashList>() {
            @Override
            public void onChanged(GameWithTicketHashList game) {
                value[0] = game;
                got.countDown();
            }
        };
        live.observeForever(observer);
        try {
            // At most 500 rounds of 10 ms, about 5 s; LiveData answers on the main looper, which
            // only runs when idled here.
            for (int i = 0; i < 500 && got.getCount() > 0; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                got.await(10, TimeUnit.MILLISECONDS);
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        } finally {
            // Without this, observeForever would keep the observer after the call.
            live.removeObserver(observer);
        }
        if (got.getCount() > 0) throw new AssertionError("Room gave no answer for game " + gameId);
        return (GameWithTicketHashList) value[0];
    }

    /** Waits until the Room writes started so far (AsyncTasks, run one after another) are done. */
    public static void awaitRoom() {
        final CountDownLatch done = new CountDownLatch(1);
        // The serial executor runs tasks in order, so this one runs only after every write queued
        // before it.
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        try {
            if (!done.await(10, TimeUnit.SECONDS)) throw new AssertionError("Room writes did not finish");
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // Delivers what those writes posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static GameViewModel2 viewModel() {
        return new GameViewModel2(RuntimeEnvironment.getApplication());
    }

    /** FileProvider keeps an authority's roots in a static map, while each test has its own files dir. */
    public static void forgetFileProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Runs the main looper until the condition holds, while background work (Room, Tasks) goes on. */
    public static void waitFor(BooleanSupplier condition) {
        // The condition is polled every 5 ms for up to 30 s.
        long deadline = System.nanoTime() + 30_000_000_000L;
        while (!condition.getAsBoolean() && System.nanoTime() < deadline) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more, so a condition that turns true at the deadline still passes.
        if (!condition.getAsBoolean()) throw new AssertionError("condition not met");
    }

    /** Runs a drawer's slide: Robolectric lays views out without drawing them, and a drawer moves as it is drawn. */
    public static void slide(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // The decor must already be laid out: a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // 60 frames of 16 ms, about 1 s of animation.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(new Canvas(bitmap));
        }
    }
}
