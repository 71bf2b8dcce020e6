package com.braviren.trueyoga;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.braviren.trueyoga.ui.activity.MainPanelActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: starts the app the way Android's launcher does, follows the main
 * panel it opens, lets its loaders finish, prints the drawer menu and saves a screenshot of the
 * panel to target/screens/. Not a test: plain `mvn test` does not pick it up.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        // The launch intent comes from the manifest's launcher entry, so this follows whatever
        // activity is declared there instead of naming it.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        Activity main = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Robolectric records the intent the launcher activity starts instead of starting it, so
        // the panel is built here from that same intent.
        Intent next = shadowOf(main).getNextStartedActivity();
        MainPanelActivity panel = Robolectric.buildActivity(MainPanelActivity.class, next).setup().get();
        TestSupport.awaitClubMenu(panel);
        // Extra wall-clock idling lets the panel's other loaders settle before the menu is printed
        // and the screen drawn.
        MainLooper.idleFor(5000);

        ListView menu = (ListView) panel.findViewById(R.id.lv_drawer);

        System.out.println("Menu of " + panel.getClass().getSimpleName() + ":");
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            System.out.println("  " + menu.getAdapter().getItem(i));
        }

        View decor = panel.getWindow().getDecorView();
        // NATIVE graphics mode makes draw render real pixels; the decor view has its laid-out size
        // only after setup.
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        File file = new File("target/screens/main_panel.png");
        // Creates target/screens on the first run; the stream cannot open a file in a missing
        // folder.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
