/*
 * Font panel for editing a letter text: a vertical list of recommended font presets, plus three
 * seek bars for item spacing, line spacing and strength. onFinishInflate finds the list and the
 * bars by id and wires them. onCategoryEditInit and setEditing copy the current text's values into
 * them, and every user change is forwarded to mManager as an OptionMap through editOptionMap.
 * Tapping a font whose cache key is not yet cached downloads it through WebCache first, and the
 * font is applied only when the download finishes and the tapped item is still the current one. On
 * confirm the last tapped preset is written to the font history.
 */
package com.privodex.function.letter.edit.content;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalControl;
import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.GlobalThread;
import com.privodex.R;
import com.privodex.function.letter.LetterText;
import com.privodex.function.letter.LetterTextValue;
import com.privodex.function.letter.edit.LetterTextEditContentLayout;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.preset.font.FontPresetData;
import com.privodex.preset.font.FontPresetGroup;
import com.privodex.preset.font.FontPresetHistoryData;
import com.privodex.preset.font.FontPresetItem;
import com.privodex.support.web.WebCache;
import com.privodex.support.web.WebFeature;
import com.privodex.ui.SeekBar;
import com.privodex.util.UIUtil;

import java.net.URL;

public class LetterTextEditFontLayout extends LetterTextEditContentLayout {

    private RecyclerView mFontListRecyclerView;
    private LetterTextEditFontItemAdapter mFontListAdapter;

    private SeekBar mItemSpacingSeekBar;    // item 간격
    private SeekBar mLineSpacingSeekBar;    // line 간격
    /**
     * Drives the "strength" option, although its view id is the text-opacity bar.
     */
    private SeekBar mStrengthSeekBar;

    /**
     * Loaded once in init from FontPresetData; the adapter lists its items and onCategoryEditInit
     * finds the selected row by indexOf in the same list, so both must see the same group.
     */
    private FontPresetGroup mRecommendGroup;
    /**
     * Last item tapped, set before any download starts; download completions compare their key
     * against it, and onCategoryEditConfirm saves it to history.
     */
    private FontPresetItem mCurrentPresetItem;

    public LetterTextEditFontLayout(Context context) {
        super(context, null);
        init(context, null, 0);
    }

