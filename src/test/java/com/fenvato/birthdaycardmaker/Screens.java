/*
 * Two test helpers. settle gives real background threads time to finish and runs what they post,
 * and shot renders an activity's window at a fixed 720 by 1280 pixels to a PNG file and returns
 * that file.
 */
package com.fenvato.birthdaycardmaker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Test helper: lets background loads land, then renders an activity's window into
 * target/screens/NAME.png (needs GraphicsMode NATIVE).
 */
final class Screens {
    private Screens() {
    }

    static void settle() throws InterruptedException {
        // Fifteen rounds of a 100 ms sleep and a main-looper idle, about 1.5 s in all.
        for (int i = 0; i < 15; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static File shot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        int width = 720;
        int height = 1280;
        // Exact measure specs force the window to the bitmap's size whatever the qualifiers say,
        // so every shot has the same dimensions.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
