package app.support;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Rating prompt gate driven by launch count and first-launch time stored in the "apprater"
 * preferences.
 */
public class AppRater {
    /**
     * Static, so every instance and the static checkLaunch share it; the last setListener call
     * wins.
     */
    private static RaterCallback listener;

    // Asks the listener to show the rating prompt once enough launches
    // and time have passed; otherwise tells it to skip.
    public static void checkLaunch(final Context mContext) {

        SharedPreferences prefs = mContext.getSharedPreferences(
                "apprater", Context.MODE_PRIVATE);
        // Once "dontshowagain" is set, the counters stop updating and the listener only ever gets
        // onSkip.
        if (prefs.getBoolean("dontshowagain", false)) {
            if (listener != null)
                listener.onSkip();// in this case we just skip
            return;
        }

        // The listener gets this editor in onShowPrompt; whatever it puts before returning is
        // saved by the apply below.
        SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        // Get date of first launch
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // Zero means no first launch has been recorded yet.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        // Prompt only once the launch count and the time since the first launch are reached
        if (launch_count >= 3 && System.currentTimeMillis() >= date_firstLaunch +
                3) {
            showRatingPrompt(mContext, editor);
        } else
            if (listener != null)
                listener.onSkip();

        editor.apply();
    }

    private static void showRatingPrompt(Context mContext, SharedPreferences.Editor editor) {
        /*
        * Just notify the listener to show the rating prompt
        * */
        if (listener != null)
            listener.onShowPrompt(editor);
    }

    public void setListener(RaterCallback listener) {
        this.listener = listener;
    }

    public interface RaterCallback {
        void onShowPrompt(SharedPreferences.Editor prefsEditor);

        void onSkip();
    }
}
