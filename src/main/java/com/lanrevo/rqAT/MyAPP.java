/*
 * Passes the application's lifecycle to the SuperSDKManager singleton. Android calls
 * attachBaseContext before onCreate, so the SDK receives the base context first.
 */
package com.lanrevo.rqAT;

import android.app.Application;
import android.content.Context;

import com.apptutti.cn.unionlibrary.SuperSDKManager;

public class MyAPP extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        SuperSDKManager.getInstance().applicationAttachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SuperSDKManager.getInstance().applicationOnCreate(this);
    }
}
