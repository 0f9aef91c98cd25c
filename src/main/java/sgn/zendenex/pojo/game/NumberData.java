/*
 * Stores one ticket cell as a number string and a selection flag kept as "1" or "0".
 */
package sgn.zendenex.pojo.game;

public class NumberData {
    private String n;//number
    private String s;//1 or 0

    /**
     * A null Boolean throws NullPointerException when it is unboxed in the ternary.
     */
    public NumberData(String number, Boolean selected) {
        n = number;
        s = selected ? "1" : "0";
    }

    /**
     * Compares with "1", so any other stored text counts as not selected.
     */
    public boolean isSelected() {
        return s.equalsIgnoreCase("1");
    }

    public String getTicketNumber() {
        return n;
    }

    public void setSelected(boolean selected) {
        s = selected ? "1" : "0";
    }
}
