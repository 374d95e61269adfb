package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import apistub.ApiServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the program the way its host does: the API stand-in on 127.0.0.1, then, under Robolectric,
 * the real BratatoApplication and the manifest's launcher activity (with -Dstart.uri=... as a link from
 * outside would), following each activity it starts until the screen settles. Prints the activity on
 * top and writes a PNG of it to target/start/.
 */
public final class StartApp {

    public static void main(String[] args) {
        ApiServer server = ApiServer.start(0);
        System.setProperty("bratato.api.url", server.url());
        Result result = new JUnitCore().run(Run.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public static class Run {

        @Test
        public void start() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            String uri = System.getProperty("start.uri", "");
            if (!uri.isEmpty()) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setComponent(intent.getComponent());
            }
            Activity top = follow(intent);
            System.out.println("On top: " + top.getClass().getName());
            View root = top.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/start/" + top.getClass().getSimpleName() + ".png");
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen: " + png.getAbsolutePath());
        }
    }

    /** The intents the last follow saw started, in order, also those no activity of the app answers. */
    public static final List<Intent> STARTED = new ArrayList<>();

    /**
     * Starts the intent's activity, then each activity that the one on top starts, running the main
     * looper (and giving background requests real time) until nothing new happens for two seconds.
     */
    public static Activity follow(Intent intent) throws Exception {
        STARTED.clear();
        Activity top = start(intent);
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 30_000;
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 2_000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            Intent next = shadowOf(top).getNextStartedActivity();
            if (next != null) {
                STARTED.add(next);
            }
            if (next != null && next.getComponent() != null) {
                top = start(next);
                quietSince = System.currentTimeMillis();
            }
        }
        return top;
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
