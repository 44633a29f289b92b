package com.minoza

import android.os.Bundle
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactActivityDelegate
import dev.matinzd.healthconnect.permissions.HealthConnectPermissionDelegate

class MainActivity : ReactActivity() {

  /**
   * Returns the name of the main component registered from JavaScript. This is used to schedule
   * rendering of the component.
   */
  override fun getMainComponentName(): String = "MinoZa"

  /**
   * Returns the instance of the [ReactActivityDelegate]. There the RootView is created and you can
   * specify the renderer you wish to use - the new renderer (Fabric) or the old renderer
   * (Paper).
   */
  override fun createReactActivityDelegate(): ReactActivityDelegate =
      DefaultReactActivityDelegate(this, mainComponentName,
    // If you opted-in for the New Architecture, we enable the Fabric Renderer.
    DefaultNewArchitectureEntryPoint.fabricEnabled)

  override fun onCreate(savedInstanceState: Bundle?) {
    // Passing null instead of savedInstanceState means no saved view or fragment state is restored
    // when the activity is recreated.
    super.onCreate(null)
    // Enregistre le delegate de permissions Health Connect sur cette activité.
    HealthConnectPermissionDelegate.setPermissionDelegate(this)
  }
}
