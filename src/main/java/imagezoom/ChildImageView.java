/*
 * A positioned cell on a card that shows one card element's image, with a placeholder layout until
 * an image is available and a ZoomImageView once it is. setImageBeanEntity sizes and places the
 * cell from the bean, then shows the bean's bitmap, starts a load from its URL, or keeps the
 * placeholder. A load runs through ChildImageLoadListener, ImageDisplayTask and BeanUpdateTask.
 * These share this view's bitmap, imageBean and listener fields to display the result and report
 * the bean change.
 */
package imagezoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fenvato.birthdaycardmaker.R;
import com.fenvato.birthdaycardmaker.data.CardElement;
import com.fenvato.birthdaycardmaker.data.ImageBeanHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;

public class ChildImageView extends RelativeLayout implements Serializable {
    /**
     * The last bitmap delivered by the loader, read by ImageDisplayTask and BeanUpdateTask.
     */
    Bitmap bitmap;
    RelativeLayout container;
    CardElement imageBean;
    Context context;
    private ChildImageListener listener;
    ImageBeanHolder holder;
    public LinearLayout loadingView;
    public ZoomImageView zoomView;
    ImageChangeListener zoomChangeListener;

    public ChildImageView(Context context) {
        super(context);
        this.context = context;
        container = this;
        holder = holder;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        setLayoutParams(params);
        setBackgroundColor(Color.BLACK);
        zoomView = new ZoomImageView(context);
        zoomView.setScaleType(ImageView.ScaleType.MATRIX);
        zoomView.setVisibility(View.GONE);
        zoomView.setLayoutParams(params);
        zoomView.setZoomListener(new ZoomImageView.ZoomListener() {
            @Override
            public void onMatrixChanged() {
            }

            @Override
            public void onDoubleTap() {
                // Both forwarded callbacks dereference listener, so setOnZoomLayoutListner must be
                // called before the user can double tap or click.
                listener.onDoubleTap(getId());
            }
        });

        loadingView = new LinearLayout(context);
        RelativeLayout.LayoutParams loadParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        loadParams.addRule(RelativeLayout.END_OF);
        loadingView.setLayoutParams(loadParams);
        loadingView.setGravity(Gravity.CENTER);
        // Inflated with no parent, so the root of the placeholder layout gets no layout parameters
        // from its XML.
        View inflatedView = LayoutInflater.from(context).inflate(R.layout.frame_placeholder, null);
        loadingView.addView(inflatedView);

        loadingView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onImageClick(container);
            }
        });

        // Children are attached 100 ms later on the main thread; until then the cell shows only
        // its black background.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                addView(zoomView);
                addView(loadingView);
            }
        }, 100);
        setGravity(Gravity.CENTER);
    }

    /**
     * Returns null when clone throws CloneNotSupportedException.
     */
    final CardElement cloneBean(CardElement bean) {
        CardElement newBean = null;
        try {
            newBean = (CardElement) bean.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return newBean;
    }

    /**
     * Replaces the layout parameters with an absolute box in the parent RelativeLayout: a 300×200
     * bean at (50,80) becomes a 300×200 cell 50 px from the left and 80 px from the top.
     */
    private void applyLayout(int W, int H, int x, int y) {

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp.width = W;
        lp.height = H;
        lp.leftMargin = x;
        lp.topMargin = y;
        setLayoutParams(lp);
        invalidate();
    }

    private void setImage(final CardElement bean) {
        final Bitmap loadedBitmap = bean.getBitmap(context);
        // There are three cases. A bitmap already on the bean is shown fitted after 500 ms.
        // Otherwise a URL starts a load with the skip flag true, so the bean is not rewritten.
        // With neither, the placeholder stays visible.
        if (loadedBitmap != null) {
            zoomView.setScaleType(ImageView.ScaleType.MATRIX);
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingView.setVisibility(View.GONE);
                    zoomView.setVisibility(View.VISIBLE);
                    zoomView.setImage(loadedBitmap, true);
                }
            }, 500);
        } else if (imageBean.getUrl() != null) {
            loadingView.setVisibility(View.GONE);
            zoomView.setVisibility(View.VISIBLE);
            loadImage(Uri.parse(bean.getUrl()), true);
        } else {
            loadingView.setVisibility(View.VISIBLE);
            zoomView.setVisibility(View.GONE);
        }
    }

    public void loadImage(final Uri uri, boolean forceLoad) {
        // Caches in memory and on disk, ignores EXIF orientation and decodes to ARGB_8888; a true
        // forceLoad becomes the listener's skipBeanUpdate, so only false leads to the bean being
        // updated and ImageChangeListener being called.
        DisplayImageOptions options = new DisplayImageOptions.Builder().
                cacheInMemory(true).
                cacheOnDisk(true).
                considerExifParams(false).
                resetViewBeforeLoading(true).
                showImageOnFail(R.drawable.ic_load_failed).
                bitmapConfig(Bitmap.Config.ARGB_8888).
                build();
        ImageLoader.getInstance().loadImage(uri.toString(), options, new ChildImageLoadListener(this, forceLoad, uri));
    }

    public Bitmap getImage() {
        return bitmap;
    }

    public CardElement getImageBeanEntity() {
        return imageBean;
    }

    public void setImageBeanEntity(final CardElement bean) {
        imageBean = bean;
        Log.d("AddChildImageView", "From height width");
        getResources();
        int W, H, px, py;
        H = bean.getHEIGHT();
        W = bean.getWIDTH();

        px = bean.getX();
        py = bean.getY();
        // The cell is sized and placed before its content is chosen.
        applyLayout(W, H, px, py);
        setImage(bean);
    }

    public void setOnZoomImageEntityChangeListener(ImageChangeListener listener) {
        zoomChangeListener = listener;
    }

    public void setOnZoomLayoutListner(ChildImageListener listener) {
        this.listener = listener;
    }

    /**
     * Receives two clones of the bean, one before and one after the new URL and bitmap are
     * applied.
     */
    public interface ImageChangeListener {
        void onImageChanged(CardElement oldBean, CardElement newBean);
    }

    public interface ChildImageListener {
        void onDoubleTap(int viewId);

        void onImageClick(View view);
    }

}
