/*
 * Keeps one AccountData record as a JSON string under a single key in the app's private
 * preferences file. It converts through JsonConverter on each write and read. Every method goes
 * through getPrefs, so they all share that store.
 */
package sgn.zendenex;

import android.content.Context;
import android.content.SharedPreferences;

import sgn.zendenex.pojo.account.AccountData;

public class AccountPrefs {

    /**
     * Writes the serialized form of a newly constructed AccountData instead of removing the key.
     */
    public static void resetAccountData() {
        AccountData accountData = new AccountData(); // new empty object
        String json = JsonConverter.getInstance().toJson(accountData);
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString("pref_key_account_data", json);
        editor.apply();
    }

    public static void saveAccountData(AccountData accountData) {
        // A null record, or one whose serialized form counts as blank (including the text "null"),
        // leaves the stored value unchanged.
        if (accountData == null) return;

        String json = JsonConverter.getInstance().toJson(accountData);
        if (InputUtils.isBlank(json)) return;

        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString("pref_key_account_data", json);
        editor.apply();
    }

    public static AccountData loadAccountData() {
        String json = getPrefs().getString("pref_key_account_data", "");
        if (InputUtils.isBlank(json)) return null;
        return JsonConverter.getInstance().fromJson(json, AccountData.class);
    }

    public static String getPromoCode() {
        AccountData accountData = AccountPrefs.loadAccountData();
        // Reads the stored record and writes it straight back before returning its promo code.
        AccountPrefs.saveAccountData(accountData);
        return accountData.getPromoCode();
    }

    public static SharedPreferences getPrefs() {
        return ZendenexApp.getAppContext().getSharedPreferences("app.game.zendenex.PREF_FILE_KEY", Context.MODE_PRIVATE);
    }
}
