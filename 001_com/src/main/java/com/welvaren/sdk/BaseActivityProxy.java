package com.welvaren.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.welvaren.net.Welvaren;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Forwards some lifecycle callbacks to a delegate loaded from the SDK's dex class loader, always
 * passing this activity as the first argument.
 */
public class BaseActivityProxy extends Activity {

    private static final String TAG = "43_ActivityProxy";

    private ClassLoader mBaseClassLoader;
    private Class mClass;
    private Object mClassEntry;

    // Invokes a lifecycle method on the dynamically loaded delegate; returns null if it cannot be called
    private Object reflectCommonMethod(Class classs, Object classInstance, String methodName, Class[] parameterTypes, Object[] args) {
        if(classs == null || methodName == null || classInstance == null)
            return null;
        try {
            // getDeclaredMethod ignores inherited methods, so the delegate class itself must
            // declare each forwarded method with these exact parameter types.
            Method method = classs.getDeclaredMethod(methodName, parameterTypes);
            method.setAccessible(true);
            return method.invoke(classInstance, args);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Subclasses return the delegate's fully qualified class name; an empty name means no
     * delegate, and every forwarded callback does nothing.
     */
    protected String getRealClassName(){
        return "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log("启动代理activity onCreate");
        mBaseClassLoader = Welvaren.getInstance().getDexClassLoader();
        // If the loader or loading fails, mClass and mClassEntry stay null and later forwarding
        // returns at the null check.
        if(mBaseClassLoader != null){
            String fullClassName = getRealClassName();
            if(!TextUtils.isEmpty(fullClassName)){
                try {
                    mClass = mBaseClassLoader.loadClass(fullClassName);
                    // The delegate needs a public no-argument constructor.
                    mClassEntry = mClass.getConstructor().newInstance();
                    reflectCommonMethod(mClass, mClassEntry, "onCreate", new Class[]{Activity.class,
                            Bundle.class}, new Object[]{this, savedInstanceState});
                } catch (Exception e) {
                    log("反射出错");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Only logged; onActivityResult, onPause and onDestroy never reach the delegate.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        log("代理Activity onActivityResult");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        reflectCommonMethod(mClass, mClassEntry, "onSaveInstanceState", new Class[]{Activity.class,
                Bundle.class}, new Object[]{this, outState});
    }

    @Override
    protected void onResume() {
        super.onResume();
        log("代理activity onResume" + this.toString());
        reflectCommonMethod(mClass, mClassEntry, "onResume", new Class[]{Activity.class},
                new Object[]{this});
    }

    @Override
    protected void onPause() {
        super.onPause();
        log("代理Activity onPause");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        log("代理Activity 销毁 onDestroy");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        log("代理activity onRequestPermissionsResult");
        // requestCode is boxed here; Method.invoke unboxes it to match int.class.
        reflectCommonMethod(mClass, mClassEntry, "onRequestPermissionsResult", new Class[]{Activity.class,
                int.class, String[].class, int[].class}, new Object[]{this, requestCode, permissions, grantResults});
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        log("代理activity onNewIntent");
        reflectCommonMethod(mClass, mClassEntry, "onNewIntent", new Class[]{Activity.class,
                Intent.class}, new Object[]{this, intent});
    }

    protected void log(String msg){
        Log.i(TAG, msg);
    }

}
