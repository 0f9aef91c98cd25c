/*
 * Carries app configuration values with defaults: version bounds, a ticket URL, and pro-plan
 * limits and flags.
 */
package sgn.zendenex.pojo.fclaim;

import java.io.Serializable;

public class FConfig implements Serializable {
    public int latest_version = 0;
    public int min_version = 0;

    public String open_ticket_url = "housiehub.example";


    public int use_pro_free_limit = 50;
    public int is_pro_1_days = 30;
    public String is_pro_1_id;
    public String pro_v1;
    public boolean is_pro_plan;
    public boolean is_pro_1_free = false;

    public boolean log_gen_balance;
}
