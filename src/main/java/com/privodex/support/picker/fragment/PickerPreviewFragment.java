/*
 * Shows one picked asset on a preview page. Images load as a scaled thumbnail. Videos first show a
 * poster frame, then get an ExoPlayer in onResume, which onPause and onDestroy release again; each
 * new player hides the poster when it first reaches READY. Play and pause buttons, taps on the
 * player view and seek-bar events drive both the player and a small control state machine. Each
 * state change bumps a counter, so a delayed auto-hide runs only if no newer change happened.
 * Playback time and the alpha the time view should fade to go to an optional listener.
 */
package com.privodex.support.picker.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.AlertDialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.request.RequestOptions;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SeekParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.privodex.GlobalAnimator;
import com.privodex.GlobalCodec;
import com.privodex.GlobalContext;
import com.privodex.GlobalControl;
import com.privodex.GlobalLog;
import com.privodex.GlobalResource;
import com.privodex.aimg.engine.GlideApp;
import com.privodex.av.asset.Asset;
import com.privodex.lang.time.Time;
import com.privodex.support.picker.PickerFeature;
import com.privodex.support.picker.ui.PickerPreviewItemLayout;
import com.privodex.ui.SeekBar;
import com.privodex.util.UIUtil;

import java.util.Objects;

public class PickerPreviewFragment extends Fragment {

  /**
   * Bundle keys written by newInstance and read back in onViewCreated.
   */
  private static final String ASSET_ITEM = "asset_item";
  private static final String POSITION = "position";

  /**
   * Thumbnail URI of the current asset; for videos it is also the media source passed to the
   * player.
   */
  private Uri selectedAssetUri;
  private PickerPreviewItemLayout mItemLayout;
  private Asset mCurrentAsset;
  private int mPosition;
  private SimpleExoPlayer mPlayer;
  /**
   * Reposts updateProgressAction to keep the time label and seek bar in step with playback.
   */
  private Handler seekBarHandler = new Handler();
  /**
   * Only read in updateProgressBar, where a true value leaves the seek bar position alone.
   */
  private boolean mDragging = false;
  private boolean mAutoStart = true;
  /**
   * True from initializePlayer until that player's first READY state, so the poster is hidden and
   * the controls are shown only once per player.
   */
  private boolean mFirstLoad = true;
  /**
   * Current control state, plus a counter bumped on every change; a pending auto-hide compares its
   * saved count with this counter.
   */
  protected PreviewControlState mControlState;
  protected int mControlStateCount;
  private OnPickerPreviewPlayerTimeUpdateListener mOnPlayerTimeUpdateListener;

  /**
   * TAP means the controls should toggle their visibility; PAUSE shows them and schedules an
   * auto-hide.
   */
  protected enum PreviewControlState {
    PLAY,
    PAUSE,
    TAP,
    SEEKING_PLAY,
    SEEKING_PAUSE
  }

  public interface OnPickerPreviewPlayerTimeUpdateListener {
    void onPlayTimeUpdate(String timeStr);
    void onPlayTimeViewAlpha(float alpha, float duration);
  }

  public PickerPreviewFragment() {}

  public static PickerPreviewFragment newInstance(Asset assetItem, int position) {
    PickerPreviewFragment fragment = new PickerPreviewFragment();
    Bundle args = new Bundle();
    args.putParcelable(ASSET_ITEM, assetItem);
    args.putInt(POSITION, position);
    fragment.setArguments(args);
    return fragment;
  }

  public OnPickerPreviewPlayerTimeUpdateListener getOnPlayerTimeUpdateListener() {
    return mOnPlayerTimeUpdateListener;
  }

