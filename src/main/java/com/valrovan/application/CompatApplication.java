/*
 * Installs MultiDex and a hot-fix patch, then builds up to four extra Application objects from
 * class names in the manifest meta-data and relays every lifecycle callback to them.
 * setReferApplication fills the four delegate fields during attachBaseContext. Every later
 * callback first runs the superclass, then reaches each non-null delegate in the fixed order game,
 * sdk, push, official. A delegate receives its base context through reflection, because
 * attachBaseContext is protected on ContextWrapper. onCreate also installs LeakCanary when that
 * library is on the classpath.
 */
package com.valrovan.application;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.valrovan.hotfix.LnPatch;

import java.lang.reflect.Method;

import org.json.JSONObject;

public class CompatApplication extends Application {

    private final static String TAG = "ln-CompatApplication";
    /**
     * Manifest meta-data keys. Each value is the fully qualified name of an Application subclass;
     * a missing key leaves the matching delegate field null.
     */
    private final static String META_GAMEAPP="LN_GAME_APPLICATION";
    private final static String META_SDKAPP="LN_SDK_APPLICATION";
    private final static String META_PUSHAPP="LN_PUSH_APPLICATION";
    private final static String META_OFFICIALAPP="LN_OFFICIAL_APPLICATION";

    /**
     * Delegates filled by setReferApplication. One try block covers all four, so a failure while
     * loading one leaves it and all later ones null, and every forwarding method skips null ones.
     */
    private Application gameApp;
    private Application sdkApp;
    private Application pushApp;
    private Application officialApp;

    @SuppressLint("NewApi")
    @Override
    protected void attachBaseContext(Context base) {
        // super must run first: setReferApplication calls getPackageManager, which needs the base
        // context.
        super.attachBaseContext(base);

        // 安装MultiDex，需放于attachBaseContext最前
        MultiDex.install(this);

        // 补丁挂载
        LnPatch.install(this);

        // Runs after MultiDex.install, so delegate classes kept in secondary dex files can be
        // resolved by Class.forName.
        setReferApplication();

        if (gameApp != null) {
            // Each delegate gets the same base context as the host, so it resolves the same
            // package and resources.
            invokeAttachBaseContext(gameApp,base);
        }
        if (sdkApp != null) {
            invokeAttachBaseContext(sdkApp,base);
        }
        if (pushApp != null) {
            invokeAttachBaseContext(pushApp,base);
        }
        if (officialApp != null) {
            invokeAttachBaseContext(officialApp,base);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Delegates see onCreate only after the host's own super.onCreate and the LeakCanary
        // attempt.
        installLeakCanary();

        if (gameApp != null) {
            invokeOnCreate(gameApp);
        }
        if (sdkApp != null) {
            invokeOnCreate(sdkApp);
        }
        if (pushApp != null) {
            invokeOnCreate(pushApp);
        }
        if (officialApp != null) {
            invokeOnCreate(officialApp);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        if (gameApp != null) {
            invokeOnTerminate(gameApp);
        }
        if (sdkApp != null) {
            invokeOnTerminate(sdkApp);
        }
        if (pushApp != null) {
            invokeOnTerminate(pushApp);
        }
        if (officialApp != null) {
            invokeOnTerminate(officialApp);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (gameApp != null) {
            invokeOnConfigurationChanged(gameApp,newConfig);
        }
        if (sdkApp != null) {
            invokeOnConfigurationChanged(sdkApp,newConfig);
        }
        if (pushApp != null) {
            invokeOnConfigurationChanged(pushApp,newConfig);
        }
        if (officialApp != null) {
            invokeOnConfigurationChanged(officialApp,newConfig);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        if (gameApp != null) {
            invokeOnLowMemory(gameApp);
        }
        if (sdkApp != null) {
            invokeOnLowMemory(sdkApp);
        }
        if (pushApp != null) {
            invokeOnLowMemory(pushApp);
        }
        if (officialApp != null) {
            invokeOnLowMemory(officialApp);
        }
    }

    private void setReferApplication() {
        try {
            PackageManager pm = this.getPackageManager();
            // Without GET_META_DATA, metaData comes back null and no delegate would be created.
            ApplicationInfo appInfo = pm.getApplicationInfo(this.getPackageName(),PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            if (null == bundle) {
                Log.i(TAG,"No meta data");
            }else {
                if (bundle.containsKey(META_GAMEAPP)) {
                    // getString returns null for a value that is not a string. Class.forName then
                    // throws, and the catch below ends the method.
                    Class<?> someClass = Class.forName(bundle.getString(META_GAMEAPP));
                    // newInstance needs a public no-argument constructor. The cast throws
                    // ClassCastException if the class is not an Application.
                    gameApp = (Application) someClass.newInstance();
                }
                if (bundle.containsKey(META_SDKAPP)) {
                    Class<?> someClass = Class.forName(bundle.getString(META_SDKAPP));
                    sdkApp = (Application) someClass.newInstance();
                }
                if (bundle.containsKey(META_PUSHAPP)) {
                    Class<?> someClass = Class.forName(bundle.getString(META_PUSHAPP));
                    pushApp = (Application) someClass.newInstance();
                }
                if (bundle.containsKey(META_OFFICIALAPP)) {
                    Class<?> someClass = Class.forName(bundle.getString(META_OFFICIALAPP));
                    officialApp = (Application) someClass.newInstance();
                }


                // The JSON is built only for the log line. It records each delegate's simple class
                // name, or "null".
                JSONObject json  = new JSONObject();
                json.put("gameApp",gameApp == null ? "null" : gameApp.getClass().getSimpleName());
                json.put("sdkApp",sdkApp == null ? "null" : sdkApp.getClass().getSimpleName());
                json.put("pushApp",pushApp == null ? "null" : pushApp.getClass().getSimpleName());
                json.put("officialApp",officialApp == null ? "null" : officialApp.getClass().getSimpleName());
                Log.i(TAG,"Application="+json.toString());
            }
        }catch (Exception e) {
            // Failures are only logged, so the host starts up even with no delegates.
            e.printStackTrace();
        }
    }

    private void invokeAttachBaseContext(Application object, Context base) {
        try {
            // The method is looked up on ContextWrapper, where it is declared. Method.invoke still
            // dispatches virtually, so a delegate's own override runs.
            Method attachBaseContext = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
            attachBaseContext.setAccessible(true);
            attachBaseContext.invoke(object, base);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void invokeOnCreate(Application object) {
        // These callbacks are public on Application, so unlike attachBaseContext they are called
        // directly.
        object.onCreate();
    }

    private void invokeOnTerminate(Application object) {
        object.onTerminate();
    }

    private void invokeOnConfigurationChanged(Application object, Configuration newConfig) {
        object.onConfigurationChanged(newConfig);
    }

    private void invokeOnLowMemory(Application object) {
        object.onLowMemory();
    }

    private void installLeakCanary() {
        Class<?> leakCanary = null;
        try {
            // Looked up by name, so LeakCanary stays optional; a missing class falls into the
            // empty ClassNotFoundException handler.
            leakCanary = Class.forName("com.squareup.leakcanary.LeakCanary");
            if (null != leakCanary) {
                try {
                    Method install = leakCanary.getDeclaredMethod("install", Application.class);
                    // The receiver is null because install is static; it gets this Application as
                    // its argument.
                    install.invoke(null,this);
                    Log.i(TAG,"LeakCanary installed");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (ClassNotFoundException e) {
        }
    }
}
