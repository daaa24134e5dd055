/*
 * Wires the intro's user input and video playback to IntroViewManager through one shared instance.
 * Its constructor attaches a surface texture listener to the top texture view and a page change
 * listener to the ViewPager, so IntroViewManager.newManager must run first. Page scrolls and
 * selections are forwarded to the view manager, and selecting page 4 makes the circle view
 * clickable, which forwards the tap to the registered OnStartClickListener. When the texture
 * surface appears, the media player is pointed at it, set to loop and prepared; when it is
 * destroyed, the texture and player are released.
 */
package com.privodex.rookie.intro.manager;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class IntroControlManager {

    // Logcat Tag
    private static final String TAG = "JBGalleryControlManager";

    /**
     * Null until newManger runs; each later call replaces it.
     */
    private static IntroControlManager sharedInstance;

    /**
     * Must be set through setStartClickListener before the circle can be tapped, since onClick
     * calls it without a null check.
     */
    private OnStartClickListener startClickListener;

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) { }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Forwards raw offsets so the view manager can animate between pages as the user
            // drags.
            IntroViewManager.getManager().actionPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {

            IntroViewManager.getManager().actionPageSelected(position);

            // The start circle becomes clickable only once page 4 is selected; leaving that page
            // makes it unclickable again (actionPageSelected).
            if (position == 4) {
                IntroViewManager.getManager().getCircleView().setOnClickListener(circleViewClickListener);
            }
        }
    };

    public TextureView.SurfaceTextureListener textureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            // Wrapping the texture in a Surface lets the MediaPlayer render video frames into the
            // TextureView.
            Surface surface = new Surface(surfaceTexture);
            try {
                IntroViewManager.getManager().getMediaPlayer().setSurface(surface);
                IntroViewManager.getManager().getMediaPlayer().setLooping(true);
                // Surface and looping are set before prepare; any failure during setup is only
                // printed, leaving the view without video.
                IntroViewManager.getManager().getMediaPlayer().prepare();
                IntroViewManager.getManager().getMediaPlayer().setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        mediaPlayer.start();
                    }
                });
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            if (textureListener != null) surfaceTexture.release();
            IntroViewManager.getManager().releaseMediaPlayer();
            // Returning true tells the TextureView that nothing will render into this texture
            // after this call.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        }
    };

    private View.OnClickListener circleViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startClickListener.onStartClickEvent();
        }
    };

    /**
     * Each call builds a fresh instance that registers its own listeners on whatever views the
     * view manager holds at that moment.
     */
    public static void newManger(Context context) {
        IntroControlManager.sharedInstance = new IntroControlManager(context);
    }

    public static IntroControlManager getManager() {
        return sharedInstance;
    }

    private IntroControlManager(Context context) {

        // Set texture view media listener.
        if (IntroViewManager.getManager().getTopTextureLayout().getSurfaceTextureListener() == null) {
            IntroViewManager.getManager().getTopTextureLayout().setSurfaceTextureListener(textureListener);
        }

        // Set viewpager change listener.
        IntroViewManager.getManager().getViewPager().addOnPageChangeListener(onPageChangeListener);
    }

    public void setStartClickListener(OnStartClickListener startClickListener) {
        this.startClickListener = startClickListener;
    }

    /**
     * Callback fired when the user taps the start circle on the last page; IntroActivity
     * implements it to leave the intro.
     */
    public interface OnStartClickListener
    {
        void onStartClickEvent();
    }
}
