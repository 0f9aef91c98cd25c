/*
 * Checks the start-up navigation under Robolectric. The splash must hand off to LandingActivity
 * and finish itself. Each help button on the landing screen must start its own screen, which is
 * then built from the captured intent and checked by its title or its text.
 */
package sgn.zendenex;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import app.game.zendenex.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensLandingAndFinishes() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // 1.1 seconds of looper time is enough for the splash's delayed start; the intent is only
        // recorded, not launched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LandingActivity.class.getName(), next.getComponent().getClassName());
        // isFinishing is true only once the splash has called finish().
        assertTrue(splash.isFinishing());
    }

    /**
     * Builds a fresh landing screen on each call, so no button sees state left by earlier clicks.
     * It asserts the started class before building that class with the same intent, so its extras
     * reach it.
     */
    private Activity openFromLanding(int buttonId, Class<? extends Activity> expected) {
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        landing.findViewById(buttonId).performClick();
        Intent next = shadowOf(landing).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    @Test
    public void helpScreensOpenFromLanding() {
        Activity howTo = openFromLanding(R.id.how_to_play_btn, HowToPlay.class);
        // How-to text is checked by content because that screen is identified by its text view,
        // not by its title.
        assertTrue(((TextView) howTo.findViewById(R.id.how_to_txt)).getText().toString().contains("Play Zendenex Paperless"));

        assertEquals("Open Link Settings", openFromLanding(R.id.help_link_btn, HelpLinkActivity.class).getTitle());
        assertEquals("Open Ticket Through QR CODE", openFromLanding(R.id.help_qr_btn, HelpQRActivity.class).getTitle());
        assertEquals("Play In Split Mode ?", openFromLanding(R.id.help_split_btn, SplitActivity.class).getTitle());

        Activity limits = openFromLanding(R.id.help_limit_btn, ReadMeLimitation.class);
        TextView link = limits.findViewById(R.id.whatapp_support);
        assertTrue(link.getText().toString().contains("WhatsApp Support"));
        // getUrls lists the link spans in the text. Index 0 must exist, so the label has to carry
        // a link, and that link must go to the WhatsApp send API.
        assertTrue(link.getUrls()[0].getURL().startsWith("https://api.whatsapp.com/send"));
    }
}
