package com.privodex.zlegacy.control.app;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.privodex.ui.app.AppLtrActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Activity base that hands results to listeners: the activity result to the one
 * OnActivityResultListener set, and a permission result to the listener put for its request code.
 * Subclasses build their content in onPreCreate and may take back presses and new intents.
 */
public class ControlActivity extends AppLtrActivity {

    public interface OnActivityResultListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    public interface OnRequestPermissionResultListener {
        void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults);
    }

    private OnActivityResultListener mOnActivityResultListener;
    private final Map<Integer, OnRequestPermissionResultListener> mOnRequestPermissionResultListeners = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        onPreCreate();
    }

    /**
     * Runs in onCreate, before the subclass's own onCreate body.
     */
    protected void onPreCreate() {
    }

    /**
     * @return true when the back press was handled; otherwise the activity handles it.
     */
    protected boolean onDoBackPressed() {
        return false;
    }

    /**
     * @return true when the intent was handled.
     */
    protected boolean onDoNewIntent(Intent intent) {
        return false;
    }

    @Override
    public void onBackPressed() {
        if (!onDoBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        onDoNewIntent(intent);
    }

    public void setOnActivityResultListener(OnActivityResultListener listener) {
        mOnActivityResultListener = listener;
    }

    public void putOnRequestPermissionResult(int requestCode, OnRequestPermissionResultListener listener) {
        mOnRequestPermissionResultListeners.put(requestCode, listener);
    }

    public void removeOnRequestPermissionResult(int requestCode) {
        mOnRequestPermissionResultListeners.remove(requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Read into a local first: the listener may clear itself while it runs.
        OnActivityResultListener listener = mOnActivityResultListener;
        if (listener != null) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        OnRequestPermissionResultListener listener = mOnRequestPermissionResultListeners.get(requestCode);
        if (listener != null) {
            listener.onRequestPermissionResult(requestCode, permissions, grantResults);
        }
    }
}
