/*
 * Maps WebView request URLs to game files cached on the device or bundled in the APK, and keeps
 * that cache in step with the version lists the game supplies. All state is static: setContext
 * stores the Context and runs _initProperty, which loads the saved resource-version map and
 * js/data URL list from the cache directory. setupNewFileCfg and setupJsFileCfg compare new lists
 * with the current ones, delete outdated cached files and save the new lists. isResFile and
 * urlStr2FilePath let a caller classify a request, and addAsyncTask queues downloads that nextTask
 * hands to KDownloadClient on the shared thread pool.
 */
package com.mivivan.myapplication.KView;

import android.content.Context;
import android.content.res.AssetManager;
import android.webkit.MimeTypeMap;

import com.mivivan.myapplication.GameUtils;
import com.mivivan.myapplication.Gloable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * webviewUrl 拦截
 * 针对特定Url 做处理
 */
public class WebViewUrlProtocol {
    /**
     * Assigned by setContext; the cache-directory lookup and every asset read go through it.
     */
    private static Context m_context = null;
    /**
     * Prefix that urlStr2FilePath strips from a URL to get a relative path; setBaseUrl replaces
     * it.
     */
    private static String  m_baseUrl = "https://cdn.game.example/assets/res/";
    /**
     * Cross-origin response headers built in _initProperty; null until then.
     */
    public static   Map<String, String>  m_header = null;

    /**
     * Maps an original file name such as "img/a.png" to its version string; being non-null is also
     * what marks _initProperty as done.
     */
    private static Map<String, String> m_fileJsonCfg = null;
    public static String              m_cacheDir    = null;
    /**
     * Versioned cache names of the form "name-version.ext"; _initProperty leaves it empty, and
     * only setupNewFileCfg fills it.
     */
    private static Set<String>         m_ResfilePath = null;

    /**
     * The three js/data URLs in the order first, second, third; setupJsFileCfg reads entries 0 to
     * 2 by position.
     */
    private static ArrayList<String> m_jsFileUrl = null;
    private static Set<String>       m_jsFilePath  = null;

    /**
     * Pending downloads, shared between threads and guarded by synchronizing on the queue itself.
     */
    private static Queue<KAsyncTaskData> m_asyncTaskDatas = new ArrayDeque<>();

    public static final int CORE_POOL_SIZE    = 4;
    public static final int MAXIMUM_POOL_SIZE = 64;
    public static final int KEEP_ALIVE_SECONDS = 30;
    /**
     * Capacity 32: the executor adds threads beyond the 4 core ones only once this queue is full,
     * up to 64, and its default policy rejects tasks beyond that.
     */
    private static BlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<>(MAXIMUM_POOL_SIZE/2);
    public static final ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(
            CORE_POOL_SIZE,
            MAXIMUM_POOL_SIZE,
            KEEP_ALIVE_SECONDS,
            TimeUnit.SECONDS,
            workQueue
    );

