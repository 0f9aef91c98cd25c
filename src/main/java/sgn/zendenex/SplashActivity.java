/*
 * Shows the splash layout for one second, then opens LandingActivity and finishes itself, so Back
 * does not return to the splash.
 */
package sgn.zendenex;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import app.game.zendenex.R;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        ImageView imageView = findViewById(R.id.imageview);
        // Posting through the image view runs the switch on the main thread after 1000 ms.
        imageView.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setClass(SplashActivity.this,LandingActivity.class);
                startActivity(intent);
                SplashActivity.this.finish();
            }
        },1000);
    }
}