    public LetterTextEditFontLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public LetterTextEditFontLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    /**
     * Runs from every constructor after the superclass constructor, so mRecommendGroup is set
     * before onFinishInflate builds the adapter from it.
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        mRecommendGroup = FontPresetData.data().getRecommendGroup();
    }
        
    /**
     * Three paths end in selectFontPresetItem: the item has no cache key (nothing to download),
     * its key is already cached, or its download completes. A download is attempted only when
     * online; offline shows the network dialog and restores the row's download icon instead.
     */
    protected LetterTextEditFontItemAdapter.OnItemClickListener mOnItemClickListener = new LetterTextEditFontItemAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(LetterTextEditFontItemAdapter.ViewHolder holder, FontPresetItem item, int position) {
            // Centre the tapped row and record it as current before any asynchronous work, so the
            // later callbacks can compare against it.
            scrollToCenter(holder.itemView);
            mCurrentPresetItem = item;
            try {
                URL downloadURL = WebFeature.cacheURL(item.getSubPath());
                String cacheKey = item.getCacheKey();

                if (cacheKey != null) {
                    if (WebCache.existCacheKey(cacheKey) == false) {
                        if (GlobalFeature.isConnectedInternet(getContext())) {

                            WebCache.requestDownloadCache(downloadURL, cacheKey, new WebCache.WebCacheRequestListener() {

                                @Override
                                public void webCacheRequestCompleted(String path, String key) {
                                    // View updates are posted to the row's view so they run on the
                                    // UI thread.
                                    holder.itemView.post(() -> {
                                        holder.stopDownloadAnimation();
                                        holder.setSelected(true);

                                        mFontListAdapter.notifyDataSetChanged();

                                        // Apply the font only if the completed key matches the
                                        // current item's key; e.g. tapping A, then B while A
                                        // downloads, makes A's completion refresh the list but
                                        // leaves B as the applied font.
                                        if (mCurrentPresetItem.getCacheKey() != null && key != null) {
                                            if (mCurrentPresetItem.getCacheKey().equals(key)) {
                                                selectFontPresetItem(item);
                                            }
                                        }
                                    });

                                }

                                @Override
                                public void webCacheRequestProgress(String path, double progress) {

                                }

                                @Override
                                public void webCacheRequestFailed(URL downloadURL, String cacheDirectory, Exception exception) {
                                    // Delete directory
                                    WebCache.deleteCacheDirectory(cacheDirectory);

                                    showDownloadFailDialog(holder);
                                }
                            });

                        } else {
                            // Offline: no request is made; the row's download animation is stopped
                            // and the server-download icon shown again.
                            showNotConnectedNetwork();
                            holder.itemView.post(() -> {
                                holder.stopDownloadAnimation();
                                holder.showDownloadFromServerImageView();
                            });
                        }

                    } else {
                        // Already cached: select at once, the same steps as the completed-download
                        // path but synchronous.
                        holder.setSelected(true);

                        mFontListAdapter.notifyDataSetChanged();

                        selectFontPresetItem(item);
                    }
                } else {
                    // Items without a cache key need no download and are applied directly.
                    holder.setSelected(true);

                    mFontListAdapter.notifyDataSetChanged();

                    selectFontPresetItem(item);
                }

            } catch (Exception e) {
                // Any exception, for example while building the download URL, is only printed; the
                // tap then leaves just the scroll and the updated mCurrentPresetItem.
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Children are matched by id. Each of the three seek bars gets limits (minimum, maximum,
        // base) from LetterTextValue, a thumb, progress and background drawables, and the shared
        // seekBarEventListener, which tells the bars apart by identity.
        UIUtil.enumerateChild(this, new UIUtil.UIUtilViewEnumerable() {
            @Override
            public void enumerateView(View childView, int id) {
                if (id == R.id.av_letter_text_edit_font_seek_bar_item_spacing) {
                    mItemSpacingSeekBar = (SeekBar) childView;

                    mItemSpacingSeekBar.setThumb(getKerningSeekBarThumb());
                    mItemSpacingSeekBar.changeLimits(LetterTextValue.defaultItemSpacingMinimum(),
                                                        LetterTextValue.defaultItemSpacingMaximum(),
                                                        LetterTextValue.defaultItemSpacingBase());

                    mItemSpacingSeekBar.setProgressDrawable(getSeekBarProgressDrawable(), getSeekBarBackgroundDrawable());

                    mItemSpacingSeekBar.setOnEventListener(seekBarEventListener);
                }
                else if (id == R.id.av_letter_text_edit_font_seek_bar_line_spacing) {
                    mLineSpacingSeekBar = (SeekBar) childView;
                    mLineSpacingSeekBar.changeLimits(LetterTextValue.defaultLineSpacingMinimum(),
                                                        LetterTextValue.defaultLineSpacingMaximum(),
                                                        LetterTextValue.defaultLineSpacingBase());
                    mLineSpacingSeekBar.setThumb(getSpacingSeekBarThumb());

                    mLineSpacingSeekBar.setProgressDrawable(getSeekBarProgressDrawable(), getSeekBarBackgroundDrawable());
                    mLineSpacingSeekBar.setOnEventListener(seekBarEventListener);
                }
                else if (id == R.id.av_letter_text_edit_font_seek_bar_text_opacity) {
                    mStrengthSeekBar = (SeekBar) childView;
                    mStrengthSeekBar.changeLimits(LetterTextValue.defaultStrengthMinimum(),
                                                    LetterTextValue.defaultStrengthMaximum(),
                                                    LetterTextValue.defaultStrengthBase());
                    mStrengthSeekBar.setThumb(getOpacitySeekBarThumb());

                    mStrengthSeekBar.setProgressDrawable(getSeekBarProgressDrawable(), getSeekBarBackgroundDrawable());
                    mStrengthSeekBar.setOnEventListener(seekBarEventListener);
                }

                if (id == R.id.av_letter_text_edit_font_recycler_view) {
                    // The list uses a vertical LinearLayoutManager and an adapter over
                    // mRecommendGroup; mOnItemClickListener is a field initialiser, so it already
                    // exists at this point.
                    mFontListRecyclerView = (RecyclerView) childView;

                    mFontListRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

                    mFontListAdapter = new LetterTextEditFontItemAdapter(getContext(), mRecommendGroup);
                    mFontListAdapter.setOnItemClickListener(mOnItemClickListener);

                    mFontListRecyclerView.setAdapter(mFontListAdapter);
                }
            }
        });
    }

    /**
     * Precondition: onFinishInflate has run, since the list, adapter and seek bars are used
     * without null checks. The selected row is the index in mRecommendGroup of the preset named by
     * the text's font; a font outside that group gives -1, which is passed on to the adapter and
     * scrollToPosition as is.
     */
    public void onCategoryEditInit(LetterText letterText, Time time) {
        super.onCategoryEditInit(letterText, time);

        FontPresetItem item = FontPresetData.data().getItem(letterText.getValue().getFontName());
        int idx = mRecommendGroup.getItems().indexOf(item);

        mFontListAdapter.setSelectedPosition(idx);
        mFontListAdapter.notifyDataSetChanged();
        mFontListRecyclerView.scrollToPosition(idx);

        mItemSpacingSeekBar.setValue(letterText.getValue().getItemSpacing());
        mLineSpacingSeekBar.setValue(letterText.getValue().getLineSpacing());
        mStrengthSeekBar.setValue(letterText.getValue().getStrength());
    }

    /**
     * Replays the option map at Time.invalid() and turns off the editing-text animation while this
     * panel is open.
     */
    public void onCategoryEditStart() {
        super.onCategoryEditStart();

        mManager.playOptionMap(Time.invalid());
        mManager.setEditingTextAnimationEnable(false);
    }

    /**
     * Posted to the main thread because it is reached from the download-failure callback. The
     * dialog has no cancel text or action, so createDialog makes cancelling run the OK action too;
     * either way the row's download animation stops and the download icon returns.
     */
    protected void showDownloadFailDialog(LetterTextEditFontItemAdapter.ViewHolder holder) {
        GlobalThread.runAsyncOnMain(() -> {
            LetterTextEditFontLayout.showDialog(getContext(), null,
                    GlobalResource.getString("iap_error_message"),
                    GlobalResource.getString("ok"), null,
                    () -> holder.itemView.post(() -> {
                        holder.stopDownloadAnimation();
                        holder.showDownloadFromServerImageView();
                    }),
            null);
        });
    }

    /**
     * Shows the same error message string as the download-fail dialog, with only an OK button and
     * no action.
     */
    private void showNotConnectedNetwork() {

        GlobalControl.showPositiveDialog(null,
                GlobalResource.getString("iap_error_message"),
                GlobalResource.getString("ok"),
                null);
    }

    // 선택한 Font Preset Item 적용
    public void selectFontPresetItem(FontPresetItem fontPresetItem) {
        onFontItemClick(fontPresetItem);
    }

    // 폰트 히스토리 저장
    public void saveFontHistoryData(FontPresetItem fontPresetItem) {
        // Does nothing when FontPresetData has no history; a null item is logged through Log.ast
        // instead of stored. Only the preset's name is recorded.
        FontPresetHistoryData historyData = FontPresetData.data().getHistoryData();
        if(historyData != null) {
            if(fontPresetItem != null) {
                historyData.addPresetName(fontPresetItem.getName());
            } else {
                Log.ast("FontPresetItem is a null object");
            }
        }
    }

    /**
     * The offset is the child's top minus the gap that would sit above a centred child. E.g. list
     * height 1000, row height 100, row top 700: offset = 700 - (1000 - 100) / 2 = 250, so the row
     * ends with its top at 450, centred. A negative offset scrolls up. The scroll lasts 350 ms and
     * uses the current global interpolator.
     */
    public void scrollToCenter(View child) {
        int parentHeight   = mFontListRecyclerView.getHeight();
        int offset = child.getTop() - (parentHeight - child.getHeight()) / 2;
        mFontListRecyclerView.smoothScrollBy(0, offset,
                GlobalAnimator.getCurrentInterpolator(), 350);
    }

    /**
     * A null item still sends an edit, with an empty OptionMap instead of a "font-item" entry.
     */
    public void onFontItemClick(FontPresetItem fontPresetItem) {
        OptionMap options = new OptionMap();

        if(fontPresetItem != null) {
            options.put("font-item", fontPresetItem);
        }

        mManager.editOptionMap(options);
    }

    @Override
    public void setEditing(boolean editing) {
        // When editing turns on, the list is redrawn and the three bars are reloaded from the
        // manager's editing text.
        super.setEditing(editing);

        if(editing) {
            mFontListAdapter.notifyDataSetChanged();
            mItemSpacingSeekBar.setValue(mManager.getEditingText().getValue().getItemSpacing());
            mLineSpacingSeekBar.setValue(mManager.getEditingText().getValue().getLineSpacing());
            mStrengthSeekBar.setValue(mManager.getEditingText().getValue().getStrength());
        }
    }

    protected Drawable getKerningSeekBarThumb() {
        return GlobalResource.getDrawable("av_bar_but_spacing");
    }

    protected Drawable getSpacingSeekBarThumb() {
        return GlobalResource.getDrawable("bar_but_spacing_line");
    }

    protected Drawable getOpacitySeekBarThumb() {
        return GlobalResource.getDrawable("bar_but_off");
    }

    protected Drawable getSeekBarProgressDrawable() {
        return GlobalResource.getDrawable("bar_on");
    }

    protected Drawable getSeekBarBackgroundDrawable() {
        return GlobalResource.getDrawable("bar_off");
    }

    /**
     * Each bar maps to its own option key plus its own "_seek_bar_event_type" key carrying the
     * bar's touch event type; the listener's eventType flag travels as "last".
     */
    protected SeekBar.OnEventListener seekBarEventListener = new SeekBar.OnEventListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, float seekPoint, int changeValue, boolean eventType) {
            if(seekBar == mItemSpacingSeekBar) {
                mManager.editOptionMap("item-spacing", Float.valueOf(seekPoint),
                                        "last", Boolean.valueOf(eventType),
                                        "item_spacing_seek_bar_event_type", seekBar.getTouchEventType());
            } else if(seekBar == mLineSpacingSeekBar) {
                mManager.editOptionMap("line-spacing", Float.valueOf(seekPoint),
                                        "last", Boolean.valueOf(eventType),
                                        "line_spacing_seek_bar_event_type", seekBar.getTouchEventType());
            } else if(seekBar == mStrengthSeekBar) {
                mManager.editOptionMap("strength", Float.valueOf(seekPoint),
                                        "last", Boolean.valueOf(eventType),
                                        "strength_seek_bar_event_type", seekBar.getTouchEventType());
            }
        }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar, boolean clickEvent) {
            }

