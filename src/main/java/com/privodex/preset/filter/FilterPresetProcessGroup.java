/*
 * Composite preset step that holds child steps in insertion order and may nest further groups.
 * getIterator flattens the tree depth-first into leaf steps only. getGLProcess builds one
 * GLProcessGroup with group opacity enabled and adds each child's GL process in the same order.
 * Children come in through addProcess or through the live list that getProcesses returns.
 */
package com.privodex.preset.filter;

import com.privodex.gl.GLContext;
import com.privodex.gl.process.GLProcess;
import com.privodex.gl.process.GLProcessGroup;
import com.privodex.lang.OptionMap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FilterPresetProcessGroup extends FilterPresetProcess {

    protected List<FilterPresetProcess> mProcesses = new ArrayList<>();

    public List<FilterPresetProcess> getProcesses() {
        return mProcesses;
    }

    public void addProcess(FilterPresetProcess process) {
        mProcesses.add(process);
    }

    /**
     * For children [A, group(B, C), D] this yields A, B, C, D; group nodes themselves never
     * appear, and an empty nested group adds nothing.
     */
    public Iterator<FilterPresetProcess> getIterator() {
        List<FilterPresetProcess> list = new ArrayList<>();
        for (FilterPresetProcess process : mProcesses) {
            if (process instanceof FilterPresetProcessGroup) {
                Iterator<FilterPresetProcess> iterator = ((FilterPresetProcessGroup) process).getIterator();
                while (iterator.hasNext()) {
                    list.add(iterator.next());
                }
            } else {
                list.add(process);
            }
        }

        return list.iterator();
    }

    public GLProcess getGLProcess(boolean isThumbnail) {
        return getGLProcess(isThumbnail, new OptionMap(), GLContext.defaultContext());
    }

    @Override
    public GLProcess getGLProcess(boolean isThumbnail, OptionMap options, GLContext glContext) {
        GLProcessGroup group = new GLProcessGroup(glContext);

        // A plain GROUP is named "Opacity"; any other type keeps its own name, such as "TTVGroup".
        if (mType == Type.GROUP) {
            group.setName(Type.OPACITY.toString());
        } else {
            group.setName(mType.toString());
        }
        group.setGroupOpacityEnabled(true);

        for (FilterPresetProcess process : mProcesses) {
            // Complex processes are left out of thumbnails.
            if (isThumbnail && process.isComplex()) {
                continue;
            }

            GLProcess childProcess = process.getGLProcess(isThumbnail, options, glContext);
            // Children whose type has no GL branch return null and are skipped, so the group can
            // end up with fewer processes than mProcesses, or none.
            if (childProcess != null) {
                group.addProcess(childProcess);
            }
        }

        return group;
    }

    @Override
    public String toString() {
        return "FilterPresetProcessGroup{" +
                "type='" + mType.toString() + '\'' +
                " processes=" + mProcesses +
                '}';
    }
}
