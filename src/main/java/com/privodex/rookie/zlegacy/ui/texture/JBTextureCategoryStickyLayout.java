/*
 * Shows a texture picker as a two-column sticky-header grid over a captured background image, with
 * a bottom shadow and a close button, and reports cell clicks and close to a
 * JBTextureListDelegate. setTextureStickyAdapter sizes the cells from the preview size, binds the
 * adapter and starts a polling thread. That thread waits until the adapter's cache position
 * reaches one screen's worth of cells, sets the shared stop flag and posts message 1. A Handler on
 * the caller's thread then nudges the grid and tells the delegate. memoryClear interrupts the
 * thread, and resetCachePositionDelegate clears stop and the adapter's cache position.
 */
package com.privodex.rookie.zlegacy.ui.texture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.rookie.R;
import com.privodex.rookie.service.ImageService;
import com.privodex.rookie.util.old.Size;
import com.privodex.rookie.util.old.Utils;
import com.privodex.rookie.zlegacy.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

public class JBTextureCategoryStickyLayout extends RelativeLayout {

    private Context context;
    private JBTextureListDelegate textureListDelegateListener;

    private StickyGridHeadersGridView textureGridView;
    private Adapter_TextureStickyList textureStickyAdapter;
    private ImageView shadowBg,
            close,
            background;
    private Bitmap capturedBitmap;
    private int gridItemSpacing = 0,
            gridLayoutWidth = 0,
            itemW,
            itemH,
            itemVerticalSpacing;
    private int selectedPosition = -1;

    private TextureCacheCheckThread cacheThread;
    /**
     * Shared by the polling thread and the UI calls: set true when the cache target is reached and
     * cleared only by resetCachePositionDelegate.
     */
    private boolean stop = false;

    private Handler textureListHandler;

    /**
     * The XML constructors skip init and leave context and the delegate unset, so the child views
     * and listeners exist only through the delegate constructor.
     */
    public JBTextureCategoryStickyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JBTextureCategoryStickyLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public JBTextureCategoryStickyLayout(Context context, JBTextureListDelegate textureListDelegateListener) {
        super(context);
        this.context = context;
        // init runs before the delegate is stored, which works because the listeners it attaches
        // read the field only when clicked.
        init();

        this.textureListDelegateListener = textureListDelegateListener;
    }

    private void init()
    {
        itemVerticalSpacing = (int) context.getResources().getDimension(R.dimen.filter_list_item_vertical_spacing);

        background = new ImageView(context);
        LayoutParams backgroundLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        background.setLayoutParams(backgroundLayoutParams);
        background.setAdjustViewBounds(true);
        background.setScaleType(ImageView.ScaleType.FIT_XY);

        textureGridView = new StickyGridHeadersGridView(context);
        RelativeLayout.LayoutParams gridParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        gridParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        textureGridView.setLayoutParams(gridParams);
        textureGridView.setClipToPadding(true);
        textureGridView.setNumColumns(2);
        textureGridView.setStickyHeaderIsTranscluent(true);
        textureGridView.setGravity(Gravity.CENTER_HORIZONTAL);
        textureGridView.setSelector(new StateListDrawable());
        textureGridView.setHeadersIgnorePadding(true);

        textureGridView.setOnItemClickListener(onItemClickListener);

        LayoutParams shadowParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        shadowParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        shadowParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        shadowBg = new ImageView(context);
        shadowBg.setLayoutParams(shadowParams);
        shadowBg.setScaleType(ImageView.ScaleType.FIT_XY);
        shadowBg.setImageDrawable(Utils.getDrawable(context,
                R.drawable.shadow_bottom));

        final int closeBtnBottomMargin = (int) context.getResources().getDimension(R.dimen.filter_list_close_button_bottom_padding);
        final int closeBtnWidth = (int) context.getResources().getDimension(R.dimen.filter_list_close_button_width);
        final int closeBtnHeight = (int) context.getResources().getDimension(R.dimen.filter_list_close_button_height);

        //close btn params
        shadowParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        shadowParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        shadowParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        shadowParams.setMargins(0, 0, 0, closeBtnBottomMargin);

        //close btn
        close = new ImageView(context);
        close.setLayoutParams(shadowParams);
        Drawable closeDrawable = Utils.getDrawable(context, R.drawable.bottom_close);

        closeDrawable.setBounds(0, 0, closeBtnWidth, closeBtnHeight);

        close.setImageDrawable(closeDrawable);
        close.setOnClickListener(closeListener);


        // Children are drawn in the order they are added: the background sits behind the grid, and
        // the shadow and close button sit on top of its bottom edge.
        this.addView(background);
        this.addView(textureGridView);
        this.addView(shadowBg);
        this.addView(close);
    }


