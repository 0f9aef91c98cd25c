/*
 * Shows the how-to-play instructions by parsing one fixed HTML string into styled text and placing
 * it in a single TextView.
 */
package sgn.zendenex;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.game.zendenex.R;

public class HowToPlay extends AppCompatActivity {
    TextView howToText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.how_to_play);

        howToText = findViewById(R.id.how_to_txt);
        // The markup covers the steps for hosting a game, then separate sections for offline play
        // and for online play in a chat group. Headings, bold runs, font colours and br tags set
        // the layout.
        String html =
                "<h3><font color=#000033><b>Play Zendenex Paperless..</b></h3> "+
                "1. Make one <b>Whatsapp group</b> of friends.</b><br><br> " +
                "2. Open app & Click <b>HOST GAME </b> & create <b>New Game.</b><br><br> " +
                "3. Now <b>Add Player</b> & <b> Generate Tickets </b><br><br> " +
                "4. Share <b>All Tickets Links</b> on Chat Group<br><br> "+
                "5. <b>Each Player</b> will click shared link to open his/her tickets on any <b>phone/iPhone/desktop</b> etc.<br><br> " +
                "6. After Ticket distribution. <b>HOST</b> Will <b>START GAME</> & <b>GENERATE</b> Numbers<br>" +

                        "<h3><font color=#000033><b>Offline Mode (Players Sitting together) </b></h3>" +
                        "<br><b>HOST</b> will call out <b>Numbers</b> loudly.<br><br>" +
                        "<b>Player</b> will mark <b>Numbers</b> on their tickets</b>.<br><br>" +
                        "<b>Host</b> can Verify any Claim using <b>Verify Tickets</b>" +

                        "<h3><font color=#000033><b>Online Mode e.g. Whatsapp Group</b></h3>" +
                        "<br><b>HOST</b> will share <b>Numbers</b> on Chat Group ( using SPLIT Screen ) OR Conference call</b>.<br><br>" +
                        "<b>Player</b> will mark <b>Numbers</b> on their tickets (Using SPLIT Screen ) & claim on Chat Group</b>.<br><br>" +
                        "<b>Host</b> can Verify any Claim using <b>Verify Tickets</b>" +

                        "<br><br> <font color=#000000> Players can also Draw his Tickets on paper OR can take printout of Screenshot shared by <b>HOST</b>.";

        // Html.fromHtml turns the tags into spans, so the TextView shows bold text, coloured
        // headings and line breaks instead of raw markup.
        howToText.setText(Html.fromHtml(html));
    }
}
