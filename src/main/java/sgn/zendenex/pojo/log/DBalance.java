/*
 * Upload record holding a balance together with pro status and its start and end dates, the
 * generated ticket and player counts, the round, and the brain-game and premium-ticket flags for
 * one game. The game_id and the server-filled date come from Upload.
 */
package sgn.zendenex.pojo.log;

import java.util.Date;

public class DBalance extends Upload {
    public int balance;
    public Date start_date;
    public Date end_date;
    public boolean pro_active;
    public int gen_ticket;
    public int player_count;
    public boolean brain_game;
    public int round;
    public boolean premium_ticket_used;

    public DBalance(int balance, Date start_date, Date end_date, boolean pro_active, int game_id, int gen_ticket, int player_count, boolean brain_game, int round, boolean premium_ticket_used) {
        this.balance = balance;
        this.start_date = start_date;
        this.end_date = end_date;
        this.pro_active = pro_active;
        this.game_id = game_id;
        this.gen_ticket = gen_ticket;
        this.player_count = player_count;
        this.brain_game = brain_game;
        this.round = round;
        this.premium_ticket_used = premium_ticket_used;
    }
}
