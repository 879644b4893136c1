/*
 * Downloads one URL to a file path on a private single-thread executor, streaming it in 1 KB
 * chunks. Percent progress and the final result are posted through a main-looper Handler, so the
 * text view and the ResultCallback are touched on the UI thread. Nothing starts until start() is
 * called; construction only wires up the executor and handler.
 */
package app.support;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fenvato.birthdaycardmaker.R;
import com.fenvato.birthdaycardmaker.customview.CTextView;

import callback.ResultCallback;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileDownloader {

    private final Context context;
    private final Handler handler;
    private final ExecutorService executor;
    private final ResultCallback listener;
    private final String url;
    private final String outputPath;
    private final CTextView textView;

    public FileDownloader(Context context, String url, String outputPath, CTextView textView, ResultCallback listener) {
        this.context = context;
        this.url = url;
        this.outputPath = outputPath;
        this.textView = textView;
        this.listener = listener;
        // Each downloader owns its own executor, so separate instances download in parallel.
        this.executor = Executors.newSingleThreadExecutor();
        this.handler = new Handler(Looper.getMainLooper());
    }

    private void updateProgress(int progress) {
        textView.setText(context.getString(R.string.downloading)+progress+"%");
    }

    private void onDownloadSucceeded() {
        if (listener != null) {
            listener.onResult(true);
        }
    }

    private void onDownloadFailed() {
        if (listener != null) {
            listener.onResult(false);
        }
    }

    private void download() {
        try {
            URL downloadURL = new URL(url);
            URLConnection connection = downloadURL.openConnection();
            connection.connect();

            int fileLength = connection.getContentLength();
            // The body is read through a second stream opened from the URL, not from the
            // connection whose length was read above.
            InputStream inputStream = new BufferedInputStream(downloadURL.openStream(), 8192);
            // FileOutputStream truncates any existing file at outputPath.
            FileOutputStream outputStream = new FileOutputStream(outputPath);

            byte[] buffer = new byte[1024];
            long total = 0;
            int count;

            while ((count = inputStream.read(buffer)) != -1) {
                total += count;
                // total is long so total * 100 cannot overflow: 30,000,000 bytes gives
                // 3,000,000,000. A length of -1 (not sent) shows no percentage, and 0 throws and
                // is reported as failure.
                int progress = (int) ((total * 100) / fileLength);

                // Update progress on main thread
                if (fileLength > 0) {
                    // progress is effectively final per iteration, so the lambda captures this
                    // chunk's value; for example, 512 of 2048 bytes posts 25.
                    handler.post(() -> updateProgress(progress));
                }

                outputStream.write(buffer, 0, count);
            }

            outputStream.flush();
            outputStream.close();
            inputStream.close();

            // Notify success on main thread
            handler.post(this::onDownloadSucceeded);

        } catch (Exception e) {
            // Any failure ends here and posts false, so each start() delivers exactly one result.
            Log.e("FileDownloader", "Download error: " + e.getMessage());
            // Notify failure on main thread
            handler.post(this::onDownloadFailed);
        }
    }

    /**
     * Can be called more than once; each call queues another full download behind any running one
     * on the same executor.
     */
    public void start() {
        // Submit download task to the executor
        executor.execute(this::download);
    }
}
