/*
 * Shows the static help screen about opening links, with the screen title set in code rather than
 * taken from the layout.
 */
package sgn.zendenex;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.game.zendenex.R;

public class HelpLinkActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_link);
        setTitle("Open Link Settings");
    }
}
