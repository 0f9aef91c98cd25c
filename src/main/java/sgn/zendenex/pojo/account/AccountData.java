/*
 * Holds one account's local state: a random id and promo code, a time-limited pro flag with its
 * dates, the current plan and the claim data. The two update methods set the flag and dates that
 * isProV1 and getProDateString read. updatePlan merges a newly bought plan into the current one
 * and uploads a DPremium record keyed by the account id.
 */
package sgn.zendenex.pojo.account;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import sgn.zendenex.FirestoreUploader;
import sgn.zendenex.pojo.claim.AccountClaimData;
import sgn.zendenex.pojo.fbranding.Plan;
import sgn.zendenex.pojo.log.DPremium;

public class AccountData {
    public int account_id;
    private boolean pro_v1 = false;
    public Date pro_v1_start_date;
    public Date pro_v1_end_date;
    public Plan plan;
    public AccountClaimData claim_data;
    public int promo_code;
    public boolean migrateTo15Version;
    public int version_code = 22;

    public AccountData() {
        generateId();
        generateNewPromoCode();
    }

    private void resetPromoCode() {
        generateNewPromoCode();
    }

    /**
     * nextInt(9999) gives 0 to 9998, so the id lies in 1 to 9999 and is never 0, the value
     * updatePlan treats as unset.
     */
    public void generateId() {
        Random random = new Random();
        account_id = random.nextInt(9999) + 1;
    }

    /**
     * nextInt(8999) gives 0 to 8998, so codes run from 1000 to 9998 and always have four digits.
     */
    public int generateNewPromoCode() {
        Random random = new Random();
        promo_code = random.nextInt(8999) + 1000;
        return promo_code;
    }

    public String getProDateString() {
        String pattern = "dd-MMM-yyyy";
        DateFormat df = new SimpleDateFormat(pattern);
        String startDate = "";
        if (pro_v1_start_date != null) {
            startDate = df.format(pro_v1_start_date);
        }
        String endDate = "";
        if (pro_v1_end_date != null) {
            endDate = df.format(pro_v1_end_date);
        }
        StringBuilder sb = new StringBuilder("Auto Verification Activated\n");
        sb.append("\nFor Unlimited Tickets\n");
        sb.append("\nfrom ").append(startDate).append(" to ").append(endDate);
        return sb.toString();
    }

    public String getPromoCode() {
        return "" + promo_code;
    }

    /**
     * Pro is active only while the flag is set and now falls between start and end inclusive. Both
     * dates must be set whenever pro_v1 is true, which both update methods ensure.
     */
    public boolean isProV1() {
        if (!pro_v1) {
            return false;
        }
        Date today = new Date();
        if (today.getTime() < pro_v1_start_date.getTime()) {
            return false;
        }
        if (today.getTime() <= pro_v1_end_date.getTime()) {
            return true;
        }
        return false;
    }

    /**
     * Each call refreshes the promo code, even when planLocal is null. The old max carries over
     * except when moving from a non-branding plan to a branding one. Example: old max 50 and new
     * max 100, neither branding, give 150, logged as DPremium(100, 150). planLocal itself is
     * changed and kept.
     */
    public void updatePlan(Plan planLocal, String payType, int payCode) {
        resetPromoCode();
        if (account_id == 0) {
            generateId();
        }
        if (planLocal == null) {
            return;
        }
        int oldMax = planLocal.max;
        if (plan == null) {
            plan = planLocal;
        } else {
            int delta = 0;
            if (plan.is_branding || !planLocal.is_branding) {
                delta = plan.max;
            }
            plan = planLocal;
            planLocal.max += delta;
        }
        DPremium log = new DPremium(oldMax, plan.max, payType, payCode);
        FirestoreUploader.uploadDocument(""+account_id, log, 1);
    }

    /**
     * The end is 04:00 on the start day plus days + 1. For days = 7 started at 15:00 on day D, pro
     * ends on day D + 8 at 04:00.
     */
    public void updateProForDays(int days) {
        pro_v1 = true;
        pro_v1_start_date = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(pro_v1_start_date);
        cal.set(Calendar.HOUR_OF_DAY, 4);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.add(Calendar.DATE, 1 + days);
        pro_v1_end_date = cal.getTime();
    }

    /**
     * Ends one month and one day ahead at 04:00. Calendar clamps the month step, so a start on the
     * 31st before a 30-day month ends on the 1st of the month after.
     */
    public void updateProForMonth() {
        pro_v1 = true;
        pro_v1_start_date = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(pro_v1_start_date);
        cal.set(Calendar.HOUR_OF_DAY, 4);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.add(Calendar.MONTH, 1);
        cal.add(Calendar.DATE, 1);
        pro_v1_end_date = cal.getTime();
    }
}
