/*
 * Makes sure every dictionary database file is in mDatabasePath, downloading missing or incomplete
 * ones, and reports each outcome through abstract callbacks a subclass implements. onPreExecute
 * creates the directory and may stop the task when every file is already counted and present.
 * doInBackground fetches the server location map once into static DataBaseProperty fields, then
 * records each file's server size in DATABASES_SIZES and fileLength. onPostExecute saves the
 * current app version and dispatches on the ModeConnection result. onResumeDonwnload compares
 * local lengths with server sizes and passes the names still needed to onReadyDownload;
 * onStartDownload then runs one DownloadTask per name. Completed-file counts persist in shared
 * preferences between runs.
 */
package com.eltefen.codebhak.init;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.util.Log;

import com.android.atcc.volley.InputStreamVolleyRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.eltefen.codebhak.DataLoader.Settings;
import com.eltefen.codebhak.ModeConnection;
import com.eltefen.codebhak.data.DataBaseProperty;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class checks, downloads and initializes the dictionary databases
 */
public abstract class AbstractInitDatabase extends AsyncTask<Void, Void, ModeConnection> {
    /**
     * This counter is static, so it counts progress calls from every DownloadTask of every
     * instance since the last main-thread update.
     */
    static int progressCallCount = 0;
    /**
     * onPostExecute returns at once while this is true. Only the task held in initDatabase sets
     * it, and each new instance clears it in init.
     */
    public static boolean onCancled = false;
    /**
     * this Project tag
     */
    public final String TAG = "InitDatabase";
    /**
     * This list has elements which consist the following info [ pair(databaseName, databaseSize) ]
     *
     * @see DatabaseOption
     */
    List DATABASES_SIZES;
    /**
     * This value consist of total projects downloading file length
     */
    Long fileLength = new Long(0);
    /**
     * This object represents the current state mode (e.g. connection error)
     *
     * @see stateMode
     */
    public stateMode STATE;
    /**
     * The currently running initialization task
     */
    public static InitDatabase initDatabase;
    /**
     * The activity that started this task
     */
    public Activity mActivity;
    /**
     * When downloading of database get analized where is it going to store as string
     */
    public String mDatabasePath;

    /**
     * This is dictionary file name prefix
     */
    public String mDatabaseFilePrefix;

    /**
     * True if this project allow mobile data downloading
     */
    public boolean mMobileAccess;

    /**
     * Loaded from "copyCount". onPreExecute compares it with the number of database names,
     * onResumeDonwnload resets it to the files found complete, and each finished download
     * increments it.
     */
    int mDownloadCount;
    /**
     * Milliseconds passed to Connectivity.startTimer for each file download.
     */
    public int TimeOutMillis = 10000;
    /**
     * Preferences file "detaileFileCount", holding "copyCount" and "downloadedSize".
     */
    SharedPreferences sCopycount;
    private SharedPreferences appVersionPref;
    /**
     * Defaults to 1.0 when nothing has been saved yet. onPostExecute overwrites it with
     * currentAppVersion.
     */
    private float savedAppVersion;
    private float currentAppVersion;

    public AbstractInitDatabase(Activity activity, boolean mobileAccess) {
        init(activity, mobileAccess);
    }

    /**
     * setActivity must run first, because setDownloadCount and setAppVersion read preferences
     * through mActivity.
     */
    private void init(Activity activity, boolean mobileAccess) {
        setActivity(activity);
        setMobileAccess(mobileAccess);
        setFileUrl();
        setDownloadCount();
        setAppVersion();

        onCancled = false;
    }

    private void setActivity(Activity activity) {
        mActivity = activity;
    }

    private void setAppVersion() {
        appVersionPref = mActivity.getSharedPreferences("preferences_app_key", Context.MODE_PRIVATE);
        savedAppVersion = appVersionPref.getFloat("preferences_app_version", 1.f);
        // The value onPostExecute stores. On the next run, onPreExecute compares it with 1.9, so
        // after the first save the shortcut in onPreExecute cancels instead of reporting files.
        currentAppVersion = Float.valueOf("4.4");
    }

    private void setDownloadCount() {
        sCopycount = mActivity.getSharedPreferences("detaileFileCount", Context.MODE_PRIVATE);
        mDownloadCount = sCopycount.getInt("copyCount", 0);
    }

    private void setFileUrl() {
        mDatabaseFilePrefix = DataBaseProperty.DATABASE_FILE_PREFIX;
    }

    private void setMobileAccess(boolean mobileAccess) {
        mMobileAccess = mobileAccess;
    }

