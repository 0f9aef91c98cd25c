/*
 * Upload record of generated tickets, player count, brain-game flag and round for one game;
 * game_id is the inherited Upload field.
 */
package sgn.zendenex.pojo.log;

public class DGenBalance extends Upload{
    public int gen_ticket;
    public int player_count;
    public boolean brain_game;
    public int round;

    public DGenBalance(int game_id,int gen_ticket, int player_count, boolean brain_game, int round) {
        this.game_id = game_id;
        this.gen_ticket = gen_ticket;
        this.player_count = player_count;
        this.brain_game = brain_game;
        this.round = round;
    }
}
