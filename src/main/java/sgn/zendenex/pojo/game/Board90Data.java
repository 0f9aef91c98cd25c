/*
 * Stores the shuffled number order for the board and a start index, and creates a fresh order at
 * construction and on reset.
 */
package sgn.zendenex.pojo.game;

import java.util.ArrayList;

import sgn.zendenex.viewmodel.GameViewModel2;

public class Board90Data {
    public ArrayList<Integer> numArr = new ArrayList<Integer>();
    public int startIndex = -1;

    {
        numArr = GameViewModel2.createShuffledNumbers();
    }

    /**
     * Puts startIndex back to -1, the same value a new instance gets.
     */
    public void reset() {
        numArr = GameViewModel2.createShuffledNumbers();
        startIndex = -1;
    }

}
