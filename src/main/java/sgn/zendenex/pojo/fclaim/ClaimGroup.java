/*
 * Groups Claim objects under a name and orders groups by index. isValidTheme checks the version,
 * active flag, name and list, and prints a short tag with the name when a check fails.
 * getClaimList sorts the claims by their own index. updateCombined copies the group's combined
 * flag onto each claim before claims run their own set checks. isValidSetType applies the same
 * set-count rules as Claim.isValid, using the group's values.
 */
package sgn.zendenex.pojo.fclaim;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

import sgn.zendenex.AppHelper;
import sgn.zendenex.StringUtils;

public class ClaimGroup implements Serializable, Comparable<ClaimGroup> {
    public String id = "", name = "";
    public boolean active = true;
    public int index = 0;
    public int min_version;
    public ArrayList<Claim> list;

    public int min_set = 2;
    public int only_in_set = -1;
    public boolean combined = false;


    @Override
    public int compareTo(ClaimGroup other) {
        if (index == other.index) return 0;
        return index > other.index ? 1 : -1;
    }


    /**
     * The version check returns false without printing anything; each of the other failures prints
     * its own tag.
     */
    public boolean isValidTheme(Context ctx) {
        if (AppHelper.getVersionCode(ctx) < min_version) return false;

        if (!active) {
            System.out.println("hkb1 " + name);
            return false;
        }
        if (StringUtils.isBlank(name)) {
            System.out.println("hkb2 " + name);
            return false;
        }
        if (StringUtils.isEmptyList(list)) {
            System.out.println("hkb3 " + name);
            return false;
        }
        return true;
    }

    /**
     * Sorts the stored list in place and returns that same list, so callers share it; an empty or
     * null list yields a new empty list that is not stored.
     */
    public ArrayList<Claim> getClaimList() {
        if (StringUtils.isEmptyList(list)) return new ArrayList<>();
        Collections.sort(list);
        return list;
    }


    /**
     * Only sets claims to true; if the group is not combined, the claims keep whatever flag they
     * already have.
     */
    public void updateCombined() {
        if (combined && !StringUtils.isEmptyList(list)) {
            for (int i = 0; i < list.size(); i++) {
                list.get(i).combined = combined;
            }
        }

    }

    /**
     * only_in_set of -1 means any set count at or above min_set passes.
     */
    public boolean isValidSetType(int num_set) {
        if (combined && min_set > num_set) return false;

        /* check if claim valid for  only in set type */
        if (combined && only_in_set != -1 && only_in_set != num_set) return false;

        return true;
    }

}
