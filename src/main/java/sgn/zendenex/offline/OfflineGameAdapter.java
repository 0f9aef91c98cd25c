/*
 * Shows locally stored games in a RecyclerView. Each row gives the name, player and ticket counts,
 * creation date and an optional brain-game label. The adapter keeps one list that updateGames
 * refills and that rows read by position. Each bound row stores its position as the view id of the
 * row and of its delete icon, and the click handlers read that id back to find the game. Tapping a
 * row hands its GameEntity to the GameClickListener. The delete icon opens a confirmation dialog
 * that removes the game through OfflineGameViewModel and then deletes its Firestore copy if it has
 * one.
 */
package sgn.zendenex.offline;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import app.game.zendenex.R;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import sgn.zendenex.AppHelper;
import sgn.zendenex.InputUtils;
import sgn.zendenex.JsonConverter;
import sgn.zendenex.db.GameEntity;
import sgn.zendenex.pojo.game.GameData;
import sgn.zendenex.pojo.game.GameWithTicketHashList;

public class OfflineGameAdapter extends RecyclerView.Adapter<OfflineGameAdapter.GameViewHolder> {
    private final GameClickListener clickListener;
    private List<GameWithTicketHashList> games;
    Context context;
    private final OfflineGameViewModel viewModel;
    public OfflineGameAdapter(Context context, ArrayList<GameWithTicketHashList> games, GameClickListener clickListener, OfflineGameViewModel viewModel) {
        this.clickListener = clickListener;
        // The list is kept by reference, so updateGames clears and refills the same list the
        // caller passed in.
        this.games = games;
        this.context = context;
        this.viewModel = viewModel;
    }
    @Override
    public int getItemCount() {
        return games.size();
    }

    /**
     * Uses an English locale so day and month names do not follow the device language; the pattern
     * puts five spaces between the date and the 12-hour time.
     */
    public String formatDate(Date date){
        String dateFormat="EE, dd MMM yyyy     hh:mm aa";
        DateFormat df=new SimpleDateFormat(dateFormat, new Locale("en"));
        return df.format(date);
    }

    /**
     * Refills the list in place, dropping any entry whose name InputUtils reports blank, then
     * redraws every row. Example: games named A, blank and C leave two rows, A and C.
     * onBindViewHolder upper-cases the name, which relies on this filter.
     */
    public void updateGames(List<GameWithTicketHashList> list) {
        games.clear();
        for(int idx = 0; idx < list.size(); idx++) {
            if(!InputUtils.isBlank(list.get(idx).gameEntity.name)) {
                games.add(list.get(idx));
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(GameViewHolder holder, final int position) {
        GameEntity game = games.get(position).gameEntity;
        // Storing the position as the view id lets the listeners in GameViewHolder find the game
        // from the clicked view alone.
        holder.itemView.setId(position);
        holder.numPlayersText.setText("" + game.numPlayer);
        holder.numTicketsText.setText("" +game.numTicket);
        holder.headerText.setText(game.name.toUpperCase());
        holder.createDateText.setText(""+formatDate(game.createDate));
        holder.deleteIcon.setId(position);
        // The label is hidden first because holders are recycled; a row reused from a brain game
        // would otherwise keep it.
        holder.brainGameText.setVisibility(View.GONE);
        // The label shows only when data is non-blank, parses to a non-null GameData and isBrain
        // returns true.
        if(!InputUtils.isBlank(game.data)) {
            GameData gd = JsonConverter.getInstance().fromJson(game.data, GameData.class);
            if(gd != null && gd.isBrain()) {
                holder.brainGameText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public GameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.game_offline_list_item, parent, false);
        return new GameViewHolder(view, context);
    }

    /**
     * Looks up each view once and wires both click listeners. It is an inner class so the
     * listeners can read the adapter's games list, viewModel and clickListener.
     */
    public class GameViewHolder extends RecyclerView.ViewHolder {
        public final AppCompatTextView headerText,brainGameText;
        public final AppCompatTextView numPlayersText;
        public final AppCompatTextView numTicketsText;
        public final AppCompatTextView createDateText;
        public final ImageView deleteIcon;
        public final View itemView;

        public GameViewHolder(View itemView, Context context) {
            super(itemView);
            this.itemView = itemView;
            headerText = itemView.findViewById(R.id.header_txt);
            numPlayersText = itemView.findViewById(R.id.num_players_value);
            numTicketsText = itemView.findViewById(R.id.num_tickets_value);
            createDateText = itemView.findViewById(R.id.create_date_value);
            brainGameText = itemView.findViewById(R.id.brain_game_txt);
            deleteIcon = itemView.findViewById(R.id.delete_icon);

            // the view id holds the adapter position
            deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final int pos = view.getId();
                    showDeleteDialog(context, pos);
                }
            });

            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final int pos = view.getId();
                    final GameEntity game= games.get(pos).gameEntity;
                    clickListener.onGameClick(game);
                }
            });

        }

        /**
         * The game is fetched when the dialog opens, so OK deletes that captured entry. OK does
         * nothing when viewModel is null, and Cancel only closes the dialog.
         */
        private void showDeleteDialog(Context context, int pos) {
            final GameWithTicketHashList game = games.get(pos);
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
            builder.setTitle("Alert");
            builder.setMessage("Do You Want to delete Game \n" + game.gameEntity.name + " ?");
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    if (viewModel != null) {
                        viewModel.deleteGame(game);
                        // The Firestore delete is started right after the local delete call,
                        // without waiting on it.
                        deleteOnlineGame(game);
                    }
                }
            });
            builder.setNegativeButton(android.R.string.cancel, null);
            builder.show();
        }

        /**
         * Deletes the document named by the online game id, inside the collection path AppHelper
         * builds from the game data. Games with no game data or a blank online id are skipped. The
         * outcome is only logged, so a failed remote delete leaves the local deletion in place.
         */
        private void deleteOnlineGame(GameWithTicketHashList game) {
            if(game != null && game.getGameData() != null) {
                GameData gameData = game.getGameData();
                if(InputUtils.isBlank(gameData.getOnlineGameId())) return;
                String path = AppHelper.buildListPath(gameData);
                Task<Void> task = FirebaseFirestore.getInstance()
                        .collection(path).document(gameData.getOnlineGameId()).delete();
                task.addOnSuccessListener( new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                Log.d("FirebaseCrashlytics", "DocumentSnapshot successfully deleted!");
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                Log.w("FirebaseCrashlytics", "DocumentSnapshot Error deleting document", e);
                            }
                        });
            }
        }
    }

    public interface GameClickListener {
        void onGameClick(GameEntity game);
    }
}
