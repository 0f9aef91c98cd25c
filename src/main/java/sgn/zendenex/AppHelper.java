/*
 * Central singleton that holds a remote config document fetched from Firestore and app-wide
 * helpers around it. Config getters fall back to fixed defaults until the asynchronous fetch
 * succeeds. Pro status comes from the locally stored account data, and it decides whether ad unit
 * ids are returned. Ticket book strings are parsed into ticket objects, and cells are marked
 * against the called numbers of a 90-number board after a per-ticket brain game shift. The rest
 * covers image sharing through a FileProvider, default SharedPreferences access, version gating,
 * and date, path and label formatting.
 */
package sgn.zendenex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import app.game.zendenex.R;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import sgn.zendenex.adapter.SpinnerItem;
import sgn.zendenex.db.GameEntity;
import sgn.zendenex.label.TicketLabel;
import sgn.zendenex.pojo.account.AccountData;
import sgn.zendenex.pojo.claim.ClaimData;
import sgn.zendenex.pojo.claim.ClaimDataItem;
import sgn.zendenex.pojo.claim.ClaimPointItem;
import sgn.zendenex.pojo.fbranding.FTicket;
import sgn.zendenex.pojo.fbranding.Plan;
import sgn.zendenex.pojo.fclaim.FConfig;
import sgn.zendenex.pojo.game.Board90Data;
import sgn.zendenex.pojo.game.GameData;
import sgn.zendenex.pojo.game.GameWithTicketHashList;
import sgn.zendenex.pojo.game.NumberData;
import sgn.zendenex.pojo.game.ZendenexTicketData;
import sgn.zendenex.pojo.log.DPro;

public class AppHelper {


    /**
     * Created on the first getInstance call and reused afterwards, so the config and ticketsPerSet
     * state is shared by every caller.
     */
    private static AppHelper instance;

    /**
     * Null until the Firestore fetch succeeds or setConfig is called, so every getter checks it
     * and returns its own default.
     */
    private FConfig config;

    /**
     * Value of the "Select Brain Game" spinner entry; formatOffset shows no label for it, the same
     * as offset 0.
     */
    public static int brainGameSelect = 998;
    /**
     * Starts at 1, which selects the first filter icon.
     */
    private int ticketsPerSet = 1;
    private ArrayList<Integer> filterIcons = new ArrayList<>();

    /**
     * The six icon entries must stay in order, because nextSetSizeIcon and getSetSizeIcon index
     * them by ticketsPerSet - 1.
     */
    private AppHelper() {
        filterIcons.add(R.drawable.baseline_filter_1_black_48);
        filterIcons.add(R.drawable.baseline_filter_2_black_48);
        filterIcons.add(R.drawable.baseline_filter_3_black_48);
        filterIcons.add(R.drawable.baseline_filter_4_black_48);
        filterIcons.add(R.drawable.baseline_filter_5_black_48);
        filterIcons.add(R.drawable.baseline_filter_6_black_48);
        // Starts the config fetch as soon as the singleton is first used, but returns before it
        // completes.
        loadConfig();
    }

    public static AppHelper getInstance(){
        if(instance == null){
            instance = new AppHelper();
        }
        return instance;
    }

    /**
     * Brain game value that makes shiftNumber swap the two digits of a number and makes
     * formatOffset show "( MH ) ".
     */
    public static int madHouseValue = 999;

    //update pro status
    public static void updateProStatus(boolean isV1) {
        // The account is loaded, extended locally and saved before the upload, so the stored end
        // date is updated even if the upload does not complete.
        AccountData data = AccountPrefs.loadAccountData();
        // This is 30 when the remote config has not arrived yet.
        int proDays = AppHelper.getInstance().getProDays();
        if(isV1) {
            data.updateProForDays(proDays);
        } else {
            data.updateProForMonth();
        }

        AccountPrefs.saveAccountData(data);

        DPro pro = new DPro(data.pro_v1_start_date, data.pro_v1_end_date, isV1);
        // The record is stored under the account id turned into a string, holding the V1 start and
        // end dates and which kind of extension was applied.
        FirestoreUploader.uploadDocument(""+data.account_id, pro, 0);
    }

    public int getProDays() {
        if(config!=null){
            return config.is_pro_1_days;
        }

        return 30;
    }

