// Stand-in for an ad network's full-screen interstitial: a dialog saying "Ad" (or the house ad it is
// given) with a close button. Loading needs no network; it succeeds on the next turn of the main loop.
package adnetwork;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    /**
     * Told once when a load has finished.
     */
    public interface LoadListener {
        void onAdLoaded(boolean loaded);
    }

    private boolean loaded;

    public void load(LoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = true;
            if (listener != null) {
                listener.onAdLoaded(true);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Shows the ad once; it must be loaded again before the next show. Returns false when it was
     * not loaded or the activity is finishing.
     */
    public boolean show(Activity activity, String message) {
        if (!loaded || activity.isFinishing()) {
            return false;
        }
        loaded = false;
        new AlertDialog.Builder(activity)
                .setTitle("Ad")
                .setMessage(message)
                .setPositiveButton("Close", (dialog, which) -> dialog.dismiss())
                .show();
        return true;
    }
}
