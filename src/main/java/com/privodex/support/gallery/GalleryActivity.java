/*
 * Shows the device's images grouped by album and opens an editing or clipping screen for the
 * picked photo, choosing the target screen and the animation from the current request code.
 * Callers must first call register and registerRequestCodes. Those fill the static tables: the
 * target activity classes, the map from request-code ids to numbers, and the shared options. Each
 * instance keeps a stack of the intents it received, and the newest one decides the request code
 * that every lifecycle and listener method branches on. Static state is shared by all live
 * instances: saved list positions, the shared transition view, and the list of open galleries.
 */
package com.privodex.support.gallery;

import android.app.ActivityOptions;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.GlobalControl;
import com.privodex.GlobalFeature;
import com.privodex.GlobalLog;
import com.privodex.GlobalPreferences;
import com.privodex.GlobalResource;
import com.privodex.GlobalThread;
import com.privodex.lang.IdKeyPair;
import com.privodex.support.gallery.manager.GalleryControlManager;
import com.privodex.support.gallery.manager.GalleryStoreManager;
import com.privodex.support.gallery.manager.GalleryViewManager;
import com.privodex.support.gallery.model.GalleryPictureInfo;
import com.privodex.support.gallery.model.GalleryPictureInfoList;
import com.privodex.ui.app.AppApplication;
import com.privodex.util.SupportUtil;
import com.privodex.zlegacy.control.ControlIntent;
import com.privodex.zlegacy.control.app.ControlActivity;
import com.privodex.zlegacy.control.app.ControlApplication;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as both the photo-pick and cancel listener of the single GalleryControlManager, and binds
 * itself as that listener whenever init runs.
 */
public class GalleryActivity extends ControlActivity implements GalleryControlManager.OnPhotoPickUpListener, GalleryControlManager.OnCancelClickListener {

    private static final String TAG = "GalleryActivity";

    /**
     * Extra key under which the picked picture's id is sent to the target screen.
     */
    public static final String INTENT_ID = "com.privodex.PhotoEditActivity.ID";

    /**
     * Ids of the caller flows; defaultRequestCode turns each one into the number that is compared
     * with getRequestCode.
     */
    public static final String REQ_HOME_GALLERY_INTENT = "REQ_HOME_GALLERY_INTENT";
    public static final String REQ_SOCIAL_GALLERY_INTENT = "REQ_SOCIAL_GALLERY_INTENT";
    public static final String REQ_CLIPPING_GALLERY_INTENT = "REQ_CLIPPING_GALLERY_INTENT";
    public static final String REQ_STICKER_CLIPPING_INTENT = "REQ_STICKER_CLIPPING_INTENT";
    public static final String REQ_DOUBLE_EXPOSURE_GALLERY_INTENT = "REQ_DOUBLE_EXPOSURE_GALLERY_INTENT";
    public static final String REQ_PHOTO_BG_GALLERY_INTENT = "REQ_PHOTO_BG_GALLERY_INTENT";

    /**
     * Ids whose numbers are sent back as the "requestCode" extra with the picked photo, so the
     * receiving screen knows which flow the photo came from.
     */
    public static final String REQ_CLIPPING_GALLERY_INTENT_SELECTED_PHOTO = "REQ_CLIPPING_GALLERY_INTENT_SELECTED_PHOTO";
    public static final String REQ_STICKER_CLIPPING_INTENT_SELECTED_PHOTO = "REQ_STICKER_CLIPPING_INTENT_SELECTED_PHOTO";
    public static final String REQ_DOUBLE_EXPOSURE_GALLERY_INTENT_SELECTED_PHOTO = "REQ_DOUBLE_EXPOSURE_GALLERY_INTENT_SELECTED_PHOTO";
    public static final String REQ_PHOTO_BG_GALLERY_SELECTED_PHOTO = "REQ_PHOTO_BG_GALLERY_SELECTED_PHOTO";

    /**
     * Option key whose value, if present, must be an ArrayList of TransitionInfo;
     * setGalleryOptions reads it.
     */
    public static final String TRANSITION_KEY = "TRANSITION_KEY";

    /**
     * Read from preferences in register, falling back to "GalleryActivity:imageView"; it is used
     * as the tag and transition name of the overlay view and is sent as the "SharedKey" extra.
     */
    public static String SHARED_KEY;