            // Reset restores the bar first, then sends its default value with TouchEventType.RESET
            // and no "last" entry.
            @Override
            public void onSeekBarReset(SeekBar seekBar) {

                seekBar.resetSeekBarValue();

                if(seekBar == mItemSpacingSeekBar) {
                    mManager.editOptionMap("item-spacing", Float.valueOf(seekBar.getDefaultValue()), "item_spacing_seek_bar_event_type", SeekBar.TouchEventType.RESET);
                } else if(seekBar == mLineSpacingSeekBar) {
                    mManager.editOptionMap("line-spacing", Float.valueOf(seekBar.getDefaultValue()), "line_spacing_seek_bar_event_type", SeekBar.TouchEventType.RESET);
                } else if(seekBar == mStrengthSeekBar) {
                    mManager.editOptionMap("strength", Float.valueOf(seekBar.getDefaultValue()), "strength_seek_bar_event_type", SeekBar.TouchEventType.RESET);
                }
            }
        };

        /**
         * The saved preset is the one stored at tap time, whether or not its download completed.
         * Afterwards the list scrolls back to the top and the adapter's selection is set to
         * position 0.
         */
        public void onCategoryEditConfirm() {
        super.onCategoryEditConfirm();

        if(mCurrentPresetItem != null) {
            saveFontHistoryData(mCurrentPresetItem);
        }

        mFontListRecyclerView.smoothScrollToPosition(0);
        mFontListAdapter.setSelectedPosition(0);
    }

    @Override
    public void onCategoryEditCancel() {
        super.onCategoryEditCancel();
    }

    /**
     * Always shows the dialog, because it passes capitalized = true to createDialog; the builder
     * is not returned.
     */
    public static void showDialog(Context context, CharSequence title, CharSequence msg,
                                  CharSequence okText, CharSequence cancelText,
                                  final Runnable okAction, final Runnable cancelAction) {
        createDialog(context, title, msg, true, okText, cancelText, okAction, cancelAction);
    }

    /**
     * A button appears only when its text or its action is given, with the "ok" or "cancel"
     * resource string filling a missing label. Cancelling runs okAction when there is neither
     * cancel text nor cancel action, and runs cancelAction when one is given; with cancel text
     * alone, cancelling runs neither.
     */
    public static AlertDialog.Builder createDialog(Context context, CharSequence title, CharSequence msg, boolean capitalized,
                                                   CharSequence okText, CharSequence cancelText,
                                                   final Runnable okAction, final Runnable cancelAction) {
        // Make builder
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        if (title != null) builder.setTitle(title);
        if (msg != null) builder.setMessage(msg);

        // Check if ok button, or ok action is exists.
        if ((okText != null) || (okAction != null)) {
            builder.setPositiveButton((okText == null) ? GlobalResource.getString("ok") : okText,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (okAction != null) okAction.run();
                            dialog.dismiss();
                        }
                    });

            // Check if cancel button is exists.
            // When cancel button is not exists, ok action will be called when dialog is canceled.
            if ((cancelText == null) && (cancelAction == null)) {
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        if (okAction != null) okAction.run();
                    }
                });
            }
        }

        // Check if cancel button, or cacnel action is exists.
        if ((cancelText != null) || (cancelAction != null)) {
            builder.setNegativeButton((cancelText == null) ? GlobalResource.getString("cancel") : cancelText,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (cancelAction != null) cancelAction.run();
                            dialog.dismiss();
                        }
                    });

            // Check if cacnel action is exists.
            // When cancel action is exists, it will be called when dialog is canceled.
            if (cancelAction != null) {
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        if (cancelAction != null) cancelAction.run();
                    }
                });
            }
        }

        // Make dialog
        builder.create();

        // Only when capitalized is the dialog shown here; otherwise the caller must show the
        // returned builder.
        if (capitalized) {
            showCapitalizedDialog(builder);
        }

        return builder;
    }

    // Show dialog with non-capitalized buttons, not cancelable by touching outside.
    public static void showCapitalizedDialog(final AlertDialog.Builder builder) {
        if (builder != null) {
            AlertDialog dialog = builder.show();
            // AlertDialog buttons exist only after show(), so their styling is applied afterwards.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false);
            dialog.setCanceledOnTouchOutside(false);
        }
    }

}
