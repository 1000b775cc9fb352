/*
 * Robolectric tests of the main screen's tab bar. Each test launches MainActivity through
 * Host.launch, then checks which fragment sits in main_content, the header title, the tab icons
 * and label colours, the service start request and the back key. The helpers read state straight
 * from the view tree and Robolectric shadows, and Screen.tap settles after each click so the
 * asserts see the finished transaction.
 */
package xyz.allato.ttxc;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import xyz.allato.ttxc.order.OrderContentFragment;
import xyz.allato.ttxc.service.MainService;
import xyz.allato.ttxc.share.ShareFragment;
import xyz.allato.ttxc.start.Host;
import xyz.allato.ttxc.util.AppConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    private static int imageRes(MainActivity activity, int id) {
        // Compares the resource id the drawable was created from, using its shadow, so the test
        // checks which mipmap was set rather than any pixels.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static int color(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void openingShowsTheOrderTabAndAsksForTheService() {
        MainActivity activity = Host.launch();

        assertTrue(shown(activity) instanceof OrderContentFragment);
        assertEquals(activity.getString(R.string.menu_order), Screen.header(activity));
        assertEquals(R.mipmap.ic_order, imageRes(activity, R.id.main_menu_order_img));
        // The shadow records started services without running them, and the first one recorded on
        // launch is expected to be MainService.
        assertEquals(MainService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        // Nothing has been stored yet, so a fresh launch is expected to report 2 days to show.
        assertEquals(2, AppConfig.getShowDays());
    }

    @Test
    public void tabsSwapFragmentHeaderAndColours() {
        MainActivity activity = Host.launch();
        int main = activity.getResources().getColor(R.color.main_color);
        int grey = activity.getResources().getColor(R.color.grey);

        Screen.tap(activity, R.id.main_menu_share);
        Fragment share = shown(activity);
        assertTrue(share instanceof ShareFragment);
        assertEquals(activity.getString(R.string.menu_share), Screen.header(activity));
        assertEquals(main, color(activity, R.id.main_share_textview));
        assertEquals(grey, color(activity, R.id.main_order_textview));
        assertEquals(grey, color(activity, R.id.main_setting_textview));
        assertEquals(R.mipmap.ic_share, imageRes(activity, R.id.main_menu_share_img));
        assertEquals(R.mipmap.ic_order_grey, imageRes(activity, R.id.main_menu_order_img));

        // Tapping the tab that is already selected must keep the very same fragment instance,
        // which is why this uses assertSame rather than a type check.
        Screen.tap(activity, R.id.main_menu_share);
        assertSame(share, shown(activity));

        Screen.tap(activity, R.id.main_menu_settings);
        assertEquals(activity.getString(R.string.menu_settings), Screen.header(activity));
        assertEquals(R.mipmap.ic_settings, imageRes(activity, R.id.main_menu_settings_img));
        assertEquals(R.mipmap.ic_share_grey, imageRes(activity, R.id.main_menu_share_img));
        // Moving away from a tab must grey its label again, not only colour the new tab.
        assertEquals(grey, color(activity, R.id.main_share_textview));
    }

    @Test
    public void backKeyMovesTheTaskToTheBack() {
        MainActivity activity = Host.launch();

        // Calls onKeyDown directly, and expects the task to move to the back while the activity
        // stays unfinished.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(activity.isFinishing());
    }
}
