/*
 * Shows one font preset group as a RecyclerView list where each row draws the font's display name
 * in its own typeface, or a thumbnail for download-type presets, plus a download or spinning
 * "downloading" icon. Selection is a single position stored in the adapter. It starts from the
 * recently used preset by matching names during binding, and row clicks change it. A row click
 * travels from the holder's view listener to a per-bind listener created in onBindViewHolder. That
 * listener updates the selection, starts the spinner for fonts not yet downloaded, then forwards
 * to the external OnItemClickListener.
 */
package com.privodex.function.letter.edit.content;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.privodex.GlobalContext;
import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.preset.font.FontPresetData;
import com.privodex.preset.font.FontPresetGroup;
import com.privodex.preset.font.FontPresetItem;
import com.privodex.ui.text.SingleLineTextView;

public class LetterTextEditFontItemAdapter extends RecyclerView.Adapter<LetterTextEditFontItemAdapter.ViewHolder> {

    private Context mContext;
    private FontPresetGroup mRecommendGroup;
    /**
     * -1 means nothing is selected. It stays -1 until a bound row's name matches the recent preset
     * or setSelectedPosition is called.
     */
    private int mSelectedPosition;
    /**
     * Read once at construction. It is only used to seed mSelectedPosition while binding.
     */
    private FontPresetItem mSelectedFontPreset;
    public OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public LetterTextEditFontItemAdapter(Context context, FontPresetGroup recommendGroup) {
        mContext = context;
        mRecommendGroup = recommendGroup;
        mSelectedPosition = -1;
        // May be null, in which case no row is preselected.
        mSelectedFontPreset = FontPresetData.data().getRecentPresetItem();
    }