    public void setTextureStickyAdapter()
    {
        Size previewSize = ImageService.sharedInstance().getPreviewSize();
        int screenW = context.getResources().getDisplayMetrics().widthPixels;
        int screenH = context.getResources().getDisplayMetrics().heightPixels;
        itemW = (int) context.getResources().getDimension(R.dimen.filter_list_item_width);
        // Cell height keeps the preview's aspect ratio: itemW 300 with a 600x800 preview gives
        // scale 0.5 and itemH 400.
        float scale = (float) itemW / ((Integer) previewSize.width).intValue();
        itemH = (int) (((Integer) previewSize.height).intValue() * scale);
        // The gap is a third of the width left after two cells, and each side gets that gap minus
        // its half: screen 1080 and itemW 300 give (1080 - 600) / 3 = 160, so the side padding is
        // 80.
        int space_dist = (screenW - (itemW * 2)) / 3;
        textureGridView.setVerticalSpacing(itemVerticalSpacing);
        textureGridView.setPadding(space_dist - (space_dist/2), 0, space_dist - (space_dist/2), itemVerticalSpacing);
        // With clipping to padding off, cells scroll through the bottom padding instead of being
        // cut off at its edge.
        textureGridView.setClipToPadding(false);

        // The adapter is built once with the cell size and reused on later calls through
        // refreshInit, which is not passed the newly computed itemW and itemH.
        if (textureStickyAdapter == null)
        {
            textureStickyAdapter = new Adapter_TextureStickyList(context, itemW, itemH);
        }
        else
        {
            textureStickyAdapter.refreshInit();
        }

        textureGridView.setAdapter(textureStickyAdapter);
        textureStickyAdapter.notifyDataSetChanged();

        // The no-argument Handler binds to the calling thread's looper, so this method must run on
        // a looper thread, and the callbacks below run there rather than on the polling thread.
        textureListHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    setStickyListUpdate();
                    textureListDelegateListener.textureListCacheChackListener();
                }
            }
        };

        // A new thread starts on every call, and it exits at once if stop is still true from an
        // earlier run, so resetCachePositionDelegate must come first after a finished poll.
        cacheThread = new TextureCacheCheckThread();
        cacheThread.start();
    }

    public void setBackgroundBitmap(Bitmap background)
    {
        // A mutable ARGB_8888 copy, so later changes to the caller's bitmap do not show here.
        capturedBitmap = background.copy(Bitmap.Config.ARGB_8888, true);
        this.background.setImageBitmap(capturedBitmap);
    }

    private boolean getFinishTextureListGetView()
    {
        int screenH = context.getResources().getDisplayMetrics().heightPixels;
        // Two cells per row times the rows that fit in the screen height: screen 1920, itemH 400
        // and spacing 40 give 1920 / 440 = 4 rows, so 8. The test is strict equality with the
        // adapter's cache position.
        int allow_toCache_count = (screenH / (itemH + itemVerticalSpacing)) * 2;
        return textureStickyAdapter.getCachePosition() == allow_toCache_count;
    }

    /**
     * Polls every 10 ms off the UI thread; the Handler carries the result back, so the grid and
     * the delegate are touched only on the handler's thread.
     */
    class TextureCacheCheckThread extends Thread
    {
        @Override
        public void run()
        {
            super.run();
            while (!stop)
            {
                if (getFinishTextureListGetView())
                {
                    // Set before posting, so each run sends message 1 only once.
                    stop = true;
                    textureListHandler.sendMessage(Message.obtain(textureListHandler, 1));
                }
                try {
                    sleep(10);
                } catch (InterruptedException e) {
                    // An interrupt ends this polling thread.
                    Log.i("interruptedException", e.getLocalizedMessage());
                    break;
                }
            }
        }
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            textureListDelegateListener.textureListClickListener(position);
        }
    };

    private View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Closing reports changeFilter as false with a null Executor.
            textureListDelegateListener.textureListFinishListener(false, null);
        }
    };


    public void setSelectItemPosition(int position)
    {
        textureStickyAdapter.setSelectItemPosition(position);
    }

    public void memoryClear()
    {
        // Both the adapter and the thread are created in setTextureStickyAdapter, which must have
        // run before this.
        textureStickyAdapter.memoryClear();
        // This interrupt ends the polling loop.
        if (!cacheThread.isInterrupted()) { cacheThread.interrupt(); }
    }

    public void resetCachePositionDelegate()
    {
        stop = false;
        textureStickyAdapter.resetCachePosition();
    }

    public void setStickyListUpdate()
    {
        int selectPosition = textureStickyAdapter.getSelectTextureIndex();
        // A negative index means no texture is selected, and in that case the grid is scrolled by
        // one pixel over one millisecond.
        if(selectPosition < 0)
        {
            textureGridView.smoothScrollBy(1, 1);
        }
    }
}
