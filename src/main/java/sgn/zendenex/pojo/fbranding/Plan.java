/*
 * Describes one purchasable plan, which counts as valid only when it is active and has a non-blank
 * id.
 */
package sgn.zendenex.pojo.fbranding;

import sgn.zendenex.StringUtils;

public class Plan implements Cloneable {

    public String name;
    public String id;
    public boolean active = true;
    public int min;
    public int max;
    public String desc;
    /**
     * Holds this placeholder text until a real promo code is assigned.
     */
    public String promo_code = "no_promo_code";
    public boolean is_branding = false;

    public boolean isValid() {
        if (!active) return false;
        return !StringUtils.isBlank(id);
    }
}
