/*
 * Groups the mutable state records that AVBasicDecoder keeps in atomic references: Play for
 * playback status and timing, Codec for the codec lifecycle, Sync for two wait flags, Run for
 * operations in progress, and Seek for the seek mode and positions. The decoder reads and changes
 * these objects' fields in place through get(), so the atomic reference covers swapping a whole
 * object, not single field writes.
 */
package com.privodex.av.engine.legacy.decoder;

public class AVBasicDecoderState {
    // PlayState: Play / Pause / Interrupt / Finish
    static class Play {
        /**
         * PAUSE, INTERRUPT and FINISH are tested by isPause, interruptedFlag and threadFinish;
         * PLAY has no test method.
         */
        public enum Status {
            /**
             * The int values only feed asInt; comparisons in these classes use the enum constants.
             */
            PLAY(0), PAUSE(1), INTERRUPT(2), FINISH(3);
            int value;
            Status(int value) { this.value = value; }
            int asInt() { return value; }
        }

        // Properties for Sync Process.
        public boolean needVideoWait = false;
        public boolean videoContinue = false;
        public long resumeSeekPos = 0;
        public long videoStartTime;
        public long lastVideoTime;
        public boolean hadFirstFrame = false;
        public long firstFrameGap = 0;
        /**
         * Set by markPlayEos and cleared by unmarkPlayEos in AVBasicDecoder; neither touches
         * EosTime.
         */
        public boolean isEos = false;
        public long EosTime = 0;

        // Audio proc
        public long passrangeProcDelta = -1;
        public long passrangeGap = 0;
        public long lastAudioTime = 0;
        public long lastInputSampleTime =-1;

        // Force seek properties.
        public boolean needForceSeek = false;
        public long reqForceSeekPos = 0;
        public String forceSeekReqFrom = "";
        public boolean flagForce = false;

        public JBVideoDecoder.ForceSeekCallback forceSeekCallback;

        /**
         * A new Play starts paused, so isPause is true until the status is changed.
         */
        public Status status = Status.PAUSE;
        public Status getStatus() {
            return status;
        }

        public void setStatus(Status status) {
            this.status = status;
        }

        public Play() {

        }

        public boolean isPause() {
            return status == Status.PAUSE;
        }

        public boolean interruptedFlag() {
            return status == Status.INTERRUPT;
        }

        public boolean threadFinish() {
            return status == Status.FINISH;
        }
    }

    // CodecState: CodecRelease / CodecCreate / CodecStart values
    static class Codec {
        public enum Status {
            NONE(0),
            CODEC_CREATE_REQ(1), CODEC_CREATING(2), CODEC_CREATED(3), CODEC_STARTED(4),
            CODEC_RELEASE_REQ(5), CODEC_RELEASING(6), CODEC_RELEASED(7);

            int value;
            Status(int value) { this.value = value; }
            public int asInt() { return value; }
        }

        public Status status;

        public Codec() {
            // Starts in CODEC_RELEASED, so isShareCodecReleased is true for a new state.
            status = Status.CODEC_RELEASED;
        }

        /**
         * True for the release request, not for a finished release; CODEC_RELEASED is tested by
         * isShareCodecReleased.
         */
        public boolean isDecoderRelease() {
            return status == Status.CODEC_RELEASE_REQ;
        }

        public boolean isDecoderReleasing() {
            return status == Status.CODEC_RELEASING;
        }

        public boolean isDecoderCreating() {
            return status == Status.CODEC_CREATING;
        }

        /**
         * Likewise true for the create request, while isDecoderCreating tests CODEC_CREATING.
         */
        public boolean isDecoderCreate() {
            return status == Status.CODEC_CREATE_REQ;
        }

        public boolean isShareCodecReleased() {
            return status == Status.CODEC_RELEASED;
        }

        public boolean isStarted() {
            return status == Status.CODEC_STARTED;
        }

        public void setStatus(Status status) {
            this.status = status;
        }

        public long enableSeekPos = -1;
        /**
         * Set true by AVBasicDecoder.createExtractor and false by destroyExtractor.
         */
        public boolean extractorInitialized = false;
    }

    static class Sync {
        boolean wait = false;
        boolean frameReceived = false;

        public boolean isWait() {
            return wait;
        }

        public void setWait(boolean wait) {
            this.wait = wait;
        }

        public boolean isFrameReceived() {
            return frameReceived;
        }

        public void setFrameReceived(boolean frameReceived) {
            this.frameReceived = frameReceived;
        }

        /**
         * Both flags start false, the same as their field initializers.
         */
        public Sync() {
            this.wait = false;
            this.frameReceived = false;
        }
    }

    public static class Run {
        public boolean resumeRunning = false;

        public boolean enabling = false;
        public boolean disabling = false;
        public boolean seekRunning = false;

        /**
         * resumeRunning is both a field and an overloaded getter and setter pair; the other three
         * flags use is and set accessors.
         */
        public boolean resumeRunning() {
            return resumeRunning;
        }

        public void resumeRunning(boolean resumeRunning) {
            this.resumeRunning = resumeRunning;
        }

        public boolean isEnabling() {
            return enabling;
        }

        public void setEnabling(boolean enabling) {
            this.enabling = enabling;
        }

        public boolean isDisabling() {
            return disabling;
        }

        public void setDisabling(boolean disabling) {
            this.disabling = disabling;
        }

        public boolean isSeekRunning() {
            return seekRunning;
        }

        public void setSeekRunning(boolean seekRunning) {
            this.seekRunning = seekRunning;
        }

        public Run() {
        }
    }

    // SeekState: Next / Prev / Direct / Confirm values
    static class Seek {
        /**
         * NONE exists, but a new Seek starts in SEEK_CONFIRM.
         */
        enum Status {
            NONE(0), SEEK_DIRECT(1), SEEK_REQ(2), SEEK_CONFIRM(3), SEEK_NEXT(4), SEEK_PREV(5);
            int value;
            Status(int value) { this.value = value; }
            int asInt() { return value; }
        }

        Status status;
        /**
         * Times and positions default to -1, except currentSeekTime at 0.
         */
        long deltaTimeUS = -1;
        long currentSeekTime = 0;
        long prevSeekReqTime = -1;
        long seekNewPos = -1;
        long beforeForceSeekPos = -1;
        long beforeSeekDirectPos = -1;
        long beforeSeekDirectExtractPos = -1;
        long beforeSeekConfirmPos = -1;

        public Status getStatus() {
            return status;
        }

        public void setStatus(Status status) {
            this.status = status;
        }

        public Seek() {
            // Starting in SEEK_CONFIRM makes isSeekConfirm true for a fresh decoder.
            this.status = Status.SEEK_CONFIRM;
        }

        public boolean isNext() {
            return status == Status.SEEK_NEXT;
        }

        public boolean isPrev() {
            return status == Status.SEEK_PREV;
        }

        public boolean isConfirm() {
            return status == Status.SEEK_CONFIRM;
        }

        public boolean isDirect() {
            return status == Status.SEEK_DIRECT;
        }
    }
}
