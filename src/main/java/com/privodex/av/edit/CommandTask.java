/*
 * CommandTask keeps an undo/redo history of track states in three parallel lists (snapshots,
 * commands and options), with mTargetIndex pointing at the current entry. The constructor stores a
 * clone of the starting track as entry 0, paired with a plain Command and an empty option map.
 * Each addCommand first drops any redo entries, applies the command to a clone of the current
 * track, appends the result and moves forward. refreshTargetTrack then copies the entry at the
 * index into mTargetTrack and tells the listener. undo and redo only move the index and refresh,
 * so callers must check undoAvailable or redoAvailable first.
 */
package com.privodex.av.edit;

import com.privodex.av.multitrack.Clip;
import com.privodex.av.multitrack.MultiTrack;
import com.privodex.av.multitrack.addon.Addon;
import com.privodex.av.multitrack.addon.AddonTrackGroup;
import com.privodex.av.multitrack.addon.text.TextAddon;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;

import java.util.ArrayList;
import java.util.List;

public class CommandTask {

    protected MultiTrack mTargetTrack;
    protected List<MultiTrack> mTaskTracks;
    protected List<Command> mTaskCommands;
    protected List<OptionMap> mTaskOptions;

    protected int mTargetIndex;

    protected OnChangeTaskListener mListener;

    public CommandTask(MultiTrack track) {
        mTaskTracks = new ArrayList<>();
        mTaskCommands = new ArrayList<>();
        mTaskOptions = new ArrayList<>();

        // With a null track the lists stay empty and mTargetTrack stays null, so the addCommand
        // methods, which clone mTargetTrack, need a non-null track here.
        if (track != null) {
            mTaskTracks.add(track.clone());
            mTaskCommands.add(new Command());
            mTaskOptions.add(new OptionMap());

            mTargetIndex = 0;

            refreshTargetTrack();
        }
    }

    public MultiTrack getTargetTrack() {
        return mTargetTrack;
    }

    public void setOnChangeTaskListener(OnChangeTaskListener listener) {
        mListener = listener;
    }

    public int getTotalCount() {
        return mTaskTracks.size();
    }

    public int getTaskIndex() {
        return mTargetIndex;
    }

    public void addCommand(Command command, OptionMap option) {
        refreshTasks();

        // Works on a clone so the stored snapshot at the current index keeps its pre-command state
        // for undo.
        MultiTrack track = mTargetTrack.clone();
        command.commandTo(track, option);

        mTaskTracks.add(track);
        mTaskCommands.add(command);
        mTaskOptions.add(option);

        addTargetIndex();
    }

    public void addCommand(Command command, Clip clip, OptionMap option) {
        addCommand(command, clip.getIdentifier().longValue(), option);
    }

    public void addCommand(Command command, long identifier, OptionMap option) {
        refreshTasks();

        MultiTrack track = mTargetTrack.clone();
        // Only the clip with this identifier in the cloned track is changed; the rest of the track
        // is copied unchanged.
        command.commandTo(track.getClip(identifier), option);

        mTaskTracks.add(track);
        mTaskCommands.add(command);
        mTaskOptions.add(option);

        addTargetIndex();
    }

    public void addTrack(MultiTrack track) {
        // Only the track list is rebuilt. The command and option lists keep their size, so for
        // this index refreshTargetTrack's bounds checks can hand the listener a null command and
        // option. Example: at index 2 with 4 tracks, the index becomes 3, tracks 0 to 2 are kept
        // and the new clone is appended as entry 3.
        mTargetIndex = mTargetIndex + 1;

        MultiTrack newTrack = track.clone();
        List<MultiTrack> trackList = new ArrayList<>();
        trackList.addAll(mTaskTracks);

        mTaskTracks.clear();
        for (int i = 0; i < mTargetIndex; i++) {
            mTaskTracks.add(trackList.get(i));
        }

        mTaskTracks.add(newTrack);

        // Edits the snapshot stored in the list itself, not a copy, before it is cloned into
        // mTargetTrack.
        resizeTextAddon(newTrack);
    }

