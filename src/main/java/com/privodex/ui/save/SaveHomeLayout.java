/*
 * Plays a saved video and offers navigation and sharing actions for it. The host calls
 * setSavedFileOptionMap after inflation; it builds an ExoPlayer for the saved Uri and shows the
 * file's first frame until playback reports a state. Global-layout callbacks fit the content size
 * into the player area, then place the control bar and time label over that rectangle. A
 * ControlState value plus a change counter drives fading of the controls and their automatic
 * hiding after play starts. While playing, a Handler loop keeps the time label and seek bar in
 * step with the player. Menu and share buttons report clicks to an OnEventListener, and share
 * buttons then start send intents.
 */
package com.privodex.ui.save;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.Guideline;
import androidx.core.content.FileProvider;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SeekParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.privodex.GlobalAnimator;
import com.privodex.GlobalControl;
import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.aimg.engine.GlideApp;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.support.social.SocialType;
import com.privodex.support.social.SocialViewable;
import com.privodex.ui.SeekBar;
import com.privodex.ui.SelectedImageView;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.save.home.SaveHomeMenuItemLayout;
import com.privodex.ui.save.home.SaveHomePlayerControlLayout;
import com.privodex.ui.save.home.SavePlayTimeLayout;
import com.privodex.ui.save.promotion.SavePromotionLayout;
import com.privodex.util.UIUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SaveHomeLayout extends RefConstraintLayout {

    //region Attributes - member variables

    /**
     *  Handler
     */
    private Handler mSeekBarHandler = new Handler();

    /**
     * Control state
     */
    protected enum ControlState {PLAY, PAUSE, TAP, SEEKING_PLAY, SEEKING_PAUSE}

    /**
     * Current mode of the controls; PAUSE is the only value that schedules a later switch to TAP,
     * and refreshControlSubviews reads this to pick the controls' alpha.
     */
    protected ControlState mControlState;
    /**
     * Generation counter raised on every state change; a delayed auto-hide compares its own
     * snapshot against it and does nothing if any newer change happened in between.
     */
    protected int mControlStateCount;

    /**
     * Receives every menu and share click; when it is null, share buttons also skip their sharing
     * action.
     */
    protected OnEventListener mEventListener;

    /**
     * Media Uri read from the "saved_path" option; it feeds the player, the Glide thumbnail and
     * sharing on Android Q and later.
     */
    private Uri mSavedFileUri;
    private OptionMap mSavedFileOptionMap;

    /**
     * Bottom guideline reserving room for the promotion banner; its end offset is set once during
     * inflation.
     */
    private Guideline mPromotionGuideLine;
    private int mPromotionGuideLineHeight = 0;

    private FrameLayout mPlayerWrapLayout;

    private SavePlayTimeLayout mPlayerTimeLayout;
    private SaveHomePlayerControlLayout mPlayerControlLayout;

    private SaveHomeMenuItemLayout mMenuItemLayoutBack;
    private SaveHomeMenuItemLayout mMenuItemLayoutHome;
    private SaveHomeMenuItemLayout mMenuItemLayoutStudio;

    private ArrayList<SelectedImageView> mSocialButtons;

    /**
     * Path part of the saved Uri; below Android Q it is turned into a FileProvider Uri before
     * sharing.
     */
    private String mSavedFilePath;

    /**
     * Video size taken from the "width" and "height" options; must be set before the wrap layout's
     * first layout pass, which divides by it.
     */
    private AGSizeF mContentSize;
    /**
     * Aspect-fitted video rectangle inside mPlayerWrapLayout, used to size and place the control
     * bar and to center the time label.
     */
    private AGRectF mResizedContentRect;

    private SimpleExoPlayer mPlayer;
    private PlayerView mPlayerView;
    /**
     * Shows the file's first frame until the player's first state callback arrives, covering the
     * player view while it loads.
     */
    private ImageView mLoadingView;
    /**
     * Makes sure the thumbnail is hidden only once, on the first state change.
     */
    private boolean mLoadingViewHidden;
    /**
     * Events
     */
    Player.Listener eventListener = new Player.Listener() {
        // Every state change refreshes the play/pause buttons. On the end of playback it rewinds
        // to 0, pauses, resets the time label and seek bar, and returns to PLAY so the play button
        // is shown. Idle and buffering stop the progress loop; any other state restarts it.
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            if(mLoadingViewHidden == false)
            {
                mLoadingViewHidden = true;
                mLoadingView.setVisibility(INVISIBLE);
            }
            updatePlayPauseButton();
            if(playbackState == Player.STATE_ENDED)
            {
                mPlayer.seekTo(0);
                mPlayer.pause();
                long currentTime = 0;
                if(mPlayer != null)
                    currentTime = mPlayer.getCurrentPosition();
                String timeStr = new Time(currentTime, Time.Type.M_MILLI).round().toTimeString("%d:%02d:%02d", "%02d:%02d");
                mPlayerTimeLayout.setCurrentTimeString(timeStr);
                if(mPlayer != null)
                    mPlayerControlLayout.getSeekBar().setValue(progressBarValue(currentTime));
                changeControlState(ControlState.PLAY);
            }
            else if(playbackState == Player.STATE_ENDED || playbackState == Player.STATE_IDLE || playbackState == Player.STATE_BUFFERING)
            {
                mSeekBarHandler.removeCallbacks(updateProgressAction);
            }
            else
            {
                updateProgressBar();
            }
        }
        // A user seek fires no state change, so the labels and seek bar are refreshed here to
        // match the new position right away.
        @Override
        public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
            if(reason == Player.DISCONTINUITY_REASON_SEEK)
            {
                updateProgressBar();
            }
        }
    };

    /**
     * One step of the progress loop; updateProgressBar posts this again while the player is
     * neither idle nor ended.
     */
    private final Runnable updateProgressAction = new Runnable() {
        @Override
        public void run() {
            updateProgressBar();
        }
    };


    //endregion

    // region Constructors

    public SaveHomeLayout(Context context)
    {
        this(context, null);
    }

    public SaveHomeLayout(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    /**
     * Consuming every touch that reaches this layout stops it from falling through to whatever
     * view lies underneath.
     */
    public SaveHomeLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        // Touch interceptor.
        this.setOnTouchListener((v, motionEvent) -> true);
    }

    //endregion


    //region Getter/Setter methods - About the properties

    public void setSavedFileOptionMap(OptionMap saveOptionMap) {
        // Needs onFinishInflate to have run, because initializePlayer and the Glide load use
        // mPlayerView and mLoadingView. The "width" and "height" entries must be present as
        // Integer values for the int casts. The Glide request takes frame 0 of the video and
        // cross-fades it in over 300 ms as a still placeholder.
        mSavedFileOptionMap = saveOptionMap;
        mSavedFileUri = (Uri) mSavedFileOptionMap.get("saved_path");
        if(mSavedFileUri != null) {
            mSavedFilePath = mSavedFileUri.getPath();
        }
        int contentWidth = (int) mSavedFileOptionMap.get("width");
        int contentHeight = (int) mSavedFileOptionMap.get("height");
        mContentSize = new AGSizeF(contentWidth, contentHeight);
        initializePlayer();
        RequestOptions opt = new RequestOptions().frame(0);
        GlideApp.with(getContext())
                .load(mSavedFileUri)
                .centerInside()
                .apply(opt)
                .transition(DrawableTransitionOptions.withCrossFade(300))
                .into(mLoadingView);
    }
    //endregion

    private void initializePlayer() {
        // Builds a fresh player on each call. EXACT seeking makes taps land on the exact frame;
        // drag seeking switches to the faster mode for a while. The source is prepared with
        // play-when-ready false and a seek to 0, so the video waits paused on its first frame
        // until the user presses play.
        mPlayer = new SimpleExoPlayer.Builder(getContext()).build();
        mPlayer.setSeekParameters(SeekParameters.EXACT);
        mPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        mPlayerView.setPlayer(mPlayer);

        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(getContext(), Util.getUserAgent(getContext(), "SaveHomeLayout"));
        Uri mediaUri = (Uri)mSavedFileOptionMap.get("saved_path");
        mSavedFileUri = mediaUri;
        MediaItem mediaItem = MediaItem.fromUri(mediaUri);

        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
        mPlayer.setMediaSource(mediaSource);
        mPlayer.prepare();
        mPlayer.addListener(eventListener);
        mPlayer.setPlayWhenReady(false);
        mPlayer.seekTo(0);
    }

    //region Setup layouts - about the initializing

    /**
     * Method for initializing view.
     */
    @Override
    protected void onFinishInflate()
    {
        // Every child is offered to each init helper, and each helper acts only on its own type
        // and id. initPlayerControlLayout sets a click listener on mPlayerView, so the player view
        // must have been visited before the control layout.
        super.onFinishInflate();

        mSocialButtons = new ArrayList<>();

        // Enumerate layout child views.
        UIUtil.enumerateChild(this, (view, id) -> {
            if (view instanceof Guideline && id == R.id.ui_save_home_layout_promotion_guide_line)
            {
                mPromotionGuideLine = (Guideline) view;
                // The guideline end becomes the banner height when a promotion banner is available
                // and 0 otherwise, so the player area grows to fill the unused space.
                mPromotionGuideLineHeight = getPromotionGuideLineHeight();

                mPromotionGuideLine.setGuidelineEnd(mPromotionGuideLineHeight);
            }
            if(view instanceof PlayerView && id == R.id.ui_save_home_layout_player_view) {
                mPlayerView = (PlayerView)view;
            }
            if(view instanceof ImageView && id == R.id.ui_save_home_layout_thumbnail_image_view) {
                mLoadingView = (ImageView)view;
            }

            initPlayerWrapLayout(view, id);
            initPlayTimeLayout(view, id);
            initPlayerControlLayout(view, id);
            initSaveHomeMenuButtons(view, id);
            initSaveHomeSocialButtons(view, id);
        });
    }

    /**
     * Init player wrap layout.
     * @param view
     * @param id
     */
    private void initPlayerWrapLayout(View view, int id)
    {
        // On the first global layout the listener removes itself, so the fit runs once, with real
        // sizes. Example: content 1080x1920 (ratio 0.5625) in a 1000x1000 area: 1.0 > 0.5625, so
        // the fit is height-bound, width 1080*1000/1920 = 562.5, height 1000, x (1000-562.5)/2 =
        // 218.75, y 0.
        if (view instanceof FrameLayout && id == R.id.ui_save_home_layout_player_wrap_layout)
        {
            mPlayerWrapLayout = (FrameLayout) view;

            mPlayerWrapLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mPlayerWrapLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    AGSizeF availableSize = new AGSizeF(mPlayerWrapLayout.getWidth(), mPlayerWrapLayout.getHeight());

                    float ratio = mContentSize.width / mContentSize.height;

                    AGSizeF resizedSize;
                    if (availableSize.width / availableSize.height > ratio)
                        resizedSize = new AGSizeF(mContentSize.width * availableSize.height / mContentSize.height, availableSize.height);
                    else
                        resizedSize = new AGSizeF(availableSize.width, mContentSize.height * availableSize.width / mContentSize.width);

                    float resizedX = (availableSize.width - resizedSize.width) / 2;
                    float resizedY = (availableSize.height - resizedSize.height) / 2;
                    mResizedContentRect =  new AGRectF(resizedX, resizedY, resizedSize.width, resizedSize.height);

                    // The bar is as wide as the fitted video, but never narrower than half its
                    // current width. With a 800 px bar and the 562.5 px video above, that is
                    // max(562, 400) = 562. The bar is lifted by the seek bar's height so it sits
                    // at the bottom edge of the video, then faded in.
                    int maxWidth = (int) (mPlayerControlLayout.getWidth() / 2f);
                    int designWidth = Math.max((int) mResizedContentRect.size.width, maxWidth);
                    mPlayerControlLayout.getLayoutParams().width = designWidth;
                    mPlayerControlLayout.setY(mResizedContentRect.origin.y + mResizedContentRect.height() - mPlayerControlLayout.getSeekBar().getHeight());

                    GlobalAnimator.animateView(mPlayerControlLayout, 0.3f, 1f, new GlobalAnimator.AnimatorCallback() {
                        @Override
                        public void animatorAnimateView(View view, List<PropertyValuesHolder> holders) {
                            holders.add(GlobalAnimator.getAlphaHolder(1f));
                        }
                    });
                }
            });
        }
    }

    /**
     * Init player time layout.
     * @param view
     * @param id
     */
    private void initPlayTimeLayout(View view, int id)
    {
        // Centers the label horizontally over the fitted video. With x 218.75, width 562.5 and a
        // 200 px label, startX = 218.75 + 181.25 = 400. It reads mResizedContentRect, so the wrap
        // layout's listener must have run first.
        if (view instanceof SavePlayTimeLayout && id == R.id.ui_save_home_play_time_layout)
        {
            mPlayerTimeLayout = (SavePlayTimeLayout) view;

            mPlayerTimeLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mPlayerTimeLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    float startX = mResizedContentRect.origin.x + ((mResizedContentRect.width() - mPlayerTimeLayout.getWidth()) / 2);
                    mPlayerTimeLayout.setX(startX);
                }
            });
        }
    }

    /**
     * Init player controller.
     * @param view
     * @param id
     */
    private void initPlayerControlLayout(View view, int id)
    {
        if (view instanceof SaveHomePlayerControlLayout && id == R.id.ui_save_home_layout_player_control_layout)
        {
            mPlayerControlLayout = (SaveHomePlayerControlLayout) view;
            // The controls start fully transparent; the wrap layout's listener fades them in once
            // they are placed.
            mPlayerControlLayout.setAlpha(0);

            // Play player button.
            {
                // Starting playback enters PAUSE with animation, so the controls hide by
                // themselves after the default 1.7 s unless another state change comes first.
                mPlayerControlLayout.getPlayButton().setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        playVideo();
                        changeControlState(ControlState.PAUSE, true);
                    }
                });

                // When the controls are fully visible a tap pauses; when they are hidden or still
                // fading, the same tap only enters TAP, which shows them again without stopping
                // playback.
                mPlayerControlLayout.getPauseButton().setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (isShownControlLayout()) {
                            pauseVideo();
                            changeControlState(ControlState.PLAY, true);
                        } else {
                            changeControlState(ControlState.TAP, true);
                        }
                    }
                });

                // A tap on the video follows the same rules: while playing it pauses or shows the
                // controls depending on their visibility; while paused it resumes and schedules
                // the auto-hide.
                mPlayerView.setOnClickListener((view1 -> {
                    if(mPlayer != null) {
                        if (mPlayerView.getPlayer().isPlaying()) {
                            // 보는 중 이었다 => 일시정지
                            if (isShownControlLayout()) {
                                pauseVideo();
                                changeControlState(ControlState.PLAY, true);
                            } else {
                                changeControlState(ControlState.TAP, true);
                            }
                        } else {
                            // 일시 정지 중 이었다 => 보는 중으로
                            playVideo();
                            changeControlState(ControlState.PAUSE, true);
                        }
                    }
                }));
            }

            // Seek bar.
            {
                // Dragging switches to CLOSEST_SYNC for quick keyframe seeks and enters
                // SEEKING_PAUSE, which schedules no auto-hide. On release EXACT is restored and
                // one final exact seek lands on the thumb's position.
                mPlayerControlLayout.getSeekBar().setOnEventListener(new SeekBar.OnEventListener() {
                    @Override
                    public void onStartTrackingTouch(com.privodex.ui.SeekBar seekBar) {
                        seekBar.setThumb(mPlayerControlLayout.getSeekBarPressedThumbDrawable());
                        if(mPlayer != null) mPlayer.setSeekParameters(SeekParameters.CLOSEST_SYNC);
                        changeControlState(ControlState.SEEKING_PAUSE);
                    }

                    @Override
                    public void onStopTrackingTouch(com.privodex.ui.SeekBar seekBar, boolean bySeekBar) {
                        seekBar.setThumb(mPlayerControlLayout.getSeekBarThumbDrawable());
                        if(mPlayer != null) {
                            mPlayer.setSeekParameters(SeekParameters.EXACT);
                            mPlayer.seekTo(mPlayer.getCurrentWindowIndex(), (long) (seekBar.getValue() * mPlayer.getDuration()));
                        }
                    }

                    // Each move pauses playback if needed and seeks to value times duration; for
                    // example 0.5 of a 90000 ms video seeks to 45000 ms.
                    @Override
                    public void onProgressChanged(com.privodex.ui.SeekBar seekBar, float value, int step, boolean isBegin) {
                        if(mPlayer.isPlaying())
                            pauseVideo();
                        mPlayer.seekTo(mPlayer.getCurrentWindowIndex(), (long) (value * mPlayer.getDuration()));
                    }

                    @Override
                    public void onSeekBarReset(com.privodex.ui.SeekBar seekBar) {
                        seekBar.setThumb(mPlayerControlLayout.getSeekBarThumbDrawable());
                    }
                });
            }
        }
    }

    /**
     * Init `Back`, `Home`, `Studio` menu buttons.
     * @param view
     * @param id
     */
    private void initSaveHomeMenuButtons(View view, int id)
    {
        // Each of the three menu entries is matched by an id looked up by resource name. It gets
        // its icon and text from resources, and a click hands the menu view itself to the
        // listener, so the host can tell entries apart by comparing it with the getters below.
        if (view instanceof SaveHomeMenuItemLayout)
        {
            {
                if (id == GlobalResource.getId("id", "ui_save_home_save_back_layout"))
                {
                    mMenuItemLayoutBack = (SaveHomeMenuItemLayout) view;
                    mMenuItemLayoutBack.setImageResource(GlobalResource.getId("drawable", "ui_save_back"));
                    mMenuItemLayoutBack.setText(GlobalResource.getString("ui_save_back"));
                    mMenuItemLayoutBack.setOnClickListener(v -> {
                        if (mEventListener != null) {
                            mEventListener.onMenuEventListener(SaveHomeLayout.this, view);
                        }
                    });
                }
            };

            {
                if (id == GlobalResource.getId("id", "ui_save_home_save_home_layout"))
                {
                    mMenuItemLayoutHome = (SaveHomeMenuItemLayout) view;
                    mMenuItemLayoutHome.setImageResource(GlobalResource.getId("drawable", "ui_save_home"));
                    mMenuItemLayoutHome.setText(GlobalResource.getString("ui_save_home"));
                    mMenuItemLayoutHome.setOnClickListener(v -> {
                        if (mEventListener != null)
                            mEventListener.onMenuEventListener(SaveHomeLayout.this, view);
                    });
                }
            };

            {
                if (id == GlobalResource.getId("id", "ui_save_home_save_studio_layout"))
                {
                    mMenuItemLayoutStudio = (SaveHomeMenuItemLayout) view;
                    mMenuItemLayoutStudio.setImageResource(GlobalResource.getId("drawable", "ui_save_studio"));
                    mMenuItemLayoutStudio.setText(GlobalResource.getString("ui_save_studio"));
                    mMenuItemLayoutStudio.setOnClickListener(v -> {
                        if (mEventListener != null) {
                            mEventListener.onMenuEventListener(SaveHomeLayout.this, view);
                        }
                    });
                }
            };
        }
    }

    /**
     * Init social buttons.
     * @param view
     * @param id
     */
    private void initSaveHomeSocialButtons(View view, int id)
    {
        // Maps each of the six share ids to initSocialButton, passing the id as its tag; other
        // views are ignored.
        if (view instanceof SelectedImageView && id == getFacebookButtonId())
        {
            initSocialButton((SelectedImageView) view, getFacebookButtonId());
        }
        else if (view instanceof SelectedImageView && id == getInstagramButtonId())
        {
            initSocialButton((SelectedImageView) view, getInstagramButtonId());
        }
        else if (view instanceof SelectedImageView && id == getSnapchatButtonId())
        {
            initSocialButton((SelectedImageView) view, getSnapchatButtonId());
        }
        else if (view instanceof SelectedImageView && id == getTwitterButtonId())
        {
            initSocialButton((SelectedImageView) view, getTwitterButtonId());
        }
        else if (view instanceof SelectedImageView && id == getTiktokButtonId())
        {
            initSocialButton((SelectedImageView) view, getTiktokButtonId());
        }
        else if (view instanceof SelectedImageView && id == getMoreButtonId())
        {
            initSocialButton((SelectedImageView) view, getMoreButtonId());
        }
    }

    /**
     * Init social button.
     * @param button
     * @param tag
     */
    private void initSocialButton(SelectedImageView button, int tag)
    {
        // The tag holds the resource id. A click first reports to the listener, then starts
        // sharing, and both steps are skipped when no listener is set.
        button.setTag(tag);
        mSocialButtons.add(button);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEventListener != null) {
                    mEventListener.onMenuEventListener(SaveHomeLayout.this, v);
                    onSocialButtonClicked(v);
                }
            }
        });
    }

    //endregion

    //region Player control methods - about the video control, play, pause, etc

    /**
     * Update play and pause button.
     */
    private void updatePlayPauseButton() {
        // Shows exactly one of play or pause. If the button being hidden had focus, focus moves to
        // the one now shown, so keyboard or remote focus is not lost.
        boolean shouldShowPauseButton = shouldShowPauseButton();
        boolean shouldRequestPlayPauseFocus = (shouldShowPauseButton && mPlayerControlLayout.getPlayButton().isFocused());
        mPlayerControlLayout.getPlayButton().setVisibility(shouldShowPauseButton ? INVISIBLE : VISIBLE);
        shouldRequestPlayPauseFocus |= (!shouldShowPauseButton && mPlayerControlLayout.getPauseButton().isFocused());
        mPlayerControlLayout.getPauseButton().setVisibility(shouldShowPauseButton ? VISIBLE : INVISIBLE);
        if (shouldRequestPlayPauseFocus)
        {
            requestPlayPauseFocus();
        }
    }

    /**
     * Request play or pause focus.
     */
    private void requestPlayPauseFocus()
    {
        // Gives focus to the pause button while playback is wanted and to the play button
        // otherwise.
        boolean shouldShowPauseButton = shouldShowPauseButton();
        if (!shouldShowPauseButton) {
            mPlayerControlLayout.getPlayButton().requestFocus();
        } else if (shouldShowPauseButton) {
            mPlayerControlLayout.getPauseButton().requestFocus();
        }
    }

    /**
     * Test which one is showing, play or pause button.
     * @return check showing pause button
     */
    private boolean shouldShowPauseButton() {
        // True while playback is wanted and not finished: playing or buffering with
        // play-when-ready set, not ended or idle, and false once the player is released.
        return mPlayer != null
                && mPlayer.getPlaybackState() != Player.STATE_ENDED
                && mPlayer.getPlaybackState() != Player.STATE_IDLE
                && mPlayer.getPlayWhenReady();
    }

    /**
     * Progress bar update.
     */
    private void updateProgressBar() {

        // The total time is written only once the duration is known (not negative).
        if (mPlayer != null && mPlayer.getDuration() >= 0)
        {
            String durationStr = new Time(mPlayer.getDuration(), Time.Type.M_MILLI).round().toTimeString("%d:%02d:%02d", "%02d:%02d");
            mPlayerTimeLayout.setTotalTimeString(durationStr);
        }

        // When not playing, the current time is taken from the seek bar's position rather than the
        // player, so the label follows the thumb during a drag. Returning here without a repost
        // ends the loop while paused.
        if (mPlayer != null && !mPlayer.isPlaying())
        {
            float value = mPlayerControlLayout.getSeekBar().getValue() * mPlayer.getDuration();
            if(value < 0) value = 0;
            String currentTimeStr = new Time((long) value, Time.Type.M_MILLI).round().toTimeString("%d:%02d:%02d", "%02d:%02d");
            mPlayerTimeLayout.setCurrentTimeString(currentTimeStr);
            return;
        }

        long position = mPlayer == null ? 0 : mPlayer.getCurrentPosition();
        String currentTimeStr = new Time(position, Time.Type.M_MILLI).round().toTimeString("%d:%02d:%02d", "%02d:%02d");
        mPlayerTimeLayout.setCurrentTimeString(currentTimeStr);
        if(mPlayer != null)
            mPlayerControlLayout.getSeekBar().setValue(progressBarValue(position));
        long bufferedPosition =
                mPlayer == null ? 0 : mPlayer.getBufferedPosition();

        int playbackState = mPlayer == null ? Player.STATE_IDLE : mPlayer.getPlaybackState();

        // A zero delay reposts on the next pass of the message queue, so while playing the label
        // and seek bar update as often as the UI thread allows.
        if (playbackState != Player.STATE_IDLE && playbackState != Player.STATE_ENDED) {
            // Schedule the next update.
            long delayMs = 0;
            mSeekBarHandler.postDelayed(updateProgressAction, delayMs);
        }
    }

    /**
     * Percent value.
     * @param position current play position of player.
     * @return float value of percent.
     */
    private float progressBarValue(long position) {

        // Fraction of the duration that has played, kept between 0 and 1. For example 30000 ms of
        // 120000 ms gives 0.25. A negative duration gives a negative quotient, which becomes 0.
        float value = 0f;
        if (mPlayer != null)
        {
            value = (float) position / mPlayer.getDuration();

            if (value < 0f) value = 0f;
            else if (value > 1f) value = 1f;
        }

        return value;
    }

    /**
     *  Play the video
     */
    public void playVideo() {
        // Setting play-when-ready first and then, if playback had ended, seeking to the default
        // position makes a play press after the end start again from the beginning.
        mPlayer.setPlayWhenReady(true);
        if (mPlayer.getPlaybackState() == Player.STATE_ENDED) {
            mPlayer.seekTo(mPlayer.getCurrentWindowIndex(), C.TIME_UNSET);
        }
    }

    /**
     * Pause the video
     */
    public void pauseVideo() {
        // Only a player that is actually playing is paused; while buffering, play-when-ready is
        // left unchanged.
        if(mPlayer != null)
            if (mPlayer.isPlaying()) {
                mPlayer.setPlayWhenReady(false);
            }
    }

    //endregion

    //region Helper methods - about the animations

    /**
     * Change control state
     * @param nextState init state
     */
    protected void changeControlState(ControlState nextState) {
        // Switches state without animation but with the default 1.7 s auto-hide delay.
        changeControlState(nextState, false);
    }

    /**
     * Change control state
     * @param nextState init state
     * @param animate use animation or not
     */
    protected void changeControlState(ControlState nextState, boolean animate) {
        // Uses a 1.7 s delay before a PAUSE state hides the controls.
        changeControlState(nextState, 1.7f, animate);
    }

    /**
     * Change control state
     * @param nextState init state
     * @param delay delay for pause
     * @param animate use animation or not
     */
    protected void changeControlState(ControlState nextState, float delay, boolean animate) {

        // The counter snapshot lets a later state change cancel this call's pending hide. Example:
        // PAUSE taken at count 5 and a pause tap at 1 s raises the count to 6, so the callback at
        // 1.7 s sees 6 and does nothing.
        mControlState = nextState;
        changeControlCountUp();
        final int countSnapshot = mControlStateCount;

        switch (mControlState) {
            case PLAY:
            case PAUSE:

                if (mControlState == ControlState.PAUSE)
                {
                    postDelayed(() -> {
                        if (countSnapshot == mControlStateCount)
                            changeControlState(ControlState.TAP, animate);
                    }, (long) (delay * 1000.0f));
                }
                break;
            case TAP:
            case SEEKING_PLAY:
            case SEEKING_PAUSE:
                break;
        }

        // A 0.3 s fade for user actions; otherwise alpha is set at once, with a zero-length
        // animation.
        if (animate)
            refreshControlSubviews(0.3f);
        else
            refreshControlSubviews(0);
    }


    /**
     * Change control state count
     */
    protected void changeControlCountUp() {
        mControlStateCount++;
    }

    /**
     * Refresh subviews
     * @param duration animation duration.
     */
    protected void refreshControlSubviews(float duration) {
        // Only TAP while the controls are fully shown hides them; every other case, including TAP
        // while hidden, makes them opaque, so repeated TAPs toggle visibility.
        boolean shouldHideControlSubviews = (mControlState == ControlState.TAP && isShownControlLayout());
        float alpha = shouldHideControlSubviews ? 0f : 1f;
        refreshControlSubviewsAlpha(alpha, duration);
    }

    /**
     * Refresh subviews alpha.
     * @param alpha transparency value.
     * @param duration animation duration.
     */
    protected void refreshControlSubviewsAlpha(float alpha, float duration) {

        // The control bar and the time label are animated together to the same alpha over the
        // given seconds, for example 0.3 s giving 300 ms.
        ObjectAnimator timeLayoutAnimator = GlobalAnimator.getObjectAnimator(mPlayerControlLayout,
                new PropertyValuesHolder[]{GlobalAnimator.getAlphaHolder(alpha)});

        ObjectAnimator controlLayoutAnimator = GlobalAnimator.getObjectAnimator(mPlayerTimeLayout,
                new PropertyValuesHolder[]{GlobalAnimator.getAlphaHolder(alpha)});

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(timeLayoutAnimator, controlLayoutAnimator);
        animatorSet.setDuration((long) (duration * 1000.0));
        animatorSet.start();
    }

    //endregion

    //region Promotion methods - about the ad banner

    /**
     * promotion banner layout height.
     * @return getPromotionGuideLineHeight
     */
    public int getPromotionGuideLineHeight() {

        // Nonzero only when SavePromotionLayout reports at least one banner, so the guideline
        // reserves room only when something will fill it.
        if (SavePromotionLayout.getAvailableBannerCount() > 0) {
            return (int) GlobalResource.getDimension("save_home_promotion_guideline_height");
        } else {
            return 0;
        }
    }

    //endregion

    //region Exoplayer methods - basically exoplayer implementations

    @Override
    protected void onDetachedFromWindow() {
        // Leaving the window frees the player's decoders. After this mPlayer is null, and player
        // controls need a new setSavedFileOptionMap to work again.
        super.onDetachedFromWindow();
        releasePlayer();
    }

    /**
     * Detaching the view from the player after release keeps the PlayerView from keeping a
     * reference to the released instance.
     */
    private void releasePlayer() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
            mPlayerView.setPlayer(null);
        }
    }

    //endregion

    //region Social buttons methods - about social buttons

    /**
     * Choose a clicked social button, and execute the launch sharing methods with a proper value.
     * @param view
     */
    private void onSocialButtonClicked(View view)
    {
        // Before Android Q the saved path is wrapped in a FileProvider content Uri, using the app
        // package plus ".file" as authority, so the receiving app can read it. On Q and later, or
        // without a path, the stored Uri is sent as is.
        Uri uri = mSavedFileUri;
        // Convert file path to uri
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && this.mSavedFilePath != null) {
            uri = FileProvider.getUriForFile(getContext(), getContext().getApplicationContext().getPackageName() + ".file", new File(this.mSavedFilePath));
        }

        // Each dedicated button maps to its SocialViewable event; the more button opens a chooser
        // instead.
        if (view.getId() == getFacebookButtonId()) {
           launchSocial(SocialViewable.Event.FACEBOOK, uri);
        }
        else if (view.getId() == getInstagramButtonId()) {
            launchSocial(SocialViewable.Event.INSTAGRAM, uri);
        }
        else if (view.getId() == getSnapchatButtonId()) {
            launchSocial(SocialViewable.Event.SNAPCHAT, uri);
        }
        else if (view.getId() == getTwitterButtonId()) {
            launchSocial(SocialViewable.Event.TWITTER_WEIBO, uri);
        }
        else if (view.getId() == getTiktokButtonId()) {
            launchSocial(SocialViewable.Event.TIKTOK, uri);
        }
        else if (view.getId() == getMoreButtonId()) {
            launchMore(uri);
        }
    }


    //endregion

    //region within class.

    /**
     * Interface set up
     */
    public interface OnEventListener {
        void onMenuEventListener(SaveHomeLayout saveHomeLayout, View view);
    }

    public void setOnEventListener(OnEventListener listener) {
        this.mEventListener = listener;
    }

    /**
     * view of the back menu.
     * @return menu item layout
     */
    public View getMenuItemLayoutBack() {return mMenuItemLayoutBack; }

    /**
     * view of the home menu.
     * @return menu item layout
     */
    public View getMenuItemLayoutHome() {return mMenuItemLayoutHome; }

    /**
     * view of the studio menu.
     * @return menu item layout
     */
    public View getMenuItemLayoutStudio() {return mMenuItemLayoutStudio; }


    public int getFacebookButtonId() { return GlobalResource.getId("id", "ui_save_home_facebook"); }

    public int getInstagramButtonId() { return GlobalResource.getId("id", "ui_save_home_insta"); }

    public int getSnapchatButtonId() { return GlobalResource.getId("id", "ui_save_home_snapchat"); }

    public int getTwitterButtonId() { return GlobalResource.getId("id", "ui_save_home_twitter"); }

    public int getTiktokButtonId() { return GlobalResource.getId("id", "ui_save_home_tiktok"); }

    public int getMoreButtonId() { return GlobalResource.getId("id", "ui_save_home_more"); }

    /**
     * Starts a share intent for the given social app.
     * @param event social allocation
     * @param savedUri saved uri
     */
    public void launchSocial(SocialViewable.Event event, Uri savedUri) {

        // One social type resolves to one of two types depending on whether a given package is
        // installed. The type's package name is then checked with getPackageInfo.
        Context context = this.getContext();
        SocialType socialType = event.asSocialType();

        String socialTypeName = socialType.getName();

        try {

            if(socialTypeName.equalsIgnoreCase("Flickr")) {

                if(GlobalFeature.getInstalledPackage("com.flickr.android")) {
                    socialType = SocialType.FLICKR;
                }
                else {
                    socialType = SocialType.FLICKR_YAHOO;
                }
            }

            // getPackageInfo throws NameNotFoundException when the target app is missing, which
            // jumps to the install dialog before any intent is built.
            PackageInfo info = context.getPackageManager().getPackageInfo(socialType.getPackageName(), PackageManager.GET_ACTIVITIES);

            Intent intent = new Intent();
            intent.setAction(android.content.Intent.ACTION_SEND);
            intent.setType("video/*");
            intent.putExtra(Intent.EXTRA_STREAM, savedUri);
            intent.putExtra(Intent.EXTRA_TEXT, getHashTagString());
            // Restricting the send intent to the installed package skips the system chooser, so
            // the video and hashtag text go straight to that app.
            intent.setPackage(info.applicationInfo.packageName);

            GlobalControl.startActivityExternal(intent);
        }
        catch (PackageManager.NameNotFoundException e) {
            // The social type name is put into both the title and message templates so the dialog
            // says which app to install.
            String title = String.format(GlobalResource.getString("share_install"), socialTypeName);
            String message = String.format(GlobalResource.getString("share_install_message"), socialTypeName);
            GlobalControl.showPositiveDialog(title, message, GlobalResource.getString("ok"));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * More sharing info
     * @param savedUri saved uri
     */
    public void launchMore(Uri savedUri) {
        // Offers every app that can receive a video. Apps already covered by dedicated buttons are
        // left out of the extra list. The extra entries carry only the stream, not the hashtag
        // text.
        Context context = this.getContext();
        // MARK: - Default Chooser for ACTION_SEND

        Intent pickIntent = new Intent(Intent.ACTION_SEND);
        pickIntent.setType("video/*");
        pickIntent.putExtra(Intent.EXTRA_STREAM, savedUri);
        pickIntent.putExtra(Intent.EXTRA_TEXT, getHashTagString());
        // Share targets other than the dedicated social buttons
        List<Intent> targetedShareIntents = new ArrayList<Intent>();

        // MATCH_DEFAULT_ONLY limits results to activities that accept the default category, as an
        // implicit send would.
        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(pickIntent, PackageManager.MATCH_DEFAULT_ONLY);

        for (ResolveInfo info : resInfo) {
            Log.w("test", "package : " + info.activityInfo.packageName);

            if (info.activityInfo.packageName.equals(SocialType.INSTAGRAM.getPackageName())
                    || info.activityInfo.packageName.equals(SocialType.FACEBOOK.getPackageName())
                    || info.activityInfo.packageName.equals(SocialType.SNAPCHAT.getPackageName())
                    || info.activityInfo.packageName.equals(SocialType.TWITTER.getPackageName())
                    || info.activityInfo.packageName.equals(SocialType.TIKTOK.getPackageName()))
                continue;

            Intent targetedPickIntent = new Intent(Intent.ACTION_SEND);
            targetedPickIntent.setType("video/*");
            targetedPickIntent.putExtra(Intent.EXTRA_STREAM, savedUri);

            targetedPickIntent.setPackage(info.activityInfo.packageName);
            // Setting an explicit component makes each extra intent open that exact activity from
            // the chooser.
            targetedPickIntent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
            targetedShareIntents.add(targetedPickIntent);
        }

        // The base intent keeps the hashtag text, and the targeted intents are added as extra
        // chooser entries through EXTRA_INITIAL_INTENTS.
        Intent chooserIntent = Intent.createChooser(pickIntent, null);
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
        GlobalControl.startActivityExternal(chooserIntent);

    }

    /**
     * Hash tag text attached to shared content.
     * @return hashtag string
     */
    private String getHashTagString() {
        // Text attached to every dedicated share and to the base chooser intent.
        return "#" + GlobalFeature.getAppTagName();
    }
    //endregion

    //region Animation methods - show/hide layout.

    /**
     *
     * @param shown show or hide the layout.
     * @param animate use animation or not
     * @param completion runnable interface.
     */
    public void showHideLayout(boolean shown, boolean animate, Runnable completion) {
        // Fades the whole layout's alpha to 1 or 0 over 0.3 s, or sets it at once when animate is
        // false. In both cases the completion runs after the change, if one was given.
        if(animate) {
            GlobalAnimator.animateViews(0.3f, new GlobalAnimator.AnimatorsCallback() {
                @Override
                public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> vvHolders, List<Animator> animators) {
                    if(shown)
                        vvHolders.add(GlobalAnimator.getVVH(SaveHomeLayout.this, GlobalAnimator.getAlphaHolder(1f)));
                    else
                        vvHolders.add(GlobalAnimator.getVVH(SaveHomeLayout.this, GlobalAnimator.getAlphaHolder(0)));
                }
            }, new Runnable() {
                @Override
                public void run() {
                    if (completion != null)
                        completion.run();
                }
            });
        }
        else {
            if(shown)
                setAlpha(1f);
            else
                setAlpha(0);
            if (completion != null)
                completion.run();
        }
    }

    /**
     * Each added child drops the layout to transparent and starts a new fade-in, so the screen
     * appears with a fade once its children are in.
     */
    @Override
    public void onViewAdded(View view) {
        super.onViewAdded(view);
        setAlpha(0);
        showHideLayout(true, true, null);
    }

    /**
     * @return check transparency is displayed or not.
     */
    private boolean isShownControlLayout()
    {
        // Counts the controls as shown only at full opacity; while a fade is running they count as
        // hidden, so a tap then shows them rather than pausing.
        return !(mPlayerControlLayout.getAlpha() < 1.0);
    }

    //endregion
}
