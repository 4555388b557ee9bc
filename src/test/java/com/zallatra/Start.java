package com.zallatra;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the launcher on its Robolectric host: installs the apps named in -Dapps (labels, comma
 * separated), taps the about text away, prints each page's labels and writes target/screen.png.
 * Not a test: run it with mvn -q test -Dtest=Start
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends LauncherTestBase {

    @Test
    public void run() throws Exception {
        for (String label : System.getProperty("apps", "Mail,Browser,Camera,Chess,Radio").split(","))
            install(label.trim());
        start();
        activity.findViewById(R.id.about_text).performClick();
        idle(1000);
        for (int page = 0; page < MainActivity.pagerAdapter.fragments.size(); page++)
            System.out.println("page " + page + ": " + labels(page));
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/screen.png");
    }
}
