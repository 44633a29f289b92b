/*
 * Checks under Robolectric that the manifest sends the permissions-rationale intent to
 * HealthPermissionsRationaleActivity. Once created, the activity must open the privacy page and
 * finish, or open MainActivity when nothing can view that page.
 */
package com.minoza

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HealthPermissionsRationaleActivityTest {
  private val rationale = Intent("androidx.health.ACTION_SHOW_PERMISSIONS_RATIONALE")

  /**
   * Only create() is driven, so the redirect and finish must happen in onCreate.
   */
  private fun start() = Robolectric.buildActivity(HealthPermissionsRationaleActivity::class.java, rationale).create().get()

  @Test
  fun opensPrivacyPolicyAndFinishes() {
    val declared = RuntimeEnvironment.getApplication().packageManager.resolveActivity(rationale, 0)!!
    assertEquals(HealthPermissionsRationaleActivity::class.java.name, declared.activityInfo.name)
    val activity = start()
    val next = shadowOf(activity).nextStartedActivity
    assertEquals(Intent.ACTION_VIEW, next.action)
    assertEquals("http://localhost/legal/confidentialite", next.dataString)
    assertTrue(activity.isFinishing)
  }

  @Test
  fun withoutBrowserOpensMainActivityAndFinishes() {
    // Robolectric then throws when no declared activity resolves an intent, as on a device without
    // a browser.
    shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
    val activity = start()
    assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    assertTrue(activity.isFinishing)
  }
}
