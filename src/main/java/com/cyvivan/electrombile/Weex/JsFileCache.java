/*
 * Keeps one shared map from a page name to the newest known JS bundle for that page, holding the
 * bundle's version string and file path. The map is built from file names of the form
 * XC_<page>_<digits>.js, where the digits are the version. init must run first: it scans the
 * bundled assets, then the app's own jsFile folder, and merges both into the map. checkUpdate
 * compares a cached version with the server's timeStamp and hands a download URL to the listener.
 * downloadJsFile saves that URL into the jsFile folder and merges the new file, and older copies
 * are deleted whenever a newer version takes their place.
 */
package com.cyvivan.electrombile.Weex;

import android.content.Context;
import android.util.Log;

import com.cyvivan.electrombile.Weex.network.NetworkClient;
import com.cyvivan.electrombile.analytics.AnalyticsReporter;
import com.cyvivan.electrombile.analytics.AnalyticsReporter.EventType;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class JsFileCache {

    /**
     * Shared page-name map, null until loadJsFiles creates it; every lookup and merge goes through
     * it.
     */
    private HashMap<String, HashMap<String, String>> jsFileMap;
    private static JsFileCache instance = null;
    private JsFileCache() {

    }

    public interface UpdateListener {
        /**
         * @param needUpdate 无更新或出错的时候为false
         * @param url 更新地址
         */
        void onResult(boolean needUpdate, String url);
    }

    public static JsFileCache getInstance() {

        if (instance == null) {
            synchronized(JsFileCache.class) {
                if (instance == null) {
                    instance = new JsFileCache();
                }
            }
        }
        return instance;
    }

    /**
     * 从路径下扫描jsFile
     * @param files 文件列表
     * @param path 文件路径
     * @return 扫描到的文件的文件名和文件路径和版本号的集合
     */
    private HashMap<String, HashMap<String, String>> scanJsFiles(String files[], String path) {
        // The lazy first group takes the shortest page name that still leaves "_digits.js" at the
        // end, so "XC_home_v_12.js" gives page "home_v" and version "12"; names that don't match
        // are skipped.
        Pattern pattern = Pattern.compile("^.*?\\/?XC_(.*?)_(\\d+)\\.js$");
        HashMap<String, HashMap<String, String>> jsFileMap = new HashMap<>();
        if (files == null) return jsFileMap;
        for (String file: files) {
            Matcher matcher = pattern.matcher(file);
            if (matcher.find() && matcher.groupCount() == 2) {
                // The file name is appended straight to path, so path must end in "/"; for example
                // "assets/jsFile/" plus "XC_home_12.js".
                String filePath = path + file;
                String pageName = matcher.group(1);
                String version = matcher.group(2);
                HashMap<String, String> versionPath = new HashMap<>();
                versionPath.put("version", version);
                versionPath.put("filePath", filePath);
                // When one scan finds two files for the same page, only the higher version is kept
                // and the other file is deleted; on equal versions the later file wins. Example:
                // XC_home_12.js, then XC_home_9.js, deletes the 9 file. A version too long for a
                // long makes parseLong throw.
                if (jsFileMap.keySet().contains(pageName)) {
                    HashMap<String, String> verPathInFile = jsFileMap.get(pageName);
                    if ( Long.parseLong(version) < Long.parseLong(verPathInFile.get("version")) ) {
                        deleteFile(filePath);
                    } else {
                        deleteFile(verPathInFile.get("filePath"));
                        jsFileMap.put(pageName, versionPath);
                    }
                } else {
                    jsFileMap.put(pageName, versionPath);
                }
            }
        }
        return jsFileMap;
    }

    /**
     * Merges scan results into the shared map, so jsFileMap must already exist. A known page is
     * replaced only by a strictly higher version, and its old file is then deleted; an equal or
     * older incoming entry is ignored and its file is left alone.
     */
    private void mergeJsFiles(HashMap<String, HashMap<String, String>> jsFilePath) {
        for (String key: jsFilePath.keySet()) {
            if (!jsFileMap.containsKey(key)) {
                jsFileMap.put(key, jsFilePath.get(key));
            } else {
                HashMap<String, String> verPath = jsFileMap.get(key);
                Long version = Long.parseLong(verPath.get("version"));
                HashMap<String, String> tmpVerPath = jsFilePath.get(key);
                Long tmpVer = Long.parseLong(tmpVerPath.get("version"));
                if (tmpVer > version) {
                    jsFileMap.put(key, tmpVerPath);
                    deleteFile(verPath.get("filePath"));
                }
            }
        }
    }

    /**
     * Assets are merged before the files folder, so a downloaded file replaces an asset entry only
     * when its version is strictly higher. If the folder is missing, list() returns null and the
     * scan yields an empty map. An IOException from listing the assets stops the load before any
     * merge.
     */
    private void loadJsFiles(Context context){
        if (jsFileMap == null) {
            jsFileMap = new HashMap<>();
        }

        try {
            String[] inAssetNames = context.getAssets().list("jsFile");
            HashMap<String, HashMap<String, String>> inAssets = scanJsFiles(inAssetNames, "assets/jsFile/");

            File jsDir = new File(context.getFilesDir().getPath()+"/jsFile");
            String[] inFileNames = jsDir.list();
            HashMap<String, HashMap<String, String>> inFile = scanJsFiles(inFileNames, context.getFilesDir().getPath()+"/jsFile/");

            Log.d("JSFile", inFile.toString());
            Log.d("JSFile assets", inAssets.toString());
            mergeJsFiles(inAssets);
            mergeJsFiles(inFile);


        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    private void ensureDir(String dir) {
        File file = null;
        try {
            file = new File(dir);
            // mkdir returns false when the path already exists; createNewFile is then tried on the
            // same path, and an IOException is only printed.
            boolean createSuccess = file.mkdir();
            if (!createSuccess) {
                file.createNewFile();
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }


    /**
     * Only a regular file is deleted. Success means the path no longer exists afterwards, so a
     * path that never existed is also reported as a successful delete. The analytics event carries
     * the bare file name.
     */
    private boolean deleteFile(String path) {
        File file = new File(path);
        if (file.isFile()) {
            file.delete();
        }
        boolean result = !file.exists();
        if (result) {
            AnalyticsReporter.reportEvent(EventType.XC_JSFile_Success_Delete, fileName(path));
        } else {
            AnalyticsReporter.reportEvent(EventType.XC_JSFile_Fail_Delete, fileName(path), "not found");
        }
        return result;
    }

    private String fileName(String path) {
        // With no "/" the index is -1 and the whole string comes back; "a/b/XC_home_12.js" gives
        // "XC_home_12.js".
        return path.substring(path.lastIndexOf("/")+1);
    }

    public String getFilePath(String pageName) {
        String path = null;
        if (jsFileMap.keySet().contains(pageName)) {
            HashMap<String, String> verPath = jsFileMap.get(pageName);
            path  = "file://" + verPath.get("filePath");
        }

        return path;
    }

    public void init(Context context) {
        instance.loadJsFiles(context);
    }

    /**
     * The file is saved under its URL's last path segment. It joins the map only if that name
     * matches the XC_<page>_<digits>.js pattern and its version is higher than the cached one.
     */
    public void downloadJsFile(String path, Context context) {
        if (context == null) return;
        final String jsDir = context.getFilesDir().getAbsolutePath() + "/jsFile";
        final String jsName = fileName(path);
        ensureDir(jsDir);
        AnalyticsReporter.reportEvent(EventType.XC_JSFile_Start_DownLoad, jsName);
        NetworkClient.downloadFile(path, jsDir + "/" + jsName, new NetworkClient.NetworkCallback() {

            @Override
            public void onComplete(Boolean success, IOException e) {
                if (success) {
                    AnalyticsReporter.reportEvent(EventType.XC_JSFile_Success_DownLoad, jsName);
                    String jsFiles[] = {jsName};
                    HashMap<String, HashMap<String, String>> jsFile = scanJsFiles(jsFiles, jsDir + "/");
                    mergeJsFiles(jsFile);
                } else {
                    AnalyticsReporter.reportEvent(EventType.XC_JSFile_Fail_DownLoad, jsName, e.toString());
                }
            }
        });
    }

    /**
     * Reports true plus the remote url when the page has no cached entry or its cached version is
     * below the server timeStamp. Example: cached 12 with timeStamp 15 gives true, and timeStamp
     * 12 gives false. A network failure, a non-200 status, a nonzero code or bad JSON reports
     * false and null.
     */
    public void checkUpdate(final String pageName, final UpdateListener listener) {
        NetworkClient.get(NetworkClient.backendUrl("https://api.app-backend.example/v1/jsFiles/" + pageName), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onResult(false, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    int httpCode = response.code();
                    // An IOException from reading the body is not caught here; it propagates out
                    // of onResponse.
                    String msg = response.body().string();
                    if (httpCode == 200) {
                        JSONObject obj = new JSONObject(msg);
                        if (obj.getInt("code") == 0) {
                            JSONObject update = obj.getJSONObject("jsFile");
                            Long lastModified = update.getLong("timeStamp");
                            HashMap<String, String> cachedVer = jsFileMap.get(pageName);
                            if (listener != null) {
                                if (cachedVer != null) {
                                    if (Long.parseLong(cachedVer.get("version")) < lastModified) {
                                        String remoteUrl = update.getString("url");
                                        AnalyticsReporter.reportEvent(EventType.XC_JSFile_NeedUpdate, fileName(remoteUrl), fileName(cachedVer.get("filePath")));
                                        listener.onResult(true, remoteUrl);
                                    } else {
                                        listener.onResult(false, null);
                                    }
                                } else {
                                    String remoteUrl = update.getString("url");
                                    AnalyticsReporter.reportEvent(EventType.XC_JSFile_NeedUpdate, fileName(remoteUrl), "no pre");
                                    listener.onResult(true, remoteUrl);
                                }
                            }
                        } else if (listener != null) {
                            listener.onResult(false, null);
                        }
                    } else if (listener != null) {
                        listener.onResult(false, null);
                    }
                } catch (JSONException e) {
                    if (listener != null) listener.onResult(false, null);
                    e.printStackTrace();
                }
            }
        });
    }

}