    /**
     * @param dir file or directory to delete
     */
    public void deleteFiles(File dir) {
        if (dir.exists()) {
            // Removes the path recursively with the shell rm command. Failures of exec or waitFor
            // are ignored, and the warning below is logged in every case.
            String[] deleteCmd = {"rm", "-r", dir.getPath()};
            Runtime runtime = Runtime.getRuntime();
            try {
                // waitFor lets rm end before the next line, so a download cannot start on the file
                // while it is still being removed.
                runtime.exec(deleteCmd).waitFor();
            } catch (IOException | InterruptedException e) {
            }
        }

        Log.w(TAG, dir + " file was deleted succefuly ");
    }

    @Override
    protected ModeConnection doInBackground(Void... params) {
        // Sizes are collected again in DATABASES_SIZES on every run, in the order of
        // DATABASES_NAMES.
        DATABASES_SIZES = new ArrayList();

        // This represents the connection Mode, after checking the size of every database on the server
        ModeConnection connectionMode = ModeConnection.CONNECTION_ERROR;

        // The first file that fails any check ends the task with that result, so DATABASES_SIZES
        // can be left partly filled.
        for (String file : DataBaseProperty.DATABASES_NAMES) {
            try {
                //Check Internet Connection
                if (Connectivity.isConnected(mActivity.getApplicationContext())) {

                    // connectionMode stays CONNECTION_ERROR only when DATABASES_NAMES is empty and
                    // the loop never runs.
                    connectionMode = ModeConnection.CONNECTION_SUCCESS;

                    //Check Mobile Connection
                    if (!Connectivity.isConnectedWifi(mActivity.getApplicationContext()) && !mMobileAccess) {

                        // When the connection is not Wi-Fi and mobile data is not allowed, the
                        // task returns before any size request is made.
                        return ModeConnection.CONNECTION_MOBILE;
                    }

                    // Fetch the database locations from the server if they are not known yet
                    if (!mDatabaseFilePrefix.isEmpty() && DataBaseProperty.DATABASE_FILE_MAIN_PATH == null && DataBaseProperty.DATABASE_FILE_ANOTHER_PATH == null) {
                        // The map URL is the server address plus "/getMap/" and the package name.
                        // DEBUGBLE equal to "yes" switches to the test server. The paths are
                        // static, so the map is fetched once per process.
                        URL getMapUrl = new URL(Settings.sharedInstance().SERVER_URL + "/getMap/" + mActivity.getPackageName());
                        if (Settings.sharedInstance().DEBUGBLE.equals("yes")) {
                            getMapUrl = new URL(Settings.sharedInstance().TEST_SERVER_URL + "/getMap/" + mActivity.getPackageName());
                        }
                        URLConnection connection = getMapUrl.openConnection();
                        connection.setDoOutput(true);
                        BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                        StringBuilder sb = new StringBuilder();
                        String line;
                        while ((line = rd.readLine()) != null) {
                            sb.append(line).append("\n");
                        }
                        rd.close();
                        String jsonString = sb.toString();
                        JSONObject jsonObject = new JSONObject(jsonString);

                        DataBaseProperty.DATABASE_FILE_MAIN_PATH = jsonObject.getString("mapMain") + File.separator
                                + "en-en";
                        DataBaseProperty.DATABASE_FILE_ANOTHER_PATH = jsonObject.getString("mapAnother") + File.separator
                                + mDatabaseFilePrefix;

                        String mapFont = jsonObject.getString("mapFont");
                        // The font request is queued with Volley and not awaited. isFontLoaded
                        // keeps this instance from requesting it again after a response.
                        if (!mapFont.isEmpty() && !isFontLoaded) {
                            downloadFont(mapFont);
                        }
                    }

                    URL url = new URL(DataBaseProperty.DATABASE_FILE_ANOTHER_PATH + file);
                    if (DataBaseProperty.IS_DATABASES_MAIN(file))
                        url = new URL(DataBaseProperty.DATABASE_FILE_MAIN_PATH + file);
                    URLConnection connection = url.openConnection();
                    Log.w(TAG, "connection is opened");
                    connection.connect();
                    Log.w(TAG, "connected");
                    // getContentLength is -1 when the server sends no length. That value is stored
                    // and added to fileLength as it is.
                    int databaseFileSize = connection.getContentLength();
                    DATABASES_SIZES.add(new DatabaseOption(file, databaseFileSize));
                    fileLength = fileLength + databaseFileSize;
                } else {
                    //No internet connection
                    return ModeConnection.CONNECTION_ERROR;
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return ModeConnection.CONNECTION_ERROR;
            } catch (IOException e) {
                e.printStackTrace();
                return ModeConnection.CONNECTION_ERROR;
            } catch (NetworkOnMainThreadException e) {
                e.printStackTrace();
                return ModeConnection.CONNECTION_ERROR;
            } catch (JSONException e) {
                e.printStackTrace();
                return ModeConnection.CONNECTION_ERROR;
            } catch (Exception ex) {
                ex.printStackTrace();
                return ModeConnection.CONNECTION_ERROR;

            }
        }

        // A null path reports the total size with no path, from this background thread, and ends
        // this task there: the storage choice starts the next one. An empty path defers the
        // storage choice to onPostExecute.
        if (mDatabasePath == null) {
            onSetInstallStorage(null, fileLength);
            // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so the returned
            // mode is never dispatched.
            cancel(false);
        } else if (mDatabasePath.equals("")) {
            return ModeConnection.CHOOSE_STORAGE;
        }
        return connectionMode;
    }


    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Only the current task sets the shared flag: a task that reInit replaced gets here after
        // the new one has started, whose result must still be used.
        if (initDatabase == this)
            onCancled = true;
    }

