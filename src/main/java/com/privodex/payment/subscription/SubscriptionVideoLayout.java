/*
 * Plays a looping intro clip from the app's assets in a texture layout, scaled to cover this view,
 * with a still image from the assets handed to that layout. prepareVideo creates a fresh
 * MediaPlayer with its data source. A task posted to the view's queue then lazily adds the child
 * layouts, sizes and crops the texture, and attaches the surface listener, which binds the surface
 * and prepares the player. A playVideo call made before preparation is remembered in a flag and
 * honoured by the prepared callback. Destroying the surface releases the player, so prepareVideo
 * must run again before the next playback.
 */
package com.privodex.payment.subscription;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.ag.geometry.AGSize;
import com.privodex.ui.TextureLayout;
import com.privodex.ui.ref.RefConstraintLayout;

import java.io.IOException;
import java.io.InputStream;

public class SubscriptionVideoLayout extends RefConstraintLayout {

    /**
     * Only held between openFd and setDataSource; it is closed as soon as the player has taken the
     * descriptor.
     */
    private AssetFileDescriptor mAssetFileDescriptor;

    private RefConstraintLayout mVideoContentLayout;
    private TextureLayout mVideoTextureLayout;

    /**
     * Non-null whenever mVideoPrepared is true, because releaseMediaPlayer clears both together.
     */
    private MediaPlayer mVideoPlayer;

    /**
     * Set only by the prepared callback and cleared only by releaseMediaPlayer; it gates start and
     * stop because MediaPlayer rejects those calls before preparation.
     */
    private boolean mVideoPrepared = false;

    /**
     * Records a playVideo call that arrived before preparation; the prepared callback starts
     * playback and clears it, and stopVideo cancels it.
     */
    private boolean mPlayPending = false;

    public SubscriptionVideoLayout(Context context) {
        super(context);
    }

    public SubscriptionVideoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubscriptionVideoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    //region Initialize

