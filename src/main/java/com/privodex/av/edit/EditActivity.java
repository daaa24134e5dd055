/*
 * Activity that hosts the editor fragment. onCreate adds a full-size fragment container, registers
 * the FragmentManager with FragmentService, and posts editor creation to the container so it runs
 * after onCreate returns. createEditor fills an EditorBase.InitialOption with the "init-action"
 * extra and the opener's track data, stores it through Editor.registerOption, instantiates the
 * editor class and places it in the container. Back presses go to the editor first, and onDestroy
 * undoes the registrations.
 */
package com.privodex.av.edit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.privodex.GlobalControl;
import com.privodex.R;
import com.privodex.av.edit.service.FragmentService;
import com.privodex.ui.app.AppActivity;
import com.privodex.ui.app.AppActivityLayout;
import com.privodex.ui.app.AppFragmentContainer;
import com.privodex.ui.guide.GuideManager;

public class EditActivity extends AppActivity {

    private static final String TAG = EditActivity.class.getSimpleName();

    protected AppFragmentContainer mEditLayout;
    protected EditorBase mEditor;

    protected View.OnLayoutChangeListener mOnLayoutChangeListener;

    /**
     * Subclasses override this to choose the editor class that defaultObject builds.
     */
    public Class defaultClass() {
        return Editor.class;
    }

    public EditorBase defaultObject() {

        EditorBase instance = null;

        // Returns null when defaultClass is not an EditorBase type. When reflection fails, the
        // finally block falls back to a plain EditorBase.
        if (EditorBase.class.isAssignableFrom(defaultClass())) {
            try {
                instance = (EditorBase) defaultClass().newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } finally {
                instance = instance != null ? instance : new EditorBase();
            }
        }

        return instance;
    }

    /**
     * Lifecycle
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        onCreateEditBefore(savedInstanceState);

        GuideManager.pushManager(this);

        Intent intent = getIntent();
        String action = null;

        if (intent.hasExtra("init-action"))
            action = intent.getStringExtra("init-action");

        // Container for edit layout
        mEditLayout = new AppFragmentContainer(this);
        mEditLayout.setId(FragmentService.CONTAINER_ID);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mEditLayout.setLayoutParams(params);

        mAppActivityLayout.setBackgroundResource(R.color.av_editor_background);

        mAppActivityLayout.addView(mEditLayout);

        // FragmentManager 등록
        FragmentService.service().register(getSupportFragmentManager(), mAppActivityLayout);

        String actionValue = action;

        // Runs from the container's message queue after onCreate returns. The action is copied to
        // a final local so the anonymous class can use it.
        mEditLayout.post(new Runnable() {
            @Override
            public void run() {

                onCreateEditLayout(savedInstanceState, actionValue);
            }
        });

        GlobalControl.setCurrentActivity(this);
    }

    protected void onCreateEditBefore(Bundle savedInstanceState) {

    }

    /**
     * The null check means a repeated call does not create a second editor.
     */
    protected void onCreateEditLayout(Bundle savedInstanceState, String action) {

        // Editor 생성
        if (mEditor == null)
            createEditor(action);
    }

    protected void createEditor(String action) {
        EditorBase.InitialOption option = new EditorBase.InitialOption();
        option.action = action;

        createEditorOption(option);

        // The option is stored before the editor is instantiated, since the no-argument
        // constructor cannot receive it.
        Editor.registerOption(option);

        mEditor = defaultObject();

        FragmentService.service().replaceContainer(mEditor);
    }

    protected void createEditorOption(EditorBase.InitialOption option) {
        // The track registered by the opener (the picker) is the editor's initial track.
        if (EditorBase.mInitialOption != null) {
            option.track = EditorBase.mInitialOption.track;
            option.previousTrack = EditorBase.mInitialOption.previousTrack;
            option.enterType = EditorBase.mInitialOption.enterType;
        }
    }

    @Override
    protected void onDestroy() {

        // Reverses the registration made in onCreate and clears the attaching layout.
        FragmentService.service().unregister(getSupportFragmentManager());
        AppActivityLayout.changeAttachingLayout(null);

        if (mAppActivityLayout != null) {
            mAppActivityLayout.removeView(mEditLayout);
            mAppActivityLayout.removeOnLayoutChangeListener(mOnLayoutChangeListener);
        }

        mEditor = null;

        mEditLayout = null;
        mOnLayoutChangeListener = null;

        GuideManager.popManager(this);

        super.onDestroy();

        GlobalControl.resetCurrentActivity(this);
    }

    @Override
    public void onBackPressed() {

        // let the editor handle back first
        if (mEditor == null || !mEditor.dispatchBackPressed()) {
            // Reached only when there is no editor or the editor's dispatchBackPressed returned
            // false.
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mEditor != null)
            mEditor.onResume();
    }

}
