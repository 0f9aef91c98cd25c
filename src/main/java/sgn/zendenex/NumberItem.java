package sgn.zendenex;

/**
 * Holds one board number and whether it has been marked.
 */
public class NumberItem {
    public int number;
    public boolean marked = false;

    public NumberItem(int number) {
        this.number = number;
    }
}
