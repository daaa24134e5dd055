/*
 * Keeps multitrack studio projects on disk under one temp root, with one directory per project.
 * Each directory is named by a zero-padded six-digit id and holds an XML ".jmi" file, an optional
 * JPEG cover and any copied files. Saving turns a MultiTrack into XML through MultiTrackParser and
 * writes it. Reading lists the project directories newest-modified first and parses each ".jmi"
 * back into a MultiTrack or a StudioTrackData, so "recent" always means the directory with the
 * latest modification time. Copy and rename rewrite the stored XML through the parser and save it
 * again. Two static counters let callers notice saves since their last sync, and a set of
 * scheduled draft-reminder keys is kept in the default shared preferences.
 */
package com.privodex.av.multitrack.studio;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Base64;

import com.privodex.GlobalControl;
import com.privodex.GlobalNotification;
import com.privodex.GlobalPreferences;
import com.privodex.GlobalResource;
import com.privodex.av.multitrack.MultiTrack;
import com.privodex.av.multitrack.MultiTrackParser;
import com.privodex.av.multitrack.MultiTrackProperties;
import com.privodex.av.multitrack.MultiTrackResult;
import com.privodex.lang.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StudioManager {

    /**
     * Built once at class load from the global temp path; every project, cover and ".jmi" path in
     * this class starts from it.
     */
    final public static String studioRootPath = GlobalControl.getTempPath() + "/track";

    // 프로젝트 저장될 때마다 업데이트
    protected static long projectSavedCount = 0;
    /**
     * Snapshot taken by syncProjectUpdateCount; isProjectUpdated compares the live counter against
     * it.
     */
    protected static long cacheProjectSavedCount = 0;

    // 로컬 Notification Id Persistent
    protected static String DRAFT_KEY = "studio_draft_ids";

    // preview 이미지 경로
    public static String getProjectCoverPath(String studioId) {
        // This is the same path saveBitmap writes to. studioId is used as given, so it must
        // already be the padded form from projectIdString to land inside the project directory.
        return studioRootPath + "/" + studioId + "/" + studioId + ".jpg";
    }

    public static String getProjectPath(long identifier) {
        // Example: identifier 42 gives root + "/000042".
        return studioRootPath + "/" + projectIdString(identifier);
    }

    public static void saveBitmap(String studioId, Bitmap bitmap) {
        try {
            Log.logInfo("Studio saveBitmap : " + studioId);

            // The project directory is not created here. If it is absent, createNewFile throws,
            // the catch below prints the error and no image is written.
            File bitmapFile = new File(studioRootPath + "/" + studioId + "/" + studioId + ".jpg");
            bitmapFile.createNewFile();  //파일을 생성해주고

            FileOutputStream fos = new FileOutputStream(bitmapFile);
            // Quality 100 is the JPEG maximum. FileOutputStream truncates, so an existing cover is
            // fully replaced.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos); // 비트맵을 JPEG파일로 변환
            fos.close();

        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /// 저장
    public static String saveMultiTrack(MultiTrack track) {

        // Null comes back only when an exception happens before the id string is formatted; a
        // failure while writing after that point still returns the id.
        String resultIdentifier = null;

        try {

            long identifier = track.getIdentifier();

            Log.logInfo("Studio saveIdentifier : " + identifier);

            // A negative identifier marks a track that was never saved. A fresh id is written back
            // into the track so later saves reuse the same directory.
            if (identifier < 0) {
                identifier = newProjectId();
                track.setIdentifier(identifier);
            }

            MultiTrackParser parser = new MultiTrackParser();
            parser.initWithMultiTrack(track);
            String xmlString = parser.getXmlString();
            resultIdentifier = projectIdString(identifier);

            Log.logInfo(xmlString);


            File dir = new File(studioRootPath + "/" + resultIdentifier);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            // The file name repeats the directory name, for example "000042/000042.jmi";
            // getTrackXmlString finds the file by this rule.
            File file = new File(studioRootPath + "/" + resultIdentifier + "/" + resultIdentifier + ".jmi");
            if (!file.exists()) {
                file.createNewFile();
            }
            // The stream truncates the file, so the whole XML replaces the old content. getBytes
            // uses the platform default charset, as does new String(bytes) in getTrackXmlString.
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(xmlString.getBytes());
            fos.flush();
            fos.close();

            // Both timestamps take the track's own modified date. getProjectDirFiles then orders
            // projects by that date rather than by the moment of writing.
            file.setLastModified(track.getModifiedDate().getTime());
            dir.setLastModified(track.getModifiedDate().getTime());

            // Counts completed writes so isProjectUpdated can report a change to screens that last
            // synced before it.
            projectSavedCount++;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultIdentifier;
    }

    /**
     * Writes an already built XML string for the given id and leaves projectSavedCount untouched.
     * With isSave true, the file and directory get the current time, which moves the project to
     * the front of the recent ordering.
     */
    public static String saveMultiTrackString(String trackString, long identifier, boolean isSave) {

        String resultIdentifier = null;

        try {

            resultIdentifier = projectIdString(identifier);

            File dir = new File(studioRootPath + "/" + resultIdentifier);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            File file = new File(studioRootPath + "/" + resultIdentifier + "/" + resultIdentifier + ".jmi");
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(trackString.getBytes());
            fos.flush();
            fos.close();

            if (isSave) {
                file.setLastModified(System.currentTimeMillis());
                dir.setLastModified(System.currentTimeMillis());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultIdentifier;
    }

    /// 계산된 버전 파일의 프로젝트 명까지 반영
    public static StudioTrackData copyProjectData(long identifier, String exportName) {
        // Same as the three-argument form, with the current time as the copy's modified date.
        return copyProjectData(identifier, exportName, new Date());
    }

    public static StudioTrackData copyProjectData(long identifier, String exportName, Date modifiedDate) {

        // The id is taken before the new folder exists, so it is computed from the current largest
        // id.
        int newId = newProjectId();
        // The export name is Base64-encoded before it goes into the XML.
        String encodedName = encodeProjectName(exportName);

        // id, 이름, 수정일 변경된 xml 생성
        MultiTrackParser parser = new MultiTrackParser();
        // The three rewritten values are the new id as a plain decimal string, for example "42"
        // rather than "000042", the encoded name and the given date.
        String newTrackString = parser.modifyIdName(getTrackStringByIdentifier(identifier), "" + newId, encodedName, modifiedDate);

        // 원본 프로젝트 폴더
        File oldDir = getProjectDirByIdentifier(identifier);

        // 새로 만들어진 프로젝트 폴더 생성
        File newDir = new File(studioRootPath + "/" + projectIdString(newId));
        // The target directory must exist before copyDirectory runs. Stamping it now places the
        // copy first in the recent ordering.
        newDir.mkdirs();
        newDir.setLastModified(System.currentTimeMillis());

        // 이전 폴더에 새로 만들어진 프로젝트 폴더 안으로 모두 복사
        copyDirectory(oldDir, newDir, projectIdString(newId));

        // 새로 수정된 xml 복사
        saveMultiTrackString(newTrackString, newId, true);

        // 복사본 불러옴
        MultiTrackProperties properties = parser.parseMultiTrackData(newTrackString);
        // Index -1 marks data that does not yet hold a position in any list.
        return new StudioTrackData(-1, newId, properties.output);
    }
    public static StudioTrackData renameProjectData(int index, long identifier, String exportName) {

        // A null name returns null and writes nothing. An empty name passes on and stays unencoded
        // in encodeProjectName.
        if (exportName == null) {
            return null;
        }

        String encodedName = encodeProjectName(exportName);

        // change name
        MultiTrackParser parser = new MultiTrackParser();
        // The two-argument modifyIdName changes only the name, so the project keeps its id and
        // directory.
        String newTrackString = parser.modifyIdName(getTrackStringByIdentifier(identifier), encodedName);

        // 새로 수정된 xml 저장
        saveMultiTrackString(newTrackString, identifier, false);

        // 수정본 불러옴
        MultiTrackProperties properties = parser.parseMultiTrackData(newTrackString);
        // The caller's index is passed through, so the entry can replace the one at the same list
        // position.
        return new StudioTrackData(index, identifier, properties.output);
    }

    public static MultiTrack copyProjectTrack(MultiTrack track) {

        // newProjectId gives an int, which is widened to long when set on the track.
        int newId = newProjectId();

        MultiTrack newTrack = track.clone();
        newTrack.setName(track.getName() + "(copied)");
        newTrack.setIdentifier(newId);

        // Only the ".jmi" file is written for the copy; the source directory's other files, such
        // as the cover image, are not copied here.
        saveMultiTrack(newTrack);

        return newTrack;
    }

    // 삭제
    public static void deleteProject(MultiTrack track) {

        // A null track is ignored.
        if (track == null) {
            return;
        }

        deleteProject(track.getIdentifier());
    }
    public static void deleteProject(long identifier) {
        for (File file : getProjectDirFiles()) {
            // Names are compared as numbers, so "000042" matches 42. Every entry reached here must
            // have a numeric name, because Long.parseLong throws on any other name and this loop
            // does not catch it. Only the first match is deleted.
            if (file.isDirectory() && Long.parseLong(file.getName()) == identifier) {
                deleteDirectory(file);

                // Deleting lowers the save counter, floored at zero.
                decreaseProjectSaveCount();
                if (projectSavedCount < 0) {
                    projectSavedCount = 0;
                }

                break;
            }
        }
    }

    // 읽어오기 트랙 정보 받기
    public static ArrayList<MultiTrack> getProjects() {

        ArrayList<MultiTrack> tracks = new ArrayList<>();

        try {
            for (File dir : getProjectDirFiles()) {

                if (dir.isDirectory()) {

                    // When reading fails, getTrackResult returns null and the next call throws.
                    // The outer catch then ends the loop and returns the tracks gathered so far.
                    MultiTrackResult result = getTrackResult(dir);
                    MultiTrack track = result.getTrack();
                    if (track != null) {
                        tracks.add(track);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return tracks;
    }

    // 가장 최근 트랙 반환
    public static MultiTrackResult getRecentTrackResult() {
        // The newest directory, or null when there are no projects.
        File dir = getRecentProjectDirFile();
        if (dir != null) {
            return getTrackResult(dir);
        }
        return null;
    }

    public static ArrayList<File> getProjectDirFiles() {

        ArrayList<File> files = new ArrayList<>();

        try {

            File root = new File(studioRootPath);

            // A missing root yields an empty list.
            if (root.exists()) {
                // 프로젝트 폴더 수집
                for (File dir : root.listFiles()) {
                    if (dir.isDirectory()) {
                        files.add(dir);
                    }
                }
            }

            // 최근 수정된 순서로 정렬
            Collections.sort(files, new Comparator<File>(){
                @Override
                public int compare(File f1, File f2){
                    Date d1 = new Date(f1.lastModified());
                    Date d2 = new Date(f2.lastModified());
                    int val = d1.compareTo(d2);
                    // The sign is flipped so newer times come first. Example: times 200 and 100
                    // give a positive compareTo, negated, so 200 sorts ahead of 100.
                    return val != 0 ? -val : val;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        return files;
    }

    /**
     * The index is the directory's position in the time-sorted list. It is counted even for
     * entries that fail to parse, so indices can have gaps.
     */
    public static ArrayList<StudioTrackData> getTrackDatas() {

        ArrayList<StudioTrackData> datas = new ArrayList<>();

        List<File> dirFiles = getProjectDirFiles();
        int currentIndex = 0;

        MultiTrackParser parser = new MultiTrackParser();

        for (File dir : dirFiles) {

            if (dir.isDirectory()) {

                // Directory names must be numeric; a non-numeric name throws, and this loop does
                // not catch it.
                long identifier = Long.parseLong(dir.getName());

                String xmlString = getTrackXmlString(dir);

                MultiTrackProperties properties = parser.parseMultiTrackData(xmlString);

                if (properties != null) {
                    try {
                        StudioTrackData data = new StudioTrackData(currentIndex, identifier, properties.output);
                        datas.add(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            // The index advances for every directory, including ones skipped above.
            currentIndex++;
        }

        // The second sort uses the modified date stored in the XML, newest first. Collections.sort
        // is stable, so ties keep their directory order.
        Collections.sort(datas,  new Comparator<StudioTrackData>(){
            @Override
            public int compare(StudioTrackData f1, StudioTrackData f2) {

                Date d1 = f1.getModifiedDate();
                Date d2 = f2.getModifiedDate();
                if (d1 != null && d2 != null) {
                    int val = d1.compareTo(d2);
                    return val != 0 ? -val : val;
                }

                // If either date is missing, the pair counts as equal.
                return 0;
            }
        });

        return datas;
    }

    // 가장 최근 스튜디오 정보 가져오기
    public static StudioTrackData getRecentProjectData() {
        // Tries the newest directory first. If that does not parse, it falls back to the next ones
        // in order and returns the first that parses, or null.
        File dir = getRecentProjectDirFile();
        if (dir != null && dir.isDirectory()) {

            StudioTrackData data = getProjectData(dir);

            if (data == null) {
                List<File> files = getProjectDirFiles();
                // The scan starts at 1 because element 0 is the directory already tried above.
                for (int i = 1; i < files.size(); i++) {
                    data = getProjectData(files.get(i));
                    if (data != null) {
                        return data;
                    }
                }

            }
            return data;
        }

        return null;
    }

    // dir로부터 studio data 가져옴
    public static StudioTrackData getProjectData(File dir) {

        if (dir == null) {
            return null;
        }

        MultiTrackParser parser = new MultiTrackParser();

        // The name must be numeric. The returned data always carries index 0 because it stands
        // alone, outside any list.
        long identifier = Long.parseLong(dir.getName());

        String xmlString = getTrackXmlString(dir);

        MultiTrackProperties properties = parser.parseMultiTrackData(xmlString);

        if (properties != null) {
            return new StudioTrackData(0, identifier, properties.output);
        }

        return null;
    }

    public static File getRecentProjectDirFile() {

        List<File> dirFiles = getProjectDirFiles();
        if (dirFiles.size() > 0) {
            // The list is sorted newest first, so element 0 is the most recent.
            return dirFiles.get(0);
        }

        return null;
    }

    // identifier로 트랙 정보 가져오기
    public static MultiTrackResult getTrackResultByIdentifier(long identifier) {
        File file = getProjectDirByIdentifier(identifier);
        if (file != null) {
            return StudioManager.getTrackResult(file);
        }

        return null;
    }

    public static File getProjectDirByIdentifier(long identifier) {

        File root = new File(studioRootPath);
        if (root.exists()) {
            for (File dir : root.listFiles()) {
                // The scan compares padded names, so 42 matches only "000042". It returns null
                // when the root is missing or nothing matches.
                if (dir.isDirectory() && dir.getName().equals(projectIdString(identifier))) {
                    return dir;
                }
            }
        }

        return null;
    }

    public static String getTrackStringByIdentifier(long identifier) {
        File file = getProjectDirByIdentifier(identifier);
        // The identifier must name an existing project directory, because the lookup result is
        // used here directly.
        if (file.exists()) {
            return getTrackXmlString(file);
        }

        return null;
    }

    // 저장된 정보를 track 객체로 변환
    public static MultiTrackResult getTrackResult(File dir) {
        try {

            // Any exception while reading or parsing makes the method return null.
            String xmlString = getTrackXmlString(dir);
            Log.logInfo("Studio read xmlString:" + xmlString);

            MultiTrackParser parser = new MultiTrackParser();
            return parser.parseMultiTrack(xmlString);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getTrackXmlString(File dir) {
        try {
            String fileName = dir.getName();
            // The file is "<dir>/<dir name>.jmi". Its length, cast to int, sizes the buffer, and a
            // missing file throws and ends in the null return.
            File file = new File(dir + "/" + fileName + ".jmi");
            int size = (int) file.length();
            byte[] bytes = new byte[size];

            FileInputStream fis = new FileInputStream(file);
            fis.read(bytes);
            fis.close();

            return new String(bytes);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // 삭제
    public static void deleteDirectory(File path) {

        // listFiles runs before the existence check. A missing path never reaches the loop, so its
        // null result is never iterated.
        File[] childFileList = path.listFiles();

        if(path.exists()) {
            for(File childFile : childFileList) {
                if(childFile.isDirectory()) {
                    deleteDirectory(childFile);
                }
                else {
                    childFile.delete();
                }
            }
            // Children are deleted first because File.delete removes only empty directories.
            path.delete();
        }
    }

    /**
     * The new id is the largest numeric directory name under the root plus one. Example: if
     * "000041" is the largest, the result is 42. It is 0 when the root is missing or holds no
     * directory with a numeric name; other entries are skipped.
     */
    public static int newProjectId() {

        try {

            int value = 0;

            File root = new File(studioRootPath);

            if (root.exists()) {
                // 가장 큰 프로젝트 id 찾기
                for (File dir : root.listFiles()) {
                    if (dir.isDirectory()) {
                        try {
                            // One is added to each parsed name, so the running maximum ends as the
                            // largest id plus one.
                            value = Math.max(value, Integer.parseInt(dir.getName()) + 1);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            return value;

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached when listing the root throws, for example when listFiles returns null.
        return 0;
    }

    /**
     * The order matches getProjectDirFiles, newest first. Every directory name must be numeric.
     */
    public static List<Long> getProjectIdentifiers () {
        List<Long> identifiers = new ArrayList<>();

        File root = new File(studioRootPath);

        if (root.exists()) {
            for (File dir : getProjectDirFiles()) {
                if (dir.isDirectory()) {
                    identifiers.add(Long.parseLong(dir.getName()));
                }
            }
        }

        return identifiers;
    }

    public static long getRecentProjectIdentifier() {
        List<Long> identifiers = getProjectIdentifiers();
        if (identifiers.size() > 0) {
            return identifiers.get(0);
        }
        // -1 means no projects, the same negative "unsaved" marker that saveMultiTrack checks for.
        return -1;
    }

    public static String getRecentProjectIdString() {
        long identifier = getRecentProjectIdentifier();
        // A negative result means there is no project, so null is returned instead of a formatted
        // id.
        if (identifier >= 0) {
            return projectIdString(identifier);
        }

        return null;
    }

    public static int getProjectCount() {
        return getProjectIdentifiers().size();
    }

    public static boolean hasProject() {
        return getProjectCount() > 0;
    }

    private static String projectIdFormat() {
        // Pads to six digits with zeros; longer ids print in full, for example 1234567 gives
        // "1234567".
        return "%06d";
    }

    public static String projectIdString(long identifier) {
        return String.format(projectIdFormat(), identifier);
    }

    public static long getProjectSavedCount() {
        return projectSavedCount;
    }

    public  static void decreaseProjectSaveCount () {
        // There is no floor here; deleteProject clamps the counter after calling this.
        projectSavedCount--;
    }
    
    public static boolean isProjectUpdated() {
        // Example: counter 3 and snapshot 2 give true; after syncProjectUpdateCount both are 3 and
        // the result is false.
        return projectSavedCount > cacheProjectSavedCount;
    }

    public static void syncProjectUpdateCount() {
        // Call this once a screen has taken in the current projects, so later saves show as
        // updates.
        cacheProjectSavedCount = projectSavedCount;
    }

    ////////////////////////////////////////////////////////////////////////// 로컬 Notification 관련
    public static Set<String> getDraftIdentifiers() {
        // An empty new set is the default when nothing has been stored yet.
        return GlobalPreferences.getDefaultPreferences().getStringSet(DRAFT_KEY, new HashSet<>());
    }

    public static int getDraftCount() {
        return getDraftIdentifiers().size();
    }

    public static boolean hasDraft() {
        return getDraftCount() > 0;
    }

    public static void addDraftIdentifier(String draftIdentifier) {

        Set<String> draftIdentifiers = getDraftIdentifiers();
        if (!draftIdentifiers.contains(draftIdentifier)) {
            draftIdentifiers.add(draftIdentifier);
        }

        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        SharedPreferences.Editor editor = GlobalPreferences.getDefaultPreferences().edit();
        editor.putStringSet(DRAFT_KEY, draftIdentifiers);
        editor.apply();
    }

    public static void removeDraftIdentifier(String draftIdentifier) {

        Set<String> draftIdentifiers = getDraftIdentifiers();
        if (draftIdentifiers.contains(draftIdentifier)) {
            draftIdentifiers.remove(draftIdentifier);
        }

        SharedPreferences.Editor editor = GlobalPreferences.getDefaultPreferences().edit();
        editor.putStringSet(DRAFT_KEY, draftIdentifiers);
        editor.apply();
    }

    // Notification 만들만한 데이터 찾아오기
    public static Map<String, String> getDraftNotificationData() {

        // Builds reminder data only for the newest project, and only when it was modified less
        // than 24 hours ago. The reminder time is that modified date plus one calendar day. The
        // month is Calendar's zero-based month (January is 0), and addDraftNotification passes it
        // straight back to Calendar.set. Example: modified on the 5th at 10:30 gives day 6, hour
        // 10, minute 30.
        StudioTrackData projectData = getRecentProjectData();
        if (projectData == null) return null;

        Date modifiedDate = projectData.getModifiedDate();
        if (modifiedDate == null) return null;

        Calendar nextDate = Calendar.getInstance();
        nextDate.setTime(modifiedDate);
        nextDate.add(Calendar.DATE, 1);

        long modifiedTime = modifiedDate.getTime();
        long now = System.currentTimeMillis();

        int year = nextDate.get(Calendar.YEAR);
        int month = nextDate.get(Calendar.MONTH);
        int day = nextDate.get(Calendar.DAY_OF_MONTH);
        int hour = nextDate.get(Calendar.HOUR_OF_DAY);
        int min = nextDate.get(Calendar.MINUTE);

        Log.logInfo("findNoti year:" + year + " month:" + month + " day:" + day + " hour:" + hour + " min:" + min);

        Map<String, String> data = new HashMap<>();

        // 수정 후 하루가 지나지 않았을 때
        if (now > modifiedTime && now - modifiedTime < 86400000L) {
            data.put("type", "day");
            data.put("key", "draft-studio");
            data.put("year", year + "");
            data.put("month", month + "");
            data.put("day", day + "");
            data.put("hour", hour + "");
            data.put("minute", min + "");
            // "a_message" holds the resource key and "message" the resolved text.
            data.put("a_message", "notification_studio_01");
            data.put("message", GlobalResource.getString("notification_studio_01"));

            Log.logInfo("findNoti notification found.");

            return data;
        }

        return null;
    }

    public static void clearDraftProject() {
        // Notifications are cancelled first, while the stored keys still exist; clearing the keys
        // first would leave nothing to cancel by.
        clearDraftNotification();
        clearDraftIdentifier();
    }

    // Draft Notification 제거
    public static void clearDraftNotification() {
        // Each stored key is the id the notification was scheduled under in addDraftNotification.
        for (String identifier : getDraftIdentifiers()) {
            GlobalNotification.removeNotification(identifier);
        }
    }

    // 모든 추가된 Draft Identifier 삭제
    public static void clearDraftIdentifier() {
        SharedPreferences.Editor editor = GlobalPreferences.getDefaultPreferences().edit();
        // Removes the whole key set at once rather than item by item.
        editor.remove(DRAFT_KEY);
        editor.apply();
    }

    // 로컬 Notification 등록
    public static void addDraftNotification(Map<String, String> data) {

        Date now = new Date();

        // The map must contain "type", as built by getDraftNotificationData. Only the "day" type
        // is handled; any other type does nothing.
        if (data.get("type").equals("day")) {

            int year = Integer.parseInt(data.get("year"));
            int month = Integer.parseInt(data.get("month"));
            int day = Integer.parseInt(data.get("day"));
            int hour = Integer.parseInt(data.get("hour"));
            int minute = Integer.parseInt(data.get("minute"));

            String key = data.get("key");
            String action = data.get("action");

            Calendar calendarDate = Calendar.getInstance();
            // The five-field set leaves the seconds as they were from getInstance. "action" is not
            // put by getDraftNotificationData, so it is null for maps built there.
            calendarDate.set(year, month, day, hour, minute);
            Date date = calendarDate.getTime();

            // Only future times are scheduled. The key is recorded so clearDraftNotification can
            // later cancel it.
            if (date.after(now)) {
                // The literal "message" is used when the map carries no message text.
                GlobalNotification.addNotification(date, data.getOrDefault("message", "message"), null, key, action);

                addDraftIdentifier(key);
            } else {
                Log.logInfo("findNoti notification ignored. date:" + date + " now:" + now);
            }
        }
    }

    // 알림 예약 제거
    public static void removeDraftNotification(String identifier) {
        // Cancels the scheduled notification, then drops its key from the stored set.
        GlobalNotification.removeNotification(identifier);
        removeDraftIdentifier(identifier);
    }

    //////////////////////////////////////////////////////////////////////////

    /**
     * 파일(하위 파일포함) 복사
     * @param sourceFile 복사할 파일 객체
     * @param targetDir 복사될 파일 객체(폴더명)
     * @param newName 복사된 후 변경될 파일 이름(확장자 유지)
     */
    public static void copyDirectory(File sourceFile, File targetDir, String newName) {
        // Subdirectories are copied recursively under their own names. Every regular file is
        // renamed to newName plus its last extension, so "000007.jmi" becomes "000042.jmi" and
        // "000007.jpg" becomes "000042.jpg". Files in one directory that share an extension map to
        // the same target, and the later copy overwrites the earlier one.
        for (File file : sourceFile.listFiles()) {
            File copiedFile = new File(targetDir.getAbsolutePath() + File.separator + file.getName());

            if (file.isDirectory()) {
                copiedFile.mkdir();
                copiedFile.setLastModified(System.currentTimeMillis());
                copyDirectory(file, copiedFile, newName);
            } else {

                // Example: "a.b.wav" splits into three parts and keeps "wav". ".nomedia" splits
                // into "" and "nomedia", giving newName + ".nomedia".
                String[] splitName = file.getName().split("\\.");

                File changedCopiedFile;
                // A name without a dot becomes the bare newName.
                if (splitName.length > 1) {
                    changedCopiedFile = new File(targetDir.getAbsolutePath() + File.separator + newName + "." + splitName[splitName.length-1]);
                } else {
                    changedCopiedFile = new File(targetDir.getAbsolutePath() + File.separator + newName);
                }

                Log.logInfo("Copy..source:" + file.getName() + " to " + changedCopiedFile.getName());

                FileInputStream fis = null;
                FileOutputStream fos = null;
                try {
                    changedCopiedFile.createNewFile();
                    changedCopiedFile.setLastModified(System.currentTimeMillis());
                    fis = new FileInputStream(file);
                    fos = new FileOutputStream(changedCopiedFile);

                    // The file is streamed in 4 KB chunks until read returns -1 at end of file.
                    byte[] buffer = new byte[4096];
                    int readCount;
                    while ((readCount = fis.read(buffer)) != -1) {
                        fos.write(buffer, 0, readCount);
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                } finally {
                    // Both streams are closed whatever happened. A failure on one file is printed,
                    // and the loop goes on to the next file.
                    try {
                        if (fis != null) fis.close();
                        if (fos != null) fos.close();
                    } catch(IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    protected static String encodeProjectName(String name) {

        // An empty name is returned unchanged.
        if (name.length() > 0) {

            byte[] bytes;
            // Flag 0 is Base64.DEFAULT, which wraps output lines at 76 characters and ends with a
            // newline. The input bytes use the platform default charset.
            bytes = android.util.Base64.encode(name.getBytes(), 0);
            name = new String(bytes, StandardCharsets.UTF_8);
        }
        return name;
    }
}
