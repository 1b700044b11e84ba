/*
 * Launch screen that shows a full-screen layout while an InitDatabase task prepares the dictionary
 * database, then hands off to the library's own MainActivity. onCreate sets the database file
 * prefix, reads the saved database path from the "preferences_db_storage" preferences and starts
 * the task. The task calls back DownloadComplete when it is done, or
 * onRequestWriteExternalStoragePermission when it needs storage access. A granted storage
 * permission saves the path with storage "sd" and restarts the task through reInit; a refused one
 * closes the activity. startApplication turns the app's signing certificate into a Base64 SHA
 * digest, passes it to two native methods, and stores their results in ModeState before launching
 * the next screen.
 */
package com.fenranor.dictionary.burmese;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.eltefen.codebhak.DataLoader.Timer;
import com.eltefen.codebhak.PermissionSettings;
import com.eltefen.codebhak.data.DataBaseProperty;
import com.eltefen.codebhak.data.Mode.ModeState;
import com.eltefen.codebhak.init.AbstractInitDatabase;
import com.eltefen.codebhak.init.InitDatabase;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.google.android.material.snackbar.Snackbar;

import java.security.MessageDigest;

public class MainActivity extends AppCompatActivity implements InitDatabase.OnDownloadCompleteListener,
        ActivityCompat.OnRequestPermissionsResultCallback {

    private String mDatabasePath;
    /**
     * It is static, so once set it stays true for the life of the process, across instances;
     * startApplication returns at once while it is false.
     */
    public static boolean isDownloadComplate = false;
    /**
     * onCreate copies this into DataBaseProperty.DATABASE_FILE_PREFIX before the InitDatabase task
     * is created.
     */
    private final String mDatabasePrefix = "en-my";
    private SharedPreferences saveDbStorage;

    static {
        // The static initializer loads the native library when the class is first loaded, before
        // either native method can be called; if the library cannot be loaded, class loading fails
        // with an error.
        System.loadLibrary("imageViewLibrary");
    }
    /**
     * Both native methods take and return a String; every call in this class passes the digest
     * from setImageView.
     */
    private native String getimageviewOne(String pathvalue);
    private native String getimageviewTwo(String getAppName);


    @Override
    public void DownloadComplete() {
        // The flag has to be set before the call, because startApplication does nothing while it
        // is false.
        isDownloadComplate = true;
        startApplication();
    }

    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background instead of finishing the activity, so Back
        // never reaches onDestroy and InitDatabase.onDestroyActivity.
        moveTaskToBack(true);
        Toast.makeText(this,"Please wait without panic",Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before super.onCreate and setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // Deferred app link data is fetched with an empty callback, so the result is ignored.
        AppLinkData.fetchDeferredAppLinkData(this, appLinkData -> {
        });

        // Returns here when a launcher start lands in an existing task where this activity is not
        // the root, before the layout or the database task are set up.
        if (destroyIfNewTaskCalled()) {
            return;
        }

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_main_layout);
        DataBaseProperty.DATABASE_FILE_PREFIX = mDatabasePrefix;
        saveDbStorage = getSharedPreferences("preferences_db_storage", Context.MODE_PRIVATE);

        activateTimer();
        // The return value is thrown away, and activateTimer has just made the same native call
        // with the same digest.
        getimageviewTwo(setImageView(this));
        // Gives an empty string when no path has been saved yet, as on first run.
        mDatabasePath = saveDbStorage.getString("db_name","");

        // Kept in a static field so onRequestPermissionsResult can reach the same task later to
        // change its path and call reInit.
        AbstractInitDatabase.initDatabase = new InitDatabase(this,mDatabasePath,false);
        AbstractInitDatabase.initDatabase.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        InitDatabase.onDestroyActivity();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(getApplication());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // The PermissionSettings request code picks the branch, and any other code is passed to
        // the superclass.
        if (requestCode == PermissionSettings.REQUEST_PHONE_STATE) {
            // Received permission result for Read Phone State permission.
            PermissionSettings.debug("permission","MainActivity", "Received response for Camera permission request.");
            // Check if the only required permission has been granted
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Read Phone State permission has been granted
                PermissionSettings.debug("permission","MainActivity", "Phone state permission was granted.");
                Snackbar.make(findViewById(R.id.mainlayout), getResources().getString(R.string.phone_permission_available),
                        Snackbar.LENGTH_SHORT).show();
            } else {
                PermissionSettings.debug("permission","MainActivity", "Phone state permission was not granted.");
                Snackbar.make(findViewById(R.id.mainlayout), getResources().getString(R.string.phone_permission_not_granted),
                        Snackbar.LENGTH_SHORT).show();
            }
        } else if (requestCode == PermissionSettings.REQUEST_WRITE_EXTERNAL_STORAGE) {
            // Received permission result for Write External Storage permission.
            PermissionSettings.debug("permission","MainActivity", "Received response for write external storage permission request.");
            // Check if the only required permission has been granted
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Write external storage permission has been granted
                PermissionSettings.debug("permission","MainActivity", "Write external storage permission was granted.");
                Snackbar.make(findViewById(R.id.mainlayout), getResources().getString(R.string.write_external_storage_permission_available),
                        Snackbar.LENGTH_SHORT).show();
                // Order matters: the path from onRequestWriteExternalStoragePermission goes into
                // the running task and into preferences before reInit. Saving it under db_name
                // lets a later onCreate pass it straight to InitDatabase.
                AbstractInitDatabase.initDatabase.mDatabasePath = mDatabasePath;
                SharedPreferences.Editor save = getSharedPreferences("preferences_db_storage", Context.MODE_PRIVATE).edit();
                save.putString("db_name",mDatabasePath);
                save.putString("db_storage","sd");
                save.apply();
                AbstractInitDatabase.initDatabase.reInit();
            } else {
                PermissionSettings.debug("permission","MainActivity", "Write external storage permission was not granted.");
                Snackbar.make(findViewById(R.id.mainlayout), getResources().getString(R.string.write_external_storage_permission_not_granted),
                        Snackbar.LENGTH_SHORT).show();
                // Without storage permission the activity closes, so startApplication is never
                // reached from this instance.
                finish();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onRequestWriteExternalStoragePermission(String databasePath) {
        // Kept so the permission result handler can give it to the task once access is granted.
        mDatabasePath = databasePath;
        PermissionSettings.requestWriteExternalStoragePermission(MainActivity.this,findViewById(R.id.mainlayout));
    }

    // private function

    private boolean destroyIfNewTaskCalled() {
        // isTaskRoot is false when another activity is below this one in the same task.
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            final String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null
                    && action.equals(Intent.ACTION_MAIN)) {
                finish();
                return true;
            }
        } return false;
    }

    private void activateTimer() {
        getimageviewTwo(setImageView(this));
        try {
            // Exceptions from Timer.settings are printed and swallowed, and the line after the try
            // still calls Timer.settings.DropActiveTimeInterestical.
            Timer.settings(MainActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Timers initialization
        Timer.settings.DropActiveTimeInterestical();
    }

    /**
     * Builds a SHA (SHA-1) digest of the first signing certificate and returns it Base64-encoded;
     * the loop returns on its first pass. With Base64.DEFAULT the 20-byte digest becomes 28
     * characters plus a trailing newline. Returns "" on any exception or when there are no
     * signatures.
     */
    public String setImageView(Context mContext){
        try {
            PackageInfo info = mContext.getPackageManager().getPackageInfo(
                    mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                return Base64.encodeToString(md.digest(), Base64.DEFAULT);
            }
        } catch (Exception e) {
            return "";
        }
        return "";
    }

    private void startApplication() {
        // Guard for calls made before DownloadComplete has set the flag.
        if(!isDownloadComplate) return;
        Timer.settings.ActivateActiveTimeInterestical();
        String getsetImage = setImageView(this);
        String imageviewOne = getimageviewOne(getsetImage);
        String imageviewTwo = getimageviewTwo(getsetImage);
        // Each native result goes through setCorrentImageName before it is stored, and both static
        // fields are set before the next activity starts.
        ModeState.mIageName_one = ModeState.setCorrentImageName(imageviewOne);
        ModeState.mIageName_two = ModeState.setCorrentImageName(imageviewTwo);
        // Uses the fully qualified name because that class has the same simple name as this one,
        // and finish takes this screen off the back stack.
        startActivity(new Intent(this, com.eltefen.codebhak.activities.MainActivity.class));
        finish();
    }
}