    /**
     * Held weakly so this static field does not keep the application alive; read only to finish
     * running edit activities in the social flow.
     */
    private static WeakReference<Application> sharedApplicationRef;

    /**
     * Target classes taken from the options keys "Main_Activity", "Clipping_Activity" and
     * "Edit_Activity"; they stay null until register runs.
     */
    private static Class sharedHomeClassName;
    private static Class sharedClippingClassName;
    private static Class sharedEditClassName;

    /**
     * Filled by registerRequestCodes; ids that are missing fall back to 300 in defaultRequestCode.
     */
    private static final HashMap<String, Integer> defaultRequestCodes = new HashMap<>();

    /**
     * Overlay copy of a tapped thumbnail; it is static so a gallery re-created by onRestart can
     * put it back, and it is cleared when a home or social gallery is destroyed or when the last
     * gallery closes.
     */
    private static ImageView sharedTransitionView;

    private static int sharedRequestCode = -1;

    private static boolean sharedHasPriorityRequestCode = false;

    /**
     * Shallow copy of the map given to register.
     */
    private static HashMap<String, Object> sharedOptions = new HashMap<>();

    private static ArrayList<TransitionInfo> sharedTransitionInfoList = new ArrayList<>();

    /**
     * Saved list state, with keys "Album_Index_<code>" and "Photo_List_Offset_<code>";
     * onPhotoTouchEvent writes it, setGalleryListMode reads it, and it is emptied when no gallery
     * instance is left.
     */
    private static HashMap<String, Integer> sharedListOptions = new HashMap<>();

    /**
     * Live instances in the order they were created; onCreate adds and onDestroy removes, so the
     * last entry is the newest gallery.
     */
    public static List<GalleryActivity> sharedGalleryActivities = new ArrayList<>();

    private GalleryViewManager galleryViewManager;

    private GalleryPictureInfoList pictureInfoList;

    /**
     * Stack of received intents: onCreate and onNewIntent push, onStop pops, and the top entry
     * drives storeRequestCode.
     */
    private List<Intent> attachedIntents = new ArrayList<>();
    /**
     * Cached request code, recomputed on each push or pop; -1 when no intent is available.
     */
    public int storeRequestCode = -1;

    /**
     * Must run before any gallery starts, because onCreate and the listeners read the classes,
     * options and key set here; calling it again replaces all of them.
     */
    public static void register(Application application, HashMap<String, Object> options) {

        sharedApplicationRef = new WeakReference(application);

        SHARED_KEY = GlobalPreferences.getSharedPreferences(application).getString("GalleryActivity:shared", "GalleryActivity:imageView");

        sharedHomeClassName = (Class) options.get("Main_Activity");
        sharedEditClassName = (Class) options.get("Edit_Activity");
        sharedClippingClassName = (Class) options.get("Clipping_Activity");

        sharedOptions = (HashMap<String, Object>) options.clone();
    }

    /**
     * Merges into the existing table, so a later call overwrites ids it repeats and keeps the
     * others.
     */
    public static void registerRequestCodes(HashMap<String, Integer> requestCodes) {
        defaultRequestCodes.putAll(requestCodes);
    }

    /**
     * With an empty table every id maps to 300, so in each if-chain below the first branch tested
     * would match whatever the actual code is.
     */
    public static int defaultRequestCode(String id) {

        int result = 300;

        if (defaultRequestCodes.containsKey(id)) {
            result = defaultRequestCodes.get(id);
        }

        return result;
    }

    /**
     * Returns the request code of the most recently created live gallery, or -1 when none is open.
     */
    public static int getLatestRequestCode() {

        int result = -1;

        if (sharedGalleryActivities.size() > 0) {
            result = sharedGalleryActivities.get(sharedGalleryActivities.size() - 1).getRequestCode();
        }

        return result;
    }

    /**
     * Builds an empty ImageView with the thumbnail's size and places it over the thumbnail inside
     * the root layout, converting window coordinates to root-relative ones. For example, a
     * thumbnail at window (120, 540) in a root at (0, 80) gives x = 120 and y = 460.
     */
    private ImageView getTransitionView(ImageView view) {

        int[] location = new int[2];
        int[] pantLocation = new int[2];

        ViewGroup parent = galleryViewManager.getRootLayout();
        parent.getLocationInWindow(pantLocation);

        view.getLocationInWindow(location);

        ImageView sharedTargetView = new ImageView(this);
        sharedTargetView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        sharedTargetView.setTag(SHARED_KEY);
        sharedTargetView.setTransitionName(SHARED_KEY);

        // RelativeLayout params because the root returned by the view manager is a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(view.getWidth(), view.getHeight());

        sharedTargetView.setLayoutParams(layoutParams);

        sharedTargetView.setX(location[0] - pantLocation[0] );
        sharedTargetView.setY(location[1] - pantLocation[1] );

        if (parent.indexOfChild(sharedTargetView) == -1) {
            parent.addView(sharedTargetView);
        }

        return sharedTargetView;
    }