    private void initVideoContentLayout() {

        // When prepareVideo creates both children, this one is added first, so it is drawn beneath
        // the texture layout added afterwards.
        mVideoContentLayout = new RefConstraintLayout(getContext());

        addView(mVideoContentLayout, new ViewGroup.LayoutParams(
                MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY)));

    }

    private void initVideoTextureLayout() {

        // The still image is null if the asset can't be read; it is passed to TextureLayout either
        // way.
        Bitmap defaultBitmap = getAssetsBitmap(getContext(), getStillImageName());

        mVideoTextureLayout = new TextureLayout(getContext(), defaultBitmap);
        // Measured to this view's exact measured size before being added, because it is created
        // inside a posted task after this view's own measure pass.
        mVideoTextureLayout.measure(
                MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));

        addView(mVideoTextureLayout);

    }

    //endregion

    //region Video

    public void prepareVideo(Runnable completion) {

        // Releasing first means each call starts from a fresh, unprepared player, and a previous
        // player is not left running.
        releaseMediaPlayer();
        mVideoPlayer = new MediaPlayer();

        // Mark the video as prepared and notify when the media source is ready for playback.
        mVideoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {

                // mediaPlayer here is the player that reported readiness, so start() is called on
                // it directly rather than through the field.
                mVideoPrepared = true;

                if (mPlayPending) {
                    mPlayPending = false;
                    mediaPlayer.start();
                }

                // completion runs on every successful preparation, whether or not playback was
                // started.
                if (completion != null) {
                    completion.run();
                }

            }
        });

        try {
            // openFd gives a descriptor into the packaged file plus the asset's offset and length,
            // so setDataSource reads only that slice.
            mAssetFileDescriptor = getContext().getAssets().openFd(getVideoName());

            mVideoPlayer.setDataSource(
                    mAssetFileDescriptor.getFileDescriptor(),
                    mAssetFileDescriptor.getStartOffset(),
                    mAssetFileDescriptor.getLength());

            // MediaPlayer keeps its own reference once setDataSource returns, so the descriptor
            // can be closed here. If opening fails, the exception is only logged and the player
            // has no source, so the later prepare() in the surface listener throws and is caught
            // there.
            mAssetFileDescriptor.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Initialize components.
        post(() -> {

            // Runs in the posted task; on the first call both children are built, and later calls
            // reuse them.
            if (mVideoContentLayout == null) {
                initVideoContentLayout();
            }
            if (mVideoTextureLayout == null) {
                initVideoTextureLayout();
            }

            // Must follow initVideoTextureLayout, because updateTextureViewSize writes to
            // mVideoTextureLayout.
            updateTextureViewSize(getMeasuredWidth(), getMeasuredHeight());

            mVideoTextureLayout.setSurfaceTextureListener(mTextureListener);
            // A surface that already exists does not fire onSurfaceTextureAvailable again, so the
            // listener is invoked by hand to bind the new player to it.
            if (mVideoTextureLayout.isAvailable()) {
                mTextureListener.onSurfaceTextureAvailable(
                        mVideoTextureLayout.getSurfaceTexture(),
                        mVideoTextureLayout.getWidth(),
                        mVideoTextureLayout.getHeight());
            }

        });

    }

    /**
     * Before preparation the request is only stored, and the prepared callback performs the start.
     * Calling this before any prepareVideo just sets the flag.
     */
    public void playVideo() {

        if (mVideoPrepared) {
            mVideoPlayer.start();
        } else {
            mPlayPending = true;
        }

    }

    /**
     * Clearing the pending flag first stops a later prepared callback from starting playback that
     * was already cancelled.
     */
    public void stopVideo() {

        mPlayPending = false;
        if (mVideoPrepared) {
            if (mVideoPlayer != null) {
                mVideoPlayer.stop();
            }
        }

    }

    //endregion

    public void releaseMediaPlayer() {

        if (mVideoPlayer != null) {
            // stop() is issued only on a prepared player because MediaPlayer does not allow it in
            // the idle or initialized states.
            if (mVideoPrepared) {
                mVideoPlayer.stop();
            }
            mVideoPlayer.release();
            mVideoPlayer = null;
        }
        mVideoPrepared = false;

    }

    //region Util

    private TextureView.SurfaceTextureListener mTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {

            // Each availability wraps the texture in a new Surface. Looping is turned on, so the
            // clip repeats until it is stopped.
            Surface surface = new Surface(surfaceTexture);
            if (mVideoPlayer != null) {
                try {
                    mVideoPlayer.setSurface(surface);
                    mVideoPlayer.setLooping(true);
                    // Any failure here, including a missing data source, is only logged and leaves
                    // mVideoPrepared false, so playVideo keeps its request pending.
                    mVideoPlayer.prepare();
                    mVideoPlayer.seekTo(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {

            if (mTextureListener != null) {
                surfaceTexture.release();
            }
            // Releasing the player on surface loss means playback can't resume on a new surface
            // until prepareVideo runs again. Returning true tells the TextureView that no further
            // rendering happens on this texture.
            releaseMediaPlayer();

            return true;
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {

        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

        }
    };

    /**
     * Center-crop scaling that needs mVideoTextureLayout to exist and a non-zero width and height.
     * Example: a 960x640 movie in a 1080x1920 view gives 1080/960 = 1.125, which is not above
     * 1920/640 = 3.0. So scaleX = 1920 / (640/960) / 1080 ≈ 2.67 and scaleY stays 1. This widens
     * the stretched frame back to 3:2 and crops the sides.
     */
    public void updateTextureViewSize(int width, int height) {

        AGSize movieSize = getMovieSize();

        float scaleX = 1.0f;
        float scaleY = 1.0f;

        // Picks the axis that must grow to cover the view. For a 1920x1080 view, 2.0 > 1.6875, so
        // scaleY = 1920 / 1.5 / 1080 ≈ 1.19, which crops the top and bottom.
        if ((float) width / movieSize.width > (float) height / movieSize.height) {
            scaleY = width / ((float) movieSize.width / (float) movieSize.height);
            scaleY /= height;
        } else {
            scaleX = height / ((float) movieSize.height / (float) movieSize.width);
            scaleX /= width;
        }

        // Scaling about the centre crops equally from both sides.
        final int pivotX = width / 2;
        final int pivotY = height / 2;

        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY, pivotX, pivotY);

        mVideoTextureLayout.setTransform(matrix);
        // The texture gets exactly the passed size, and the matrix scales relative to those
        // bounds.
        mVideoTextureLayout.setLayoutParams(new ConstraintLayout.LayoutParams(width, height));

    }

    /**
     * Fixed 960x640 used as the clip's aspect ratio; the crop is only correct if the asset has
     * this ratio.
     */
    private AGSize getMovieSize() {
        return new AGSize(960, 640);
    }

    /**
     * Returns null when the asset can't be opened or decoded; errors are only logged.
     */
    private Bitmap getAssetsBitmap(Context context, String fileName) {

        Bitmap bitmap = null;

        try {
            InputStream is = context.getResources().getAssets().open(fileName);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            bitmap = BitmapFactory.decodeStream(is);

            is.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;

    }

    private String getStillImageName() {
        return "video/intro.jpg";
    }

    private String getVideoName() {
        return "video/intro.mp4";
    }

    //endregion

}
