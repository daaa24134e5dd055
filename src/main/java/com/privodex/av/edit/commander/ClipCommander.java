/*
 * Turns the focused clip into its own one-clip MultiTrack and loads it into the player at time
 * zero. Edits run through a CommandTask bound to that track, so the editing track changes only in
 * performApply, where its first clip replaces the original. Apply and back results report the
 * clip's leading start, nudged by 0.001 s when nonzero. Player events drive the play/pause button,
 * seek bars and time text. The title bar gets a fake-blur background under a translucent black
 * overlay.
 */
package com.privodex.av.edit.commander;

import android.graphics.Color;
import android.view.View;

import com.privodex.R;
import com.privodex.av.edit.ClipCommand;
import com.privodex.av.edit.CommandTask;
import com.privodex.av.edit.Commander;
import com.privodex.av.edit.CommanderBase;
import com.privodex.av.edit.service.PlayerService;
import com.privodex.av.engine.legacy.AVPlayer;
import com.privodex.av.engine.legacy.AVPlayerState;
import com.privodex.av.multitrack.Clip;
import com.privodex.av.multitrack.MultiTrack;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.payment.subscription.SubscriptionLayout;

import java.util.Objects;

public class ClipCommander extends Commander
        implements SubscriptionLayout.OnSubscriptionEventListener {

    @Override
    public Integer defaultLayoutId() { return R.layout.av_clip_commander; }


    // 전용 변수 ///////////////////////////////////////////////////////////

    protected MultiTrack mClipTrack;
    /**
     * Created in initTitleBackgroundOverlayView and removed from mTitleLayout again in destroy.
     */
    protected View mTitleLayoutBackgroundOverlayView;

    // 초기화 메소드 및 초기화 컨트롤 /////////////////////////////////////////////////////////////

    @Override
    public Class defaultCommandClass() {
        return ClipCommand.class;
    }

    @Override
    protected void initEditingTrack() {
        // These three checks only log which tracks already exist; nothing below depends on them.
        if (mTrack != null) {
            Log.logInfo("INIT TRACK");
        }
        if (mEditingTrack != null) {
            Log.logInfo("INIT EDITING TRACK");
        }
        if (mTotalTrack != null) {
            Log.logInfo("INIT TOTAL TRACK");
        }

        // 편집중인 클립으로 MultiTrack 을 만든다.
        mClipTrack = new MultiTrack(mEditingFocusedClip, mTrack, true);

        // MultiTrack 정보를 AvPlayer 에 전달한다.
        if (mPlayer != null && mClipTrack != null) {

            // 기존 트랙으로 고급 트랙 설정을 함께 설정한다.
            initAddonTrackGroupDetails(mClipTrack, mEditingFocusedClip);

            // The add-on track details are set on mClipTrack before it goes to the player, which
            // then starts at Time.zero().
            mPlayer.changeMultiTrack(mClipTrack, true, Time.zero());
        }

        // 작업 위해 사용할 Task 객체 생성하기.
        mTask = new CommandTask(mClipTrack);
        // mTask edits mClipTrack, not mEditingTrack, and this commander is registered for its
        // change events.
        mTask.setOnChangeTaskListener(this);
    }

    @Override
    public void initChildBack() {
        super.initChildBack();

        if (mTitleLayout != null) {
            // The overlay goes in first, at child index 0, so it sits behind the title's other
            // children and darkens the fake-blur background set next.
            initTitleBackgroundOverlayView();
            mTitleLayout.setBackgroundResource(defaultFakeBlurResourceId());
        }
    }

    @Override
    protected void initFinalize() {
        if (Objects.nonNull(mPlayer)) {
            // The player is sought to zero before the superclass finalization runs.
            mPlayer.seekConfirm(Time.zero());
        }

        super.initFinalize();
    }

    @Override
    protected void initFinalizeBack() {
        super.initFinalizeBack();

        if (Objects.nonNull(mPlayer)) {
            // The frame is redrawn only after the superclass back-stage finalization has run.
            mPlayer.refreshFrame();
        }

        // play seekbar 값 설정
        if (mPlayLayout != null) {
            // Posted to the view's message queue rather than set at once, so it runs after work
            // already queued on that view.
            mPlayLayout.post(() -> mPlayLayout.setPlaySeekBarRatio(0));
        }
        if (mFullScreenLayout != null) {
            mFullScreenLayout.setPlaySeekBarValue(0);
        }

        // The total shown is the clip's ranged duration, the same value getTimeTextTotalTime
        // returns, with the current time at 0.
        if (mEditingFocusedClip != null) {
            // time text (present time, total time) 설정
            refreshTimeText(0.0, mEditingFocusedClip.getDurationPassRanged().getSeconds());
        }
    }

    protected void initTitleBackgroundOverlayView() {
        mTitleLayoutBackgroundOverlayView = new View(getContext());
        mTitleLayoutBackgroundOverlayView.setBackgroundColor(Color.BLACK);
        mTitleLayoutBackgroundOverlayView.setAlpha(0.25f);
        // Alpha 0.25 on black darkens whatever is drawn under it by a quarter.
        mTitleLayout.addView(mTitleLayoutBackgroundOverlayView, 0);
    }

    @Override
    public void destroy() {
        if (mTitleLayoutBackgroundOverlayView != null) {
            // Guarded by the overlay, not by mTitleLayout, because the overlay exists only when
            // mTitleLayout did.
            mTitleLayout.removeView(mTitleLayoutBackgroundOverlayView);
        }
        super.destroy();
    }

    // 데이터 관리 및 표시 ///////////////////////////////////////////////////////////////////////

    @Override
    public Time getTimeTextTotalTime() {
        // Clip 의 TimeText 는 편집중인 클립의 시간으로 표시해야 하기 때문에, 오버라이드한다.
        return mEditingFocusedClip.getDurationPassRanged();
    }

    // ApplyEventListener ///////////////////////////////////////////////////////////////////////////////

    @Override
    public void performCommandApply(boolean animate, Runnable completion) {
        // Total commands are run before the result is built, so getEditedCommand() reflects them.
        performCommandTotal();

        // 시작 시간이 0이 아니면 0.001초를 더한다.
        Time time = mEditingFocusedClip != null ? mEditingFocusedClip.getLeadingStart() : Time.zero();
        // A start of 2.5 s becomes 2.501 s, while a start of zero, or no focused clip at all,
        // stays at zero.
        if (!time.isZero()) {
            time = time.add(new Time(0.001));
        }

        if (Objects.nonNull(mListener)) {
            // A NORMAL result carries the edited command, the editing track, the focused clip, the
            // adjusted time, and the caller's animate flag and completion.
            CommanderBase.ApplyResult result =  CommanderBase.ApplyResult.newResult(getEditedCommand(),
                    CommanderBase.ApplyResult.Type.NORMAL,
                    mEditingTrack,
                    mEditingFocusedClip,
                    time,
                    animate,
                    completion
            );
            mListener.onCommandApply(this, result);
        }
    }

    @Override
    public void performApply() {
        // The edited result is the first clip of the one-clip track; if it is null the editing
        // track is left as is, but super.performApply still runs.
        Clip editedClip = mClipTrack.getFirstClip();

        if (editedClip != null) {
            // 편집된 클립으로 원래 클립을 교체한다.
            mEditingTrack.replaceClip(mEditingFocusedClip, editedClip);
            // The track is refreshed after the swap so it accounts for the new clip.
            mEditingTrack.refresh();
        }

        super.performApply();
    }

    @Override
    public void performCommandBack(boolean animate, Runnable completion) {
        // 시작 시간이 0이 아니면 0.001초를 더한다.
        Time time = Time.zero();
        // Uses the same leading start plus 0.001 s rule as performCommandApply, so back and apply
        // report the same position.
        if (mEditingFocusedClip != null) {
            time = mEditingFocusedClip.getLeadingStart();
        }
        if (!time.isZero()) {
            time = time.add(new Time(0.001));
        }
        if (Objects.nonNull(mListener)) {
            CommanderBase.BackResult result = CommanderBase.BackResult.newResult(
                    time,
                    animate, completion
            );
            mListener.onCommandBack(this, result);
        }
    }


    // PlayerServiceListener /////////////////////////////////////////////////////////////////


    @Override
    public void onPlayerServiceEvent(AVPlayer player, AVPlayerState.Event event, OptionMap params) {
        if (event == AVPlayerState.Event.PLAY) {
            // PLAY and PAUSE only toggle the play/pause control; seek bars and times are left
            // alone.
            mControlLayout.setPlayPause(true);

        } else if (event == AVPlayerState.Event.PAUSE) {
            mControlLayout.setPlayPause(false);

        } else if (event.isProgressing()) {
            // Every progressing event updates the seek bar and time text, and the full-screen
            // layout too when present.
            refreshPlayerSeekBar();
            refreshTimeText();

            if (mFullScreenLayout != null) {
                mFullScreenLayout.refreshTimeText();
                mFullScreenLayout.setPlaySeekBarValue((float) PlayerService.service().getTimeRatio());
            }

        } else if (event == AVPlayerState.Event.END) {
            // At END the seek bar is refreshed before setFinishPlayer, and the time text after it.
            refreshPlayerSeekBar();
            setFinishPlayer();
            refreshTimeText();
        }
    }

    public void refreshPlayerSeekBar() {
        float timeRatio = (float) PlayerService.service().getTimeRatio();
        // Ratios above 1 are capped, so 1.03 becomes 1, while 0.4 passes through unchanged.
        timeRatio = timeRatio > 1 ? 1 : timeRatio;

        // 플레이어 세크바 설정
        if (mPlayLayout != null) {
            mPlayLayout.setPlaySeekBarRatio(timeRatio);
        }
    }


    // 기본 값 //////////////////////////

    @Override
    public String defaultTitle() {
        return "Clip";
    }

}