    /**
     * Rebuilds the singleton picture list from MediaStore. Pictures are grouped by bucket id, with
     * newest first inside each album. Albums whose name equals the app name, ignoring case, go
     * first, and the remaining albums follow in IdKeyPair's natural order. An empty or null query
     * result leaves the list empty.
     */
    private void getBitmapInfo() {

        pictureInfoList = GalleryPictureInfoList.getInstance();

        // Clears what a previous load stored, so repeated permission grants do not duplicate
        // pictures.
        pictureInfoList.removeKeyList();
        pictureInfoList.removeHashMap();

        List<IdKeyPair> idKeyList = new ArrayList<IdKeyPair>();
        Map<Integer, List<GalleryPictureInfo>> pictureIdsByAlbumId = new HashMap<Integer, List<GalleryPictureInfo>>();

        ContentResolver resolver = getContentResolver();

        // Sorting by DATE_ADDED descending gives each album's list newest-first and makes
        // idKeyList follow the order in which albums first appear among the newest pictures.
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, GalleryPictureInfo.COLUMNS, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");

        if (cursor != null && cursor.moveToFirst()) {
            do {

                GalleryPictureInfo pictureInfo = new GalleryPictureInfo(cursor, resolver);

                String album = pictureInfo.getBucket();
                Integer albumId = pictureInfo.getBucketId();

                List<GalleryPictureInfo> pictureIds = pictureIdsByAlbumId.get(albumId);

                // First picture of this album: register the album
                if (pictureIds == null) {
                    pictureIds = new ArrayList<GalleryPictureInfo>();
                    // One entry per distinct bucket id; two buckets with the same name but
                    // different ids stay separate albums.
                    idKeyList.add(new IdKeyPair(albumId, album));
                    pictureIdsByAlbumId.put(albumId, pictureIds);
                }

                pictureIds.add(pictureInfo);
            } while (cursor.moveToNext());
        }

        // Closed whether or not any row was read; a null cursor is skipped.
        if (cursor != null) {
            cursor.close();
        }

        // Albums named after the app come first
        List<IdKeyPair> findList = new ArrayList<IdKeyPair>();

        for (IdKeyPair idKeyPair : idKeyList) {
            // Matches every bucket with the app's name, so several buckets can be moved to the
            // front.
            if (GlobalFeature.getAppName().equalsIgnoreCase(idKeyPair.getKey())){
                findList.add(idKeyPair);
            }
        }

        if (findList.size() > 0) {
            // Removed here so the general loop below does not add these pictures a second time.
            idKeyList.removeAll(findList);

            for (IdKeyPair idKey : findList) {

                List<GalleryPictureInfo> pictures = pictureIdsByAlbumId.get(idKey.getId());

                for (GalleryPictureInfo picture : pictures ) {
                    pictureInfoList.addPictureInfo(picture);
                }
            }
        }

        try {
            // If a comparison throws NullPointerException, the exception is ignored and the albums
            // below are added in whatever order the list then holds.
            Collections.sort(idKeyList);
        } catch (NullPointerException e){

        }

        for (IdKeyPair idKey : idKeyList) {

            List<GalleryPictureInfo> pictures = pictureIdsByAlbumId.get(idKey.getId());

            for (GalleryPictureInfo picture : pictures ) {
                pictureInfoList.addPictureInfo(picture);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features have to be requested before super.onCreate and setContentView add
        // content, otherwise the window rejects them.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            getWindow().setAllowReturnTransitionOverlap(true);
            getWindow().setAllowEnterTransitionOverlap(true);
        }

        super.onCreate(savedInstanceState);

        // Pushed before init so the request code is already known to the code that runs next.
        addIntent(getIntent());

        // On a new instance galleryViewManager is still null, so init takes the first-time branch.
        init();

        // Added last, so getLatestRequestCode reports this gallery only once it is fully set up.
        sharedGalleryActivities.add(this);
    }

    /**
     * Has two paths. When a view manager already exists (the onRestart case), it resumes the
     * manager, rebinds the listeners to this activity, moves the existing root layout into this
     * window and restores the list mode. Otherwise it creates the view and control managers,
     * restores the sort mode and starts the read-permission flow that loads pictures.
     */
    private void init() {

        if (galleryViewManager != null) {
            GalleryViewManager.resumeManager(this);

            GalleryControlManager.getManager().setPhotoPickUpListener(this);
            GalleryControlManager.getManager().setCancelClickListener(this);
            
            // A view that still has a parent cannot be set as content, so the root is detached
            // first.
            removeRootLayoutFromParent();

            setContentView(galleryViewManager.getRootLayout());

            /** * Gallery */
            setGalleryListMode();

        } else {

            GalleryViewManager.newManager(this);
            galleryViewManager = GalleryViewManager.getManager(this);

            /** * Sort */
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // The saved sort mode is an int under GalleryViewManager.PreferenceKey; 4 is used when
            // nothing has been stored yet.
            galleryViewManager.setSortMode(GalleryViewManager.SortMode.asMode(preferences.getInt(GalleryViewManager.PreferenceKey, 4)));
            galleryViewManager.setSortButtonImage();

            Runnable granted = new Runnable() {
                @Override
                public void run() {
                    onGrantedReadPermission();
                }
            };
            // Pictures are loaded only through the granted callback, so without read permission
            // the list stays as it is.
            GlobalControl.performCheckPermissionsFlow(GlobalControl.getPermissionsForReadImage(), granted);

            GalleryControlManager.newManger();
            GalleryControlManager.getManager().setPhotoPickUpListener(this);
            GalleryControlManager.getManager().setCancelClickListener(this);

            // Resets the store manager singleton, and only in the first-time branch, so a resumed
            // gallery keeps its store state.
            GalleryStoreManager.getManager().resetManager();

            setContentView(galleryViewManager.getRootLayout());

            /** * Gallery */
            setGalleryOptions();
        }
    }

    /**
     * Protected so a subclass can change what happens after permission; it fills the picture list
     * before reloading the album view so the view reads the new data.
     */
    protected void onGrantedReadPermission() {

        /** * Gallery */
        getBitmapInfo();

        if (galleryViewManager != null && galleryViewManager.getAlbumListView() != null) {
            galleryViewManager.getAlbumListView().load(getApplicationContext());
        }
    }

    @Override
    protected void onRestart() {

        super.onRestart();

        int requestCode = getRequestCode();

        // Only the home and social flows rebuild their views when they come back to the
        // foreground; other flows keep their current state.
        if (requestCode == defaultRequestCode(REQ_HOME_GALLERY_INTENT) || requestCode == defaultRequestCode(REQ_SOCIAL_GALLERY_INTENT)) {

            init();

            if (requestCode == defaultRequestCode(REQ_HOME_GALLERY_INTENT)) {
                // Puts back the overlay view that onStop took out of the layout.
                addTransitionView();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Pops the intent pushed by onNewIntent, so the request code falls back to the previous
        // intent; with the stack empty, refreshRequestCode uses getIntent instead.
        removeLastIntent();

        removeTransitionView();
    }

    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);

        addIntent(intent);

        // A social request that reaches an existing gallery reopens the album list and slides the
        // screen up from the bottom.
        if (getRequestCode() == defaultRequestCode(REQ_SOCIAL_GALLERY_INTENT)) {

            setGalleryListMode();

            addTransitionView();

            overridePendingTransition(GlobalResource.getId("anim", "activity_bottom_to_top"), GlobalResource.getId("anim", "activity_hold"));
        }
    }

    @Override
    protected void onDestroy() {

        // Detaches the manager's root layout from this window before the manager is released.
        ViewGroup parent = (ViewGroup) galleryViewManager.getRootLayout().getParent();
        if (parent != null) {
            parent.removeView(galleryViewManager.getRootLayout());
        }

        int requestCode = getRequestCode();

        if (requestCode == defaultRequestCode(REQ_HOME_GALLERY_INTENT) || requestCode == defaultRequestCode(REQ_SOCIAL_GALLERY_INTENT)) {

            removeTransitionView();

            // Drops the bitmap reference as well as the static field, so the static overlay does
            // not keep an image after a home or social gallery closes.
            if (sharedTransitionView != null) {
                sharedTransitionView.setImageBitmap(null);
                sharedTransitionView = null;
            }

        }

        // Unbinds the listeners so the shared control manager stops calling this destroyed
        // activity.
        GalleryControlManager.getManager().setPhotoPickUpListener(null);
        GalleryControlManager.getManager().setCancelClickListener(null);

        super.onDestroy();

        sharedGalleryActivities.remove(this);

        GalleryViewManager.releaseManager(this, galleryViewManager);

        galleryViewManager = null;

        // When the last gallery closes, the saved positions and the overlay are discarded, so the
        // next gallery starts with a fresh list.
        if (sharedGalleryActivities.size() == 0) {

            sharedListOptions.clear();

            if (sharedTransitionView != null) {
                sharedTransitionView.setImageBitmap(null);
                sharedTransitionView = null;
            }
        }
    }

    public void addIntent(Intent intent) {

        attachedIntents.add(intent);

        refreshRequestCode();
    }

    public void removeLastIntent() {

        if (attachedIntents.size() > 0) {
            attachedIntents.remove(attachedIntents.size() - 1);
        }

        refreshRequestCode();
    }

    public int getRequestCode() {
        return storeRequestCode;
    }

    /**
     * Order of preference: the top of the intent stack, then the activity's current intent, then
     * -1.
     */
    public void refreshRequestCode() {

        // The most recently attached intent decides the request code
        if (attachedIntents.size() > 0) {
            storeRequestCode = ControlIntent.Util.getRequestCode(attachedIntents.get(attachedIntents.size() - 1));
        }

        else if (getIntent() != null){
            storeRequestCode = ControlIntent.Util.getRequestCode(getIntent());
        }

        else {
            storeRequestCode = -1;
        }
    }

    /**
     * The home and clipping flows open straight to the photo list and restore the album index and
     * offset saved under their own code; for example, a home code of 101 reads "Album_Index_101"
     * and "Photo_List_Offset_101". The social, sticker, double-exposure and photo-background flows
     * open to the album list.
     */
    private void setGalleryListMode() {

        int requestCode = getRequestCode();

        if (requestCode == defaultRequestCode(REQ_HOME_GALLERY_INTENT) || requestCode == defaultRequestCode(REQ_CLIPPING_GALLERY_INTENT)) {

            if (sharedListOptions.containsKey("Album_Index_" + requestCode)) {
                GalleryControlManager.getManager().setSelectedPhotoListPosition(sharedListOptions.get("Album_Index_" + requestCode));
            }

            if (sharedListOptions.containsKey("Photo_List_Offset_" + requestCode)) {
                GalleryControlManager.getManager().setSelectedPhotoListOffset(sharedListOptions.get("Photo_List_Offset_" + requestCode));
            }

            GalleryControlManager.getManager().showPhotoListViewImmediately();
        }

        else if (requestCode == defaultRequestCode(REQ_SOCIAL_GALLERY_INTENT) || requestCode == defaultRequestCode(REQ_STICKER_CLIPPING_INTENT) || requestCode == defaultRequestCode(REQ_DOUBLE_EXPOSURE_GALLERY_INTENT) || requestCode == defaultRequestCode(REQ_SOCIAL_GALLERY_INTENT) || requestCode == defaultRequestCode(REQ_PHOTO_BG_GALLERY_INTENT)) {
            GalleryControlManager.getManager().showAlbumListViewImmediately();
        }
    }

    /**
     * Takes the transition info list from the registered options only when the key is present;
     * otherwise the earlier list stays in place.
     */
    private void setGalleryOptions() {

        if (sharedOptions != null) {

            if (!sharedOptions.isEmpty() && sharedOptions.containsKey(TRANSITION_KEY)) {

                sharedTransitionInfoList = (ArrayList<GalleryActivity.TransitionInfo>) sharedOptions.get(GalleryActivity.TRANSITION_KEY);
            }
        }
    }

    /**
     * If the overlay is already a child of this root, it is raised above its siblings. If not, it
     * is taken from its current parent first, because a view may have only one parent.
     */
    private void addTransitionView() {

        if (sharedTransitionView != null && galleryViewManager != null) {

            RelativeLayout layout = galleryViewManager.getRootLayout();

            if (layout.indexOfChild(sharedTransitionView) != -1) {
                sharedTransitionView.bringToFront();
            }

            else {
                if (sharedTransitionView.getParent() != null) {
                    ((ViewGroup)sharedTransitionView.getParent()).removeView(sharedTransitionView);
                }
                layout.addView(sharedTransitionView);
            }
        }
    }

    /**
     * Takes the overlay out of this gallery's layout only, and leaves the static reference set so
     * it can be added again later.
     */
    private void removeTransitionView() {

        if (sharedTransitionView != null && galleryViewManager != null) {

            RelativeLayout layout = galleryViewManager.getRootLayout();

            if (layout.indexOfChild(sharedTransitionView) != -1) {
                layout.removeView(sharedTransitionView);
            }
        }
    }

    /**
     * Needed before setContentView can reuse a root that another window still holds.
     */
    private void removeRootLayoutFromParent() {

        if (galleryViewManager != null) {
            RelativeLayout root = galleryViewManager.getRootLayout();

            if (root.getParent() != null) {
                ((ViewGroup)root.getParent()).removeView(root);
            }
        }
    }

    /*-********************-*/
    /*-      listeners     -*/
    /*-********************-*/

    @Override
    public void onPhotoTouchEvent(final ImageView view, GalleryPictureInfo pictureInfo, int orientation) {

        // Copies the picked image to a file through SupportUtil.copyLegacy and sends that file's
        // Uri. A null path, or a file that does not exist, ends the pick without starting any
        // screen.
        String destinationPath = SupportUtil.copyLegacy(view.getContext(), pictureInfo.getUri());
        if (destinationPath == null) return;
        File outputFile = new File(destinationPath);

        Uri uri = Uri.fromFile(outputFile);

        if (outputFile.exists()) {

            // Defaults to the edit class; the branches below may switch the target class, set the
            // flags and replace the requestCode extra.
            final Intent editIntent = new Intent(this, sharedEditClassName);
            editIntent.setType("image/jpeg");
            editIntent.setAction(Intent.ACTION_VIEW);
            // setData alone would clear the type set above.
            editIntent.setDataAndType(uri, "image/jpeg");
            editIntent.putExtra(Intent.EXTRA_STREAM, uri);
            editIntent.putExtra(Intent.EXTRA_SUBJECT, "Gallery");
            editIntent.putExtra(INTENT_ID, pictureInfo.getId());
            editIntent.putExtra("Orientation", orientation);
            // Sends the overlay's transition name so the receiving screen can use the same key.
            editIntent.putExtra("SharedKey", SHARED_KEY);

            // Saves the photo list offset first, so the value read below is current.
            galleryViewManager.getPhotoListView().performSavePhotoListOffset();

            // Remember the list position so the gallery can be restored later
            int requestCode = getRequestCode();

            // Sticker and clipping picks are stored under the clipping code, and social picks
            // under the home code. Only those two codes are read back in setGalleryListMode, so
            // the next clipping or home gallery reopens at the same album and offset.
            if (requestCode == defaultRequestCode(REQ_STICKER_CLIPPING_INTENT) || requestCode == defaultRequestCode(REQ_CLIPPING_GALLERY_INTENT)) {

                sharedListOptions.put("Album_Index_" + defaultRequestCode(REQ_CLIPPING_GALLERY_INTENT), GalleryControlManager.getManager().getSelectedPhotoListPosition());
                sharedListOptions.put("Photo_List_Offset_" + defaultRequestCode(REQ_CLIPPING_GALLERY_INTENT), GalleryControlManager.getManager().getSelectedPhotoListOffset());
            }
            else if (requestCode == defaultRequestCode(REQ_SOCIAL_GALLERY_INTENT)) {

                sharedListOptions.put("Album_Index_" + defaultRequestCode(REQ_HOME_GALLERY_INTENT), GalleryControlManager.getManager().getSelectedPhotoListPosition());
                sharedListOptions.put("Photo_List_Offset_" + defaultRequestCode(REQ_HOME_GALLERY_INTENT), GalleryControlManager.getManager().getSelectedPhotoListOffset());
            }
            else {
                sharedListOptions.put("Album_Index_" + requestCode, GalleryControlManager.getManager().getSelectedPhotoListPosition());
                sharedListOptions.put("Photo_List_Offset_" + requestCode, GalleryControlManager.getManager().getSelectedPhotoListOffset());
            }

            if (requestCode == defaultRequestCode(REQ_HOME_GALLERY_INTENT) || requestCode == defaultRequestCode(REQ_SOCIAL_GALLERY_INTENT)) {

                // Logs which column layout is active: BIG is reported as "3Line" and any other
                // sort mode as "4Line".
                if (galleryViewManager.getSortMode().equals(GalleryViewManager.SortMode.BIG)) {
                    GlobalLog.logEvent("PhotoAlbum", GlobalLog.getParams("TogglePreference", "3Line"));
                } else {
                    GlobalLog.logEvent("PhotoAlbum", GlobalLog.getParams("TogglePreference", "4Line"));
                }

                if (requestCode == defaultRequestCode(REQ_SOCIAL_GALLERY_INTENT)) {

                    // Rewrites this activity's own intent to carry the home code. Once onStop pops
                    // the pushed intents, refreshRequestCode falls back to getIntent, so this
                    // gallery then behaves as the home gallery.
                    Intent intent = this.getIntent();
                    intent.putExtra("requestCode", defaultRequestCode(REQ_HOME_GALLERY_INTENT));
                    this.setIntent(intent);

                    // Asks the application to finish any running edit activities, checking both
                    // application types that provide finishActivityClass.
                    Application application = sharedApplicationRef.get();

                    if (application instanceof ControlApplication) {
                        ((ControlApplication)application).finishActivityClass(sharedEditClassName);
                    } else if (application instanceof AppApplication) {
                        ((AppApplication)application).finishActivityClass(sharedEditClassName);
                    }

                }

                editIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                editIntent.setClass(this, sharedEditClassName);

                // The shared-element launch runs on Lollipop and later, and only while the tapped
                // thumbnail is still attached; otherwise the editor opens with no animation.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && view.getParent() != null) {

                    removeTransitionView();

                    // Replaces any earlier overlay with a new one placed over the tapped
                    // thumbnail.
                    sharedTransitionView = getTransitionView(view);

                    Runnable performRunnable = new Runnable() {
                        @Override
                        public void run() {

                            ActivityOptions options = null;

                            // Pairs the overlay with SHARED_KEY only when the feature flag allows
                            // shared elements; otherwise the launch uses a plain scene transition.
                            if (GlobalFeature.isSupportSharedElementTransition()) {
                                Pair<View, String>[] pairs = new Pair[] { Pair.create((View) sharedTransitionView, SHARED_KEY) };
                                options = ActivityOptions.makeSceneTransitionAnimation(GalleryActivity.this, pairs);
                            } else {
                                options = ActivityOptions.makeSceneTransitionAnimation(GalleryActivity.this);
                            }

                            startActivity(editIntent, (options).toBundle());
                        }
                    };
                    // The launch is handed to GlobalThread.runAsync rather than started inline.
                    GlobalThread.runAsync(performRunnable, 0.01f);

                } else {
                    editIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(editIntent);
                }
            }
            else if (requestCode == defaultRequestCode(REQ_STICKER_CLIPPING_INTENT)) {

                // Sticker picks go to the clipping screen, which is brought to the front rather
                // than re-created, and this gallery finishes.
                editIntent.setClass(this, sharedClippingClassName);
                editIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                editIntent.putExtra("requestCode", defaultRequestCode(REQ_STICKER_CLIPPING_INTENT_SELECTED_PHOTO));
                startActivity(editIntent);

                overridePendingTransition(GlobalResource.getId("anim", "activity_bottom_to_top"), GlobalResource.getId("anim", "activity_hold"));

                finish();

            } else if (requestCode == defaultRequestCode(REQ_CLIPPING_GALLERY_INTENT)) {

                editIntent.setClass(this, sharedClippingClassName);
                editIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                editIntent.putExtra("requestCode", defaultRequestCode(REQ_CLIPPING_GALLERY_INTENT_SELECTED_PHOTO));
                startActivity(editIntent);

                overridePendingTransition(GlobalResource.getId("anim", "activity_bottom_to_top"), GlobalResource.getId("anim", "activity_hold"));

                finish();

            } else if (requestCode == defaultRequestCode(REQ_DOUBLE_EXPOSURE_GALLERY_INTENT)){

                // Double-exposure picks keep the edit class as the target and also set the same
                // intent as this activity's result before finishing.
                editIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                editIntent.putExtra("requestCode", defaultRequestCode(REQ_DOUBLE_EXPOSURE_GALLERY_INTENT_SELECTED_PHOTO));
                startActivity(editIntent);

                overridePendingTransition(GlobalResource.getId("anim", "activity_bottom_to_top"), GlobalResource.getId("anim", "activity_hold"));

                setResult(RESULT_OK, editIntent);

                finish();

            } else if (requestCode == defaultRequestCode(REQ_PHOTO_BG_GALLERY_INTENT)){

                // A "returnClassName" extra on this gallery's intent overrides the target; if that
                // class cannot be loaded, the intent keeps the edit class.
                if (this.getIntent().hasExtra("returnClassName")) {

                    String returnClassName = this.getIntent().getStringExtra("returnClassName");

                    try {
                        editIntent.setClass(this, Class.forName(returnClassName));
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }

                editIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                editIntent.putExtra("requestCode", defaultRequestCode(REQ_PHOTO_BG_GALLERY_SELECTED_PHOTO));
                startActivity(editIntent);

                overridePendingTransition(GlobalResource.getId("anim", "activity_bottom_to_top"), GlobalResource.getId("anim", "activity_hold"));

                finish();
            }
        }
    }

    /**
     * Leaves the gallery in a way that depends on the flow. Home returns to the main class,
     * clearing the activities above it. Social brings the editor to the front and keeps this
     * gallery open. The other four flows return to "returnClassName" or the edit class and finish.
     */
    @Override
    public void onCancelClickEvent() {

        int requestCode = getRequestCode();

        if (requestCode == defaultRequestCode(REQ_HOME_GALLERY_INTENT))
        {
            Intent intent = new Intent(this, sharedHomeClassName);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("start", "");
            startActivity(intent);
            finish();

            // Called right after finish so this exit slides out to the right instead of using the
            // default animation.
            overridePendingTransition(GlobalResource.getId("anim", "control_activity_left_in"), GlobalResource.getId("anim", "control_activity_right_out"));
        }
        else if (requestCode == defaultRequestCode(REQ_SOCIAL_GALLERY_INTENT)) {
            Intent intent = new Intent(this, sharedEditClassName);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("requestCode", defaultRequestCode(REQ_SOCIAL_GALLERY_INTENT));
            startActivity(intent);
        }
        else if (requestCode == defaultRequestCode(REQ_STICKER_CLIPPING_INTENT) || requestCode == defaultRequestCode(REQ_CLIPPING_GALLERY_INTENT) || requestCode == defaultRequestCode(REQ_DOUBLE_EXPOSURE_GALLERY_INTENT) || requestCode == defaultRequestCode(REQ_PHOTO_BG_GALLERY_INTENT)) {

            Intent intent;

            // A returnClassName that cannot be loaded falls back to the edit class, so some intent
            // is always started.
            if (this.getIntent().hasExtra("returnClassName")) {

                String returnClassName = this.getIntent().getStringExtra("returnClassName");

                try {
                    intent = new Intent(this, Class.forName(returnClassName));
                } catch (ClassNotFoundException e) {
                    intent = new Intent(this, sharedEditClassName);
                    e.printStackTrace();
                }
            } else {
                intent = new Intent(this, sharedEditClassName);
            }

            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            // Double exposure reports its own code; clipping, sticker and photo-background all
            // report the sticker clipping code.
            if (requestCode == defaultRequestCode(REQ_DOUBLE_EXPOSURE_GALLERY_INTENT)) {
                intent.putExtra("requestCode", defaultRequestCode(REQ_DOUBLE_EXPOSURE_GALLERY_INTENT));
            } else {
                intent.putExtra("requestCode", defaultRequestCode(REQ_STICKER_CLIPPING_INTENT));
            }

            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {

        // Back from the album list acts as cancel; from any other list mode the control manager
        // handles it.
        if (galleryViewManager.getListMode().equals(GalleryViewManager.ListMode.ALBUM)) {
            onCancelClickEvent();
        } else {
            GalleryControlManager.getManager().onBackButtonClick();
        }
    }


    /*-**************************-*/
    /*-            MODEL         -*/
    /*-**************************-*/

    public static class TransitionInfo {

        private String name;
        private Rect bounds;

        public TransitionInfo(String name, Rect bounds) {
            this.name = name;
            this.bounds = bounds;
        }

        public String getTransitionName() {
            return name;
        }

        public Rect getTransitionBounds() {
            return bounds;
        }
    }
}
