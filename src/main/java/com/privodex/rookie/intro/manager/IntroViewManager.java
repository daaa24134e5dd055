/*
 * Builds and holds the views of the intro screen: an inflated root layout with a video TextureView
 * and a start circle, plus a ViewPager of PAGE_COUNT text pages added in code. The host wires the
 * pager's scroll and select callbacks to actionPageScrolled and actionPageSelected, which drive
 * the circle's alpha and clickability. initMediaData must come before updateTextureViewSize, which
 * needs the player's video size and does nothing until it is known. The single shared instance is
 * set by newManager and read by getManager.
 */
package com.privodex.rookie.intro.manager;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.privodex.GlobalControl;
import com.privodex.GlobalResource;
import com.privodex.lang.Log;

/**
 * Builds the intro: a looping video (TextureView) at the top, a pager of PAGE_COUNT text pages
 * over it and the circle start button, which fades in towards the last page. Owns the
 * MediaPlayer. Process-wide singleton made by newManager.
 */
public class IntroViewManager {

    private static final String TAG = "IntroViewManager";

    public static final int PAGE_COUNT = 5;

    /**
     * Replaced on each newManager call; getManager returns null before the first one.
     */
    private static IntroViewManager sharedInstance;

    private final RelativeLayout rootLayout;
    private final FrameLayout topTextureFrameView;
    private final TextureView topTextureLayout;
    private final ViewPager viewPager;
    private final ImageView circleView;
    private final TextView[] pageViews = new TextView[PAGE_COUNT];
    private MediaPlayer mediaPlayer;

    public static void newManager(Context context, FragmentManager fragmentManager) {
        sharedInstance = new IntroViewManager(context, fragmentManager);
    }

    public static IntroViewManager getManager() {
        return sharedInstance;
    }

    private IntroViewManager(Context context, FragmentManager fragmentManager) {

        // Inflated with no parent, so the host must add rootLayout to its own view tree.
        rootLayout = (RelativeLayout) LayoutInflater.from(context).inflate(GlobalResource.getId("layout", "intro_root"), null);
        topTextureFrameView = rootLayout.findViewById(GlobalResource.getId("id", "intro_texture_frame"));
        topTextureLayout = rootLayout.findViewById(GlobalResource.getId("id", "intro_texture"));
        circleView = rootLayout.findViewById(GlobalResource.getId("id", "intro_circle"));

        // The pager is made here, its pages are plain views, so the fragment manager is not
        // needed for them.
        viewPager = new ViewPager(context);
        // The pager is built in code rather than inflated, so it needs its own unique id.
        viewPager.setId(GlobalControl.generateViewId());
        RelativeLayout.LayoutParams pagerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        viewPager.setLayoutParams(pagerParams);
        // Inserted at the circle's index, which puts it before the circle among the children, so
        // the circle draws over the pager.
        rootLayout.addView(viewPager, rootLayout.indexOfChild(circleView));

        for (int i = 0; i < PAGE_COUNT; i++) {
            TextView pageView = new TextView(context);
            pageView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
            pageView.setTextColor(Color.WHITE);
            pageView.setPadding(0, 0, 0, GlobalResource.getPxInt(120));
            // Text keys run from intro_page_01 for i = 0 to intro_page_05.
            pageView.setText(GlobalResource.getString(String.format("intro_page_%02d", i + 1)));
            pageViews[i] = pageView;
        }

        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return PAGE_COUNT;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself, so identity is the match.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The same TextView from pageViews is reused each time; destroyItem must remove
                // it, or adding it again would fail because it still has a parent.
                container.addView(pageViews[position]);
                return pageViews[position];
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });

        // The start circle shows only on the last page.
        circleView.setAlpha(0.f);
    }

    public RelativeLayout getRootLayout() {
        return rootLayout;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public TextureView getTopTextureLayout() {
        return topTextureLayout;
    }

    public FrameLayout getTopTextureFrameView() {
        return topTextureFrameView;
    }

    public ImageView getCircleView() {
        return circleView;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /**
     * Makes the player for the intro video (raw/intro_video); IntroControlManager prepares and
     * starts it once the texture is available.
     */
    public void initMediaData(Context context) {

        // Any earlier player is released first, so repeat calls do not leave players behind.
        releaseMediaPlayer();

        mediaPlayer = new MediaPlayer();
        try {
            Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/"
                    + GlobalResource.getId("raw", "intro_video"));
            mediaPlayer.setDataSource(context, uri);
            // Muted; the video is only a background.
            mediaPlayer.setVolume(0.f, 0.f);
        } catch (Exception e) {
            // On failure the player is kept but has no source, so its video size stays 0 and
            // resizing is skipped.
            Log.logInfo(TAG + " intro video not set: " + e);
        }
    }

    /**
     * Scales the texture so the video fills width x height without distortion (centre crop).
     */
    public void updateTextureViewSize(int width, int height) {

        // Zero view size or no player leaves the current transform in place.
        if (mediaPlayer == null || width == 0 || height == 0) return;

        int videoWidth = mediaPlayer.getVideoWidth();
        int videoHeight = mediaPlayer.getVideoHeight();
        // Video size is 0 until the player knows it, so this call is only useful after prepare.
        if (videoWidth == 0 || videoHeight == 0) return;

        // Taking the larger ratio makes the video cover both sides; for a 1080x1920 view and
        // 1280x720 video, scale is max(0.84, 2.67) = 2.67.
        float scale = Math.max((float) width / videoWidth, (float) height / videoHeight);
        float scaleX = videoWidth * scale / width;
        // The texture is first stretched to the view, so these are relative factors: the example
        // gives scaleX 3.16 and scaleY 1.0, and the overflow is cropped evenly about the centre.
        float scaleY = videoHeight * scale / height;

        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY, width / 2.f, height / 2.f);
        topTextureLayout.setTransform(matrix);
    }

    public void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * The circle fades in while the page before the last scrolls away.
     */
    public void actionPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        // With PAGE_COUNT 5 this is page index 3; an offset of 0.4 on the way to page 4 gives
        // alpha 0.4.
        if (position == PAGE_COUNT - 2) {
            circleView.setAlpha(positionOffset);
        } else if (position >= PAGE_COUNT - 1) {
            circleView.setAlpha(1.f);
        } else {
            circleView.setAlpha(0.f);
        }
    }

    /**
     * The circle shows, and takes taps, only on the last page.
     */
    public void actionPageSelected(int position) {
        // Only index 4 is the last page; elsewhere the hidden circle also ignores taps.
        circleView.setAlpha(position == PAGE_COUNT - 1 ? 1.f : 0.f);
        circleView.setClickable(position == PAGE_COUNT - 1);
    }
}
