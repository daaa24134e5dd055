package com.privodex.rookie.thumbnail;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.ag.geometry.AGSize;
import com.privodex.rookie.util.old.Utils;

/**
 * Theme thumbnail of the camera list: the theme image with its name image over it.
 */
public class ThumbnailThemeView extends RelativeLayout {

    private final AGSize viewSize;
    public ImageView imageView;
    public ImageView textImageView;

    public ThumbnailThemeView(Context context, AGSize viewSize) {
        super(context);
        this.viewSize = viewSize;
    }

    /**
     * Names may carry a file extension; it is dropped for the drawable lookup. The views are
     * scaled by scale around their centre; selected starts the view highlighted.
     */
    public void initWithThemeName(String imageName, String imageTextName, boolean selected, float scale) {

        removeAllViews();

        imageView = newImageView(imageName);
        textImageView = newImageView(imageTextName);

        setScaleX(scale > 0 ? Math.min(scale, 1.f) : 1.f);
        setScaleY(getScaleX());
        setSelected(selected);
    }

    private ImageView newImageView(String name) {

        ImageView view = new ImageView(getContext());
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        view.setLayoutParams(new RelativeLayout.LayoutParams(viewSize.width, viewSize.height));

        int id = Utils.getResourceIdFromFileName(getContext(), name, "drawable");
        if (id != 0) view.setImageResource(id);

        addView(view);
        return view;
    }
}