    public void loadConfig(){
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        // Reads one fixed config document.
        DocumentReference docRef = db.document("/sgn/1/config/1");
        docRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(Task<DocumentSnapshot> task) {
                // A failed fetch, a missing document or a null mapping leaves the current config
                // unchanged, so defaults or a previously set config stay in use.
                if (task.isSuccessful()) {
                    DocumentSnapshot document = task.getResult();
                    if (document.exists()) {
                        FConfig config = document.toObject(FConfig.class);

                        if(config!=null){
                            // Set from the completion callback, so code that reads config before
                            // this runs sees the defaults.
                            AppHelper.this.config = config;
                        }
                    }
                }
            }
        });
    }

    public void setConfig(FConfig config) {
        // A null argument is ignored, so the config cannot be cleared through this method.
        if(config!=null){
            this.config = config;
        }
    }

    public boolean shouldLogGenBalance(){
        if(config!=null){
            return config.log_gen_balance;
        }

        return false;
    }

    public boolean isProV1Id(String id){
        // Compared without regard to case; a missing or blank configured id matches nothing.
        if(config!=null&& !InputUtils.isBlank(config.is_pro_1_id)){
            return config.is_pro_1_id.equalsIgnoreCase(id);
        }

        return false;
    }

    public boolean isProPlan() {

        if(config!=null){
            return config.is_pro_plan;
        }

        return false;
    }

    public boolean isProFree() {
        if(config!=null){
            return config.is_pro_1_free;
        }

        return false;
    }

    public String getProV1() {
        if(config!=null) {
            return config.pro_v1;
        }

        return "";
    }

    public ZendenexTicketData getTicket(int sno){
        TicketLabel typeLabel = new TicketLabel(sno, "Player Name");

        String ticketStr = ("@@002014242" + "@@05117410701" + "@@9131157@@0612091260@@34264183").replace("@@", "");

        // The ticket comes from a freshly built book string rather than from sno. parseTickets
        // returns an empty list for an empty string, so the builder has to return at least one
        // ticket for get(0) to succeed.
        String  idStr = TicketBookBuilder.getInstance().generateBookString();

        ArrayList<ZendenexTicketData> tickets = parseTickets(idStr);

        return tickets.get(0);
    }

    /**
     * Shared root for the Firestore path built by buildListPath and the log path.
     */
    private static String pathPrefix= "sgn";

    private static String getPathPrefix(){
        return pathPrefix;
    }

    public static int spToPx(Context context, float sp) {
        // Scales by the display's font scaling; the int cast truncates the fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Rounds rather than truncates: 10 dp at density 2.625 gives 26.25, returned as 26.
        return Math.round((float) dp * density);
    }

    public static String getMonthYear() {
        Calendar c = Calendar.getInstance();
        int month = c.get(Calendar.MONTH);
        int year = c.get(Calendar.YEAR);

        // Calendar.MONTH is zero-based, so 1 is added; the month is not zero padded, so index 2
        // gives "3-" followed by the year.
        month = month + 1;

        String monthYear = month + "-" + year;

        return monthYear;
    }

    public static String getApprovalWarning(GameWithTicketHashList game) {
        if(game==null){
            return null;
        }

        // Claim data is parsed from the game's stored JSON on each call.
        ClaimData data = getClaimData(game.gameEntity);

        if(data!=null && data.claim_data_list!=null && data.claim_data_list.size()!=0){
            for(int i=0;i<data.claim_data_list.size();i++){
                ClaimDataItem item = data.claim_data_list.get(i);

                if(InputUtils.isEmptyList(item.point_list)){
                    continue;
                }

                for(int j=0;j<item.point_list.size();j++){
                    ClaimPointItem point = item.point_list.get(j);

                    // Uses the claim's locale text as the display label and falls back to the
                    // claim name when it is blank.
                    String locale = item.claim.locale;

                    if(InputUtils.isBlank(locale)){
                        locale = item.claim.name;
                    }

                    // Only the first point with at least 30 claim infos that still needs approval
                    // produces a warning; the result is null when nothing qualifies or the game is
                    // null.
                    if(point.getClaimInfoCount()>=30){
                        if(point.isApprovalRequired()){
                            return "Many approvals pending for "+locale+".\n\nPlease approve at least 1 ticket for "+locale+" before start.";
                        }
                    }
                }
            }
        }

        return null;
    }

    public static ClaimData getClaimData(GameEntity gameEntity) {

        if(gameEntity==null || InputUtils.isBlank(gameEntity.data)){
            return null;
        }

        // A null entity, blank JSON or a null parse result all give null.
        GameData data = JsonConverter.getInstance().fromJson(gameEntity.data, GameData.class);

        if(data==null) {
            return null;
        }

        return data.claim_data;
    }

    public static void shareView(Context context, View view) {
        // The view must already be laid out, because its current width and height size the bitmap
        // it is drawn into.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(),
                view.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);

        view.draw(canvas);

        try {
            // Writes to files/images/temp.png, the same file shareBitmap uses, so each share
            // replaces the previous image.
            File root = new File(context.getFilesDir(), "images");
            root.mkdir();

            File imageFile = new File(root, "temp.png");

            if(imageFile.exists()) {
                imageFile.delete();
            }

            imageFile.createNewFile();

            FileOutputStream fos = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");

            // The content URI comes from the FileProvider registered under this authority, and the
            // read-grant flag lets the chosen app open it.
            Uri imageUri = FileProvider.getUriForFile(context, "app.game.zendenex.imagePicker.provider", imageFile);
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(Intent.createChooser(shareIntent, "Share"));

        } catch(Exception e) {
            // Any failure is only printed and no chooser is shown.
            e.printStackTrace();
        }

    }

    public static int getVersionCode(Context context) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // -1 means the version is unknown; isVersionSupported and getUpdateVersion both check
            // for it.
            return -1;
        }
    }

    public static boolean hasProPlan(){
        Plan plan = getPlan();

        // A stored plan counts only when its max is above zero; a missing plan means no pro plan.
        if(plan!=null && plan.max>0) {
            return true;
        }

        return false;
    }

    public static boolean hasProAccess() {
        // Any exception while reading the account data is treated as no pro access, so ads stay
        // enabled.
        try{
            if(hasProPlan() || isProV12()){
                return true;
            }
        } catch (Exception e){
        }

        return false;
    }

    public static boolean isProV12(){
        // Reads the stored account data again on each call.
        return AccountPrefs.loadAccountData().isProV1();
    }

    public String getDeviceInfo() {
        String val="";
        // Gives brand, model and Android release joined by dashes.
        val=val+Build.BRAND+"-";
        val=val+Build.MODEL+"-";
        val=val+Build.VERSION.RELEASE;

        return val;
    }

    public static String formatDate(Date date){
        // English names, abbreviated day, five spaces before a 12-hour time with AM/PM marker.
        final SimpleDateFormat sdf = new SimpleDateFormat("EE, dd MMM yyyy     hh:mm:ss aa", new Locale("en"));
        return sdf.format(date);
    }

    public static String withTicketInfo(String url, FTicket ticket) {

        // Fields 3 and 4 are the same positions parseTickets reads as source id and brand name.
        // The string needs at least five ",,," fields or the assignments throw, and String.split
        // drops trailing empty fields, so they are not rebuilt.
        String[] paths = url.split(",,,");

        paths[3] = ticket.id;
        paths[4] = ticket.brand_name;

        String val = "";

        for(int i=0;i<paths.length;i++){
            // Rejoins without a trailing separator: "a,,,b,,,c,,,d,,,e" becomes
            // "a,,,b,,,c,,,ID,,,BRAND".
            if(i==paths.length-1){
                val = val+paths[i];
            } else {
                val = val+paths[i]+",,,";
            }
        }

        return val;
    }

    public static String buildListPath(GameData data) {
        int ticketVersion = data.getTicketVersion();
        String ticket_source = data.getTicketSource();
        String monthYear = data.getMonthYearPath();
        String date = data.getDatePath();

        // With source "x" and version 2 this gives "sgn_x/version_2/<month-year>/<date>/list".
        String listPath=getPathPrefix()+"_"+
                ticket_source+"/"+"version_"+ticketVersion+"/"
                +monthYear+"/"+date+"/list";

        return listPath;
    }

    private boolean isVersionSupported(Context context) {
        int minVersion =  getMinVersion();
        int code = getVersionCode(context);

        // An unknown installed version is let through.
        if(code==-1){
            return true;
        }

        // A min version of 0 means no config was loaded, which counts as unsupported;
        // showVersionAlert then shows the connection message.
        if(minVersion==0){
            return false;
        }

        // For example, installed code 40 with min 42 is unsupported.
        if(code<minVersion){
            return false;
        }

        return true;
    }

    public static String ordinalSuffix(int index) {
        // Takes a zero-based index and labels it one-based: 0 gives "1st", 10 gives "11th" because
        // k is 11, and 21 gives "22nd".
        int j = (index+1) % 10, k = (index+1) % 100;
        if (j == 1 && k != 11) {
            return index+1 + "st";
        }
        if (j == 2 && k != 12) {
            return index+1 + "nd";
        }
        if (j == 3 && k != 13) {
            return index+1 + "rd";
        }
        return index+1 + "th";
    }

    public static String getTicketSetLabel(int count) {
        if(count==1){
            return "( 1 Ticket )";
        }

        // For count 3 this builds "Tickets set( 1, 2, 3 )". A count of 0 or less skips the loop
        // and returns only the opening text.
        String val = "Tickets set( ";

        for(int i=0;i<count;i++){
            if(i<count-1){
                val = val+(i+1)+", ";
            } else {
                val = val+(i+1)+" )";
            }
        }

        return val;
    }

    public static Plan getPlan() {

        AccountData data = AccountPrefs.loadAccountData();

        // May be null when the account has no plan.
        return data.plan;
    }

    public static String getInterstitialAdId() {
        // Pro users get null, which means no ad unit id.
        if(hasProAccess()){
            return null;
        }

        return "INTERSTITIAL_AD_UNIT_ID";
    }

    public int shiftNumber(int number, int brainGameType) {

        // 0 is the default game and leaves numbers unchanged.
        if(brainGameType==0){
            return number;
        }

        if(brainGameType == madHouseValue){

            String str= "";

            // Pads to two digits so the swap also works for one-digit numbers: 7 becomes "07" and
            // then 70, and 90 becomes 9.
            if(number<10){
                str = "0"+number;
            } else {
                str =number+"";
            }

            char zero = str.charAt(0);
            char first = str.charAt(1);

            String val = first+""+zero+"";

            int newNum = Integer.parseInt(val);

            // A swap that would leave the 1..90 range keeps the original number: 19 would become
            // 91, so 19 is returned.
            if(newNum>90){
                return number;
            }

            return newNum;
        }

        int newNum = number+brainGameType;


        // Offsets wrap once within 1..90: 85 with +10 gives 95, returned as 5; 3 with -5 gives -2,
        // returned as 88.
        if(newNum>90){
            return newNum-90;
        } else if(newNum<=0){
            return newNum+90;
        } else {
            return newNum;
        }
    }

    private int getLatestVersion() {
        if(config!=null){
            return config.latest_version;
        }

        // 0 means no config, which getUpdateVersion treats as no update.
        return 0;
    }

    public int getMinVersion() {
        if(config!=null){
            return config.min_version;
        }

        return 0;
    }

    public boolean showVersionAlert(Context context){

        // Returns false without showing anything when the version passes; true means the alert is
        // showing.
        if(getInstance().isVersionSupported(context)){
            return false;
        }

        String title = "Alert";
        String message = "This version "+getVersionCode(context)+", is no more supported now.Please update from Play Store.";

        message = message+"\n\nContact app developer on email or WhatsApp support number for any query.";

        // With no config loaded the version text is replaced, since the real minimum is unknown.
        if(getMinVersion()==0){
            message = "Please check your internet connection and open app again. \n\nContact app developer on email or WhatsApp support number for any query.";
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);

        builder.setNegativeButton(android.R.string.ok, null);
        builder.show();

        return true;
    }

    public String getTicketUrl() {
        if(config!=null){
            return config.open_ticket_url;
        }

        return "tickets.example";
    }

    public int getFreeLimit() {
        if(config!=null){
            return config.use_pro_free_limit;
        }

        // Used until the remote limit arrives.
        return 50;
    }

    /**
     * This relies on ticketsPerSet staying within 1..6; only nextSetSizeIcon changes it.
     */
    public int getSetSizeIcon() {
        return filterIcons.get(ticketsPerSet-1);
    }

    /**
     * ticketsPerSet is 1-based and cycles through 1..6 to match the six filter icons. After 6 it
     * returns to 1. The returned icon is the one for the new index.
     */
    public int nextSetSizeIcon() {
        int no = ticketsPerSet-1;
        int next = no+1;
        if(next>5) {
            next=0;
        }

        ticketsPerSet = next+1;

        return filterIcons.get(next);
    }

    public int getTicketsPerSet() {
        return ticketsPerSet;
    }

    public void putPrefInt(Context context, String key, int value) {
        try{
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor= sharedPref.edit();
            editor.putInt(key, value);
            // commit writes synchronously; any exception is swallowed, so a failed write is
            // silent.
            editor.commit();
        } catch (Exception e){

        }
    }

    public int getPrefInt(Context context, String key) {
        try {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            // Missing keys and read errors both give 0.
            return sharedPref.getInt(key,0);
        } catch (Exception ex){
            return 0;
        }
    }

    public void putPrefBoolean(Context context, String key, Boolean value) {
        try{
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor= sharedPref.edit();
            // A null Boolean fails while unboxing, and the catch ignores it, so nothing is stored.
            editor.putBoolean(key, value);
            editor.commit();
        } catch (Exception e){

        }
    }

    public Boolean getPrefBoolean(Context context, String key, boolean defVal) {
        System.out.println("sgn getBoolean");
        try {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            boolean value = sharedPref.getBoolean(key, defVal);
            System.out.println("sgn getBoolean try "+value);
            return value;
        } catch (Exception ex){
            System.out.println("sgn getBoolean catch "+ex.getLocalizedMessage());
            // On any error the caller's default is returned, the same as for a missing key.
            return defVal;
        }
    }

    public ArrayList<ZendenexTicketData> parseTickets(String ticket_str) {

        ArrayList<ZendenexTicketData> ticket_list = new ArrayList<>();

        // Null or empty input gives an empty list rather than an error.
        if(ticket_str==null||ticket_str.length()<=0){
            return ticket_list;
        }

        // Fields used: 0 holds the tickets, 2 the buyer, 3 the source, 4 the brand name, 5 the
        // board type and 6 the starting ticket number.
        String[] paths = ticket_str.split(",,,");

        String buyerId = paths[2];
        String sourceId = paths[3];
        String brandName = paths[4];
        String boardType = paths[5];
        int startTicketNo = Integer.parseInt(paths[6]);

        String[] ticketPaths = paths[0].split(".,.");

        // The first piece of field 0 is a starting number, and each later piece is one ticket.
        // With pieces 5, A and B, ticket A gets 5 and B gets 6.
        int end = Integer.parseInt(ticketPaths[0]);

        // One label is built from the start number and board type and shared by all tickets in the
        // book.
        TicketLabel typeLabel = new TicketLabel(startTicketNo, boardType);

        for(int i = 1;i<ticketPaths.length;i++){
            ticket_list.add(new ZendenexTicketData(ticketPaths[i], typeLabel.getLabel(), typeLabel.toPaddedString(), end));
            end++;
        }

        return ticket_list;
    }

    public String formatOffset(int offset) {
        String val="";

        // 0 and the placeholder option show nothing. Other values end with a space so they can
        // prefix text: 5 gives "( +5 ) " and -3 gives "( -3 ) ".
        if(offset==0 || offset==brainGameSelect){
            val = "";
        }  else if(offset==madHouseValue){
            val = "( MH ) ";
        } else if(offset>0){
            val = "( +"+offset+" ) ";
        } else {
            val = "( "+offset+" ) ";
        }

        return val;
    }

    public void shareBitmap(Context context, Bitmap bitmap) {

        if(bitmap==null){
            // A null bitmap returns without sharing.
            return;
        }

        try {
            File root = new File(context.getFilesDir(), "images");
            root.mkdir();

            File imageFile = new File(root, "temp.png");

            if(imageFile.exists()) {
                imageFile.delete();
            }

            imageFile.createNewFile();

            FileOutputStream fos = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");

            Uri imageUri = FileProvider.getUriForFile(context, "app.game.zendenex.imagePicker.provider", imageFile);
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(Intent.createChooser(shareIntent, "Share"));

        } catch(Exception e) {
            e.printStackTrace();
        }

    }

    public int countTickets(ArrayList<ArrayList<ZendenexTicketData>> ticket_lb_list) {
        int count = 0;

        // Null or empty outer and inner lists count as zero tickets.
        if(InputUtils.isEmptyList(ticket_lb_list)) {
            return count;
        }

        for(int i=0;i<ticket_lb_list.size();i++){
            ArrayList<ZendenexTicketData> list = ticket_lb_list.get(i);

            if(InputUtils.isEmptyList(list)){
                continue;
            }

            for(int j=0;j<list.size();j++){
                count++;
            }
        }

        return count;
    }

    public static String getTodayDate() {
        Calendar c = Calendar.getInstance();
        int month = c.get(Calendar.MONTH);
        int year = c.get(Calendar.YEAR);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Zero-based month, so 1 is added; day and month are not padded.
        month = month + 1;

        String todayDate = day + "-" + month + "-" + year;

        return todayDate;
    }

    /**
     * The upload types 0..2 map to named suffixes, and any other type falls back to GEN-BALANCE.
     */
    public String getBackupSuffix(int uploadType) {
        if(uploadType==0){
            return getTodayDate()+"-PRO";
        } else if(uploadType==1){
            return getTodayDate()+"-PREMIUM";
        } else if(uploadType==2) {
            return getTodayDate()+"-BALANCE";
        } else {
            return getTodayDate()+"-GEN-BALANCE";
        }
    }

    public boolean isNumberMarked(String ticketNumber, Board90Data board90Data, int brain_game_type){

        // "-1" marks an empty cell and is never marked; any other value must parse as an integer.
        if(ticketNumber.equalsIgnoreCase("-1")){
            return false;
        }

        int ticketNo = Integer.parseInt(ticketNumber);


        // Called numbers run from index 0 through startIndex inclusive, so startIndex points at
        // the latest call. Each call is shifted by the ticket's brain game before comparing: with
        // offset +2, a call of 10 marks cell 12.
        for(int i = 0; i<=board90Data.startIndex ;i++){
            int calledNumber = board90Data.numArr.get(i);

            if(ticketNo == shiftNumber(calledNumber, brain_game_type)){
                return true;
            }
        }

        return false;
    }

    public void markSelected(ZendenexTicketData zendenexTicketData, Board90Data board90Data) {

        for(int i=0;i< zendenexTicketData.box_arr.size();i++){
            NumberData data = zendenexTicketData.box_arr.get(i);

            boolean isMarked = isNumberMarked(data.getTicketNumber(), board90Data, zendenexTicketData.brain_game_type);

            // Every cell is reassigned, so cells that no longer match are cleared as well as new
            // ones set.
            data.setSelected(isMarked);
        }
    }

    public static String getBannerAdId() {

        if(hasProAccess()){
            return null;
        }

        return "BANNER_AD_UNIT_ID";
    }

    /**
     * Walks the nine rows of one column, counting non-empty cells in an unbroken run, where -1
     * means empty. Rows 0, 1 and 2 filled returns false; rows 0, 1 and 3 filled returns true
     * because row 2 resets the count.
     */
    public boolean isColumnValid(ArrayList<ArrayList<Integer>> box_data, int columnNo) {

        int count = 0;

        for(int i=0;i<9;i++){
            int number = box_data.get(i).get(columnNo);

            if(number!=-1){
                count++;

                //max validation
                if(count>=3){
                    return false;
                }
            } else {
                count=0;
            }
        }

        return true;
    }

    public boolean isRowValid(ArrayList<Integer> rowColumns, int columnIndex, ArrayList<String> candidateColumns) {
        // Starts at -2 so that a first value of 0 or more cannot extend a run.
        int lastNumber = -2;

        //max validation
        int count = 1;

        // Checks the first five entries and fails when three in a row rise by exactly one, such as
        // 2, 3, 4; the other two parameters are not read.
        for(int i=0;i<5;i++){
            int number = rowColumns.get(i);


            if(number==lastNumber+1){
                count++;

                //max validation
                if(count==3){
                    return false;
                }
            } else {
                count = 1;
            }

            lastNumber = number;
        }

        return true;
    }

    public int getUpdateVersion(Context context) {

        // Returns the latest version only when the installed code is known, a latest version is
        // configured and the install is older: code 40 with latest 42 gives 42, otherwise -1.
        int latest = getLatestVersion();

        int code = getVersionCode(context);

        if(code==-1){
            return -1;
        }

        if(latest==0){
            return -1;
        }

        if(code>=latest){
            return -1;
        }

        return latest;
    }

    public ArrayList<SpinnerItem>  getBrainGameOptions() {
        ArrayList<SpinnerItem> list = new ArrayList<>();

        // The order is the placeholder, the default 0, Mad House, then -31 to -1 and +1 to +31,
        // which makes 65 entries in total.
        list.add(new SpinnerItem("Select Brain Game", brainGameSelect));
        list.add(new SpinnerItem("Default ( 0 )", 0));
        list.add(new SpinnerItem("Mad House ( Ulta Pulta )", madHouseValue));

        //variation
        for(int value = -31; value<32; value++){
            // 0 is skipped here because the Default entry already covers it; positive values get
            // an explicit plus sign.
            if(value==0){
                continue;
            } else if(value<0){
                list.add(new SpinnerItem(value+"", value));
            } else {
                list.add(new SpinnerItem("+"+value, value));
            }
        }

        return list;
    }

    public String getLogPath() {
        // Gives "sgn/logs/".
        return getPathPrefix()+"/logs/";
    }
}
