/*
 * Upload record of a new ticket count, a balance and an info text for one game.
 */
package sgn.zendenex.pojo.log;

public class DPremium extends Upload {

    public int new_ticket;
    public int balance;
    public String info = "";

    public DPremium(int new_ticket, int balance,String info,int game_id) {
        this.new_ticket = new_ticket;
        this.balance = balance;
        this.info = info;
        this.game_id = game_id;
    }
}
