/*
 * Holds one row of the account table. Its default id of -1 is the id that observeAccount queries,
 * and getAccountData parses the JSON in data into an AccountData, returning null when data is
 * blank.
 */
package sgn.zendenex.db;

import java.util.Date;

import sgn.zendenex.InputUtils;
import sgn.zendenex.JsonConverter;
import sgn.zendenex.pojo.account.AccountData;

public class AccountEntity {
    public int id = -1;

    public String data;

    public String data1;

    public String data2;

    public String data3;

    public int int1;

    public int int2;

    public Date date1 = new Date();

    public Date date2 = new Date();

    public boolean boolean1;

    public boolean boolean2;

    public AccountData getAccountData() {
        if (InputUtils.isBlank(data)) return null;
        return JsonConverter.getInstance().fromJson(data, AccountData.class);
    }
}