  public void setOnPlayerTimeUpdateListener(OnPickerPreviewPlayerTimeUpdateListener onPlayerTimeUpdateListener) {
    mOnPlayerTimeUpdateListener = onPlayerTimeUpdateListener;
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // Inflated with no parent, so layout params on the layout's root element are not applied.
    final View view = inflater.inflate(PickerFeature.feature().getPreviewItemId(), null);

    // Keeps the last PickerPreviewItemLayout found in the tree; everything after this assumes one
    // exists.
    UIUtil.enumerateChild(view, (view1, index, level) -> {
      if (view1 instanceof PickerPreviewItemLayout) {
        mItemLayout = (PickerPreviewItemLayout) view1;
      }
    });

    return view;
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    mPosition = getArguments().getInt(POSITION);
    mCurrentAsset = getArguments().getParcelable(ASSET_ITEM);

    // These early returns skip all view and listener setup; for an unsupported video, onResume
    // shows the error dialog instead.
    if (mCurrentAsset == null) return;
    if (!GlobalCodec.isSupportAssetSize(mCurrentAsset)) return;

    selectedAssetUri = mCurrentAsset.getThumbnailUri();

    if (mCurrentAsset.type == Asset.Type.VIDEO) {

      mItemLayout.getPlayerView().setVisibility(View.VISIBLE);
      mItemLayout.getControlLayout().setVisibility(View.VISIBLE);
      mItemLayout.getImageView().setVisibility(View.VISIBLE);

      // frame(0) decodes the video frame at time zero as a poster, capped at 600x400 pixels.
      RequestOptions options = new RequestOptions().frame(0).override(600, 400);
      GlideApp.with(getContext())
          .load(selectedAssetUri)
          .fitCenter()
          .apply(options)
          .into(mItemLayout.getImageView());
    } else {
      mItemLayout.getPlayerView().setVisibility(View.INVISIBLE);
      mItemLayout.getControlLayout().setVisibility(View.INVISIBLE);
      mItemLayout.getImageView().setVisibility(View.VISIBLE);

      RequestOptions options = new RequestOptions();
      GlideApp.with(getContext())
          .load(selectedAssetUri)
          .thumbnail(0.3f)
          .fitCenter()
          .apply(options)
          .into(mItemLayout.getImageView());
    }

    mItemLayout.getControlLayout().getPlayButton().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        GlobalLog.performSafety(() -> GlobalLog.logEvent("Gallery", GlobalLog.getParams("GalleryPreviewMenu", "Play")));
        playVideo();
        // After starting playback the controls stay visible, and the PAUSE state hides them 1.7
        // seconds later.
        changeControlState(PreviewControlState.PAUSE, true);
      }
    });

    mItemLayout.getControlLayout().getPauseButton().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        GlobalLog.performSafety(() -> GlobalLog.logEvent("Gallery", GlobalLog.getParams("GalleryPreviewMenu", "Pause")));
        // If the controls are faded out, the first press only brings them back; a second press
        // while they are visible pauses.
        if (isShownControlLayout()) {
          pauseVideo();
          changeControlState(PreviewControlState.PLAY, true);
        } else {
          changeControlState(PreviewControlState.TAP, true);
        }
      }
    });

    // While playing, a tap reveals hidden controls and a tap on visible controls pauses; while
    // stopped, a tap starts playback.
    mItemLayout.getPlayerView().setOnClickListener(v1 -> {
      if (mItemLayout.getPlayerView().getPlayer() != null)
      {
        if (mItemLayout.getPlayerView().getPlayer().isPlaying()) {
          if (isShownControlLayout()) {
            pauseVideo();
            changeControlState(PreviewControlState.PLAY, true);
          } else {
            changeControlState(PreviewControlState.TAP, true);
          }
        } else {
          playVideo();
          changeControlState(PreviewControlState.PAUSE, true);
        }
      }
    });

    mItemLayout.getControlLayout().getSeekBar().setOnEventListener(new SeekBar.OnEventListener() {
      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
        seekBar.setThumb(mItemLayout.getControlLayout().getSeekBarPressedThumbDrawable());

        if (mPlayer != null) {
          // Keyframe seeks keep dragging responsive; onStopTrackingTouch switches to EXACT for the
          // final position.
          mPlayer.setSeekParameters(SeekParameters.CLOSEST_SYNC);
          changeControlState(PreviewControlState.SEEKING_PAUSE);
        }
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar, boolean fromUser) {
        seekBar.setThumb(mItemLayout.getControlLayout().getSeekBarThumbDrawable());

        if (mPlayer != null) {
          mPlayer.setSeekParameters(SeekParameters.EXACT);
          // The seek-bar value is a 0..1 fraction of the duration, so 0.25 on an 80000 ms video
          // seeks to 20000 ms.
          mPlayer.seekTo(mPlayer.getCurrentWindowIndex(), (long) (seekBar.getValue() * mPlayer.getDuration()));
        }
      }

      @Override
      public void onProgressChanged(SeekBar seekBar, float progress, int max, boolean fromUser) {
        // Dragging pauses playback so the shown frame follows the thumb instead of advancing.
        if (mPlayer != null) {
          if (mPlayer.isPlaying()) {
            pauseVideo();
          }
          mPlayer.seekTo(mPlayer.getCurrentWindowIndex(), (long) (progress * mPlayer.getDuration()));
        }
      }

      @Override
      public void onSeekBarReset(SeekBar seekBar) {
        seekBar.setThumb(mItemLayout.getControlLayout().getSeekBarThumbDrawable());
      }

    });

  }

  /**
   * Shows exactly one of the play and pause buttons, and moves focus if the focused button is the
   * one being hidden.
   */
  private void updatePlayPauseButton() {
    boolean requestPlayPauseFocus = false;
    boolean shouldShowPauseButton = shouldShowPauseButton();
    requestPlayPauseFocus = shouldShowPauseButton && mItemLayout.getControlLayout().getPlayButton().isFocused();

    mItemLayout.getControlLayout().getPlayButton().setVisibility(shouldShowPauseButton ? View.INVISIBLE : View.VISIBLE);
    requestPlayPauseFocus |= !shouldShowPauseButton && mItemLayout.getControlLayout().getPauseButton().isFocused();
    mItemLayout.getControlLayout().getPauseButton().setVisibility(!shouldShowPauseButton ? View.INVISIBLE : View.VISIBLE);

    if (requestPlayPauseFocus) {
      requestPlayPauseFocus();
    }
  }

  private void requestPlayPauseFocus() {
    if (!shouldShowPauseButton()) {
      mItemLayout.getControlLayout().getPlayButton().requestFocus();
    }
    mItemLayout.getControlLayout().getPauseButton().requestFocus();
  }

  /**
   * True while the player is set to play and is neither idle nor ended, including while buffering.
   */
  private boolean shouldShowPauseButton() {
    return mPlayer != null &&
        mPlayer.getPlaybackState() != Player.STATE_ENDED &&
        mPlayer.getPlaybackState() != Player.STATE_IDLE &&
        mPlayer.getPlayWhenReady();
  }

  private void updateProgressBar() {
    long position = 0;
    // When not playing, the time comes from the seek-bar value rather than the player, so during a
    // drag the label follows the thumb; for example 0.5 of 120000 ms gives 60000 ms. This branch
    // never reposts, which ends the refresh loop.
    if (mPlayer != null && !mPlayer.isPlaying()) {
      position = (long) (mItemLayout.getControlLayout().getSeekBar().getValue() * mPlayer.getDuration());
      if (position < 0) position = 0;

      String timeString = new Time(position, Time.Type.M_MILLI).round().toTimeString("%d:%02d:%02d", "%02d:%02d");
      if (mOnPlayerTimeUpdateListener != null) {
        mOnPlayerTimeUpdateListener.onPlayTimeUpdate(timeString);
      }
      return;
    }

    // When the player is null this reports 0 and neither moves the seek bar nor reposts.
    position = mPlayer == null ? 0 : mPlayer.getCurrentPosition();

    if (mOnPlayerTimeUpdateListener != null) {
      String timeString = new Time(position, Time.Type.M_MILLI).round().toTimeString("%d:%02d:%02d", "%02d:%02d");
      mOnPlayerTimeUpdateListener.onPlayTimeUpdate(timeString);
    }

    if (!mDragging && mPlayer != null) {
      mItemLayout.getControlLayout().getSeekBar().setValue(progressBarValue(position));
    }

    int playbackState = mPlayer == null ? Player.STATE_IDLE : mPlayer.getPlaybackState();

    // Reposting with zero delay reruns this on the next pass of the handler's looper, so it keeps
    // refreshing until playback stops or pauses.
    if (playbackState != Player.STATE_IDLE && playbackState != Player.STATE_ENDED) {
      if (this.seekBarHandler != null) this.seekBarHandler.postDelayed(updateProgressAction, 0);
    }
  }

  private float progressBarValue(long position) {
    if (mPlayer != null) {
      // For example 30000 ms of 120000 ms gives 0.25; the result is clamped to 0..1, so a negative
      // duration, such as an unknown one, gives 0.
      float progress = (float) position / mPlayer.getDuration();
      return progress < 0 ? 0 : progress > 1 ? 1 : progress;
    }
    return 0;
  }

  private void initializePlayer() {
    // Reset so the new player's first READY state hides the poster again.
    mFirstLoad = true;

    mPlayer = new SimpleExoPlayer.Builder(Objects.requireNonNull(GlobalContext.context())).build();
    mPlayer.setAudioAttributes(AudioAttributes.DEFAULT, true);

    mItemLayout.setPlayerViewPlayer(mPlayer);

    mPlayer.setMediaItem(MediaItem.fromUri(selectedAssetUri));

    mPlayer.prepare();
    playVideo();

    // The listener is attached after playVideo, so it only sees the changes that follow, such as
    // reaching READY.
    Player.Listener playerListener = new Player.Listener() {
      @Override
      public void onPlaybackStateChanged(@Player.State int playbackState) {
        if (playbackState == Player.STATE_READY && mFirstLoad) {
          mFirstLoad = false;
          mItemLayout.showHideSubLayout(mItemLayout.getImageView(), false, true);
          changeControlState(PreviewControlState.PAUSE, true);
        }

        updatePlayPauseButton();

        // Buffering, idle and ended stop the refresh loop; the next READY state starts it again.
        if (playbackState == Player.STATE_ENDED || playbackState == Player.STATE_IDLE || playbackState == Player.STATE_BUFFERING) {
          if (PickerPreviewFragment.this.seekBarHandler != null) PickerPreviewFragment.this.seekBarHandler.removeCallbacks(updateProgressAction);
        } else {
          updateProgressBar();
        }

        // Ending shows the controls in PLAY state, which schedules no auto-hide.
        if (playbackState == Player.STATE_ENDED) {
          changeControlState(PreviewControlState.PLAY);
        }
      }

      @Override
      public void onPlayWhenReadyChanged(boolean playWhenReady, @Player.PlayWhenReadyChangeReason int reason) {
        updatePlayPauseButton();
        if (playWhenReady) {
          updateProgressBar();
        }
      }

      @Override
      public void onPositionDiscontinuity(@NonNull Player.PositionInfo oldPosition, @NonNull Player.PositionInfo newPosition, @Player.DiscontinuityReason int reason) {
        if (reason == Player.DISCONTINUITY_REASON_SEEK) {
          updateProgressBar();
        }
      }
    };

    mPlayer.addListener(playerListener);
    // Keyframe seeking is the default between drags; the seek-bar listener switches it to EXACT on
    // release.
    mPlayer.setSeekParameters(SeekParameters.CLOSEST_SYNC);
  }

  /**
   * Besides freeing the player, this shows the poster image again so the page is not blank.
   */
  private void releasePlayer() {
    if (mPlayer != null) {
      mPlayer.stop();
      mPlayer.release();
      mPlayer = null;
      mItemLayout.getPlayerView().setPlayer(null);
      mItemLayout.showHideSubLayout(mItemLayout.getImageView(), true, false);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // Because the player is released here, each resume builds a new player and starts playback
    // again from the beginning.
    if (mCurrentAsset != null && mCurrentAsset.type == Asset.Type.VIDEO) releasePlayer();
  }

  @Override
  public void onResume() {
    super.onResume();
    if (mCurrentAsset != null && mCurrentAsset.type == Asset.Type.VIDEO) {
      // An unsupported video shows the dialog on every resume and never gets a player.
      if (!GlobalCodec.isSupportAssetSize(mCurrentAsset)) {

        AlertDialog.Builder alertDialog = GlobalControl.createBuilder(getActivity(),
            null,
            GlobalResource.getString("unsupported_file"),
            false,
            GlobalResource.getString("ok"),
            null,
            null,
            null);

        alertDialog.create();
        alertDialog.show();

        return;
      }
      // Skips building a second player if onResume runs while one still exists.
      if (mPlayer == null) initializePlayer();
    }
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (mCurrentAsset != null && mCurrentAsset.type == Asset.Type.VIDEO) releasePlayer();
  }

  public void playVideo() {
    if (mPlayer == null) return;

    // Restart from the beginning when playback has reached the end.
    long diff = Math.abs(mPlayer.getDuration() - mPlayer.getCurrentPosition());
    // Only restarts when playback has ended within 20 ms of the duration; seeking to TIME_UNSET
    // moves to the window's default position.
    if (mPlayer.getPlaybackState() == Player.STATE_ENDED && diff < 20) {
      mPlayer.seekTo(mPlayer.getCurrentWindowIndex(), C.TIME_UNSET);
    }
    mPlayer.setPlayWhenReady(true);
  }

  public void pauseVideo() {
    if (mPlayer == null) return;
    mPlayer.setPlayWhenReady(false);
  }

  public void performSeekToDefault() {
    if (mPlayer != null) mPlayer.seekToDefaultPosition();
  }

  /**
   * With no animation, refreshControlSubviews is called with duration 0, so the fade applies at
   * once.
   */
  protected void changeControlState(PreviewControlState controlState) {
    changeControlState(controlState, false);
  }
  protected void changeControlState(PreviewControlState controlState, boolean isAnimated) {
    changeControlState(controlState, 1.7f, isAnimated);
  }
  protected void changeControlState(PreviewControlState controlState, float timeInterval, boolean isAnimated) {
    mControlState = controlState;

    changeControlCountUp();

    int count = mControlStateCount;
    // Only PAUSE schedules an auto-hide. The count is captured here, so if it is 5 and another
    // change raises the counter to 6 before the delay ends, the delayed call does nothing.
    if (mControlState == PreviewControlState.PAUSE) {
      // Hide the controls after the interval unless the state changed in the meantime.
      new Handler().postDelayed(() -> {
        if (count == mControlStateCount) changeControlState(PreviewControlState.TAP, isAnimated);
      }, (long) (timeInterval * 1000));
    }

    if (isAnimated) {
      refreshControlSubviews(0.3f);
    } else {
      refreshControlSubviews(0);
    }
  }

  protected void changeControlCountUp() {
    mControlStateCount++;
  }

  protected void refreshControlSubviews(float duration) {
    // TAP fades fully visible controls to 0 and brings faded ones back to 1; every other state
    // fades to 1.
    float alpha = mControlState == PreviewControlState.TAP && isShownControlLayout() ? 0 : 1;

    refreshControlSubviewsAlpha(alpha, duration);
    if (mOnPlayerTimeUpdateListener != null) {
      mOnPlayerTimeUpdateListener.onPlayTimeViewAlpha(alpha, duration);
    }
  }

  protected  void refreshControlSubviewsAlpha(float alpha, float duration) {
    ObjectAnimator fade = GlobalAnimator.getObjectAnimator(mItemLayout.getControlLayout(), new PropertyValuesHolder[] {
        GlobalAnimator.getAlphaHolder(alpha)
    });
    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.playTogether(fade);
    // The duration is in seconds and is converted to milliseconds, so 0.3 becomes a 300 ms fade.
    animatorSet.setDuration((long) (duration * 1000.));
    animatorSet.start();
  }

  private boolean isShownControlLayout() {
    // Only fully opaque controls count as shown, so controls still fading count as hidden.
    return mItemLayout.getControlLayout().getAlpha() < 1 ? false : true;
  }

  private final Runnable updateProgressAction = new Runnable() {
    @Override
    public void run() {
      updateProgressBar();
    }
  };

}
