/*
 * Starts the app under Robolectric and checks that onCreate initialized SoLoader and that the
 * launcher intent targets MainActivity.
 */
package com.minoza

import com.facebook.soloader.SoLoader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MainApplicationTest {
  @Test
  fun appStartsAndLaunchesMainActivity() {
    val app = RuntimeEnvironment.getApplication()
    assertTrue(SoLoader.isInitialized())
    // Null here means no launcher activity, and !! turns that into a failure.
    val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    assertEquals(MainActivity::class.java.name, launch.component!!.className)
  }
}
