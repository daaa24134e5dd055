/*
 * Feeds the sticker grid. Each bound cell shows a loading image until its thumbnail is cached,
 * then decodes an animated thumbnail on a private thread pool and applies it on the UI thread with
 * free and new badges. Cells are recycled, so both the download callback and the decode task
 * compare the holder's current thumbnail key with the one they started for and drop stale results.
 * Taps go to the listener set through setOnStickerListAdapterListener. setItem only replaces data,
 * so callers must notify the adapter themselves.
 */
package com.privodex.function.sticker.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.privodex.GlobalPayment;
import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.preset.sticker.StickerManager;
import com.privodex.preset.sticker.item.StickerPresetItem;
import com.privodex.preset.sticker.item.StickerTagItem;
import com.privodex.support.web.WebCache;
import com.privodex.support.web.WebFeature;

import java.net.URL;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class StickerListAdapter extends RecyclerView.Adapter<StickerViewHolder> {

    private ThreadPoolExecutor mThumbThreadPoolExecutor;

    private Context mContext;
    private StickerTagItem mTagItem;
    private List<StickerPresetItem> mPresetItems;
    private OnStickerListAdapterListener mOnStickerListAdapterListener;
    private Drawable mLoadingDrawable;
    private Drawable mFreeIconDrawable;
    private Drawable mNewIconDrawable;


    ///// Life Cycle

    public StickerListAdapter(Context context, StickerTagItem tagItem, List<StickerPresetItem> presetItems) {
        mContext = context;

        // Stores the data first. The three badge and loading drawables are fetched once here and
        // shared by all cells.
        setItem(tagItem, presetItems);
        mLoadingDrawable = GlobalResource.getDrawable("sticker_thumb_loading");
        mFreeIconDrawable = GlobalResource.getDrawable("sticker_thumb_free");
        mNewIconDrawable = GlobalResource.getDrawable("sticker_thumb_new");

        // Five core threads with up to 100 waiting decodes. Threads beyond five, up to ten, start
        // only once that queue is full. Idle threads, core ones included, end after one minute.
        BlockingQueue<Runnable> sBlockingQueue= new ArrayBlockingQueue<Runnable>(100);
        // Each adapter builds its own pool. With the default policy, a task submitted while all
        // ten threads run and 100 tasks wait is rejected with RejectedExecutionException.
        mThumbThreadPoolExecutor=new ThreadPoolExecutor(5, 10, 1, TimeUnit.MINUTES, sBlockingQueue);
        mThumbThreadPoolExecutor.allowCoreThreadTimeOut(true);
    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout's root must be a StickerItemLayout for this cast. attachToRoot is false
        // because RecyclerView attaches the view itself.
        StickerItemLayout itemView = (StickerItemLayout) LayoutInflater.from(mContext).inflate(R.layout.av_sticker_item_layout, parent, false);
        return new StickerViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(StickerViewHolder holder, int position) {
        StickerPresetItem item = mPresetItems.get(position);

        // 아이템 뷰 홀더에 프리셋 아이템을 추가합니다.
        holder.setPresetItem(item);

        final ImageView imageView = holder.getImageView();
        final ImageView freeIconImageView = holder.getFreeIconImageView();
        final ImageView newIconImageView = holder.getNewIconImageView();

        // 현재 할당된 이미지를 모두 초기화 합니다.
        imageView.setImageDrawable(null);
        // Badges lose their images here but keep their visibility until the decode task sets it.
        freeIconImageView.setImageDrawable(null);
        newIconImageView.setImageDrawable(null);

        /**
         * 아이템을 클릭하면 선택된 프리셋 아이템을 리스너에 전달합니다.
         */
        holder.setOnClickListener(new StickerViewHolder.OnClickPresetItemListener() {
            @Override
            public void onClickPresetItem(View v, StickerPresetItem itemView) {
                // A fresh listener is set on every bind. Taps made before a listener is set are
                // ignored.
                if (mOnStickerListAdapterListener != null) {
                    mOnStickerListAdapterListener.onSelectStickerPresetItem(itemView);
                }
            }
        });

        try {
            Resources rs = mContext.getResources();

            // The key is derived from the URL up front so the download callback can compare it
            // with the holder's current preset later.
            URL thumbUrl = WebFeature.cacheURL(item.getThumbSubPath());
            String thumbCacheKey = WebFeature.cacheKeyFromURL(thumbUrl); // 캐시 키를 여기서 미리 생성합니다.

            if (!WebCache.existCacheKey(thumbCacheKey)) {
                // 아직 해당 캐시키를 가진 이미지가 없다면

                imageView.setImageDrawable(mLoadingDrawable);

                WebCache.requestDownloadCache(thumbUrl, thumbCacheKey, new WebCache.WebCacheRequestListener() {
                    @Override
                    public void webCacheRequestCompleted(String requestKey, String path) {
                        // Runs when the download finishes, possibly after this holder was rebound,
                        // so the thumbnail loads only if its preset's key still matches. Failure
                        // and progress are ignored, so a failed download leaves the loading image
                        // in place.
                        if (holder.getPresetItem().getThumbCacheKey().equals(thumbCacheKey)) {
                            loadAnimationThumbnail(holder, item, rs, thumbCacheKey);
                        }
                    }

                    @Override
                    public void webCacheRequestFailed(URL url, String requestKey, Exception e) {

                    }

                    @Override
                    public void webCacheRequestProgress(String requestKey, double progress) {

                    }

                });

            } else {
                // Already cached, so decoding starts right away, using the key of the preset just
                // set on the holder.
                loadAnimationThumbnail(holder, item, rs, holder.getPresetItem().getThumbCacheKey());
            }
        } catch (Exception e) {
            // Any exception from building the URL or key only prints a stack trace. The cell keeps
            // whatever image it had at that point.
            e.printStackTrace();
        }
    }

    public void loadAnimationThumbnail(StickerViewHolder holder, StickerPresetItem item, Resources rs, String thumbCacheKey) {
        // Looked up on the calling thread and captured by the task below.
        StickerTagItem mNewTag = StickerManager.manager().getNewTag();
        mThumbThreadPoolExecutor.execute(() -> {
            // Decoding runs on a pool thread. The key is checked again afterwards because the
            // holder may have been rebound while decoding.
            AnimationDrawable drawable = item.getThumbAnimationDrawable(rs);

            StickerPresetItem compItem = holder.getPresetItem();
            if (compItem.getThumbCacheKey().equals(thumbCacheKey)) {
                // 비교 키가 같다면 해당 아이템의 객체가 유지되고 있다고 판단합니다.
                final ImageView imageView = holder.getImageView();
                final ImageView freeIconImageView = holder.getFreeIconImageView();
                final ImageView newIconImageView = holder.getNewIconImageView();
                if (imageView != null) {
                    // View changes go through post so they run on the UI thread.
                    imageView.post(() -> {
                        if (compItem.isPremium() || GlobalPayment.ownedPremium()) {
                            // 프리미엄 이거나 유료 구매를 한 상태인 경우
                            freeIconImageView.setImageDrawable(null);
                            freeIconImageView.setVisibility(View.GONE);
                        } else {
                            freeIconImageView.setImageDrawable(mFreeIconDrawable);
                            freeIconImageView.setVisibility(View.VISIBLE);
                        }

                        if (compItem.getTags().contains(mNewTag) && !compItem.isUpdatingChecked()) {
                            // Tags 리스트에 New 가 포함되어 있고 아직 확인하지 않은 아이템이라면 뉴아이콘을 붙입니다.
                            newIconImageView.setImageDrawable(mNewIconDrawable);
                            newIconImageView.setVisibility(View.VISIBLE);
                        } else {
                            newIconImageView.setImageDrawable(null);
                            newIconImageView.setVisibility(View.GONE);
                        }

                        imageView.setImageDrawable(drawable);
                        // The animation starts only after it is set on the view.
                        drawable.start();
                    });
                }
            }
        });
    }


    ///// Public Method

    @Override
    public int getItemCount() {
        // The count comes from the tag item's own preset list, not from the list given to setItem.
        // With no tag or a null list it is zero.
        if (mTagItem != null) {
            List<StickerPresetItem> presetItems = mTagItem.getPresets();
            if (presetItems != null) {
                return presetItems.size();
            }
        }
        return 0;
    }

    /**
     * 아이템 리스트에 대한 설정을 합니다.
     */
    public void setItem(StickerTagItem itemTag, List<StickerPresetItem> presetItems) {
        // Only stores both references; no notify call is made here.
        mTagItem = itemTag;
        mPresetItems = presetItems;
    }

    /**
     * 아이템 리스트 뷰에 대한 리스너를 설정합니다.
     */
    public void setOnStickerListAdapterListener(OnStickerListAdapterListener listener) {
        mOnStickerListAdapterListener = listener;
    }

    public interface OnStickerListAdapterListener {
        void onSelectStickerPresetItem(StickerPresetItem stickerPresetItem);
    }

}
