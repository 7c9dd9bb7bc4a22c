/*
 * Keeps a running log of SDK calls in a file named sdk.bin inside the app's cache directory. init
 * picks the directory and empties the file. saveRecord then queues, on a shared executor, a write
 * that appends the label it is given plus a formatted timestamp. The directory path lives in the
 * static cacheDir, so init must run before records are saved, or the file will not land in the
 * intended cache directory.
 */
package fusion.mj.communal.commonsdk;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import fusion.mj.communal.utils.various.ExecutorHolder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Lazily created singleton; the file path comes from static state and the date format from a
 * lazily built field.
 */
public class ApiLogCache {

    public static String TAG = "naf_http:" + ApiLogCache.class.getSimpleName();
    /**
     * Labels meant to be passed as the name to saveRecord; each starts with a sequence number
     * followed by a readable description.
     */
    public static final String INIT = "1.init    初始化动作";
    public static final String LOGIN = "2.login    登录动作";
    public static final String PAY = "3.pay    支付动作";
    public static final String LOGOUT = "4.logout    登出接口";
    public static final String SUBMIT_DATA = "5.submitData    游戏数据采集";
    public static final String ON_ACTIVITY_RESULT = "6.onActivityResult    生命周期onActivityResult";
    public static final String ON_CONFIGURATION_CHANGED = "7.onConfigurationChanged    生命周期onConfigurationChanged";
    public static final String ON_RESUME = "8.onResume    生命周期onResume";
    public static final String ON_PAUSE = "9.onPause    生命周期onPause";
    public static final String ON_START = "10.onStart    生命周期onStart";
    public static final String ON_RESTART = "11.onRestart    生命周期onRestart";
    public static final String ON_STOP = "12.onStop    生命周期onStop";
    public static final String ON_DESTROY = "13.onDestroy    生命周期onDestroy";
    public static final String ON_NEW_INTENT = "14.onNewIntent    onNewIntent接口";
    public static final String ON_REQUEST_PERMISSIONS_RESULT = "15.onRequestPermissionsResult    onRequestPermissionsResult接口";
    public static final String ON_WINDOW_FOCUS_CHANGED = "16.onWindowFocusChanged    onWindowFocusChanged接口";
    public static final String ON_BACK_PRESSED = "17.onBackPressed    onBackPressed接口";
    public static final String ON_APPLICATION_ATTACH_BASE_CONTEXT = "18.onApplicationAttachBaseContext    onApplicationAttachBaseContext接口";
    public static final String ON_APPLICATION_CREATE = "19.onApplicationCreate    onApplicationCreate接口";
    public static final String ON_APPLICATION_CONFIGURATION_CHANGED = "20.onApplicationConfigurationChanged    onApplicationConfigurationChanged接口";
    public static final String ON_APPLICATION_TERMINATE = "21.onApplicationTerminate    onApplicationTerminate接口";
    public static final String CHECK_REAL_NAME_INFO = "22.checkRealNameInfo    checkRealNameInfo接口";
    public static final String UPLOAD_ACCOUNT_TIMES = "23.uploadAccountTimes    uploadAccountTimes接口";
    public static final String ON_GET_REAL_NAME_INFO = "24.onGetRealNameInfo    onGetRealNameInfo接口";
    public static final String EXIT = "25.EXIT    退出接口";



    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile ApiLogCache instance = null;

    private static final String CACHE_FILE_NAME = "sdk.bin";
    /**
     * A record is the name, then VALUE_SEPARATOR, then the timestamp, then FIELD_SEPARATOR;
     * records follow each other with no line breaks.
     */
    private static final String FIELD_SEPARATOR = ";";
    private static final String VALUE_SEPARATOR = "_";
    /**
     * Written by init; getCacheFile reads it on every access, so a later init moves all subsequent
     * writes to the new directory.
     */
    public static String cacheDir = "";
    SimpleDateFormat dateFormat;