    /**
     * onApplicationVersionUpdated
     *
     * @param vFiles downloaded file
     */
    public abstract void onApplicationVersionUpdated(List vFiles);


    /**
     * Creates the database directory. If all databases were already downloaded and exist,
     * this task is either cancelled (saved app version above 1.9) or
     * the found files are reported through onApplicationVersionUpdated.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        Log.d(TAG, "The checking process already have started");
        // Without a path there is nothing to create or check; doInBackground asks for the storage.
        if (mDatabasePath == null)
            return;
        File dataDirectory = new File(mDatabasePath);
        if (!dataDirectory.exists()) {
            dataDirectory.mkdirs();
        }

        // The existing-file shortcut is tried only when the stored count equals the number of
        // databases. Otherwise the size check and onResumeDonwnload decide what to fetch.
        if (mDownloadCount != DataBaseProperty.DATABASES_NAMES.length)
            return;

        List databaseList = new ArrayList();
        for (String mDatabasesName : DataBaseProperty.DATABASES_NAMES) {
            File dFile = new File(mDatabasePath + File.separator + mDatabaseFilePrefix + mDatabasesName);
            if (DataBaseProperty.IS_DATABASES_MAIN(mDatabasesName)) {
                dFile = new File(mDatabasePath + File.separator + "en-en" + mDatabasesName);
            }

            if (dFile.exists()) {
                databaseList.add(dFile);
            } else
                continue;

            // The list can reach mDownloadCount only when every named file exists. With a saved
            // version of 1.0, the task goes on and reports the files. Above 1.9, it is cancelled
            // and onPostExecute never runs.
            if (databaseList.size() == mDownloadCount) {
                if (getSavedAppVersion() > 1.9) {
                    onTaskDestroyWithoutChecking(mDownloadCount);
                    cancel(true);
                    return;
                }

                onApplicationVersionUpdated(databaseList);
            }
        }
    }

    /**
     * This method get called when the Download process are not completed,
     * This flow create two arrays of string one for completed databases names add them to existed Database list
     * another one is for uncompleted databases names the add them to Left databases list
     */
    protected void onResumeDonwnload() {
        // Called from onPostExecute on the main thread after the sizes are known.
        ArrayList existedDatabases = new ArrayList();
        ArrayList leftedDatabases = new ArrayList();
        // Sum of server sizes for the files found complete, later shown as already-downloaded
        // bytes.
        Long downloadSize = 0l;
        for (Object obj : DATABASES_SIZES) {
            DatabaseOption mDatabaseOption = (DatabaseOption) obj;
            File file = new File(mDatabasePath + File.separator + mDatabaseFilePrefix + mDatabaseOption.getName());
            if (DataBaseProperty.IS_DATABASES_MAIN(mDatabaseOption.getName()))
                file = new File(mDatabasePath + File.separator + "en-en" + mDatabaseOption.getName());
            if (file.exists()) {
                Log.d(TAG, "File name: " + file.getName());
                Log.d(TAG, "File length: " + String.valueOf(file.length()));
                Log.d(TAG, "Server file size: " + String.valueOf(mDatabaseOption.getSize()));
            } else {
                Log.d(TAG, "File not found........");
            }
            if (file.exists()) {
                // A file counts as complete only when its local length equals the server content
                // length exactly. Any other length is deleted and queued again.
                if (file.length() == mDatabaseOption.getSize()) {
                    existedDatabases.add(mDatabaseOption.getName());
                    downloadSize += mDatabaseOption.getSize();
                } else {
                    deleteFiles(file);
                    leftedDatabases.add(mDatabaseOption.getName());
                }
            } else {
                leftedDatabases.add(mDatabaseOption.getName());
            }

            Log.d(TAG, "Databse name: " + mDatabaseOption.getName() + ", Database size: " + mDatabaseOption.getSize() + ", Full size: " + fileLength);
        }


        // Persisting the count and size lets a later run, and the progress display, start from
        // what is already on disk.
        SharedPreferences.Editor editorCount = sCopycount.edit();
        editorCount.putInt("copyCount", existedDatabases.size());
        editorCount.putLong("downloadedSize", downloadSize);
        editorCount.apply();
        // finished() counts up from here. For example, with 3 databases and 1 complete, two more
        // finishes reach 3 and trigger onDownloadComplete.
        mDownloadCount = existedDatabases.size();

        Log.d(TAG, "lefted  Database count : " + leftedDatabases.size());
        Log.d(TAG, "existed Database count : " + existedDatabases.size());


        // With nothing left to fetch, onForceStart receives an empty list.
        if (leftedDatabases.size() > 0) {
            onReadyDownload(leftedDatabases);
        } else {
            onForceStart(leftedDatabases);
        }
    }

