/*
 * Holds a ticket number with its text label and formats the number as four digits with zero
 * padding.
 */
package sgn.zendenex.label;

public class TicketLabel {
    public int number;
    public String label;

    public TicketLabel(int number, String label) {
        this.number = number;
        this.label = label;
    }

    /**
     * 7 becomes "0007", 42 becomes "0042" and 512 becomes "0512"; 1000 and above are not padded,
     * so 12345 stays five digits.
     */
    public String toPaddedString() {
        String s = "";
        if (number < 10) {
            s = s + "000";
        } else if (number < 100) {
            s = s + "00";
        } else if (number < 1000) {
            s = s + "0";
        }
        s = s + number + "";
        return s;

    }

    public String getLabel() {
        return label;
    }

}
