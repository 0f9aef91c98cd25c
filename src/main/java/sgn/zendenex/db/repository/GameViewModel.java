/*
 * Gives screens access to games stored through GameDao: reads come back as LiveData, while saves
 * and deletes are handed to AsyncTasks so the DAO runs off the main thread. savePlan ties the
 * account preferences, the plan allowance and the stored game together. It records the plan on the
 * account, may deduct tickets from the plan, then rewrites the game's data and saves it.
 */
package sgn.zendenex.db.repository;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.LiveData;

import java.util.List;

import sgn.zendenex.AccountPrefs;
import sgn.zendenex.PlanSaver;
import sgn.zendenex.db.GameDao;
import sgn.zendenex.db.GameEntity;
import sgn.zendenex.db.MyDatabase;
import sgn.zendenex.pojo.account.AccountData;
import sgn.zendenex.pojo.fbranding.Plan;
import sgn.zendenex.pojo.game.GameData;
import sgn.zendenex.pojo.game.GameWithTicketHashList;
import sgn.zendenex.viewmodel.GameViewModel2;

public class GameViewModel {

    private GameDao gameDao;

    public GameViewModel(Application application) {
        MyDatabase database = MyDatabase.getInstance(application);
        gameDao = database.gameDao();
        database.ticketHashDao();
    }

    public LiveData<List<GameEntity>> getGames() {
        return gameDao.getAllGames();
    }
    public LiveData<GameEntity> getGame(int gameId) {
        return gameDao.getGame(gameId);
    }
    /**
     * Runs InsertGameTask, whose doInBackground calls gameDao.delete, so the row is removed in the
     * background.
     */
    public void deleteGame(GameEntity game) {
        new InsertGameTask(gameDao).execute(game);
    }

    public void savePlan(GameWithTicketHashList gameWithTicketHashList, String brandName, Plan plan) {
        GameData gameData = gameWithTicketHashList.getGameData();
        AccountData accountData = AccountPrefs.loadAccountData();
        // The account in preferences is updated and saved first, independent of the game save that
        // follows.
        accountData.updatePlan(plan, plan.id, gameData.game_id);
        AccountPrefs.saveAccountData(accountData);
        System.out.println("sgn billing savePlanToDB gameData.is_locked " + gameData.is_locked + "!gameData.isPremiumActive()  " + !gameData.isPremiumActive());
        // This check reads isPremiumActive before enablePremium is called below, so it sees the
        // game's state from before this save; only a locked, non-premium game has its requested
        // ticket count deducted from the plan.
        if (gameData.is_locked && !gameData.isPremiumActive()) {
            System.out.println("savePlanToDB inside");
            int size = GameViewModel2.countRequestedTickets(gameWithTicketHashList);
            PlanSaver.deductPlanMax(size);
        }
        gameData.updateBrandName(brandName);
        gameData.enablePremium();
        // The changed GameData must be written back into the entity, because the entity, not
        // gameData, is what saveGame persists.
        gameWithTicketHashList.gameEntity.setGameData(gameData);
        saveGame(gameWithTicketHashList.gameEntity);
    }
    public LiveData<List<GameWithTicketHashList>> getGamesWithTickets() {
        return gameDao.getAllGamesWithTickets();
    }
    public LiveData<GameWithTicketHashList> getGameWithTickets(int gameId) {
        return gameDao.getGameWithTickets(gameId);
    }

    /**
     * Returns at once; gameDao.insertAll runs on the AsyncTask's background thread.
     */
    public void saveGame(GameEntity gameEntity) {
        System.out.println("save gameWithTicketHashList");
        new SaveGameTask(gameDao).execute(gameEntity);
    }

    private static class InsertGameTask extends AsyncTask<GameEntity, Void, Void> {

        private GameDao gameDao;

        InsertGameTask(GameDao gameDao) {
            this.gameDao = gameDao;
        }

        @Override
        protected Void doInBackground(GameEntity... games) {
            // Only the first game passed to execute is deleted; any extra arguments are dropped.
            gameDao.delete(games[0]);
            return null;
        }
    }

    private static class SaveGameTask extends AsyncTask<GameEntity, Void, Void> {

        private GameDao gameDao;

        SaveGameTask(GameDao gameDao) {
            this.gameDao = gameDao;
        }

        @Override
        protected Void doInBackground(GameEntity... games) {
            // As with delete, only games[0] is saved.
            gameDao.insertAll(games[0]);
            return null;
        }
    }
}
