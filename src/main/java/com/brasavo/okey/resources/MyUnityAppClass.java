/*
 * Writes a fixed debug log line under the "Okey" tag from each of its two methods;
 * attachBaseContext ignores its context.
 */
package com.brasavo.okey.resources;

import android.content.Context;
import android.util.Log;

public class MyUnityAppClass {
    public void onCreate() {
        Log.d("Okey", "onCreate: Okey");
    }

    protected void attachBaseContext(Context base) {
        Log.d("Okey", "multidex install");
    }

}
