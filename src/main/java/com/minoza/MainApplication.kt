/*
 * Starts the app process: the React Native host gets the core package and the step-widget package,
 * loads the "index" entry module, and enables developer support only in debuggable builds.
 * onCreate runs the superclass first, then initializes SoLoader with the merged library mapping.
 */
package com.minoza

import android.app.Application
import android.content.pm.ApplicationInfo
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.defaults.DefaultReactNativeHost
import com.facebook.react.shell.MainReactPackage
import com.facebook.react.soloader.OpenSourceMergedSoMapping
import com.facebook.soloader.SoLoader
import com.minoza.widget.StepsWidgetPackage

/**
 * Open so the test subclass can prepare the native library folder before this onCreate runs.
 */
open class MainApplication : Application(), ReactApplication {

  override val reactNativeHost: ReactNativeHost =
      object : DefaultReactNativeHost(this) {
        override fun getPackages(): List<ReactPackage> = listOf(MainReactPackage(), StepsWidgetPackage())

        override fun getJSMainModuleName(): String = "index"

        // Read from the installed app's flags, so a build without the debuggable flag gets no
        // developer support.
        override fun getUseDeveloperSupport(): Boolean =
            applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
      }

  override fun onCreate() {
    super.onCreate()
    SoLoader.init(this, OpenSourceMergedSoMapping)
  }
}
