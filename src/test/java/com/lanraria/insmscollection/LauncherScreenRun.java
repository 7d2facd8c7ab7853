package com.lanraria.insmscollection;

import static com.lanraria.insmscollection.TestSupport.*;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Not a test: the README's start command. It plays the host's part only: with one Google account
 * on the device it starts the activity that the manifest's launcher intent names, lets its work
 * finish against the backend stand-in, prints the screen's title and rows and saves a screenshot
 * to target/launcher.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LauncherScreenRun {

    @Test
    public void run() throws Exception {
        backend();
        addGoogleAccount("test.user@gmail.com");
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        final android.app.Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(android.app.Activity.class), launch).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.message_category_lv);
        waitFor(() -> list.getCount() > 0);

        System.out.println("Screen: " + activity.getTitle());
        for (int i = 0; i < list.getCount(); i++) {
            System.out.println("  " + list.getItemAtPosition(i));
        }
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/launcher.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/launcher.png");
    }
}
