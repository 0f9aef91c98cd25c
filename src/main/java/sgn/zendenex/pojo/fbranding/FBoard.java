/*
 * Keeps the color settings for the number board screen as optional color strings, each paired with
 * a public static default. Every getter hands its string and the matching DEFAULT_* constant to
 * StringUtils.parseColorOr and returns the resulting color int. The defaults are static and not
 * final, so changing one affects every FBoard whose own string does not supply a color. The
 * getters keep no state and can be called in any order. The date and big_number strings are
 * declared at the bottom of the class but are read the same way by getDateColor and
 * getBigNumberColor.
 */
package sgn.zendenex.pojo.fbranding;

import android.graphics.Color;

import sgn.zendenex.StringUtils;

public class FBoard {

    public boolean active = true;
    public String id;

    public String screen_bg, grid, num, box;
    public String sel_num, sel_box;

    public static int DEFAULT_SCREEN_BG = Color.WHITE;
    public static int DEFAULT_GRID_COLOR = Color.BLACK;
    public static int DEFAULT_NUM_COLOR = 0xFFBDBDBD;

    public static int DEFAULT_BOX_COLOR = Color.WHITE;
    public static int DEFAULT_SEL_BOX_COLOR = Color.BLUE;
    public static int DEFAULT_SEL_NUM_COLOR = Color.WHITE;

    public static int DEFAULT_BIG_NUMBER_COLOR = Color.RED;

    public String last_box, history, last_history;
    public static int DEFAULT_SEL_LAST_BOX_COLOR = Color.RED;
    public static int DEFAULT_HISTORY_COLOR = Color.BLUE;
    public static int DEFAULT_LAST_HISTORY_COLOR = Color.RED;

    public static int DEFAULT_DATE_COLOR = Color.BLACK;

    public String last_num;
    public static int DEFAULT_SEL_LAST_NUM_COLOR = Color.WHITE;

    public String notification;
    public static int DEFAULT_NOTIFICATION_COLOR = Color.RED;


    /**
     * Reads screen_bg even though the method name speaks of a header.
     */
    public int getHeaderBgColor() {
        return StringUtils.parseColorOr(screen_bg, DEFAULT_SCREEN_BG);
    }

    public int getGridBorderColor() {
        return StringUtils.parseColorOr(grid, DEFAULT_GRID_COLOR);
    }

    public int getNumTextColor() {
        return StringUtils.parseColorOr(num, DEFAULT_NUM_COLOR);
    }

    public int getBoxColor() {
        return StringUtils.parseColorOr(box, DEFAULT_BOX_COLOR);
    }

    public int getSelNumTextColor() {
        return StringUtils.parseColorOr(sel_num, DEFAULT_SEL_NUM_COLOR);
    }

    public int getSelBoxColor() {
        return StringUtils.parseColorOr(sel_box, DEFAULT_SEL_BOX_COLOR);
    }

    public int getBigNumberColor() {
        // big_number is declared near the end of the class.
        return StringUtils.parseColorOr(big_number, DEFAULT_BIG_NUMBER_COLOR);
    }


    /**
     * Falls back to DEFAULT_SEL_LAST_BOX_COLOR, which is red, the same as the last-history
     * default.
     */
    public int getLastBoxColor() {
        return StringUtils.parseColorOr(last_box, DEFAULT_SEL_LAST_BOX_COLOR);
    }

    public int getHistoryColor() {
        return StringUtils.parseColorOr(history, DEFAULT_HISTORY_COLOR);
    }

    public int getLastHistoryColor() {
        return StringUtils.parseColorOr(last_history, DEFAULT_LAST_HISTORY_COLOR);
    }

    public int getDateColor() {
        // date is declared near the end of the class, beside big_number.
        return StringUtils.parseColorOr(date, DEFAULT_DATE_COLOR);
    }

    public int getSelLastNumTextColor() {
        return StringUtils.parseColorOr(last_num, DEFAULT_SEL_LAST_NUM_COLOR);
    }

    public int getNotificationColor() {
        return StringUtils.parseColorOr(notification, DEFAULT_NOTIFICATION_COLOR);
    }

    public String date, big_number;

}
