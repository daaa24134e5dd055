/*
 * Groups a JBVideoDecoder's mutable state into plain holders: playback mode with sync and EOS
 * bookkeeping, seek progress positions, codec lifecycle stage, run flags for resume, enable,
 * disable and force seek, and audio-sync flags. The fields are plain values, read and written
 * directly through accessors or field access, with no locking. A new holder starts with play in
 * PAUSE, seek in SEEK_CONFIRM and codec in CODEC_RELEASED. Each enum's asInt gives every constant
 * a fixed code.
 */
package com.privodex.av.engine.legacy.decoder;

public class JBVideoDecoderState {

    /////////////////////////////////////////////////
    //  Play State
    /////////////////////////////////////////////////
    static class PlayState {

        public enum Type
        {
            PLAY,       // 디코딩 진행
            PAUSE,      // 디코딩 대기
            INTERRUPT,  // 디코딩 인트럽트 (seek 동작 인트럽트)
            FINISH;     // thread 종료

            /**
             * The codes 0 to 3 follow declaration order. The switch covers every constant, so the
             * final return 0 is there only because Java requires a return after it.
             */
            int asInt() {
                switch (this) {
                    case PAUSE:    return 1;
                    case INTERRUPT: return 2;
                    case FINISH:   return 3;
                    case PLAY:     return 0;
                }
                return 0;
            }
        }

        public boolean needVideoWait = false;
        public boolean videoContinue = false;
        public long resumeSeekPos = 0;
        public boolean hadFirstFrame = false;
        public long firstFrameGap = 0;

        public boolean isEOS = false;
        public long EOSTime = 0;
        /**
         * Stays -1 until passCheck handles a range and sets it to the range's upper end plus one
         * frame duration.
         */
        public long passrangeProcDelta = -1;
        public long passrangeGap = 0;

        public long lastAudioTime = 0;
        /**
         * -1 means no input sample time has been recorded yet.
         */
        public long lastInputSampleTime = -1;
        public long frameStartTime;
        public long lastVideoTime;

        /**
         * Force-seek request: the flag, the target position, a label for where the request came
         * from (empty by default) and a callback.
         */
        public boolean needForceSeek = false;
        public long reqForceSeekPos = 0;
        public String forceSeekReqFrom = "";
        public boolean flagForce = false;
        public JBVideoDecoder.ForceSeekCallback forceSeekCallback;

        /**
         * A new PlayState starts paused, so isPause is true until the type is changed.
         */
        public Type type = Type.PAUSE;

        public PlayState() {}

        public boolean isPause() { return type == Type.PAUSE; }
        public boolean interruptedFlag() { return type == Type.INTERRUPT; }
        public boolean threadFinish() { return type == Type.FINISH; }
        public Type getType() { return type; }
        public void setType(Type type) { this.type = type; }
    }


    /////////////////////////////////////////////////
    // Seek State
    /////////////////////////////////////////////////
    static class SeekState {

        /** 코덱이 진행되다가 멈춘 seek 직전 시간 **/
        long beforeSeekDirectPos = -1;
        /** extractor 가 멈춘 seek 직전 시간 **/
        long beforeSeekDirectExtractPos = -1;
        /** 새로운 Seek Time 을 받고 확정을 지은 seek 직전 시간 **/
        long beforeSeekConfirmPos = -1;
        /** precise seek 수행시 원하는 seek pos 와 그전에 seek 를 수행한 현재 seek pos 의 차이값 **/
        long deltaTimeUS = -1;
        /** seek 성공한 신규 seek 시간 **/
        long seekNewPos = -1;
        /**
         * Unlike the other positions in this holder, this starts at 0, not -1.
         */
        long currentSeekTime = 0;
        /** 최근 SeekReq시간 **/
        long prevSeekReqTime = -1;
        /** 직전에 발생된 ForceSeek 의 seek 시간 **/
        long beforeForceSeekPos = -1;

        /**
         * Seek phases; asInt numbers them 0 to 5 in declaration order.
         */
        enum Type {
            NONE,
            SEEK_DIRECT,    // 직접 seek
            SEEK_REQ,       // seek 진행중
            SEEK_CONFIRM,   // seek 결과 도출
            SEEK_NEXT,      // next seek
            SEEK_PREV;      // prev seek

            int asInt() {
                switch (this) {
                    case NONE: return 0;
                    case SEEK_DIRECT: return 1;
                    case SEEK_REQ: return 2;
                    case SEEK_CONFIRM: return 3;
                    case SEEK_NEXT: return 4;
                    case SEEK_PREV: return 5;
                }
                return 0;
            }
        };

