/*
 * Checks under Robolectric that tapping the share screen's entry starts a chooser around a
 * plain-text send carrying the app's share text.
 */
package xyz.allato.ttxc.share;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import xyz.allato.ttxc.MainActivity;
import xyz.allato.ttxc.R;
import xyz.allato.ttxc.Screen;
import xyz.allato.ttxc.start.Host;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareFragmentTest {

    @Test
    public void theEntryOpensTheShareSheetWithTheShareText() {
        MainActivity activity = Host.launch();
        Screen.tap(activity, R.id.main_menu_share);

        Screen.tap(activity, R.id.share_entry);

        // Robolectric records started activities instead of launching them; the next one is the
        // chooser, and its wrapped send intent sits in EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(activity.getString(R.string.share_text), send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
