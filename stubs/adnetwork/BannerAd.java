// Stand-in for an ad network's banner view: a coloured strip with the word "Ad". Loading needs no
// network; it succeeds on the next turn of the main loop.
package adnetwork;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class BannerAd extends TextView {

    /**
     * Told once when a load has finished.
     */
    public interface LoadListener {
        void onAdLoaded(boolean loaded);
    }

    private boolean loaded;

    public BannerAd(Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.rgb(0x3F, 0x51, 0xB5));
        int height = (int) (50 * context.getResources().getDisplayMetrics().density);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }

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
}
