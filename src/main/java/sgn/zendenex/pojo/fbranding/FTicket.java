/*
 * Describes the look of a printed ticket: color strings for header, grid, numbers, boxes, brand
 * and player text, plus two text sizes and the brand name. Each color getter hands its string and
 * the matching static default to StringUtils.parseColorOr. The brand name starts as "Zendenex
 * Book", the same literal GameData compares against to decide whether a custom brand has been set.
 * clone gives a field-by-field copy, so a theme can be duplicated and then edited.
 */
package sgn.zendenex.pojo.fbranding;

import android.graphics.Color;

import sgn.zendenex.StringUtils;

public class FTicket implements Cloneable {

    public boolean active = true;
    public String id;


    public String header_bg, grid, num, brand_text, box;
    public String sel_num, player_text, sel_box;

    public int brand_text_size = 18, player_text_size = 16;
    /**
     * GameData.isBrandUpdatePending and updateBrandName compare against this exact text, ignoring
     * case.
     */
    public String brand_name = "Zendenex Book";


    public static int DEFAULT_HEADER_BG = 0xFFF3E5F5;
    public static int DEFAULT_GRID_COLOR = 0xFF6A1B9A;
    public static int DEFAULT_NUM_COLOR = Color.BLACK;
    public static int DEFAULT_NAME_COLOR = 0xFF0000AA;

    public static int DEFAULT_BOX_COLOR = Color.WHITE;
    public static int DEFAULT_SEL_BOX_COLOR = Color.RED;
    public static int DEFAULT_SEL_NUM_COLOR = Color.WHITE;

    /**
     * Object.clone copies each field; since they are all primitives or immutable Strings,
     * reassigning a field on the copy leaves the original unchanged.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }


    public int getHeaderBgColor() {
        return StringUtils.parseColorOr(header_bg, DEFAULT_HEADER_BG);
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

    /**
     * Brand text and player text both fall back to the same DEFAULT_NAME_COLOR.
     */
    public int getBrandTextColor() {
        return StringUtils.parseColorOr(brand_text, DEFAULT_NAME_COLOR);
    }

    public int getSelBoxColor() {
        return StringUtils.parseColorOr(sel_box, DEFAULT_SEL_BOX_COLOR);
    }

    public int getSelNumTextColor() {
        return StringUtils.parseColorOr(sel_num, DEFAULT_SEL_NUM_COLOR);
    }

    public int getPlayerTextColor() {
        return StringUtils.parseColorOr(player_text, DEFAULT_NAME_COLOR);
    }

    /**
     * Returns the stored size as is, with no range check.
     */
    public int getPlayerTextSize() {
        return player_text_size;
    }

    public int getBrandTextSize() {
        return brand_text_size;
    }

}
