package callback;

/**
 * Told once when a download or an unzip has finished.
 */
public interface ResultCallback {
    void onResult(boolean success);
}
