/*
 * Applies a finished image load to the card element behind a ChildImageView, and is started by
 * ImageDisplayTask after display. Unless the load set skipBeanUpdate, it builds an old and a new
 * copy of the bean and reports both to the view's change listener. It then writes the same URL and
 * bitmap onto the live bean.
 */
package imagezoom;

import com.fenvato.birthdaycardmaker.data.CardElement;

class BeanUpdateTask implements Runnable {
    final ImageDisplayTask displayTask;

    BeanUpdateTask(ImageDisplayTask imageDisplayTask) {
        this.displayTask = imageDisplayTask;
    }

    @Override
    public void run() {
        ChildImageLoadListener listener = this.displayTask.loadListener;
        if (!listener.skipBeanUpdate) {
            CardElement oldBean = listener.childView.cloneBean(listener.childView.imageBean);
            CardElement newBean = listener.childView.cloneBean(listener.childView.imageBean);
            newBean.setUrl(listener.uri.toString());
            newBean.setBitmap(listener.childView.context, listener.childView.bitmap);
            // The change listener is optional; the live bean below is updated whether or not one
            // is set.
            if (listener.childView.zoomChangeListener != null) {
                listener.childView.zoomChangeListener.onImageChanged(oldBean, newBean);
            }
            listener.childView.imageBean.setUrl(listener.uri.toString());
            listener.childView.imageBean.setBitmap(listener.childView.context, listener.childView.bitmap);
        }
    }
}