    /**
     * Download is store in file directory
     *
     * @param databaseNames File Databases Names
     * @see DataBaseProperty
     */
    protected void onStartDownload(ArrayList databaseNames) {

        // A DownloadTask is created and executed for each name in one pass. The loop does not wait
        // for any download.
        for (Object iter : databaseNames) {
            String urlStr = DataBaseProperty.DATABASE_FILE_ANOTHER_PATH + iter;
            String pathStr = mDatabasePath + "/" + mDatabaseFilePrefix + iter;
            if (DataBaseProperty.IS_DATABASES_MAIN((String) iter)) {
                urlStr = DataBaseProperty.DATABASE_FILE_MAIN_PATH + iter;
                pathStr = mDatabasePath + "/" + "en-en" + iter;
            }
            Connectivity.startTimer(TimeOutMillis, mActivity, false);
            Connectivity.setOnInternetConnectionListener(new Connectivity.OnInternetConnectionListener() {
                @Override
                public void onInternetConnection(boolean vAvailable) {
                    // A lost connection is reported only when STATE is not already
                    // MODE_CONNECTION_ERROR.
                    if (!vAvailable && STATE != stateMode.MODE_CONNECTION_ERROR) {
                        onConnectionError();
                        Log.d("InitDatabase", "Error downloading file");
                        return;
                    }
                }
            });
            DownloadTask downloadTask = new DownloadTask();
            downloadTask.setDownloadPath(pathStr);
            downloadTask.setDownloadUrl(urlStr);
            downloadTask.setProgersListener(new DownloadTask.ProgersListener() {
                         @Override
                         public void progress(long doneFileLength, long fileSize) {
                             // Holds the byte count from whichever task reported most recently.
                             Connectivity.mDownloaded = doneFileLength;
                             progressCallCount++;
                             // The count is static and shared by every download task. The main thread
                             // is posted to only once more than 50 progress calls have piled up,
                             // and run() resets the count.
                             if (progressCallCount > 50) {
                                 // init copies fileSize and doneFileLength into the Runnable when
                                 // it is posted, so later progress calls cannot change the values
                                 // it reports.
                                 new Handler(Looper.getMainLooper()).post(new Runnable() {
                                     long fileSize = 0;
                                     long downloaded = 0;

                                     @Override
                                     public void run() {
                                         for (int i = 0; i < DATABASES_SIZES.size(); i++) {
                                             // The database is identified by its server size
                                             // matching this download's size. Two databases of
                                             // equal size are both reported, and no match reports
                                             // nothing, but the counter still resets.
                                             if (((DatabaseOption) DATABASES_SIZES.get(i)).getSize() == fileSize) {
                                                 String databaseName = ((DatabaseOption) DATABASES_SIZES.get(i)).getName();
                                                 Long downloadedSize = sCopycount.getLong("downloadedSize", new Long(0));

                                                 // Passes this file's downloaded bytes, the total of
                                                 // all files, the stored complete bytes and the
                                                 // database name.
                                                 onUpdateProgressBar(downloaded, fileLength, downloadedSize, databaseName);
                                             }
                                         }
                                         progressCallCount = 0;
                                     }

                                     ;

                                     public Runnable init(long fileSize, long downloaded) {
                                         this.fileSize = fileSize;
                                         this.downloaded = downloaded;
                                         return this;
                                     }
                                 }.init(fileSize, doneFileLength));
                             }
                         }

                         @Override
                         public void finished() {
                             SharedPreferences.Editor editorCount = sCopycount.edit();
                             // Pre-increment, so the stored count includes this file.
                             editorCount.putInt("copyCount", ++mDownloadCount);
                             editorCount.apply();

                             Log.d(TAG, "File upload complete, download count: " + mDownloadCount);
                             // Completion fires only when the count reaches the number of names.
                             // Stopping the timer follows onDownloadComplete.
                             if (mDownloadCount == DataBaseProperty.DATABASES_NAMES.length) {
                                 onDownloadComplete();
                                 Connectivity.stopTimer();
                             }
                         }

                         @Override
                         public void failed() {
                             // A failure of any single file reports a connection error.
                             onConnectionError();
                         }
                     }
            );
            downloadTask.execute();
        }
    }

