/*
 * Holds one branding offer: an on/off switch, a max value and a list of Plan entries, usable only
 * when active and the list has items.
 */
package sgn.zendenex.pojo.fbranding;

import java.util.ArrayList;

import sgn.zendenex.StringUtils;

public class Branding {
    public boolean active = true;
    public int max;
    public ArrayList<Plan> list;

    public boolean isValid() {
        if (!active) return false;
        return !StringUtils.isEmptyList(list);
    }
}
