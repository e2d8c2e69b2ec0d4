// Stand-in for GlideToVectorYou (com.github.twocoffeesoneteam.glidetovectoryou), which no registry serves.
// Fetches the SVG at the address on a background thread, parses it with AndroidSVG
// (com.caverock:androidsvg-aar) and sets it on the ImageView on the main thread. A failed load sets nothing.
package com.github.twocoffeesoneteam.glidetovectoryou;

import android.app.Activity;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.caverock.androidsvg.SVG;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

public class GlideToVectorYou {

    // The newest address asked for each ImageView (main thread only), so a recycled row keeps
    // its own image when an older load finishes late.
    private static final Map<ImageView, Uri> requested = new WeakHashMap<>();

    public static void justLoadImage(final Activity activity, final Uri uri, final ImageView imageView) {
        requested.put(imageView, uri);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final PictureDrawable drawable;
                try (InputStream in = new URL(uri.toString()).openStream()) {
                    drawable = new PictureDrawable(SVG.getFromInputStream(in).renderToPicture());
                } catch (Exception e) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (uri.equals(requested.get(imageView))) {
                            imageView.setImageDrawable(drawable);
                        }
                    }
                });
            }
        });
        thread.setDaemon(true);
        thread.start();
    }
}
