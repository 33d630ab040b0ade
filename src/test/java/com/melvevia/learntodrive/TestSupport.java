package com.melvevia.learntodrive;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.melvevia.learntodrive.activity.MainActivity;
import com.melvevia.learntodrive.model.AppModel;
import com.melvevia.learntodrive.model.DriveModel;
import com.melvevia.learntodrive.model.SharedModel;
import com.melvevia.learntodrive.service.database.SQLiteDao;
import com.melvevia.learntodrive.service.downloader.DataDownloader;
import com.melvevia.learntodrive.service.purchase.PurchaseService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.Callable;

/** Starts the app as its launcher does and resets the process-wide state between tests. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Gives every app singleton the state of a new process; Robolectric gives each test a new application. */
    public static void resetApp() throws Exception {
        // Each class needs a no-argument constructor and a static getInstance.
        Class<?>[] singletons = {AppModel.class, DriveModel.class, SQLiteDao.class, DataDownloader.class,
                PurchaseService.class, SharedModel.class};
        for (Class<?> c : singletons) {
            Constructor<?> constructor = c.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object fresh = constructor.newInstance();
            Object current = c.getMethod("getInstance").invoke(null);
            // Instance fields are copied from a new object into the existing one, so references
            // already held elsewhere see the reset state; static fields and superclass fields are
            // left as they are.
            for (Field f : c.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(current, f.get(fresh));
                }
            }
        }
        // Drops the cached manager so the next getInstance builds one for this test's application,
        // and receivers from earlier tests don't get its broadcasts.
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        BillingClient.clearTestPurchases();
    }

    /** Launches MainActivity as the launcher does and returns it. */
    public static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Launches the app with the guide already seen and returns the Home screen it opens. */
    public static <T extends Activity> T launchHome() {
        AppModel.getInstance().initialize(org.robolectric.RuntimeEnvironment.getApplication());
        // Set before launching so MainActivity goes straight on to Home.
        AppModel.getInstance().setShowStartGuide(false);
        AppModel.getInstance().setShowDownloadMsg(false);
        return next(launch());
    }

    /** Builds, starts and resumes the activity that {@code from} asked to start last. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        // Consumes the recorded start; with none left the intent is null and this throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps a row or cell of a list or grid as a finger does. */
    public static void tap(AdapterView<?> list, int position) {
        // A null convertView makes the adapter build a fresh row; the position doubles as the item
        // id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The text of a TextView inside a screen or a list row. */
    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for work done on other threads. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after 10 s, polling every 20 ms.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            idle();
        }
    }

    /** The message of the dialog shown last, or null when none is showing. */
    public static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView message = dialog.findViewById(android.R.id.message);
        return message.getText().toString();
    }
}
