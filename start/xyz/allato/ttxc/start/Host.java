package xyz.allato.ttxc.start;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;

import xyz.allato.ttxc.MainActivity;
import xyz.allato.ttxc.service.MainService;
import xyz.allato.ttxc.stubs.PhoneProvider;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of running the app under Robolectric: the system's providers, the launcher's
 * start of MainActivity and the system's start of MainService.
 */
public class Host {

    /** Installs the stand-in call log and contacts, then opens MainActivity as the launcher does. */
    public static MainActivity launch() {
        PhoneProvider.install();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    /** Creates MainService from the activity's startService request, as the system would. */
    public static MainService startService(MainActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedService();
        MainService service = Robolectric.buildService(MainService.class, intent).create().startCommand(0, 1).get();
        settle();
        return service;
    }

    /**
     * The app loads its data on its own, unnamed threads and posts back to the main looper: runs
     * what is posted and waits for those threads until both are done.
     */
    public static void settle() {
        boolean waited;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            waited = false;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread.getName().startsWith("Thread-") && thread.isAlive()) {
                    try {
                        thread.join(5000);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                    waited = true;
                }
            }
        } while (waited || !shadowOf(Looper.getMainLooper()).isIdle());
    }
}
