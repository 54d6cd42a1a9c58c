package com.ralvitra.yxhz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.ApiServer;

/**
 * The README's start command (not a test: `mvn -q test -Dtest=Start`): the stand-in server with the
 * app's hosts routed to it, then the phone's part under Robolectric: start the launcher screen and
 * each screen it opens, from the welcome screen through the guide into the main screen. Each
 * screen's visible text is printed and its picture saved as target/screens/NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        ApiServer server = Harness.startServer();
        Harness.newProcess(); // a phone with its SD card in
        System.out.println("stand-in API server on http://127.0.0.1:" + server.port());
        Activity screen = Robolectric.buildActivity(launcher()).setup().get();
        for (int i = 0; screen != null; i++) {
            settle();
            show(i + "-" + screen.getClass().getSimpleName(), screen);
            screen = next(screen);
        }
        server.stop();
    }

    /** Lets the screen lay itself out and load what it asks for: 1.5 s on the phone's clock and the wall's. */
    private static void settle() throws Exception {
        for (int i = 0; i < 30; i++) {
            Harness.idle(50);
            Thread.sleep(50);
        }
    }

    /** The manifest's launcher activity. */
    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> launcher() throws Exception {
        Intent main = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return (Class<? extends Activity>) Class.forName(main.getComponent().getClassName());
    }

    /** What the screen opened, started as the phone would; the guide is swiped to its last page and tapped. */
    @SuppressWarnings("unchecked")
    private static Activity next(Activity screen) throws Exception {
        ViewPager guide = screen.findViewById(R.id.guide_viewpager);
        if (guide != null) {
            for (int page = 1; page < guide.getAdapter().getCount(); page++) {
                guide.setCurrentItem(page);
                settle();
                show("guide-page-" + page, screen);
            }
            for (int i = 0; i < guide.getChildCount(); i++) {
                if (guide.getChildAt(i).hasOnClickListeners()) {
                    guide.getChildAt(i).performClick();
                }
            }
        }
        Harness.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent)
                .setup().get();
    }

    private static void show(String name, Activity screen) throws Exception {
        View root = screen.getWindow().getDecorView();
        System.out.println("== " + name);
        printText(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   saved " + file);
    }

    private static void printText(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            printText(((ViewGroup) view).getChildAt(i));
        }
    }
}
