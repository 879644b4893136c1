/*
 * A black frame that shows a tappable placeholder until an image arrives, then swaps it for a
 * ZoomImageView. An image comes either as a bitmap through showBitmap, which keeps the current
 * transform, or as a URL loaded by ImageLoader and fitted on completion. Both paths store the
 * bitmap that flipHorizontal mirrors. Clicks, double taps and matrix changes go to one
 * OnCustomImageViewListener, which must be set before any of them happen.
 */
package imagezoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import app.support.PrefsHelper;

import com.fenvato.birthdaycardmaker.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ZoomImageLayout extends RelativeLayout {

    Bitmap bitmap;
    RelativeLayout container;
    Context context;
    public ImageView placeholderView;
    public ZoomImageView zoomView;
    private OnCustomImageViewListener listener;

    public ZoomImageLayout(Context context) {
        super(context);
        this.context = context;
        container = this;
        init(context);
    }

    private void init(Context context) {
        setBackgroundColor(Color.BLACK);
        placeholderView = new ImageView(context);
        RelativeLayout.LayoutParams placeParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        placeParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        placeholderView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_frame_placeholder));
        placeholderView.setOnClickListener(new ClickHandler());
        // The placeholder is added first, so the zoom view added next draws above it.
        addView(placeholderView, placeParams);
        zoomView = new ZoomImageView(context);
        zoomView.setScaleType(ImageView.ScaleType.MATRIX);
        addView(zoomView);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        zoomView.setLayoutParams(params);
        // INVISIBLE rather than GONE, so the zoom view still takes part in layout and has a size
        // before the first image is fitted.
        zoomView.setVisibility(View.INVISIBLE);
        zoomView.setZoomListener(new ZoomCallback());
    }

    public void showBitmap(Bitmap image) {
        placeholderView.setVisibility(View.GONE);
        zoomView.setVisibility(View.VISIBLE);
        // fit is false, so the image keeps whatever scale, rotation and position the zoom view
        // already has.
        zoomView.setImage(image,false);
        zoomView.invalidate();
        bitmap = image;
    }

    public void loadUrl(final String url) {
        // The loader call is posted to run later on the UI thread rather than inside the caller.
        post(new Runnable() {
            @Override
            public void run() {
                ImageLoader.getInstance().loadImage(url.toString(), PrefsHelper.imageOptions, new LoadCallback());
            }
        });
    }

    class ClickHandler implements OnClickListener {
        @Override
        public void onClick(View view) {
            listener.onImageClick(container);
        }

    }

    class LoadCallback implements ImageLoadingListener {
        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason reason) { }

        /**
         * Of the four callbacks only onLoadingComplete acts. It receives the decoded bitmap and shows it fitted,
         * with fit=true.
         */
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
            placeholderView.setVisibility(View.GONE);
            zoomView.setVisibility(View.VISIBLE);
            zoomView.setImage(bitmap, true);
            zoomView.invalidate();
            // Stored so that flipHorizontal mirrors the loaded image.
            ZoomImageLayout.this.bitmap = bitmap;
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) { }

        @Override
        public void onLoadingCancelled(String imageUri, View view) { }

    }

    class ZoomCallback implements ZoomImageView.ZoomListener {
        @Override
        public void onMatrixChanged() {
            listener.onMatrixChanged();
        }

        @Override
        public void onDoubleTap() {
            listener.onDoubleTap(ZoomImageLayout.this.getId());
        }

    }

    public void flipHorizontal() {
        Matrix matrix = new Matrix();
        matrix.preScale(-1f, 1f);
        // Uses the stored bitmap, so it needs an earlier showBitmap or completed load; a new
        // bitmap mirrored left to right is built and shown at the current transform, and a second
        // call restores the original orientation.
        Bitmap bitmap = ZoomImageLayout.this.bitmap;
        Bitmap flippedBitmap = Bitmap.createBitmap(
                bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(),
                matrix, true);
        ZoomImageLayout.this.showBitmap(flippedBitmap);
    }

    public void setOnCustomImageViewListner(OnCustomImageViewListener listener) {
        this.listener = listener;
    }

    public interface OnCustomImageViewListener {
        void onMatrixChanged();

        void onDoubleTap(int viewId);

        void onImageClick(View view);
    }

}
