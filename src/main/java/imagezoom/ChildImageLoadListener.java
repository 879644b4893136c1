/*
 * Receives the result of one ImageLoader request made by ChildImageView.loadImage and hands it to
 * ImageDisplayTask on the zoom view's UI queue, carrying the URI and skip flag that BeanUpdateTask
 * reads later.
 */
package imagezoom;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Of the four callbacks only onLoadingComplete acts. It stores the bitmap on the view before scheduling display.
 */
class ChildImageLoadListener implements ImageLoadingListener {
    final ChildImageView childView;
    /**
     * Copied from loadImage's second argument; when true, the image is still displayed but the
     * bean is left unchanged.
     */
    final boolean skipBeanUpdate;
    final Uri uri;

    ChildImageLoadListener(ChildImageView childImageView, boolean skipBeanUpdate, Uri uri) {
        this.childView = childImageView;
        this.skipBeanUpdate = skipBeanUpdate;
        this.uri = uri;
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason reason) {
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
        this.childView.bitmap = bitmap;
        this.childView.zoomView.post(new ImageDisplayTask(this));
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
    }
}
