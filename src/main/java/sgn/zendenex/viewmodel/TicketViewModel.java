/*
 * Turns encoded ticket strings into ZendenexTicketData lists and groups tickets into pages.
 * parseGameTickets reads a ",,,"-separated format and records ticketId, brandName and
 * brainGameType on the view model, which findTicketById later matches against; parseSimpleTickets
 * reads an "@@"-separated format. Both report an unsupported contest type through errorCode.
 * addPage appends a set to the current pages, and paginate re-splits every ticket into pages of
 * the configured size and publishes them through pages.
 */
package sgn.zendenex.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;

import sgn.zendenex.AppHelper;
import sgn.zendenex.InputUtils;
import sgn.zendenex.label.TicketLabel;
import sgn.zendenex.pojo.fbranding.FTicket;
import sgn.zendenex.pojo.game.ZendenexTicketData;

public class TicketViewModel extends AndroidViewModel {
    public MutableLiveData<ArrayList<ArrayList<ZendenexTicketData>>> pages;
    public MutableLiveData<Integer> errorCode;
    /**
     * Empty until parseGameTickets reads an id, so findTicketById returns a default FTicket before
     * then.
     */
    public String ticketId = "";
    public String brandName ="Zendenex Book";
    /**
     * Keeps its last value when a later string has no eighth field.
     */
    public int brainGameType;

    public TicketViewModel(Application application) {
        super(application);
        pages = new MutableLiveData<>();
        // Starts as an empty list so addPage can append without a null check.
        pages.setValue(new ArrayList());
        errorCode = new MutableLiveData<>();
    }

    public void addPage(ArrayList<ZendenexTicketData> tickets)
    {
        ArrayList<ArrayList<ZendenexTicketData>> page_array = pages.getValue();
        ArrayList<ZendenexTicketData> page = new ArrayList<>();
        page.addAll(tickets);
        // The new set is appended to the list held by pages, and then everything is re-paginated,
        // so page boundaries can shift: with 3 per set, pages of 3 and 1 plus a new set of 2
        // become two pages of 3.
        page_array.add(page);

        paginate(page_array);
    }








    public ArrayList<ZendenexTicketData> parseGameTickets(String data) {

        ArrayList<ZendenexTicketData> tickets = new ArrayList<>();

        // Null or empty input yields an empty list without touching errorCode.
        if (data == null || data.length() <= 0) return tickets;

        String[] game_ticket_str_array = data.split(",,,");
        // Field 0 holds the tickets and field 1 the contest type: above 1 sets error 1000, exactly
        // 1 parses, and below 1 sets 1001. A non-numeric field makes Integer.parseInt throw a
        // NumberFormatException, which is not caught here.
        int contest_type = Integer.parseInt(game_ticket_str_array[1]);

        if (contest_type > 1) {
            //ticket type not supported
            errorCode.setValue(1000);
            return tickets;
        }
        if (contest_type >= 1) {
            int brand_id = Integer.parseInt(game_ticket_str_array[2]);
            // Ticket id and brand name are stored on the view model, not only used locally, so
            // later calls such as findTicketById see them.
            ticketId = game_ticket_str_array[3];
            brandName = game_ticket_str_array[4];
            String label_name = game_ticket_str_array[5];
            int anchor = Integer.parseInt(game_ticket_str_array[6]);
            if(game_ticket_str_array.length >=8)
                brainGameType = InputUtils.parseIntOrZero(game_ticket_str_array[7]);
            String ticketArr[] = game_ticket_str_array[0].split(".,.");

            // The first part is the starting ticket number, and each later part is one ticket
            // numbered upward from it, so parts "5", a, b give tickets 5 and 6.
            int start_ticket_no = Integer.parseInt(ticketArr[0]);
            TicketLabel ticketLabel = new TicketLabel(anchor,label_name);

            for (int i = 1; i < ticketArr.length; i++) {
                ZendenexTicketData ticket = new ZendenexTicketData(ticketArr[i],ticketLabel.getLabel(),ticketLabel.toPaddedString(), start_ticket_no);
                ticket.brain_game_type=brainGameType;
                tickets.add(ticket);
                start_ticket_no++;
            }

        } else {
            errorCode.setValue(1001);
            return tickets;
        }

        return tickets;
    }

