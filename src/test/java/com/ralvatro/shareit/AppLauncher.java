package com.ralvatro.shareit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.ralvatro.shareit.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.Supplier;

/**
 * The app's start, not a test: Robolectric plays Android's part. Run it with
 * mvn test -Dtest=AppLauncher. It starts the activity of the manifest's launcher intent
 * (IntroActivity), idles the main looper while the intro installs, starts the activity that the
 * intro asks for (MainActivity) and writes its home screen to target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void start() throws Exception {
        View screen = launch().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("The home screen is in target/home.png");
    }

    /** Starts the app from its launcher intent and returns MainActivity once the intro hands over. */
    public static MainActivity launch() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        shadowOf(context).clearNextStartedActivities();
        Activity intro = Robolectric.buildActivity(activityClass(launcher), launcher).setup().get();
        Intent next = waitFor(() -> shadowOf(intro).getNextStartedActivity());
        MainActivity main = (MainActivity) Robolectric.buildActivity(activityClass(next), next).setup().get();
        idle(Duration.ofMillis(100));
        return main;
    }

    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    }

    /** Runs the main looper, in step with the clock, until the value is there (not null or false). */
    public static <T> T waitFor(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            T result = value.get();
            if (result != null && !Boolean.FALSE.equals(result)) {
                return result;
            }
            idle(Duration.ofMillis(100));
        }
        throw new AssertionError("Timed out");
    }

    public static void idle(Duration time) throws InterruptedException {
        Thread.sleep(time.toMillis());
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }
}
