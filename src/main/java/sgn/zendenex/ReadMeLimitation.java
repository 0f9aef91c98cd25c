/*
 * Help screen that shows the game-limit layout and turns one text view into a tappable support
 * link.
 */
package sgn.zendenex;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.game.zendenex.R;

public class ReadMeLimitation extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_game_limit);

        TextView supportLink = findViewById(R.id.whatapp_support);
        supportLink.setClickable(true);
        // Html.fromHtml below makes a link span, and this movement method is what lets a tap on it
        // open the link.
        supportLink.setMovementMethod(LinkMovementMethod.getInstance());
        supportLink.setText(Html.fromHtml("<a href='https://api.whatsapp.com/send?phone=+15550000000'> Query : WhatsApp Support </a>"));




    }



}
