/*
 * Creates the GL process for a transition and matches existing processes to transitions by name.
 * Complex transitions become a GLProcessGroup filled from the process-list entry of their process
 * info. Other transitions go through GLProcessCreator, and if it yields nothing, a filter is
 * created by matching the transition's class name. Every process returned is named after its
 * transition, and similarProcess compares exactly that name, so creation and matching stay tied
 * together.
 */
package com.privodex.av.multitrack.gl;

import com.privodex.av.multitrack.transition.AssetTransition;
import com.privodex.av.multitrack.transition.ComplexTransition;
import com.privodex.av.multitrack.transition.ProcessTransition;
import com.privodex.av.multitrack.transition.Transition;
import com.privodex.gl.filter.transition.GLFilterTransitionBasic;
import com.privodex.gl.filter.transition.GLFilterTransitionBlur;
import com.privodex.gl.filter.transition.GLFilterTransitionDissolve;
import com.privodex.gl.filter.transition.GLFilterTransitionFadeBlack;
import com.privodex.gl.filter.transition.GLFilterTransitionFadeWhite;
import com.privodex.gl.filter.transition.GLFilterTransitionHSplit;
import com.privodex.gl.filter.transition.GLFilterTransitionMask;
import com.privodex.gl.filter.transition.GLFilterTransitionPush;
import com.privodex.gl.filter.transition.GLFilterTransitionSlide;
import com.privodex.gl.filter.transition.GLFilterTransitionUncover;
import com.privodex.gl.filter.transition.GLFilterTransitionVSplit;
import com.privodex.gl.filter.transition.GLFilterTransitionWipe;
import com.privodex.gl.process.GLProcess;
import com.privodex.gl.process.GLProcessGroup;
import com.privodex.gl.process.creator.GLProcessCreator;

import java.util.List;

public class GLTrackProcessAddTransition {

    public static GLProcess createProcessWithTransition(GLTrackProcess trackProcess, Transition transition) {

        GLProcess process = null;

        if (transition instanceof ComplexTransition) {
            // The process-list entry is read as a raw List and passed as-is to
            // GLProcessCreator.getProcesses together with the track's GL context.
            List processInfos = (List) ((ComplexTransition) transition).processInfo().get("process-list");

            GLProcessGroup processGroup = new GLProcessGroup(trackProcess.getGLContext());
            processGroup.setProcesses(GLProcessCreator.getProcesses(processInfos, null, trackProcess.getGLContext()));

            process = processGroup;

        } else {
            // The class-name fallback runs only when the creator returns null. A transition that
            // is neither an asset nor a process transition then yields null.
            process = GLProcessCreator.getProcess(transition.processInfo(), null, trackProcess.getGLContext());

            // 생성하지 못한 경우 클래스 이름으로 트랜지션 필터를 직접 생성합니다.
            if (process == null) {
                if (transition instanceof AssetTransition) {
                    process = createFilterTransitionMask(trackProcess, (AssetTransition) transition);
                } else if (transition instanceof ProcessTransition) {
                    process = createFilterTransitionBasic(trackProcess, (ProcessTransition) transition);
                }
            }
        }

        if (process != null) {
            // The name set here is the key that similarProcess compares, which is what lets
            // changeTransition reuse this process on later calls.
            process.setName(transition.getName());
        }

        return process;
    }

    public static boolean similarProcess(GLProcess process, Transition transition) {

        // A null on either side never matches; otherwise the match depends only on the process
        // name equalling the transition name.
        if (process == null || transition == null) {
            return false;
        }

        return process.getName().equals(transition.getName());
    }

