/*
 * Activity for test setups. onCreate registers the application with GlobalContext, makes sure a
 * "test" folder under the temp path exists and calls onCreateBeforePermission. It then checks the
 * external storage read permission. If that permission is already held, onCreateAfterPermission
 * runs at once. Otherwise a request is made, and onRequestPermissionsResult runs the hook once the
 * read permission turns out granted. copyAsset copies a bundled asset into the test folder and
 * returns its file path.
 */
package com.privodex.ui.app;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.privodex.GlobalContext;
import com.privodex.GlobalControl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AppTestActivity extends AppLtrActivity {

    /**
     * Request code used by performCheckPermissions and matched in onRequestPermissionsResult;
     * requests sent with EXTERNAL_REQUEST are not handled there.
     */
    public final int PERMISSION = 1;

    public final int EXTERNAL_REQUEST = 0x80;
    public final String[] EXTERNAL_PERMS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    public static String defaultStoragePath() {
        return GlobalControl.getTempPath() + "/test";
    }

    public static String defaultFilePath(String filename) {
        return defaultStoragePath() + "/" + filename;
    }

    /**
     * Returns the target path in every case. An existing file is reused without copying, and the
     * same path is returned even after a failed copy. Copying moves 1024-byte chunks until read
     * returns no more bytes.
     */
    public static String copyAsset(String filename, Context context) {

        AssetManager assetManager = context.getAssets();
        InputStream in = null;
        OutputStream out = null;

        String dstPath = defaultFilePath(filename);
        File outFile = new File(dstPath);

        if (outFile.exists()) {
            return dstPath;
        }

        try {
            in = assetManager.open(filename);
            out = new FileOutputStream(outFile);

            byte[] buffer = new byte[1024];
            int read;

            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }

            return dstPath;
        } catch(IOException e) {
            e.printStackTrace();
        }

        return dstPath;
    }


    /**
     * Determine whether or not we need to ask the user for write permission.
     */
    public boolean requestForPermission() {
        // Returns true before API 23, where permissions are granted at install, or when both
        // permissions are held. Otherwise it starts a request and returns false, leaving the
        // outcome to the result callback.
        boolean granted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !checkPermissions()) {
            granted = false;
            requestPermissions(EXTERNAL_PERMS, EXTERNAL_REQUEST);
        }

        return granted;
    }

    /**
     * Checks whether all the required runtime permissions are granted
     */
    public boolean checkPermissions() {
        for (String permission : EXTERNAL_PERMS) {
            if (!hasPermission(permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks whether the permission is granted
     *
     * @param permission permission name
     * @return permission granted
     */
    private boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Only the read permission is checked, yet the request asks for both read and write. The
     * runnable runs only when permission is already held. After a request it is not kept, so the
     * result path calls onCreateAfterPermission directly.
     */
    public void performCheckPermissions(Runnable runnable) {
        // Check for permissions
        if (!hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE);
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION); //PERMISSION is an integer constant declared in the same class
        } else if (runnable != null){
            runnable.run();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GlobalContext.register(this.getApplication());

        onCreateTempDirectory();
        onCreateBeforePermission();
        performCheckPermissions(() -> {
            onCreateAfterPermission();
        });
    }

    protected void onCreateBeforePermission() {

    }

    protected void onCreateAfterPermission() {

    }

    /**
     * mkdirs also creates any missing parent folders of the test path.
     */
    private void onCreateTempDirectory() {
        File dir = new File(defaultStoragePath());
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Only the read permission decides, and it is re-checked directly rather than read
            // from grantResults. An empty permissions array (a cancelled request) leaves it false.
            case PERMISSION: {
                boolean isPermitted = permissions.length > 0;
                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];

                    if(permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        isPermitted &= hasPermission(permission);
                    }
                }
                if (isPermitted) {
                    onCreateAfterPermission();
                }
            }
        }
    }
}
