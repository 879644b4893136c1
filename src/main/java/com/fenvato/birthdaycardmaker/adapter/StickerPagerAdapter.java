/*
 * Builds one grid page per entry in the sticker data's category list. Each page is a GridView
 * whose cells load that category's sticker paths through the shared image loader. A tap on a cell
 * hands the tapped path to the listener. The grid itself is the page key returned from
 * instantiateItem, so isViewFromObject matches by identity and destroyItem removes that same view.
 */
package com.fenvato.birthdaycardmaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.fenvato.birthdaycardmaker.R;
import com.fenvato.birthdaycardmaker.data.StickerData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * One page per sticker category, each a grid of its stickers. A tap hands the sticker's path to
 * the listener.
 */
public class StickerPagerAdapter extends PagerAdapter {
    private final Context context;
    private final StickerData stickerData;
    /**
     * Optional. It is read when a sticker is tapped, not when a page is built, so setting it after
     * pages exist still reaches them; while null, taps do nothing.
     */
    private OnStickerClickListener listener;

    public interface OnStickerClickListener {
        void onStickerClick(String path);
    }

    public StickerPagerAdapter(Context context, StickerData stickerData) {
        this.context = context;
        this.stickerData = stickerData;
    }

    public void setOnStickerClickListener(OnStickerClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // An empty category list gives a pager with no pages.
        return stickerData.getSticker().size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key returned by instantiateItem is the page view itself.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The grid adapter and the click handler both capture this list, so a tapped index maps to
        // the path that cell displayed.
        List<String> paths = stickerData.getSticker().get(position).getStickers();
        // attachToRoot is false because the page is added below; the layout's root must be a
        // GridView or the cast fails.
        GridView grid = (GridView) LayoutInflater.from(context).inflate(R.layout.page_stickers, container, false);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return paths.size();
            }

            @Override
            public Object getItem(int index) {
                return paths.get(index);
            }

            @Override
            public long getItemId(int index) {
                return index;
            }

            @Override
            public View getView(int index, View convertView, ViewGroup parent) {
                // A recycled cell is reused; otherwise a new one is inflated, whose root must be
                // an ImageView.
                ImageView image = convertView != null ? (ImageView) convertView
                        : (ImageView) LayoutInflater.from(context).inflate(R.layout.item_sticker, parent, false);
                ImageLoader.getInstance().displayImage(paths.get(index), image);
                return image;
            }
        });
        grid.setOnItemClickListener((parent, view, index, id) -> {
            if (listener != null) {
                listener.onStickerClick(paths.get(index));
            }
        });
        // A PagerAdapter must add the page to the container itself before returning its key.
        container.addView(grid);
        return grid;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the grid returned from instantiateItem for this position.
        container.removeView((View) object);
    }
}
