package com.zallatra;

import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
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
        Canvas canvas = new Canvas(bitmap);
        // The window shows the wallpaper behind it, as the home screen does.
        canvas.drawColor(Color.BLACK);
        canvas.drawBitmap(shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM),
                null, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), null);
        screen.draw(canvas);
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/screen.png");
    }
}
