/*
 * Carries a ticket's player name and numeric id, as filled by ZendenexTicketData.getTicketInfo.
 */
package sgn.zendenex.pojo.game;

public class ClaimTicketInfo {
    public String name;
    public int id;
    public int b_index;
}
