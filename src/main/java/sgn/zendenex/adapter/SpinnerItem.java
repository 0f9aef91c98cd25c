/*
 * Pairs a spinner label, shown by BrainSpinnerAdapter, with an int value.
 */
package sgn.zendenex.adapter;

public class SpinnerItem {

    public String label;
    public int value;

    public SpinnerItem(String label, int value) {
        this.label = label;
        this.value = value;
    }
}