        /**
         * Starts in SEEK_CONFIRM, so a fresh holder reports isSeekConfirm as true.
         */
        Type type = SeekState.Type.SEEK_CONFIRM;

        public SeekState() {}

        public boolean isNextSeek() { return type == Type.SEEK_NEXT; }
        public boolean isPrevSeek() { return type == Type.SEEK_PREV; }
        public boolean isSeekConfirm() { return type == Type.SEEK_CONFIRM; }
        /**
         * Checks SEEK_DIRECT only, not SEEK_REQ or SEEK_CONFIRM.
         */
        public boolean isSeeked() { return type == Type.SEEK_DIRECT; }
        public Type getType() { return type; }
        public void setType(Type type) { this.type = type; }
    }


    /////////////////////////////////////////////////
    // Codec State
    /////////////////////////////////////////////////
    static class CodecState {

        /**
         * Codec lifecycle stages in the order listed, from a create request to fully released;
         * asInt numbers them 0 to 7.
         */
        public enum Type {
            NONE,
            CODEC_CREATE_REQ,
            CODEC_CREATING,
            CODEC_CREATED,
            CODEC_STARTED,
            CODEC_RELEASE_REQ,
            CODEC_RELEASING,
            CODEC_RELEASED;

            public int asInt() {
                switch (this) {
                    case NONE: return 0;
                    case CODEC_CREATE_REQ: return 1;
                    case CODEC_CREATING: return 2;
                    case CODEC_CREATED: return 3;
                    case CODEC_STARTED: return 4;
                    case CODEC_RELEASE_REQ: return 5;
                    case CODEC_RELEASING: return 6;
                    case CODEC_RELEASED: return 7;
                }
                return 0;
            }
        };

        /**
         * Starts at CODEC_RELEASED, so isShareCodecReleased is true before any codec is created.
         */
        public Type type = Type.CODEC_RELEASED;

        public CodecState() {}

        /**
         * isDecoderRelease and isDecoderCreate test the request stages, not whether the release or
         * creation has finished.
         */
        public boolean isDecoderRelease() { return type == Type.CODEC_RELEASE_REQ; }
        public boolean isDecoderReleasing() { return type == Type.CODEC_RELEASING; }
        public boolean isDecoderCreating() { return type == Type.CODEC_CREATING; }
        public boolean isDecoderCreate() { return type == Type.CODEC_CREATE_REQ; }
        public boolean isShareCodecReleased() { return type == Type.CODEC_RELEASED; }
        public boolean isStarted() { return type == Type.CODEC_STARTED; }

        public void setType(Type newType) { type = newType; }

        /**
         * -1 until set.
         */
        public long enableSeekPos = -1;
        public boolean extractorInitialized = false;

    }

    /////////////////////////////////////////////////
    // Run State
    /////////////////////////////////////////////////
    public static class RunState {

        /**
         * All four flags start false; each has a getter and a setter that share its name and
         * differ only by the argument.
         */
        public boolean resumeRunning = false;
        public boolean isEnabling = false;
        public boolean isDisabling = false;
        public boolean isForceSeekRunning = false;

        public boolean resumeRunning() { return resumeRunning; }
        public void resumeRunning(boolean resumeRunning) { this.resumeRunning = resumeRunning; }
        public boolean isEnabling() { return isEnabling; }
        public void isEnabling(boolean isEnabling) { this.isEnabling = isEnabling; }
        public boolean isDisabling() { return isDisabling; }
        public void isDisabling(boolean isDisabling) { this.isDisabling = isDisabling; }
        public boolean isForceSeekRunning() { return isForceSeekRunning; }
        public void isForceSeekRunning(boolean isForceSeekRunning) { this.isForceSeekRunning = isForceSeekRunning; }
    }


    ///////////////////////////////////////////////
    ///  Audio Sync State
    /////////////////////////////////////////////////
    static class AudioSyncState {

        /**
         * Both audio sync flags start false and use the same shared-name getter and setter pattern
         * as RunState.
         */
        boolean audioSyncWait = false;
        boolean audioFrameReceived = false;

        public AudioSyncState() {}

        public boolean audioSyncWait() { return audioSyncWait; }
        public void audioSyncWait(boolean audioSyncWait) { this.audioSyncWait = audioSyncWait; }

        public boolean audioFrameReceived() { return audioFrameReceived; }
        public void audioFrameReceived(boolean audioFrameReceived) { this.audioFrameReceived = audioFrameReceived; }
    }


}
