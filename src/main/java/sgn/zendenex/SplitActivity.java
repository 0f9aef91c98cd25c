/*
 * Shows the split-mode help layout, with a question as the window title.
 */
package sgn.zendenex;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.game.zendenex.R;

public class SplitActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_split);
        setTitle("Play In Split Mode ?");
    }
}