    public FTicket findTicketById(ArrayList<FTicket> tickets) {

        FTicket t = new FTicket();
        if (InputUtils.isEmptyList(tickets) || InputUtils.isBlank(ticketId)) {
            return t;
        }

        for (int i = 0; i < tickets.size(); i++) {
            FTicket candidate = tickets.get(i);
            // Matching ignores case and the first match wins; no match gives a fresh default
            // FTicket rather than null.
            if (candidate.id.equalsIgnoreCase("" + ticketId)) {
                return candidate;
            }
        }
        return t;
    }

    public ArrayList<ZendenexTicketData> parseSimpleTickets(String data) {

        ArrayList<ZendenexTicketData> tickets = new ArrayList<>();

        if (data == null || data.length() <= 0) return tickets;

        String[] game_ticket_str_array = data.split("@@");
        // Field 0 is the contest type, checked by the same rules as parseGameTickets; unlike that
        // method, this one leaves ticketId, brandName and brainGameType unchanged.
        int contest_type = Integer.parseInt(game_ticket_str_array[0]);

        if (contest_type > 1) {
            //ticket type not supported
            errorCode.setValue(1000);
            return tickets;
        }
        if (contest_type >= 1) {
            // entries 1-4 are header values, the tickets start at index 5
             String brand_name = game_ticket_str_array[1];
            String category = game_ticket_str_array[2];
            int anchor = Integer.parseInt(game_ticket_str_array[3]);
            int start_ticket_no = Integer.parseInt(game_ticket_str_array[4]);
            TicketLabel ticketLabel = new TicketLabel(anchor,category);


            for (int i = 5; i < game_ticket_str_array.length; i++) {
                // Tickets are numbered consecutively from field 4, and brain_game_type is not set
                // here.
                ZendenexTicketData ticket = new ZendenexTicketData(game_ticket_str_array[i],ticketLabel.getLabel(),ticketLabel.toPaddedString(), start_ticket_no);
                tickets.add(ticket);
                start_ticket_no++;
            }

        } else {
            errorCode.setValue(1001);
            return tickets;
        }

        return tickets;
    }

    public ArrayList<ArrayList<ZendenexTicketData>> paginate(ArrayList<ArrayList<ZendenexTicketData>> pages)
    {
        // If this value is zero or less, count never matches it, so all tickets end up on one page
        // that closes at the last ticket.
        int tickets_per_set = AppHelper.getInstance().getTicketsPerSet();
        ArrayList<ArrayList<ZendenexTicketData>> output_pages = new ArrayList<>();
        ArrayList<ZendenexTicketData> page = new ArrayList<>();

        // Empty input returns an empty list and leaves the published pages unchanged.
        if(InputUtils.isEmptyList(pages))
        {
            return output_pages;
        }


        // All sets are flattened first, so pagination ignores how the tickets were grouped before.
        ArrayList<ZendenexTicketData> flattened_pages = GameViewModel2.flattenTicketSets(pages);


        int count = 0;
        int page_no =0;

        for(int i=0;i < flattened_pages.size();i++) {
            ZendenexTicketData ticket = flattened_pages.get(i);
            count++;
            page.add(ticket);
            if (count == tickets_per_set || i == flattened_pages.size() - 1) {
                page_no++;
                // Only the first ticket of each page carries the page number, counted from 1; with
                // 7 tickets and 3 per set, the pages hold 3, 3 and 1 tickets, numbered 1, 2 and 3.
                page.get(0).setNumber = page_no;
                // A copy is stored because the working list is cleared right after.
                output_pages.add((ArrayList<ZendenexTicketData>) page.clone());
                page.clear();
                count=0;
            }

        }

        // Publishes with setValue, so paginate and addPage must be called on the main thread.
        this.pages.setValue(output_pages);
        return output_pages;

    }



    public LiveData<ArrayList<ArrayList<ZendenexTicketData>>> getPages() {
        return pages;
    }

    public LiveData<Integer> getErrorCode() {
        return errorCode;
    }
}
