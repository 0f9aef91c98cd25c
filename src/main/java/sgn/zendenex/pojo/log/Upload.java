package sgn.zendenex.pojo.log;

import com.google.firebase.firestore.ServerTimestamp;

import java.util.Date;

public class Upload {

    /**
     * Type codes for the Upload subclasses, PRO through GEN_BALANCE.
     */
    public static final int PRO = 0;
    public static final int PREMIUM = 1;
    public static final int BALANCE = 2;
    public static final int GEN_BALANCE = 3;

    public int game_id;
    /**
     * The date is left unset here; @ServerTimestamp lets Firestore fill in the server's time.
     */
    @ServerTimestamp
    public Date date;

    /**
     * Every upload carries this fixed version text.
     */
    public String version = "sgn_22_10_SEP_2023 Ver#22";

}