    /**
     * Runs its body only while m_fileJsonCfg is null, so repeated calls are cheap; an exception
     * partway leaves that field null and the whole load is retried on the next call.
     */
    public static void _initProperty(){
        try {
            if (null == m_fileJsonCfg) {
                m_ResfilePath = new HashSet<>();

                // Needs m_context, which setContext assigns just before calling this method.
                m_cacheDir = StorageHelper.getSDCardPrivateCacheDir(m_context) + "/lRes/";
                Map<String, String> tmpMap = getJsonCfgStr();
                if (tmpMap == null) {
                    m_fileJsonCfg = new HashMap<String, String>();
                } else {
                    m_fileJsonCfg = tmpMap;
                }
                m_jsFileUrl = new ArrayList<>();
                m_jsFilePath = new HashSet<>();
                String tmpStr = getFileString("jsFileCfg.txt");

                if (tmpStr != null) {
                    String[] jsFiles = tmpStr.split("###");
                    for (String fullUrl : jsFiles) {
                        m_jsFileUrl.add(fullUrl);
                        // A URL that getCodeAndData cannot map stays in the URL list but adds no
                        // local path.
                        tmpStr = getCodeAndData(fullUrl);
                        if (tmpStr != null) {
                            m_jsFilePath.add(tmpStr);
                        }
                    }
                }
                m_header = new HashMap<String, String>();
                m_header.put("Access-Control-Allow-Origin", "*");
                m_header.put("Access-Control-Allow-Headers", "Content-Type");

                // Turns off logging from HttpURLConnection for the whole process.
                Logger.getLogger(HttpURLConnection.class.getName()).setLevel(Level.OFF);
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void setBaseUrl(String baseUrl) {
        String cfgBaseUrl = Gloable.appinfo.get("base_url");

        if (baseUrl.contains("://")) {
            m_baseUrl = baseUrl + "res/";
        } else {
            m_baseUrl = cfgBaseUrl + baseUrl+ "res/";
        }
    }

    /**
     * Invalid or empty JSON keeps the current map unchanged, but m_ResfilePath is still rebuilt
     * from it.
     */
    public static void setupNewFileCfg(String strJsonData)
    {
        _initProperty();
        boolean hasNewVer = false;
        Map<String, String> newFileJsonCfg = getMap(strJsonData);
        if (null != newFileJsonCfg && !newFileJsonCfg.isEmpty())
        {
            // An empty current map means every entry is new, so nothing has to be deleted.
            if (m_fileJsonCfg.size() == 0)
            {
                hasNewVer = true;
            }
            else
            {
                for (Map.Entry<String, String> item : m_fileJsonCfg.entrySet())
                {
                    String key = item.getKey();
                    String old = item.getValue();
                    String value = newFileJsonCfg.get(key);
                    // A key whose version changed or that the new map dropped makes its old cached
                    // file stale.
                    if ( (null == value || !old.equals(value)) )
                    {
                        //remove old file value
                        String[] split2 = item.getKey().split("\\.", 2);
                        if (split2.length == 2)
                        {
                            File fileDir = new File(m_cacheDir + split2[0] + "-" + old + "." + split2[1]);
                            // Keeps a key containing ".." from deleting anything outside the cache
                            // directory.
                            if (isInsideCacheDir(fileDir)) {
                                deleteFile(fileDir, false);
                            }
                        }

                        hasNewVer = true;
                    }
                }
                // Keys that only the new config has are new versions too.
                if (!m_fileJsonCfg.keySet().containsAll(newFileJsonCfg.keySet()))
                {
                    hasNewVer = true;
                }
            }
            if (hasNewVer)
            {
                m_fileJsonCfg = newFileJsonCfg;
                // The raw JSON is saved so that _initProperty reloads this map on the next start.
                saveData2File("fileJsonCfg.json", strJsonData.getBytes());
            }
        }

        // Built from whichever map is current after the comparison, so isResFile matches only
        // current versions.
        m_ResfilePath.clear();
        for (Map.Entry<String, String> item : m_fileJsonCfg.entrySet()){
            String oriFileName = item.getKey();
            String[] split2 = oriFileName.split("\\.", 2);
            if (split2.length == 2){
                String tmpStr = split2[0] + "-" + item.getValue()+ "." + split2[1];
                m_ResfilePath.add(tmpStr);
            }
        }

    }
    /**
     * The three arguments are full URLs in the same order as m_jsFileUrl. If all three are already
     * known, nothing changes. Otherwise, for each argument that is not in the saved list, the
     * cached file of the saved URL at the same position is removed. The saved list must then hold
     * at least three entries, and _initProperty must already have created both collections.
     */
    public static void setupJsFileCfg(String first, String second, String third)
    {
        String tmpStr = null;
        String jsFilePath = null;
        if (m_jsFileUrl != null && !m_jsFileUrl.isEmpty() ) {
            if (!m_jsFileUrl.contains(first) || !m_jsFileUrl.contains(second) || !m_jsFileUrl.contains(third)){
                if (!m_jsFileUrl.contains(first) ){
                    // For the first URL the whole parent directory of its cached file is removed,
                    // not just the file.
                    tmpStr = m_jsFileUrl.get(0);
                    tmpStr = getCodeAndData(tmpStr);
                    jsFilePath = m_cacheDir + tmpStr;
                    File dir = new File(jsFilePath);
                    String filePath = dir.getParent();
                    if (filePath != null && isInsideCacheDir(new File(filePath))) {
                        deleteDir(filePath);
                    }
                }

                if (!m_jsFileUrl.contains(second) ){
                    tmpStr = m_jsFileUrl.get(1);
                    tmpStr = getCodeAndData(tmpStr);
                    jsFilePath = m_cacheDir + tmpStr;
                    File fileDir = new File(jsFilePath);
                    if (isInsideCacheDir(fileDir)) {
                        // The second and third files are deleted one by one, and their folder goes
                        // too once it is empty.
                        deleteFile(fileDir, true);
                    }
                }

                if (!m_jsFileUrl.contains(third) ){
                    tmpStr = m_jsFileUrl.get(2);
                    tmpStr = getCodeAndData(tmpStr);
                    jsFilePath = m_cacheDir + tmpStr;
                    File fileDir = new File(jsFilePath);
                    if (isInsideCacheDir(fileDir)) {
                        deleteFile(fileDir, true);
                    }
                }
            } else {
                // configuration unchanged
                return;
            }
        }

        m_jsFileUrl.clear();

        // Joined with "###" to match the split in _initProperty.
        String strList = first + "###" + second + "###" + third;
        saveData2File("jsFileCfg.txt", strList.getBytes());

        m_jsFileUrl.add(first);
        m_jsFileUrl.add(second);
        m_jsFileUrl.add(third);

        m_jsFilePath.clear();

        tmpStr = getCodeAndData(first);
        if (tmpStr != null) {
            m_jsFilePath.add(tmpStr);
        }

        tmpStr = getCodeAndData(second);
        if (tmpStr != null) {
            m_jsFilePath.add(tmpStr);
        }

        tmpStr = getCodeAndData(third);
        if (tmpStr != null) {
            m_jsFilePath.add(tmpStr);
        }
    }
    /**
     * Removes the whole cache directory, saved version lists included; the in-memory maps keep
     * their values.
     */
    public static void clearLResCache() {
        GameUtils.clearCodeAndData(m_context);

        File fileDir = new File(m_cacheDir);
        deleteDirWihtFile(fileDir);
    }

    /**
     * The poll happens under the lock, and the download starts after the lock is released, so
     * other threads can keep adding tasks meanwhile. Each call starts at most one task.
     */
    public static void nextTask(){
        KAsyncTaskData taskData;
        synchronized (m_asyncTaskDatas){
            taskData = m_asyncTaskDatas.poll();
            if (null == taskData)
            {
                return;
            }
        }

        new KDownloadClient(m_context).executeOnExecutor(threadPoolExecutor, taskData.m_url, taskData.m_path);
    }


    /**
     * The task is queued and then started at once. If starting it throws, the exception is printed
     * and the task is not run, because nextTask has already taken it off the queue.
     */
    public static void addAsyncTask(String url, String unzipPath){
        try{
            KAsyncTaskData taskData = new KAsyncTaskData();
            taskData.m_url = url;
            taskData.m_path = unzipPath;
            synchronized (m_asyncTaskDatas){
                m_asyncTaskDatas.add(taskData);
            }

            nextTask();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void setContext(Context context){
        m_context = context;
        _initProperty();
    }

    /**
     * Returns 1 for a js/data path, 2 for a versioned resource name, and 3 for anything else. The
     * js check comes first, so a path in both sets gives 1.
     */
    public static int isResFile(String resFullPath){
        if (null == resFullPath)
            return 3; // not handled
        if (m_jsFilePath.contains(resFullPath))
            return 1; // js file

        if (m_ResfilePath.contains(resFullPath))
            return 2; // resource file

        return 3;
    }

    /**
     * Example: ".../assets/res/img/a-3.png" becomes "img/a-3.png", with any query string kept. A
     * URL equal to the base gives null, and other URLs map only if they are in the js URL list.
     */
    public static String urlStr2FilePath(String urlStr)
    {
        String path = null;
        int index = urlStr.indexOf(m_baseUrl);
        if (index == 0)
        {
            index += m_baseUrl.length();
            if (index < urlStr.length())
            {
                path = urlStr.substring(index);
            }
            return path;
        }
        else {
            if (null != m_jsFileUrl && m_jsFileUrl.contains(urlStr))
            {
                path = getCodeAndData(urlStr);
                return path;
            }
        }

        return null;
    }
    public static String getCachePath(String fileName) { return m_cacheDir + fileName; }

    /**
     * Canonical paths resolve ".." and symbolic links. Adding the separator stops a sibling such
     * as ".../lRes2" from matching ".../lRes/".
     */
    private static boolean isInsideCacheDir(File file) {
        if (null == file || null == m_cacheDir)
            return false;
        try {
            String base = new File(m_cacheDir).getCanonicalPath();
            String target = file.getCanonicalPath();
            // The cache directory itself counts as inside.
            return target.equals(base) || target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
    /**
     * Checks the cache first and then the APK assets; any failure to open the asset gives false.
     */
    public static boolean isFileInLocal(String fileName, String csbName){

        File file = new File(getCachePath(fileName));
        if (file.exists())
            return true;

        InputStream stream = null;
        try {
            AssetManager manager = m_context.getAssets();
            // Names containing main.js, data.ss or preload.ss are read from the asset root, and
            // everything else from the "res/" asset folder.
            if (fileName.contains("main.js") || fileName.contains("data.ss") || fileName.contains("preload.ss")) {
                stream = manager.open(fileName);
            }
            else {
                String filePath = "res/"+fileName;
                stream = manager.open(filePath);
            }

            if (stream != null) {
                stream.close();
                return true;
            }
        }catch (Exception e) {
            ;
        }

        return false;
    }


    /**
     * Lines are joined with no separator, which suits the one-line JSON and "###" list stored
     * here. A zero-length cache file counts as missing, and only fileJsonCfg.json falls back to
     * the APK assets.
     */
    private static String getFileString(String fileName) {
        InputStream input = null;
        try {
            String strPath = m_cacheDir + fileName;
            input = WebViewUrlProtocol.getInputStreamFromStorage(strPath);
            if (null != input) {
                StringBuilder result = new StringBuilder();
                InputStreamReader reader = new InputStreamReader(input);
                BufferedReader buff = new BufferedReader(reader);
                String line = "";
                while ((line = buff.readLine()) != null) {
                    result.append(line);
                }
                buff.close();
                return result.toString();
            } else if ("fileJsonCfg.json".equals(fileName)) {
                return getFromAssets(fileName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns null when no config can be read or its JSON cannot be parsed.
     */
    private static Map<String, String> getJsonCfgStr() {
        try {
            String strJson = getFileString("fileJsonCfg.json");
            if (strJson != null) {
                return getMap(strJson);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Reads the whole asset as text, dropping line breaks the same way as getFileString; returns
     * null on any failure.
     */
    private static String getFromAssets(String fileName){
        try {
            InputStream input = m_context.getAssets().open(fileName);

            StringBuilder result = new StringBuilder();
            InputStreamReader reader = new InputStreamReader(input);
            BufferedReader buff = new BufferedReader(reader);
            String line = "";
            while ((line = buff.readLine()) != null) {
                result.append(line);
            }
            buff.close();
            return result.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Uses the same root-or-"res/" rule as isFileInLocal; the caller must close the stream, and
     * null means the asset could not be opened.
     */
    public static InputStream getInputStreamFromAssets(String fileName)
    {
        try {
            AssetManager manager = m_context.getAssets();
            InputStream stream = null;
            if (fileName.contains("main.js") || fileName.contains("data.ss") || fileName.contains("preload.ss")) {
                stream = manager.open(fileName);
            } else {
                String filePath = "res/" + fileName;
                stream = manager.open(filePath);
            }
            return stream;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null for a file that is missing, cannot be opened, or has no bytes available; a
     * stream it returns must be closed by the caller.
     */
    public static InputStream getInputStreamFromStorage(String fileName){
        InputStream is = null;
        try {
            is = new FileInputStream(fileName);
            if (is.available() <= 0){
                is.close();
                is = null;
            }
        } catch (Exception e) {

        }

        return is;
    }

    /**
     * Overwrites any existing file and creates missing parent directories first. Returns false for
     * a path outside the cache directory or on any I/O error.
     */
    public static boolean saveData2File(String fileName, byte[] data){
        try{

            String strFile = m_cacheDir + fileName;
            File file = new File(strFile);
            if (!isInsideCacheDir(file)) {
                return false;
            }
            if (!file.exists() ){
                File dir = new File(file.getParent());
                if (!dir.exists()){
                    dir.mkdirs();
                }
            }

            FileOutputStream stream = new FileOutputStream(strFile);
            try {
                stream.write(data);
            } finally {
                stream.close();
            }
            return true;
        }
        catch(Exception e){
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Copies in 1 KB chunks. The caller's stream is closed once the copy has started. A read or
     * write failure deletes the partial file, and the method then returns false.
     */
    public static boolean saveInputStream2File(String fileName, InputStream input){
        try{
            String strFile = m_cacheDir + fileName;
            File file = new File(strFile);
            if (!isInsideCacheDir(file)) {
                return false;
            }
            if (!file.exists() ){
                File dir = new File(file.getParent());
                if (!dir.exists()){
                    dir.mkdirs();
                }
            }
            FileOutputStream fos = new FileOutputStream(strFile);

            BufferedInputStream bis = new BufferedInputStream(input);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            byte[] buf = new byte[1024];
            int bytes = 0;
            try {
                while ((bytes = bis.read(buf)) != -1) {
                    bos.write(buf, 0, bytes);
                }
            } catch (IOException e) {
                // A partial file is removed.
                file.delete();
                throw e;
            } finally {
                bis.close();
                bos.close();
            }
            return true;
        }
        catch(Exception e){
            e.printStackTrace();
        }

        return false;
    }

    /**
     * With checkChildEmpty set, the parent directory is also removed if deleting the file left it
     * empty.
     */
    public static void deleteFile(File fileDir, boolean checkChildEmpty){
        if (null == fileDir)
            return;
        if (fileDir.exists()){
            fileDir.delete();
        }
        if (checkChildEmpty){
            File dir = fileDir.getParentFile();
            File fs[] = dir.listFiles();
            if (fs != null && fs.length == 0) {
                dir.delete();
            }
        }
    }

    public static void deleteDir(String dirPath){
        File fileDir = new File(dirPath);
        deleteDirWihtFile(fileDir);
    }

    /**
     * Files are deleted before their directory, because File.delete removes only empty
     * directories.
     */
    public static void deleteDirWihtFile(File dir) {
        if (dir == null || !dir.exists() || !dir.isDirectory())
            return;

        for (File file : dir.listFiles()) {
            if (file.isFile())
                file.delete();
            else if (file.isDirectory())
                deleteDirWihtFile(file);
        }
        dir.delete();
    }

    /**
     * Values are read with getString, so a number such as 3 becomes "3". An empty object gives an
     * empty map, and invalid JSON gives null.
     */
    public static Map<String,String> getMap(String jsonString)
    {
        Map<String,String> map = null;
        try{
            JSONObject jsonObject = new JSONObject(jsonString);
            Iterator<String> keyIterator = jsonObject.keys();

            map = new HashMap<String, String>();
            while (keyIterator.hasNext()) {
                String key = keyIterator.next();
                String value = jsonObject.getString(key);
                map.put(key, value);
            }

        }catch (JSONException e)
        {
            e.printStackTrace();
            return null;
        }
        return map;
    }
    public static String getCodeAndData(String fullUrl)
    {
        if (fullUrl.contains("/data.ss") || fullUrl.contains("/preload.ss")){
            String[] split2 = fullUrl.split("/proto/", 2);
            if (split2.length > 1){
                return split2[1];
            }
        }
        if (fullUrl.contains("/main.js") || fullUrl.contains("_main.js") ){
            String[] split2 = fullUrl.split("/client/", 2);
            if (split2.length > 1){
                return split2[1];
            }
        }

        return null;
    }
    /**
     * Returns null when the URL has no extension or the extension has no known MIME type.
     */
    public static String getMIMEType(String url) {
        String ext = MimeTypeMap.getFileExtensionFromUrl(url);
        String type = null;
        if (ext != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        }
        return type;
    }
}
