package imagezoom;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

/**
 * Of the four callbacks only b acts. It stores the bitmap on the view before scheduling display.
 */
class ChildImageLoadListener implements C3.a_2 {
    final ChildImageView childView;
    final boolean skipBeanUpdate;
    final Uri uri;

    ChildImageLoadListener(ChildImageView childImageView, boolean z, Uri uri) {
        this.childView = childImageView;
        this.skipBeanUpdate = z;
        this.uri = uri;
    }

    @Override
    public void a(String str, View view, w3.b_2 reason) {
    }

    @Override
    public void b(String str, View view, Bitmap bitmap) {
        this.childView.bitmap = bitmap;
        // View changes are posted to zoomView so they run on the UI thread.
        this.childView.zoomView.post(new ImageDisplayTask(this));
    }

    @Override
    public void c(String str, View view) {
    }

    @Override
    public void d(String str, View view) {
    }
}