    public static GLFilterTransitionBasic createFilterTransitionBasic(GLTrackProcess trackProcess, ProcessTransition transition) {

        String transitionFilterClassName = transition.getClassName();
        GLFilterTransitionBasic transitionFilter = null;

        if (transitionFilterClassName == null || transitionFilterClassName.isEmpty()) {
            // TODO Invalid class name.
        }
        else {
            // Class names are compared exactly, by simple name, against a fixed set of transition
            // filter classes. An unrecognised name leaves the result null.
            if (transitionFilterClassName.equals("GLFilterTransitionBasic")) {
                transitionFilter = new GLFilterTransitionBasic(trackProcess.getGLContext());
            }
            else if (transitionFilterClassName.equals("GLFilterTransitionBlur")) {
                transitionFilter = new GLFilterTransitionBlur(trackProcess.getGLContext());
            }
            else if (transitionFilterClassName.equals("GLFilterTransitionDissolve")) {
                transitionFilter = new GLFilterTransitionDissolve(trackProcess.getGLContext());
            }
            else if (transitionFilterClassName.equals("GLFilterTransitionFadeBlack")) {
                transitionFilter = new GLFilterTransitionFadeBlack(trackProcess.getGLContext());
            }
            else if (transitionFilterClassName.equals("GLFilterTransitionFadeWhite")) {
                transitionFilter = new GLFilterTransitionFadeWhite(trackProcess.getGLContext());
            }
            else if (transitionFilterClassName.equals("GLFilterTransitionHSplit")) {
                transitionFilter = new GLFilterTransitionHSplit(trackProcess.getGLContext());
            }
            else if (transitionFilterClassName.equals("GLFilterTransitionPush")) {
                transitionFilter = new GLFilterTransitionPush(trackProcess.getGLContext());
            }
            else if (transitionFilterClassName.equals("GLFilterTransitionSlide")) {
                transitionFilter = new GLFilterTransitionSlide(trackProcess.getGLContext());
            }
            else if (transitionFilterClassName.equals("GLFilterTransitionUncover")) {
                transitionFilter = new GLFilterTransitionUncover(trackProcess.getGLContext());
            }
            else if (transitionFilterClassName.equals("GLFilterTransitionVSplit")) {
                transitionFilter = new GLFilterTransitionVSplit(trackProcess.getGLContext());
            }
            else if (transitionFilterClassName.equals("GLFilterTransitionWipe")) {
                transitionFilter = new GLFilterTransitionWipe(trackProcess.getGLContext());
            }
            else if (transitionFilterClassName.equals("GLFilterTransitionMask")) {
                transitionFilter = new GLFilterTransitionMask(trackProcess.getGLContext());
            }

            // Time range and name are set at creation, so the filter is ready to be matched and
            // drawn before changeProcess refreshes it.
            if (transitionFilter != null) {
                transitionFilter.setTimeRange(transition.getTimeRange());
                transitionFilter.setName(transition.getName());
            }
        }

        return transitionFilter;
    }

    public static GLFilterTransitionBasic createFilterTransitionMask(GLTrackProcess trackProcess, AssetTransition transition) {

        String transitionFilterClassName = transition.getClassName();
        GLFilterTransitionBasic transitionFilter = null;

        if (transitionFilterClassName == null || transitionFilterClassName.isEmpty()) {
            // TODO Invalid class name.
        }
        else {
            // Asset transitions resolve only the mask filter name; any other class name returns
            // null.
            if (transitionFilterClassName.equals("GLFilterTransitionMask")) {
                transitionFilter = new GLFilterTransitionMask(trackProcess.getGLContext());
            }

            if (transitionFilter != null) {
                transitionFilter.setTimeRange(transition.getTimeRange());
                transitionFilter.setName(transition.getName());
            }
        }

        return transitionFilter;
    }

    public static GLFilterTransitionBasic createFilterTransitionComplex(GLTrackProcess trackProcess, ComplexTransition transition) {

        String transitionFilterClassName = transition.getClassName();
        GLFilterTransitionBasic transitionFilter = null;

        if (transitionFilterClassName == null || transitionFilterClassName.isEmpty()) {
            // TODO Invalid class name.
        }
        else {
            // Complex transitions also resolve only the mask filter name here, and the filter gets
            // the transition's time range and name when it is created.
            if (transitionFilterClassName.equals("GLFilterTransitionMask")) {
                transitionFilter = new GLFilterTransitionMask(trackProcess.getGLContext());
            }

            if (transitionFilter != null) {
                transitionFilter.setTimeRange(transition.getTimeRange());
                transitionFilter.setName(transition.getName());
            }
        }

        return transitionFilter;
    }
}