    public void removeLastCommand() {
        // Index 0, the starting state, is never removed. The entry removed is the current one,
        // which is the last only when no redo entries remain. mTargetTrack is not refreshed and
        // the listener is not called.
        if (mTargetIndex > 0) {
            mTaskTracks.remove(mTargetIndex);
            mTaskCommands.remove(mTargetIndex);
            mTaskOptions.remove(mTargetIndex);
            mTargetIndex--;
        }
    }

    private void resizeTextAddon(MultiTrack track) {
        boolean isResizeTrack = false;
        for (AddonTrackGroup group : track.getSortedAddonTrackGroups()) {
            // Only text addons in DESIGN groups get their "size" option set to the track size;
            // mTargetTrack is refreshed only if at least one was changed.
            if (group.getType() == AddonTrackGroup.Type.DESIGN) {
                for (Addon addon : group.getAddons()) {
                    if (addon instanceof TextAddon) {
                        ((TextAddon) addon).getLetterText().editOptionMap("size", track.getSize());
                        isResizeTrack = true;
                    }
                }
            }
        }

        if (isResizeTrack) {
            refreshTargetTrack();
        }
    }

    public boolean redoAvailable() {
        // Example: at index 1 with 3 entries, 2 < 3, so redo is available; at index 2 it is not.
        return ((getTaskIndex() + 1) < getTotalCount());
    }

    public void redo() {
        mTargetIndex++;
        refreshTargetTrack();
    }

    public boolean undoAvailable() {
        return (getTaskIndex() > 0);
    }

    public void undo() {
        mTargetIndex--;
        refreshTargetTrack();
    }

    // Drops every task after the current index.
    protected void refreshTasks() {
        // i stays fixed while n is recomputed after each removal, so entries come off the end
        // until the size equals mTargetIndex + 1. Example: index 1 with 4 entries removes entries
        // 3 and 2.
        for (int i = mTargetIndex + 1, n = getTotalCount(); i < n; n = getTotalCount()) {
            int removeIndex = (n - 1);
            mTaskTracks.remove(removeIndex);
            mTaskCommands.remove(removeIndex);
            mTaskOptions.remove(removeIndex);
        }
    }

    protected void refreshTargetTrack() {
        Log.logInfo("UndoRedo refreshTargetTrack mTargetIndex:" + mTargetIndex + " trackList:" + mTaskTracks.size());

        // An index past the snapshot list leaves mTargetTrack unchanged and sends no notification.
        if (mTaskTracks.size() <= mTargetIndex) {
            return;
        }

        // Cloned so that changes made to the returned target track do not change the history
        // entry.
        mTargetTrack = mTaskTracks.get(mTargetIndex).clone();

        Command command = null;
        if (mTaskCommands.size() > mTargetIndex) {
            command = mTaskCommands.get(mTargetIndex);
        }

        OptionMap option = null;
        if (mTaskOptions.size() > mTargetIndex) {
            option = mTaskOptions.get(mTargetIndex);
        }

        if (mListener != null) {
            mListener.onChangeTask(this, mTargetIndex, command, mTargetTrack, option);
        }
    }

    /**
     * Called after a new entry is appended, so the new index always points at that entry and the
     * listener sees the result of the command.
     */
    protected void addTargetIndex() {
        mTargetIndex++;
        refreshTargetTrack();
    }

    public OptionMap getCurrentTaskOption() {
        // At index 0 this returns the empty map stored by the constructor.
        return (mTargetIndex >= 0) ? mTaskOptions.get(mTargetIndex) : null;
    }

    /**
     * Callback invoked when the current task changes.
     */
    public interface OnChangeTaskListener {

        /**
         * track is the fresh clone held in mTargetTrack, not the stored snapshot.
         */
        void onChangeTask(CommandTask commandTask, int index, Command command, MultiTrack track, OptionMap option);

    }

}
