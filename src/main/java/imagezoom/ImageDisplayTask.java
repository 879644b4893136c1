/*
 * Shows a freshly loaded bitmap in a ChildImageView, fitted to the view, then starts
 * BeanUpdateTask on a new thread to record the load in the bean.
 */
package imagezoom;

import android.view.View;

class ImageDisplayTask implements Runnable {
    final ChildImageLoadListener loadListener;

    ImageDisplayTask(ChildImageLoadListener childImageLoadListener) {
        this.loadListener = childImageLoadListener;
    }

    @Override
    public void run() {
        this.loadListener.childView.loadingView.setVisibility(View.GONE);
        this.loadListener.childView.zoomView.setVisibility(View.VISIBLE);
        this.loadListener.childView.zoomView.setImage(this.loadListener.childView.bitmap, true);
        new Thread(new BeanUpdateTask(this)).start();
    }
}
