/*
 * The phone: stands in for the device that runs the app, under Robolectric, and does the device's part and
 * no more (launch, tap, follow the screen that the app opens). Run alone, with `mvn test -Dtest=Phone`, it
 * starts the school-server stand-in on escola.txt, gives the phone Play Services, launches the app as the
 * launcher icon does and prints the screen that then shows. The tests use its helpers.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.sylavik.ensenyamentmasies.MainActivity;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGoogleApiAvailability.class)
public class Phone {

    /** Starts the school's server on its data file as the phone's network; background work then runs at once. */
    public static SchoolServer engega() throws IOException {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        return SchoolServer.start("stubs/escola.txt");
    }

    /** Launches the app as its launcher icon does. */
    public static Activity llanca() {
        return obre(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /** Opens the activity that the intent names, as the system does, and lets the main thread finish its work. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T obre(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(type, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens the screen that the app asked for last, or gives null when it asked for none. */
    public static <T extends Activity> T segueix() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null ? null : obre(next);
    }

    /** Taps the visible view that shows this text. */
    public static void toca(Activity activity, String text) {
        View view = cerca(activity.getWindow().getDecorView(), text);
        if (view == null) throw new AssertionError("No hi ha res que digui " + text);
        view.performClick();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen: the activity's name, then each visible text and each item of its lists. */
    public static String pantalla(Activity activity) {
        StringBuilder out = new StringBuilder(activity.getClass().getSimpleName()).append('\n');
        textos(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static View cerca(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = cerca(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void textos(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            for (int i = 0; i < ((AdapterView<?>) view).getAdapter().getCount(); i++) {
                out.append("  - ").append(((AdapterView<?>) view).getAdapter().getItem(i)).append('\n');
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                textos(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void start() throws IOException {
        SchoolServer server = engega();
        try {
            llanca();
            Activity screen = segueix();
            System.out.println(screen == null ? "(cap pantalla)" : pantalla(screen));
        } finally {
            server.stop();
        }
    }
}
