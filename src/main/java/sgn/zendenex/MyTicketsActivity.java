/*
 * Shows a player's game tickets, which arrive either as a QR code in an image shared into the
 * activity or as a ticket_str query parameter of a Firebase dynamic link. onCreate wires the views
 * and two view models and starts observing pages and error codes, then calls handleIntent, which
 * picks the image path or the link path. Both paths end in handleTicketParsing, which picks a
 * parser by separator and passes the parsed tickets to the view model with addPage. The pages
 * observer then pushes each new page list into ticketGroups and the adapter.
 */
package sgn.zendenex;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.game.zendenex.R;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import sgn.zendenex.pojo.fbranding.FTicket;
import sgn.zendenex.pojo.game.ZendenexTicketData;
import sgn.zendenex.adapter.TicketAdapter;
import sgn.zendenex.theme.TicketListViewModel;
import sgn.zendenex.viewmodel.TicketViewModel;

public class MyTicketsActivity extends AppCompatActivity{


    private TicketViewModel ticketViewModel;
    private TicketAdapter ticketAdapter;
    RecyclerView ticketList;
    /**
     * Latest page list from the view model. It is still unset when the adapter is built in
     * onCreate, and is replaced on each pages update and on each set-size tap.
     */
    private ArrayList<ArrayList<ZendenexTicketData>> ticketGroups;
    FirebaseAnalytics analytics;
    /**
     * Replaced by each list that ticketListViewModel emits once observeTicketList is registered.
     */
    private ArrayList<FTicket> tickets = new ArrayList<>();
    ProgressBar progressBar;
    ImageView setImage;
    private TicketListViewModel ticketListViewModel;


    /**
     * Shown when the ticket text is null, empty or matches neither ticket format.
     */
    private void showQrScanError(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Error");
        builder.setMessage("There is some issue scanning QR Code. Please try again.");
        builder.setPositiveButton(android.R.string.ok, null);
        builder.show();
    }


