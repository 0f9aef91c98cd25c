/*
 * Shows the auto-dividend help screen and turns one TextView into a tappable WhatsApp support
 * link.
 */
package sgn.zendenex;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.game.zendenex.R;

public class HelpAutoDividend extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_auto_dividend);

        TextView link = findViewById(R.id.whatapp_support);
        link.setClickable(true);
        // LinkMovementMethod makes the anchor parsed by Html.fromHtml respond to taps; without it,
        // the link text would show but tapping it would do nothing.
        link.setMovementMethod(LinkMovementMethod.getInstance());
        String text = "<a href='https://api.whatsapp.com/send?phone=+10000000000'> Query : WhatsApp Support </a>";
        link.setText(Html.fromHtml(text));


    }

}
