/*
 * Runs a list of child processes in order as one process, feeding each child's output buffer into
 * the next and skipping GLProcessSkip children. mProcesses and mProcessOpacities are parallel
 * lists: addProcess, insertProcess and removeProcess change both at the same index, and the stored
 * value is the child's own opacity when it joined. When group opacity is enabled, the group scales
 * each child's opacity by its own. The transform-mode and square-fit setters push the value down
 * to the leaf processes found by flattening nested groups, then keep it on the group as well.
 */
package com.privodex.gl.process;

import com.privodex.gl.GLContext;
import com.privodex.gl.GLInterface;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.model.GLTransformMode;

import java.util.ArrayList;
import java.util.List;

public class GLProcessGroup extends GLProcess implements GLInterface.ResultTransformMode, GLInterface.TextureTransformMode, GLInterface.SquareFitEnabled {
	
	/**
	 * Base opacity of each child, aligned by index with mProcesses; setOpacity multiplies these
	 * bases, not the children's current values, so repeated calls never compound.
	 */
	protected List<Float> mProcessOpacities;
	protected List<GLProcess> mProcesses;
	/**
	 * When false, children keep their own opacity and the group's opacity is not passed down to
	 * them.
	 */
	protected boolean mGroupOpacityEnabled;
	
	protected GLProcessGroup() {
		super();
	}
	
	public GLProcessGroup(GLContext context) {
		super();
		initContext(context);
	}
	
	public GLProcessGroup(GLProcessGroup group) {
		super(group);
		initProcessGroup(group);
	}
	
	@Override
	protected void initContext(GLContext context) {
		super.initContext(context);
		
		// Both lists start empty here; addProcess and the copy path in initProcessGroup append to
		// them, so they must exist first.
		mProcessOpacities = new ArrayList<>();
		mProcesses = new ArrayList<>();
		mGroupOpacityEnabled = false;
	}
	
	/**
	 * Children are cloned, so the copy owns its own process objects. Only direct children are
	 * cloned, one per stored opacity, so mProcessOpacities keeps lining up with mProcesses.
	 */
	protected void initProcessGroup(GLProcessGroup group) {
		
		// Clone Processes
		for (GLProcess process : group.getProcesses()) {
			addProcess(process.clone());
		}
		
		// Init Opacities
		mProcessOpacities.clear();
		mProcessOpacities.addAll(group.mProcessOpacities);
		
		// Init Variables
		mGroupOpacityEnabled = group.mGroupOpacityEnabled;
		
		// The copy starts with transform modes NONE and square fit off instead of taking the
		// source's settings.
		mTextureTransformMode = GLTransformMode.NONE;
		mResultTransformMode = GLTransformMode.NONE;
		mSquareFitEnabled = false;
		
	}
	
	@Override
	public void setTextureTransformMode(GLTransformMode mode) {
		
		// All process's subProcesses setTextureTransformMode.
		for (GLProcess process : getProcessList()) {
			// getProcessList returns leaves only, so nested groups are reached through their
			// children, but this loop does not set their own mode.
			if (process instanceof GLInterface.TextureTransformMode) ((GLInterface.TextureTransformMode)process).setTextureTransformMode(mode);
		}
		super.setTextureTransformMode(mode);
	}
	
	@Override
	public void setResultTransformMode(GLTransformMode mode) {
		
		// All process's subProcesses setResultTransformMode.
		for (GLProcess process : getProcessList()) {
			if (process instanceof GLInterface.ResultTransformMode) ((GLInterface.ResultTransformMode)process).setResultTransformMode(mode);
		}
		super.setResultTransformMode(mode);
	}
	
	@Override
	public void setSquareFitEnabled(boolean enable) {
		
		// All process's subProcesses setSquareFitEnabled.
		for (GLProcess process : getProcessList()) {
			if (process instanceof GLInterface.SquareFitEnabled) ((GLInterface.SquareFitEnabled)process).setSquareFitEnabled(enable);
		}
		super.setSquareFitEnabled(enable);
	}
	
	/**
	 * Recursively flattens nested groups into their leaf processes, depth first and in order; the
	 * groups themselves are left out. Example: [A, G[B, C], D] yields [A, B, C, D]. A new list is
	 * built on each call.
	 */
	public List<GLProcess> getProcessList() {
		List<GLProcess> processList = new ArrayList<>();
		
		for (GLProcess process : mProcesses) {
			if (process instanceof GLProcessGroup) {
				for (GLProcess subProcess : ((GLProcessGroup)process).getProcessList()) {
					processList.add(subProcess);
				}
			} else {
				processList.add(process);
			}
		}
		
		return processList;
	}
	