    public abstract void onTaskDestroyWithoutChecking(int downloadCount);

    /**
     * doInBackground calls this with a null path from the background thread. onPostExecute calls
     * it with mDatabasePath on the main thread.
     */
    public abstract void onSetInstallStorage(String vPath, Long fileLength);

    public abstract void onForceStart(final ArrayList vLeftDatabase);

    public abstract void onConnectionMobile();

    public abstract void onConnectionError();

    public abstract void onReadyDownload(ArrayList vLeftDatabase);

    public abstract void onUpdateProgressBar(Long downloaded, Long fileLength, Long downloadedSize, String databaseName);

    public abstract void onDownloadComplete();

    public Float getSavedAppVersion() {
        return savedAppVersion;
    }

    public Float getCurrentAppVersion() {
        return currentAppVersion;
    }

    @Override
    protected void onPostExecute(ModeConnection connectionMode) {
        super.onPostExecute(connectionMode);

        if (onCancled)
            return;

        // The version is saved before dispatching, whatever the result, so the next onPreExecute
        // sees 4.4.
        SharedPreferences.Editor editor = appVersionPref.edit();
        editor.putFloat("preferences_app_version", getCurrentAppVersion());
        editor.apply();

        switch (connectionMode) {
            case CHOOSE_STORAGE: //Ask for the install storage
                onSetInstallStorage(mDatabasePath, fileLength);
                return;
            case CONNECTION_ERROR: //No connection
                onConnectionError();
                return;
            // With mMobileAccess true, this case falls through to resume the download like
            // CONNECTION_SUCCESS.
            case CONNECTION_MOBILE: //Check Mobile Connection
                if (!mMobileAccess) {
                    onConnectionMobile();
                    return;
                }
            case CONNECTION_SUCCESS: //ResumeDownload
                onResumeDonwnload();
                return;
        }
    }

    public SharedPreferences getPrefCopyCount() {
        return sCopycount;
    }

    /**
     * Set by the Volley callbacks in downloadFont and read in doInBackground before requesting the
     * font.
     */
    boolean isFontLoaded = false;

    private void downloadFont(String mapFont) {
        // The font is written as font.ttf in the application's data directory.
        String outputFile = mActivity.getApplicationInfo().dataDir + "/font.ttf";

        InputStreamVolleyRequest mInputStreamRequest = new InputStreamVolleyRequest(mapFont, outputFile, new Response.Listener<byte[]>() {
            @Override
            public void onResponse(byte[] response) {
                isFontLoaded = true;
                Log.d(TAG, "File upload complete, download count: " + mDownloadCount);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error path sets the flag to true only when no error object is passed.
                isFontLoaded = error == null;
            }
        });
        com.android.volley.toolbox.Volley.newRequestQueue(mActivity).add(mInputStreamRequest);
    }

    /**
     * Cancels the task held in the static field, then starts a new InitDatabase with the same
     * activity, path and mobile setting. Because the new task is stored first, the old task's
     * onCancelled sees that it is no longer current.
     */
    public void reInit() {
        if (initDatabase != null)
            initDatabase.cancel(true);


        // start a new initialization task
        initDatabase = new InitDatabase(mActivity, mDatabasePath, mMobileAccess);
        initDatabase.execute();
    }
}