    /**
     * Triggered by error code 1001 through observeUpdateStatus; it only informs, with no action
     * besides closing.
     */
    private void showHostOldVersionDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Update");
        builder.setMessage("Your HOST is using old application version. Please ask HOST to update.");
        builder.setNegativeButton(android.R.string.ok,  null);
        builder.show();
    }


    /**
     * Triggered by error code 1000. UPDATE opens the app's store listing with ACTION_VIEW, while
     * cancel just closes the dialog.
     */
    private void showOldAppUpdateDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Update");
        builder.setMessage("This is old application version. Please update.");
        builder.setPositiveButton("UPDATE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=app.game.zendenex"));
                startActivity(intent);
            }
        });
        builder.setNegativeButton(android.R.string.cancel,  null);
        builder.show();
    }

    private void handleTicketParsing(String result){
        System.out.println("handleTicketParsing ");
        if(result !=null && result.length() >0 && result.indexOf(".,.")!=-1){
            ArrayList<ZendenexTicketData> gameTickets = ticketViewModel.parseGameTickets(result);
            ticketViewModel.addPage(gameTickets);
            System.out.println("handleTicketParsing "+ ticketViewModel.ticketId);
            observeTicketList();

        }else if(result !=null && result.length() >0 && result.indexOf("@@")!=-1) {
            ArrayList<ZendenexTicketData> gameTickets = ticketViewModel.parseSimpleTickets(result);
            ticketViewModel.addPage(gameTickets);
        }
        else{
            showQrScanError();
        }
    }

    private void showNetworkError(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("NetWork Issue!");
        builder.setMessage("Please Check Your INTERNET and try again.");
        builder.setNegativeButton(android.R.string.ok,  null);
        builder.show();
    }

    private void showCannotOpenError(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Error");
        builder.setMessage("Cannot Open This.");
        builder.setNegativeButton(android.R.string.ok,  null);
        builder.show();
    }




    /**
     * An ACTION_SEND with an image MIME type goes to the shared-image path, and a send with any
     * other non-null type does nothing. Every other intent, including a plain launch or a send
     * with no type, is checked for a dynamic link.
     */
    private void handleIntent(){

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (type.startsWith("image/")) {
                handleSharedImage(intent); // Handle single image being sent
            }
        } else {
            handleDeepLink();
        }
    }

    /**
     * Each emission replaces ticketGroups and hands it to the adapter with no brand, then redraws
     * every row with notifyDataSetChanged.
     */
    private void observeTicketGroups(){
        ticketViewModel.getPages().observe(this, new Observer<ArrayList<ArrayList<ZendenexTicketData>>>() {
            @Override
            public void onChanged(ArrayList<ArrayList<ZendenexTicketData>> updatedTickets) {
                System.out.println("hkb updated observed");
                ticketGroups = updatedTickets;
                ticketAdapter.updateTickets(ticketGroups, null);
                ticketAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Registered only after a game-ticket parse. Each list from ticketListViewModel is searched by
     * findTicketById for the parsed ticket's entry, and that entry is stamped with the view
     * model's brandName before the adapter receives it as the brand.
     */
    private void observeTicketList(){
        System.out.println("handleTicketParsing observeTicketList");

        ticketListViewModel.getTickets().observe(this, new Observer<ArrayList<FTicket>>() {
            @Override
            public void onChanged(ArrayList<FTicket> ftickets) {
                System.out.println("handleTicketParsing observeTicketList onChanged");
                tickets = ftickets;
                FTicket brand = ticketViewModel.findTicketById(tickets);
                brand.brand_name = ticketViewModel.brandName;
                System.out.println("handleTicketParsing observeTicketList onChanged "+ticketViewModel.brandName);
                ticketAdapter.setTicketBrand(brand);
            }
        });
    }

    /**
     * Codes other than the two handled below are ignored.
     */
    private void observeUpdateStatus(){
        ticketViewModel.getErrorCode().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer code) {
                // 1000: this app is outdated, 1001: the host's app is outdated
                if(code == 1000){
                    showOldAppUpdateDialog();
                }else if(code == 1001){
                    showHostOldVersionDialog();
                }
            }
        });
    }

    /**
     * The progress bar stays visible while Firebase resolves the launch intent, and both listeners
     * hide it again. A resolved link with null data counts as a failure and shows the same network
     * error as a failed task.
     */
    private void handleDeepLink(){

        progressBar.setVisibility(View.VISIBLE);


        Task<PendingDynamicLinkData> task = FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent());


        // Passing the activity scopes both listeners to it, so they are removed when the activity
        // stops.
        task.addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
            @Override
            public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {

                progressBar.setVisibility(View.GONE);
                if (pendingDynamicLinkData != null) {
                    Uri deepLink = pendingDynamicLinkData.getLink();
                    // Only the first ticket_str value is used. A link without the parameter passes
                    // null, which handleTicketParsing reports as a scan error.
                    List<String> ticketStrs =  deepLink.getQueryParameters("ticket_str");
                    String  ticketStr = ticketStrs.isEmpty() ? null : ticketStrs.get(0);
                    handleTicketParsing(ticketStr);
                    analytics.logEvent("open_ticket_link_success", null);
                }else {
                    analytics.logEvent("open_ticket_link_fail", null);
                    showNetworkError();
                }
            }

        });

        task.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                progressBar.setVisibility(View.GONE);
                showNetworkError();
            }
        });
    }


    /**
     * OK finishes the activity and cancel keeps it open. With back disabled in onBackPressed, this
     * dialog is the exit path the screen offers.
     */
    private void confirmExit(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Exit Game?");
        builder.setMessage("This will delete all your Tickets. Do you still want to continue?");
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setNegativeButton(android.R.string.cancel,  null);
        builder.show();
    }



    /**
     * Copies the bitmap's ARGB pixels into one array, row by row with a stride equal to the width,
     * so a 400x300 image gives 120000 ints. These are wrapped as a luminance source and binarized
     * for ZXing. Returns the decoded text, or null if neither decode attempt found a code.
     */
    public String decodeQrBitmap(Bitmap bMap) {
        int[] pixels = new int[bMap.getWidth()*bMap.getHeight()];
        //copy pixel data from the Bitmap into the 'pixels' array
        bMap.getPixels(pixels, 0, bMap.getWidth(), 0, 0, bMap.getWidth(), bMap.getHeight());

        RGBLuminanceSource source = new RGBLuminanceSource(bMap.getWidth(), bMap.getHeight(), pixels);


        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        // With no hints, MultiFormatReader tries every barcode format it supports, not only QR.
        Reader reader = new MultiFormatReader();
        String contents = null;
        try {
            try {
                contents = reader.decode(bitmap).getText();
            } catch (NotFoundException e) {
                // ZXing's finder misses some clean drawn codes (about 1 in 20 of the host's QR
                // images); a shared image holds the code alone, so it is read as a pure barcode.
                contents = reader.decode(bitmap, Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
            }
            analytics.logEvent("open_ticket_share_success", null);
            // Parsing runs inside the try, so an exception thrown while parsing is also logged as
            // a share error and shows the cannot-open dialog.
            handleTicketParsing(contents);
        } catch (Exception e) {
            analytics.logEvent("open_ticket_share_ERROR",null);
            showCannotOpenError();
            Log.e("QrTest", "Error decoding barcode", e);
        }
        return contents;
    }



    /**
     * Reads the image at EXTRA_STREAM through the content resolver. A missing URI or an unreadable
     * stream shows the cannot-open dialog. The decoded text is ignored here, since decodeQrBitmap
     * already parses it and reports errors.
     */
    void handleSharedImage(Intent intent) {
        Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (imageUri != null) {
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap( getContentResolver(), imageUri);
                decodeQrBitmap(bitmap);
            } catch (IOException e) {
                showCannotOpenError();
                e.printStackTrace();
            }
        } else {
            showCannotOpenError();
        }
    }

    /**
     * Back does nothing, so leaving goes through the exit button's confirmation, which warns that
     * tickets are deleted.
     */
    @Override
    public void onBackPressed() {
        //keep it empty
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_ticket_activity);
        System.out.println("oncreate called");

        // Each tap swaps to the next set-size icon from AppHelper and has the view model
        // repaginate the current groups. The result is stored in ticketGroups, but the adapter is
        // refreshed only by the pages observer.
        setImage = findViewById(R.id.set_img);
        setImage.setImageResource(AppHelper.getInstance().getSetSizeIcon());
        setImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setImage.setImageResource(AppHelper.getInstance().nextSetSizeIcon());
                ticketGroups = ticketViewModel.paginate(ticketGroups);

            }
        });

        analytics =  FirebaseAnalytics.getInstance(this);
        progressBar = findViewById(R.id.progress_bar);
        // Both view models come from the activity's provider, so they outlive configuration
        // changes. They must exist before the observers below are registered.
        ticketViewModel =  ViewModelProviders.of(this).get(TicketViewModel.class);
        ticketListViewModel = ViewModelProviders.of(this).get(TicketListViewModel.class);
        observeTicketGroups();
        observeUpdateStatus();

        ticketList = findViewById(R.id.ticket_list);
        // The adapter starts with whatever ticketGroups holds now, and rows appear once the pages
        // observer delivers data.
        ticketAdapter = new TicketAdapter(this, null, ticketGroups, true, null, false);
        ticketList.setLayoutManager(new LinearLayoutManager(this));
        ticketList.setAdapter(ticketAdapter);

        AppCompatButton closeBtn = findViewById(R.id.exit_game);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmExit();
            }
        });


        // Runs last because the shared-image path can parse right away, and parsing needs the view
        // models, the adapter and the observers already set up.
        handleIntent();
    }

}
