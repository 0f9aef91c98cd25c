/*
 * Describes one claim type, ordered by index and filtered by isValid. For a valid claim, the app
 * version must be at least min_version, the claim must be active, and both name and id must be
 * non-blank. When combined is true, the number of sets must reach min_set, and it must equal
 * only_in_set unless that is -1.
 */
package sgn.zendenex.pojo.fclaim;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;

import sgn.zendenex.AppHelper;
import sgn.zendenex.StringUtils;

public class Claim implements Serializable, Comparable<Claim> {
    public String id = "", name = "";
    public String locale = "";
    public int min_version;
    public String desc = "";
    public boolean active = true;
    public int index = 0;
    public int ticket_idx = -1; // on which ticket this claim is valid
    public int req = 1;
    public boolean is_house = false;

    public ArrayList<String> image_path;
    public boolean combined = false;
    public int min_set = 2;
    public int only_in_set = -1;


    public Claim() {

    }

    /**
     * Sorts ascending by index, so index 1 comes before index 3, and equal indexes compare as 0.
     */
    @Override
    public int compareTo(Claim other) {
        if (index == other.index) return 0;
        return index > other.index ? 1 : -1;
    }

    /**
     * Example with combined set, min_set 2 and only_in_set 3: num_set 1 fails the minimum, num_set
     * 2 fails the exact match, and num_set 3 passes.
     */
    public boolean isValid(Context ctx, int num_set) {
        if (AppHelper.getVersionCode(ctx) < min_version) return false;

        if (!active) return false;
        if (StringUtils.isBlank(name) || StringUtils.isBlank(id)) return false;

        if (combined && min_set > num_set) return false;

        if (combined && only_in_set != -1 && only_in_set != num_set) return false;


        return true;
    }

}