    /**
     * 单例实现
     */
    public static ApiLogCache getInstance() {
        // The first check skips locking once the instance exists; the second stops two racing
        // threads from each creating one.
        if (null == instance) {
            synchronized (ApiLogCache.class) {
                if (null == instance) {
                    instance = new ApiLogCache();
                }
            }
        }
        return instance;
    }

    /**
     * Recreates the directory on every call, since the cache may have been wiped; a failed mkdirs
     * is not checked here.
     */
    private File getCacheFile() {
        ensureDirectory(cacheDir);
        return new File(cacheDir, CACHE_FILE_NAME);
    }

    /**
     * Builds the formatter once, using the same double-checked pattern as getInstance.
     */
    SimpleDateFormat getDateFormat() {
        if (dateFormat == null) {
            synchronized (ApiLogCache.class) {
                if (dateFormat == null) {
                    dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                }
            }
        }
        return dateFormat;
    }

    /**
     * Uses the external cache directory when storage is mounted or not removable and that directory
     * is available, and the internal cache otherwise. It then empties any existing log so each init
     * starts with a clean file.
     */
    public void init(Context context) {
        File cacheFileDir = null;
        // External cache is tried only when storage is mounted or not removable;
        // getExternalCacheDir can still return null, which triggers the internal fallback below.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable())
            cacheFileDir = context.getExternalCacheDir();
        if (cacheFileDir == null)
            cacheFileDir = context.getCacheDir();
        cacheDir = cacheFileDir.getAbsolutePath();

        // Truncates a log left by an earlier run; if the file is missing nothing happens, and the
        // first write creates it.
        clearFile();
    }

    /**
     * Synchronized so appends from concurrently running executor tasks cannot interleave inside
     * the file.
     */
    private synchronized void writeToFile(String data) {
        RandomAccessFile raf = null;
        try {
            File file = getCacheFile();
            // Mode "rw" creates the file when absent, so the exists check below passes after a
            // successful open.
            raf = new RandomAccessFile(file, "rw");
            if (file.exists()) {
                long fileLength = file.length();
                // Moving to the current end makes the write an append rather than an overwrite of
                // the start.
                raf.seek(fileLength);
                raf.setLength(fileLength);

                // Bytes use the platform default charset, which matters for the Chinese text in
                // the labels.
                raf.write(data.getBytes());
            }
        } catch (FileNotFoundException e) {
            Log.d(TAG, "write FileNotFoundException err:" + e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            Log.d(TAG, "write IOException err:" + e.getMessage());
            e.printStackTrace();
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException ex) {
                    Log.d(TAG, "write IOException222 err:" + ex.getMessage());
                    ex.printStackTrace();
                }
            }
        }
    }

    public void clearFile() {
        FileWriter fl = null;
        try {
            File file = getCacheFile();
            // Missing file is treated as already clear, so no empty file is created here.
            if (!file.exists()) { // 文件存在才清除
                Log.d(TAG, "clear path is not exists" + file.getAbsolutePath());
                return;
            }
            // append=false truncates the file to zero length as soon as the writer opens.
            fl = new FileWriter(file, false);
            fl.write("");
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG, "clear IOException err:" + e.getMessage());
        } catch (Exception ex) {
            Log.d(TAG, "clear Exception err:" + ex.getMessage());
        } finally {
            if (fl != null) {
                try {
                    fl.close();
                } catch (IOException e) {
                    Log.d(TAG, "clear IOException222 ex:" + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns immediately; formatting and writing happen on the executor, so records follow task
     * execution order.
     */
    public void saveRecord(String name, Context context) {
        ExecutorHolder.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The time is taken when the task runs, not when saveRecord was called, so a busy
                // executor shifts timestamps later.
                String time = getDateFormat().format(new Timestamp(System.currentTimeMillis()));
                StringBuilder builder = new StringBuilder(name).append(VALUE_SEPARATOR).append(time).append(FIELD_SEPARATOR);
                writeToFile(builder.toString());
            }
        });
    }

    private static synchronized boolean ensureDirectory(String path) {
        try {
            File dir = new File(path);
            // True when the directory already existed or was just created; any exception yields
            // false.
            return dir.exists() || dir.mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
