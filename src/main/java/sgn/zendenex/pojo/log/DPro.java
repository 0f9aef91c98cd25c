/*
 * Upload record of a start and end date, with mode set to the text "manual" or "automatic" from
 * is_manual.
 */
package sgn.zendenex.pojo.log;

import java.util.Date;

public class DPro extends Upload {

    public Date start_date;
    public Date end_date;
    public String mode = "";

    public DPro(Date start_date, Date end_date, boolean is_manual) {
        this.start_date = start_date;
        this.end_date = end_date;
        this.mode = is_manual ? "manual" : "automatic";
    }
}
