/*
 * Lowers the stored plan's max by the given amount and saves it, but only when AppHelper reports a
 * plan; otherwise it changes nothing.
 */
package sgn.zendenex;

import sgn.zendenex.pojo.account.AccountData;

public class PlanSaver {

    public static void deductPlanMax(int max) {
        if (AppHelper.getPlan() == null) {
            System.out.println("savePlanToDB inside NULL " + max);
            return;
        } else {
            AccountData acctData = AccountPrefs.loadAccountData();
            acctData.plan.max = acctData.plan.max - max;
            AccountPrefs.saveAccountData(acctData);
        }
    }
}
