/*
 * Builds one cell of the filter row. A LinearLayout stacks a thumbnail of exactly imageSize over a
 * full-width label, inside contentLayout, all inside a cell of layoutSize. setFilter stores the
 * filter, sets the label text and calls refreshViews, which loads the thumbnail from the theme
 * image. setSelected passes the state on to the thumbnail so that its alpha changes with the cell.
 */
package com.privodex.zlegacy.glio.capture.ui.theme;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGSize;
import com.privodex.zlegacy.glio.capture.model.GLIOCaptureFilter;
import com.privodex.zlegacy.glio.capture.ui.GLIOBorderedImageView;
import com.privodex.zlegacy.glio.capture.ui.GLIOCaptureLabel;

/**
 * Filter cell of the camera theme list: a thumbnail over a name label, both inside contentLayout.
 */
public class GLIOCaptureFilterButton extends RelativeLayout {

    /**
     * Same rule as the theme button: phones scale by the short content side over 320 dp, other
     * screens use 1.
     */
    public static float getFilterButtonScale() {
        // Delegating keeps theme and filter cells scaled by the same factor.
        return GLIOCaptureThemeButton.getThemeButtonScale();
    }

    public RelativeLayout contentLayout;
    public GLIOBorderedImageView thumbnailView;
    public GLIOCaptureLabel nameLabel;
    public GLIOCaptureFilter filter;

    public GLIOCaptureFilterButton(Context context, AGSize layoutSize, AGSize imageSize) {
        super(context);

        // Uses LinearLayout params because the cell is meant to sit in a horizontal LinearLayout,
        // such as a group's child row in the theme list.
        setLayoutParams(new LinearLayout.LayoutParams(layoutSize.width, layoutSize.height));

        contentLayout = new RelativeLayout(context);
        contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(contentLayout);

        LinearLayout buttonLayout = new LinearLayout(context);
        buttonLayout.setOrientation(LinearLayout.VERTICAL);
        buttonLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        contentLayout.addView(buttonLayout);

        thumbnailView = new GLIOBorderedImageView(context);
        // The thumbnail takes its exact pixel size from imageSize, and CENTER_CROP fills it
        // without distortion by cutting off the overflow.
        thumbnailView.setLayoutParams(new LinearLayout.LayoutParams(imageSize.width, imageSize.height));
        thumbnailView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        buttonLayout.addView(thumbnailView);

        nameLabel = new GLIOCaptureLabel(context);
        // Takes the full width and only the height its text needs, below the thumbnail.
        nameLabel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        buttonLayout.addView(nameLabel);
    }

    public void setFilter(GLIOCaptureFilter filter) {
        this.filter = filter;
        // A null filter clears the label text, but refreshViews leaves the previous thumbnail in
        // place.
        nameLabel.textView.setText(filter != null ? filter.name : "");
        refreshViews();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // The thumbnail is a GLIOBorderedImageView, so when unselected it drops to half alpha
        // while useAlphaValue is on.
        thumbnailView.setSelected(selected);
    }

    /**
     * The filter data has no thumbnail per filter: the thumbnail shows its theme's image.
     */
    public void refreshViews() {

        if (filter != null) {
            // Every filter of a theme loads the same drawable, the theme's imageName, which is an
            // empty string when the theme had no group image.
            thumbnailView.setImageDrawable(GlobalResource.getDrawable(filter.theme.imageName));
        }

        invalidate();
    }
}
