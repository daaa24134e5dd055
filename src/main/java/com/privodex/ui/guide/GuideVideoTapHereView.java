/*
 * Shows a guide "tap here" marker that loops a video from the app's assets inside a rounded
 * square, with a white name strip over the video's bottom edge, drop shadows and a small arrow
 * below. Sizes, label text, color, font size and video file come from detailOptions, and each has
 * a default. initSubviews builds the view tree; layout passes and activity resume call
 * didBecomeActive, which creates a MediaPlayer if none exists and requests playback. Activity
 * pause, detach and surface destruction release the player. The player is given its surface and
 * prepared only once the texture is available, and two flags let the play request and the prepared
 * event arrive in either order.
 */
package com.privodex.ui.guide;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Size;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.ui.RoundedFrameLayout;
import com.privodex.ui.TextureLayout;
import com.privodex.ui.app.AppApplication;
import com.privodex.ui.text.TextAutoResizeLayout;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * Its own resumed and paused overrides do the same work as the resume and pause hooks of the
 * lifecycleCallbacks field.
 */
public class GuideVideoTapHereView extends GuideTapHereView implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "GuideTapHereLayout"; // 태그

    private FrameLayout wrapView; // 전체를 감싸는 뷰
    private LinearLayout shadowView; // 그림자 뷰

    private FrameLayout tapHereContentView; // 탭해보세요 눌러야할 아치, 레이블 레이아웃

    private LinearLayout arrowShadowLayout;
    private LinearLayout arrowView;

    private RoundedFrameLayout roundedCornerArea; // 라운드 영역
    private LinearLayout labelBackgroundLayout; // label 배경
    private TextAutoResizeLayout label; // 레이블

    /**
     * Shows the video frames; prepareVideo attaches surfaceTextureListener to it, and
     * onSurfaceTextureDestroyed removes it.
     */
    private TextureLayout textureLayout;
    /**
     * Null while no video is loaded; didBecomeActive uses null as the cue to build a new player,
     * and releaseMediaPlayer sets it back to null.
     */
    private MediaPlayer videoPlayer;

    /**
     * Handshake between playVideo and onPrepared. playVideo sets playRequested and onPrepared sets
     * videoPrepared; playback starts once both are set.
     */
    private boolean videoPrepared = false;
    private boolean playRequested = false;

    public GuideVideoTapHereView(Context context, HashMap<String, Object> detailOptions) {
        super(context, detailOptions);
    }

    @Override
    protected void onAttachedToWindow() {
        // This registers the lifecycleCallbacks field, not this view. Its pause and resume hooks
        // are what drive the video. Registration must stay paired with the unregister in
        // onDetachedFromWindow, using the same object.
        AppApplication.sharedApplicationRegisterActivityLifecycleCallbacks(lifecycleCallbacks);

        super.onAttachedToWindow();
    }

    private String getVideoFileResourceName() {
        // The option is a file name under the video asset folder, so "intro.mp4" is opened as
        // "video/intro.mp4".
        if(detailOptions.containsKey("videoFileResourceName")) {
            return "video/" + (String) detailOptions.get("videoFileResourceName");
        } else {
            return "video/taphere_film.mp4";
        }
    }

    private String getNameLabelTitleName() {
        if(detailOptions.containsKey("nameLabelTitleName")) {
            return (String) detailOptions.get("nameLabelTitleName");
        } else {
            return "FILM";
        }
    }

    private Size getTextLabelSize() {
        if(detailOptions.containsKey("textLabelSize")) {
            return (Size) detailOptions.get("textLabelSize");
        } else {
            // Default label is 90% of the content width by 12 units tall; a content width of 68
            // gives (int) 61.2 = 61.
            return new Size((int)(getTapHereContentViewSize().getWidth() * 0.9f), GlobalResource.getPxInt(12));
        }
    }

    private float getNameLabelFontSize() {
        if(detailOptions.containsKey("nameLabelFontSize")) {
            // The stored value must be an Integer because the (int) cast unboxes it; a Float or
            // Double throws ClassCastException. The int is then widened to the float return type.
            return (int) detailOptions.get("nameLabelFontSize");
        } else {
            return GlobalResource.getPxInt(8.5f);
        }
    }

    private int getNameLabelTextColor() {
        // As with the font size, the stored color must be an Integer.
        if(detailOptions.containsKey("nameLabelTextColor")) {
            return (int) detailOptions.get("nameLabelTextColor");
        } else {
            return Color.parseColor("#595959");
        }
    }

    private Size getWrapViewSize() {
        if(detailOptions.containsKey("wrapViewSize")) {
            return (Size) detailOptions.get("wrapViewSize");
        } else {
            return new Size(GlobalResource.getPxInt(76), GlobalResource.getPxInt(80));
        }
    }

    private Size getShadowViewSize() {
        // A square with the wrap width as its side, so with the defaults it is 76 by 76 inside the
        // 76 by 80 wrap, and the wrap's bottom 4 units fall outside it.
        return new Size(getWrapViewSize().getWidth(), getWrapViewSize().getWidth());
    }

    private Size getTapHereContentViewSize() {
        if(detailOptions.containsKey("tapHereContentViewSize")) {
            return (Size) detailOptions.get("tapHereContentViewSize");
        } else {
            return new Size(GlobalResource.getPxInt(68), GlobalResource.getPxInt(72));
        }
    }

    private Size getArrowViewSize() {
        if(detailOptions.containsKey("arrowViewSize")) {
            return (Size) detailOptions.get("arrowViewSize");
        } else {
            return new Size(GlobalResource.getPxInt(8), GlobalResource.getPxInt(4));
        }
    }

    private Size getArrowShadowLayoutSize() {
        if(detailOptions.containsKey("arrowShadowLayoutSize")) {
            return (Size) detailOptions.get("arrowShadowLayoutSize");
        } else {
            return new Size(GlobalResource.getPxInt(14), GlobalResource.getPxInt(14));
        }
    }

    @Override
    protected void initSubviews() {
        FrameLayout.LayoutParams wrapViewFrameLayoutParams = new FrameLayout.LayoutParams(getWrapViewSize().getWidth(), getWrapViewSize().getHeight());
        wrapView = new FrameLayout(getContext());
        wrapView.setLayoutParams(wrapViewFrameLayoutParams);

        LinearLayout.LayoutParams shadowViewFrameLayoutParams = new LinearLayout.LayoutParams(getShadowViewSize().getWidth(), getShadowViewSize().getHeight());
        shadowView = new LinearLayout(getContext());
        shadowView.setLayoutParams(shadowViewFrameLayoutParams);
        Drawable shadowDrawable = GlobalResource.getDrawable("taphere_video_shadow_01");
        // (int)(255 * 0.2f) gives an alpha of 51 out of 255.
        shadowDrawable.setAlpha((int)(255 * 0.2f));
        shadowView.setBackground(shadowDrawable);
        shadowView.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams tapHereContentViewParams = new LinearLayout.LayoutParams(getTapHereContentViewSize().getWidth(), getTapHereContentViewSize().getHeight());
        tapHereContentView = new FrameLayout(getContext());
        tapHereContentView.setLayoutParams(tapHereContentViewParams);

        // A square of the content width, 68 by 68 by default, not of its height; the extra height
        // below is left for the arrow.
        FrameLayout.LayoutParams roundedCornerAreaParams = new FrameLayout.LayoutParams(getTapHereContentViewSize().getWidth(), getTapHereContentViewSize().getWidth());
        roundedCornerArea = new RoundedFrameLayout(getContext());
        roundedCornerArea.setLayoutParams(roundedCornerAreaParams);
        roundedCornerArea.setStrokeWidth(0);
        roundedCornerArea.setStrokeColor(Color.TRANSPARENT);
        roundedCornerArea.setRoundRadius(GlobalResource.getPxInt(4));
        roundedCornerArea.setSolidColor(Color.TRANSPARENT);

        // The strip's height is a quarter of the content width, rounded up: 68 gives 17, and 70
        // gives ceil(17.5) = 18. Bottom gravity puts it over the lower part of the video.
        FrameLayout.LayoutParams labelBackgroundLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) Math.ceil(getTapHereContentViewSize().getWidth() * 0.25f));
        labelBackgroundLayoutParams.gravity = Gravity.BOTTOM;
        labelBackgroundLayout = new LinearLayout(getContext());
        labelBackgroundLayout.setGravity(Gravity.CENTER);
        labelBackgroundLayout.setBackgroundColor(Color.WHITE);
        labelBackgroundLayout.setLayoutParams(labelBackgroundLayoutParams);

        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(getTextLabelSize().getWidth(), getTextLabelSize().getHeight());
        labelParams.topMargin = GlobalResource.getPxInt(0.5f);
        label = new TextAutoResizeLayout(getContext());
        label.setPadding(GlobalResource.getPxInt(0), GlobalResource.getPxInt(1), GlobalResource.getPxInt(0), GlobalResource.getPxInt(0));
        label.setLayoutParams(labelParams);
        label.setBackgroundColor(Color.WHITE);
        label.setHorizontalAlignment(TextAutoResizeLayout.HorizontalAlignment.CENTER);
        label.setVerticalAlignment(TextAutoResizeLayout.VerticalAlignment.MIDDLE);
        label.textView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_500));
        label.textView.setTextSize(getNameLabelFontSize());
        label.textView.setTextColor(getNameLabelTextColor());
        label.textView.setSingleLine(true);
        label.textView.setIncludeFontPadding(true);
        label.textView.setText(getNameLabelTitleName());

        labelBackgroundLayout.addView(label);

        textureLayout = new TextureLayout(getContext(), null);
        textureLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The texture is added before the label strip, so the strip draws on top of the bottom of
        // the video.
        roundedCornerArea.addView(textureLayout);

        roundedCornerArea.addView(labelBackgroundLayout);

        tapHereContentView.addView(roundedCornerArea);

        // initArrowView reads wrapView and tapHereContentView, so they must already exist. It adds
        // the arrow shadow to wrapView before shadowView is added below, so the arrow shadow draws
        // beneath the main shadow.
        initArrowView();

        shadowView.addView(tapHereContentView);

        wrapView.addView(shadowView);

        addView(wrapView);
    }

    private void initArrowView() {
        LinearLayout.LayoutParams arrowShadowLayoutParams = new LinearLayout.LayoutParams(getArrowShadowLayoutSize().getWidth(), getArrowShadowLayoutSize().getHeight());
        arrowShadowLayout = new LinearLayout(getContext());
        arrowShadowLayout.setLayoutParams(arrowShadowLayoutParams);
        Drawable arrowShadowDrawable = GlobalResource.getDrawable("taphere_video_shadow_02");
        // (int)(255 * 0.3f) gives an alpha of 76.
        arrowShadowDrawable.setAlpha((int)(255 * 0.3f));
        arrowShadowLayout.setBackground(arrowShadowDrawable);
        // This centers the shadow horizontally and keeps it flush with the wrap's bottom edge:
        // with the defaults x = (76 − 14) / 2 = 31 and y = 80 − 14 = 66.
        arrowShadowLayout.setX((getWrapViewSize().getWidth() - getArrowShadowLayoutSize().getWidth()) / 2f);
        arrowShadowLayout.setY(getWrapViewSize().getHeight() - getArrowShadowLayoutSize().getHeight());

        wrapView.addView(arrowShadowLayout);

        LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(getArrowViewSize().getWidth(), getArrowViewSize().getHeight());
        arrowView = new LinearLayout(getContext());
        arrowView.setLayoutParams(arrowParams);
        arrowView.setBackground(GlobalResource.getDrawable("taphere_video_arrow"));
        // This centers the arrow using the width already set on the content view: (68 − 8) / 2 =
        // 30 with the defaults.
        arrowView.setX((int) ((tapHereContentView.getLayoutParams().width - arrowParams.width) / 2f));
        // y equals the rounded square's side, so the arrow sits just below it; with a 68 by 72
        // content view, the default 4-tall arrow fills rows 68 to 72.
        arrowView.setY(getTapHereContentViewSize().getWidth());

        tapHereContentView.addView(arrowView);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        didBecomeActive();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        didEnterBackground();
    }

    private void didBecomeActive() {
        // Building a player here re-runs the surface hookup and the prepare after any earlier
        // release.
        if (videoPlayer == null) {
            prepareVideo();
        }

        // This is also called straight after prepareVideo, when the player is usually not prepared
        // yet; in that case it only records the request, and onPrepared starts playback.
        playVideo();
    }

    public void didEnterBackground() {
        // This releases the player instead of pausing it, so the next resume builds a new player
        // and, with the seek to 0 after prepare, starts the video from the beginning.
        releaseMediaPlayer();
    }

    private void prepareVideo() {
        videoPlayer = new MediaPlayer();
        // The listener is set before any prepare, because prepare can run inside this method
        // through the direct surface call below.
        videoPlayer.setOnPreparedListener(preparedListener);

        try {
            AssetManager assetManager = getContext().getAssets();
            AssetFileDescriptor afd = assetManager.openFd(getVideoFileResourceName());
            // The offset and length select the asset's bytes within the file that the descriptor
            // refers to.
            videoPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
        } catch (IOException e) {
            // On failure the player has no data source, so the prepare in
            // onSurfaceTextureAvailable throws, that handler catches it, and no video shows.
            e.printStackTrace();
        }

        if(textureLayout != null) {
            textureLayout.setSurfaceTextureListener(surfaceTextureListener);

            if (textureLayout.isAvailable()) {
                // If the texture already exists, for example when only the player was released on
                // a pause, the handler is called directly so the new player gets its surface and
                // is prepared at once.
                surfaceTextureListener.onSurfaceTextureAvailable(textureLayout.getSurfaceTexture(), textureLayout.getWidth(), textureLayout.getHeight());
            }
        }
    }

    private void playVideo() {
        playRequested = true;
        if(videoPrepared) {
            videoPlayer.start();
        }
    }

    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(final MediaPlayer mediaPlayer) {
            videoPrepared = true;
            if(playRequested) {
                // This starts the player passed to the callback, not the videoPlayer field.
                mediaPlayer.start();
            }
        }
    };

    /**
     * Pause, detach and surface destruction can all call this; once the player is gone, the null
     * check leaves only the flag reset.
     */
    private void releaseMediaPlayer() {
        if (videoPlayer != null) {
            videoPlayer.stop();
            videoPlayer.release();
            videoPlayer = null;
        }
        // The flags are reset even when there is no player, so the next player starts the
        // handshake afresh. A leftover videoPrepared would let playVideo start a player that is
        // not yet prepared.
        videoPrepared = false;
        playRequested = false;
    }

    private TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            Surface sur = new Surface(surface);
            try {
                videoPlayer.setSurface(sur);
                videoPlayer.setLooping(true);
                // prepare blocks until the player is ready, so seekTo(0) runs on a prepared
                // player; starting playback is left to preparedListener and playVideo.
                videoPlayer.prepare();
                videoPlayer.seekTo(0);
            } catch (Exception e) {
                // Any exception, such as one from prepare after the data source failed to open, is
                // only logged, and the marker stays without video.
                e.printStackTrace();
            }
        }
        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }
        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            if (surfaceTextureListener != null) {
                surface.release();
            }
            releaseMediaPlayer();
            // The listener is detached here, so prepareVideo must set it again when it builds the
            // next player.
            textureLayout.setSurfaceTextureListener(null);
            return true;
        }
        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // wrapView gets the parent's sizes only as upper bounds, while this view always reports
        // the fixed wrap size, 76 by 80 by default, whatever the parent allows.
        wrapView.measure(
            MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.AT_MOST),
            MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.AT_MOST));

        setMeasuredDimension(getWrapViewSize().getWidth(), getWrapViewSize().getHeight());
    }

    @Override
    protected void onLayout(boolean changed, int pLeft, int pTop, int pRight, int pBottom) {
        super.onLayout(changed, pLeft, pTop, pRight, pBottom);

        wrapView.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());

        // This runs on every layout pass, so the video starts after the first layout without
        // waiting for an activity resume; later passes find a player and only call playVideo
        // again.
        didBecomeActive();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void release() {
        super.release();

        try {
            // pause releases the player, and destroy has an empty body; exceptions from either are
            // logged so that release still completes.
            pause();
            destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Unregistering first stops a later activity pause or resume from building a player for a
        // view that is no longer attached.
        AppApplication.sharedApplicationUnregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        releaseMediaPlayer();
    }

    @Override
    public void show() {
        // The view starts fully transparent so the fade runs from 0 to 1 over getShowDuration().
        setAlpha(0);
        GlobalAnimator.animateView(this, getShowDuration(), new GlobalAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(View view, List<PropertyValuesHolder> holders) {
                holders.add(GlobalAnimator.getAlphaHolder(1));
            }
        }).start();
    }

    @Override
    public void hideWithCompletion(final Runnable completion) {
        Animator showAnimator = GlobalAnimator.animateView(this, getHideDuration(), new GlobalAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(View view, List<PropertyValuesHolder> holders) {
                holders.add(GlobalAnimator.getAlphaHolder(0));
            }
        });

        showAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // completion may be null, and it runs only when the fade-out animation ends.
                if(completion != null) {
                    completion.run();
                }
            }
        });
        showAnimator.start();
    }

    @Override
    public void setTapHereContentOffset(float adjustDpValue, float originX, float originY) {
        setX(originX);
        setY(originY);

        // This uses measured sizes, so it is meaningful only after a measure pass; before that
        // both are 0 and the arrow's x is just −adjustDpValue. With a measured width of 76 and an
        // 8-wide arrow, the default is 76 / 2 − 8 = 30, and an adjustDpValue of 5 moves it to 25.
        float defaultPosition = getMeasuredWidth() / 2f - arrowView.getMeasuredWidth();

        // The result is applied in tapHereContentView's coordinates, although it is computed from
        // this view's width.
        arrowView.setX(defaultPosition - adjustDpValue);
    }

    private float getHideDuration() {
        // GlobalAnimator interprets this value; hiding at 0.3 is shorter than showing at 0.5.
        return 0.3f;
    }

    private float getShowDuration() {
        return 0.5f;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    /**
     * Lifecycle hooks registered while attached. They forward destroy/pause/resume to the methods
     * below; pause and resume drive the video, destroy has an empty body.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            destroy();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            pause();
        }

        @Override
        public void onActivityResumed(Activity activity) {
            resume();
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }
    };

    public void pause()
    {
        didEnterBackground();
    }

    public void resume()
    {
        // This has the same effect as a layout pass or an activity resume: it builds a player if
        // none exists and requests playback.
        didBecomeActive();
    }

    /**
     * The body is empty; both release and the activity-destroyed hook call it, so anything added
     * here runs on both paths.
     */
    public void destroy()
    {

    }
}