    @Override
    public LetterTextEditFontItemAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = inflater.inflate(R.layout.av_letter_text_edit_content_font_item_layout, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        FontPresetItem presetItem = mRecommendGroup.getItem(position);
        holder.setPresetItem(presetItem);

        // Select the recently used font when nothing is selected yet.
        if (mSelectedPosition == -1 && mSelectedFontPreset != null) {
            // Matching is by name, not by object identity. Only the first matching row bound while
            // the position is still -1 gets selected: if the recent font sits at position 5, it
            // becomes selected when row 5 first binds.
            if (mSelectedFontPreset.getName().equals(presetItem.getName())) {
                mSelectedPosition = position;
            }
        }

        // Holders are recycled, so the highlight is cleared first to drop any state left from a
        // previously bound row.
        holder.setSelected(false);
        if (mSelectedPosition == position) {
            holder.setSelected(true);
        }

        // A new listener is attached on every bind. The position it receives comes from
        // getAdapterPosition at click time, not from the position bound here.
        holder.setClickListener(new ViewHolder.OnFontPresetItemClickListener() {
            @Override
            public void onClickPresetItem(ViewHolder holder, FontPresetItem item, int position) {
                // Only the stored position changes here and nothing is notified, so highlight
                // colours follow the new value when rows are next bound.
                mSelectedPosition = position;
                // Only the icons and animation change here. Starting the actual download is left
                // to the external listener, and the spinner keeps running until
                // stopDownloadAnimation is called.
                if (!item.isDownloaded()) {
                    holder.mDownloadFromServerImageView.setVisibility(View.GONE);
                    holder.startDownloadAnimation();
                }

                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(holder, item, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mRecommendGroup.getItemCount();
    }

    public interface OnItemClickListener {
        public void onItemClick(ViewHolder viewHolder, FontPresetItem fontPresetItem, int position);
    }
    
    /**
     * Checks against the current item count: with 8 items, 0 through 7 pass, while -1 and 8 fail.
     */
    public boolean availablePosition(int position) {
        return (position >= 0 && position < getItemCount());
    }

    /**
     * Stores the value only. Rows show the new highlight once they are rebound.
     */
    public void setSelectedPosition(int position) {
        mSelectedPosition = position;
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private SingleLineTextView mFontTextView;
        private ImageView mFontImageView;
        private ImageView mDownloadFromServerImageView;
        private ImageView mDownloadingImageView;
        private FontPresetItem mPresetItem;
        private OnFontPresetItemClickListener mClickListener;
        private Animation mDownloadAnimation;

        public ViewHolder(View holderView) {
            super(holderView);
            mFontTextView = (SingleLineTextView) holderView.findViewById(R.id.av_letter_text_edit_font_item_text_view);
            mFontImageView = (ImageView) holderView.findViewById(R.id.av_letter_text_edit_font_image_view);
            mDownloadFromServerImageView = (ImageView) holderView.findViewById(R.id.av_letter_text_edit_font_download_from_server_image_view);
            mDownloadingImageView = (ImageView) holderView.findViewById(R.id.av_letter_text_edit_font_downloading_image_view);

            // Each holder loads its own Animation instance, so rotating one row does not drive
            // another row's animation.
            mDownloadAnimation = AnimationUtils.loadAnimation(GlobalContext.context(),
                    R.anim.av_letter_text_edit_content_font_downloading_image_rotate);

            final ViewHolder holder = this;
            holderView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mClickListener != null) {
                        // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the holder
                        // has no current adapter position, and that value is passed on unchanged.
                        mClickListener.onClickPresetItem(holder, mPresetItem, getAdapterPosition());
                    }
                }
            });
        }

        public void startDownloadAnimation() {
            // A linear interpolator keeps the rotation speed constant instead of easing in and
            // out.
            mDownloadAnimation.setInterpolator(new LinearInterpolator(GlobalContext.context(), null));
            mDownloadingImageView.setVisibility(View.VISIBLE);
            mDownloadingImageView.startAnimation(mDownloadAnimation);

        }

        public void stopDownloadAnimation() {
            mDownloadAnimation.setRepeatCount(0);
            mDownloadingImageView.setAnimation(null);
            mDownloadingImageView.setVisibility(View.GONE);
        }

        /**
         * Text and typeface are refreshed first, then the download icons, and finally the choice
         * between text and thumbnail display.
         */
        public void setPresetItem(FontPresetItem presetItem) {
            mPresetItem = presetItem;
            refreshFontTypeface();
            refreshDownloadIcon();
            refreshContentView();
        }

        /**
         * SRC_IN keeps the thumbnail's shape but replaces its colours with the selected colour, so
         * text and image share one tint.
         */
        public void setSelected(boolean selected) {
            if (selected) {
                mFontTextView.setTextColor(getSelectedFontColor());
                mFontImageView.setColorFilter(getSelectedFontColor(), PorterDuff.Mode.SRC_IN);
            } else {
                mFontTextView.setTextColor(getDefaultFontColor());
                mFontImageView.clearColorFilter();
            }
        }

        public void setClickListener(OnFontPresetItemClickListener clickListener) {
            mClickListener = clickListener;
        }

        /**
         * Produces the same result as the not-downloaded branch of refreshDownloadIcon, but leaves
         * the downloading indicator's visibility untouched.
         */
        public void showDownloadFromServerImageView() {
            mDownloadFromServerImageView.setBackground(
                    getDownloadImageDrawable()
            );

            mDownloadFromServerImageView.setVisibility(View.VISIBLE);
        }

        protected void refreshFontTypeface() {
            mFontTextView.setText(mPresetItem.getDisplayName());
            // The typeface is built by the preset from the application's asset manager.
            mFontTextView.setTypeface(mPresetItem.getTypeface(GlobalContext.context().getAssets()));
            mFontTextView.setIncludeFontPadding(false);
        }

        protected void refreshDownloadIcon() {
            // Both branches hide the downloading indicator, so rebinding a row removes the spinner
            // from view.
            if (!mPresetItem.isDownloaded()) {
                mDownloadFromServerImageView.setBackground(
                        getDownloadImageDrawable()
                );
                mDownloadFromServerImageView.setVisibility(View.VISIBLE);
                mDownloadingImageView.setVisibility(View.GONE);
            } else {
                mDownloadFromServerImageView.setVisibility(View.GONE);
                mDownloadingImageView.setVisibility(View.GONE);
            }
        }

        protected void refreshContentView() {
            // Download-type presets show a thumbnail image instead of text. The drawable is only
            // replaced when a thumbnail name exists.
            if (mPresetItem.isDownloadType()) {
                mFontTextView.setVisibility(View.GONE);
                mFontImageView.setVisibility(View.VISIBLE);

                if (mPresetItem.getThumbnailName() != null) {
                    mFontImageView.setImageDrawable(GlobalResource.getDrawable(mPresetItem.getThumbnailName()));
                    mFontImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                }
            } else {
                mFontTextView.setVisibility(View.VISIBLE);
                mFontImageView.setVisibility(View.GONE);

                // Clearing the drawable in text mode stops a recycled holder from keeping an
                // earlier row's thumbnail.
                mFontImageView.setImageDrawable(null);
            }
        }

        /**
         * Colours are looked up by resource name through GlobalResource on every call, and nothing
         * is cached.
         */
        protected int getDefaultFontColor() {
            return GlobalResource.getColor("av_letter_text_edit_font_default_font_text_list");
        }

        protected int getSelectedFontColor() {
            return GlobalResource.getColor("av_letter_text_edit_font_selected_font_text_color");
        }

        private Drawable getDownloadImageDrawable() {
            return GlobalResource.getDrawable("av_letter_text_font_download");
        }

        /**
         * Links a holder to the adapter's per-bind handler and is separate from the adapter's
         * public OnItemClickListener.
         */
        public interface OnFontPresetItemClickListener {

            public void onClickPresetItem(ViewHolder holder, FontPresetItem presetItem, int position);
        }

    }
}