	public List<GLProcess> getProcesses() {
		// Returns a copy, so callers can add or remove entries without touching the group's lists.
		return new ArrayList<>(mProcesses);
	}
	
	public GLProcess getProcess(int index) {
		// An index past the end gives null; a negative index still reaches get and throws.
		if (mProcesses.size() > index) return mProcesses.get(index);
		return null;
	}
	
	public int getProcessesCount() {
		return mProcesses.size();
	}
	
	public int getProcessesCountIgnoringSkip() {
		// Counts only direct GLProcessSkip children, not skips inside nested groups. Example: 5
		// children with 2 skips gives 3.
		return getProcessesCount() - getSkipCount();
	}
	
	public int getSkipCount() {
		int skipCount = 0;
		for (GLProcess process : mProcesses) {
			if (process instanceof GLProcessSkip) skipCount++;
		}
		
		return skipCount;
	}
	
	public void setProcesses(List<GLProcess> processes) {
		mProcesses = processes;
	}
	
	public boolean isGroupOpacityEnabled() {
		return mGroupOpacityEnabled;
	}
	
	public void setGroupOpacityEnabled(boolean groupOpacityEnabled) {
		mGroupOpacityEnabled = groupOpacityEnabled;
	}
	
	@Override
	public void setOpacity(float opacity) {
		super.setOpacity(opacity);
		
		// Processes.
		if (isGroupOpacityEnabled()) {
			for (int i=0; i<mProcesses.size(); i++) {
				// Example: base 0.8 with group opacity 0.5 sets the child to 0.4; a later
				// setOpacity(1.0) sets it back to 0.8 because the base is kept separately.
				mProcesses.get(i).setOpacity(mProcessOpacities.get(i) * mOpacity);
			}
		}
	}
	
	public void addProcess(GLProcess process) {
		mProcesses.add(process);
		
		// The base is recorded before any scaling so setOpacity can recompute from it later.
		mProcessOpacities.add(process.mOpacity);
		
		// Processes.
		if (isGroupOpacityEnabled()) process.setOpacity(process.mOpacity * mOpacity);
	}
	
	public void addAllProcesses(List<GLProcess> processes) {
		for (GLProcess process : processes) {
			addProcess(process);
		}
	}
	
	public void removeProcess(GLProcess process) {
		// Matching uses equals and only the first occurrence is removed, together with the base
		// opacity at the same index.
		if (mProcesses.contains(process)) {
			int processIndex = mProcesses.indexOf(process);
			mProcesses.remove(processIndex);
			mProcessOpacities.remove(processIndex);
		}
	}
	
	public void clearProcesses() {
		// Iterates a snapshot because removeProcess shrinks mProcesses during the loop.
		for (GLProcess process : new ArrayList<>(mProcesses)) {
			removeProcess(process);
		}
	}
	
	public void insertProcess(GLProcess process, int index) {
		// index must be between 0 and the current size or ArrayList throws; the base opacity goes
		// in at the same index to keep the lists aligned.
		mProcesses.add(index, process);
		
		mProcessOpacities.add(index, process.getOpacity());
		
		// Processes.
		if (isGroupOpacityEnabled()) process.setOpacity(process.getOpacity() * mOpacity);
	}
	
	public void replaceTargetProcess(GLProcess oldProcess, GLProcess newProcess) {
		if (mProcesses.contains(oldProcess)) {
			replaceProcessIndex(mProcesses.indexOf(oldProcess), newProcess);
		}
	}
	
	public void replaceProcessIndex(int index, GLProcess process) {
		mProcesses.remove(index);
		mProcesses.add(index, process);
	}
	
	public void replaceAllProcesses(List<GLProcess> processes) {
		// Clearing first empties both lists, so addAllProcesses rebuilds the bases from the new
		// children's opacities.
		clearProcesses();
		addAllProcesses(processes);
	}
	
	@Override
	public GLBuffer processBufferOnContext(GLBuffer buffer, Option option) {
		GLBuffer changedBuffer = buffer;
		
		// Iterates a copy of the list; with no children, or only skips, the input buffer is
		// returned unchanged.
		List<GLProcess> processes = new ArrayList<>(mProcesses);
		if (processes.size() > 0) {
			
			for (GLProcess process : processes) {
				
				if (process instanceof GLProcessSkip) continue;
				// Each child receives the previous child's output, and the last output becomes the
				// group's result.
				changedBuffer = process.processBuffer(changedBuffer, option);
			}
			
		}
		
		return changedBuffer;
	}
	
	@Override
	public void destroy() {
		
		// Children are destroyed before the group's own resources.
		for (GLProcess process : mProcesses)
			process.destroy();
		
		super.destroy();
	}
	
}
