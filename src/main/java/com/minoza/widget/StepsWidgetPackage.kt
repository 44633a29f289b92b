/*
 * Hands StepsWidgetModule to React Native as this package's only native module, built anew for
 * each application context given, and registers no view managers.
 */
package com.minoza.widget

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/** Remet le module `WidgetData` ([StepsWidgetModule]) à React Native. */
class StepsWidgetPackage : ReactPackage {
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
    listOf(StepsWidgetModule(reactContext))

  override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> =
    emptyList()
}
