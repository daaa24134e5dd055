/*
 * Hosts a BasicEditor in a full-window layout and forwards back presses, new intents and teardown
 * to it. In onPreCreate the layout is sized to the global content size before it is set as
 * content. Then initEditorFront, initEditor and initEditorBack run in that order, so subclasses
 * can add work around editor creation. Subclasses pick the editor type through defaultEditorClass
 * and can turn off the fade enter transition built from the editor's menu bar animators.
 */
package com.privodex.aimg.edit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.privodex.GlobalFeature;
import com.privodex.aimg.edit.transition.AnimatorFade;
import com.privodex.ui.guide.GuideManager;
import com.privodex.zlegacy.control.app.ControlActivity;
import com.privodex.zlegacy.control.ui.ControlBaseLayout;

public class BasicActivity extends ControlActivity implements BasicEditor.OnEditorCallback {
    
    private static String TAG = "BasicActivity";
    
    /**
     * Editor
     */
    public BasicEditor editor;

    // region: Life-cycle.
    //------------------------------------------------------------------------------------------------------------------
    // Life-cycle
    //------------------------------------------------------------------------------------------------------------------

    @Override
    protected void onPreCreate() {
        super.onPreCreate();

        // Set Guide Manager.
        GuideManager.pushManager(this);

        // Create content view.
        ControlBaseLayout baseLayout = new ControlBaseLayout(this);
        baseLayout.buildDrawingCache();

        // Measuring with EXACTLY specs and then laying out at the origin gives the layout the
        // content width and height before it is attached and before initEditor runs.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(GlobalFeature.getContentSize().width, View.MeasureSpec.EXACTLY);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(GlobalFeature.getContentSize().height, View.MeasureSpec.EXACTLY);

        baseLayout.measure(widthMeasureSpec, heightMeasureSpec);

        baseLayout.layout(0, 0, GlobalFeature.getContentSize().width, GlobalFeature.getContentSize().height);

        baseLayout.setViewAlignment(ControlBaseLayout.ViewAlignment.FILL);

        setContentView(baseLayout);

        // Initialize depth.
        initEditorFront();

        // Initialize editor.
        initEditor(baseLayout, getIntent());

        // Initialize depth.
        initEditorBack();

        // Enter transition.
        if (useTransition()) {
            // The do/while(false) body runs exactly once. Enter animators go to the start of the
            // fade and exit animators to its end. The editor must already exist here, because its
            // menu bars are read.
            AnimatorFade editorTransition = new AnimatorFade();
            do {
                editorTransition.addStartAnimators(editor.topMenuBar.getEnterAnimators());
                editorTransition.addStartAnimators(editor.bottomMenuBar.getEnterAnimators());

                editorTransition.addEndAnimators(editor.topMenuBar.getExitAnimators());
                editorTransition.addEndAnimators(editor.bottomMenuBar.getExitAnimators());
            } while (false);

            getWindow().setEnterTransition(editorTransition);

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void initEditor(ViewGroup contentView, Intent intent) {

        // The class must be a BasicEditor with an accessible no-argument constructor. If creation
        // fails, the exception is only printed and editor stays null.
        final Class defaultEditorClass = defaultEditorClass();
        try {
            editor = (BasicEditor) defaultEditorClass.newInstance();
            editor.init(this, contentView, intent);
            editor.setCallback(this);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {

        // Destroy editor.
        if (editor != null) {
            // The editor is destroyed and cleared before the guide manager pushed in onPreCreate
            // is popped and before super.onDestroy.
            editor.destroy();
            editor = null;
        }

        GuideManager.popManager(this);

        super.onDestroy();
    }

    @Override
    protected boolean onDoBackPressed() {
        // Returns the editor's result unchanged, and needs the editor to exist.
        return editor.onDoBackPressed();
    }

    @Override
    protected boolean onDoNewIntent(Intent intent) {
        return editor.onDoNewIntent(intent);
    }

    protected Class defaultEditorClass() {
        return BasicEditor.class;
    }

    //------------------------------------------------------------------------------------------------------------------
    // endregion

    protected void initEditorFront() {
        // Override
    }

    protected void initEditorBack() {
        // Override
    }

    /**
     * Returning false means no enter transition is set on the window here.
     */
    protected boolean useTransition() {
        return true;
    }

    // region: BasicEditor.OnEditorCallback

    @Override
    public void onEditorEvented(BasicEditor editor, BasicEditor.EventType type) {
        // Override.
    }

    @Override
    public void onEditorIntented(BasicEditor editor, Intent intent) {
        // Override.
    }

    // endregion

}
