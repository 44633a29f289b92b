/*
 * Tests the step widget under Robolectric. Snapshots go through StepsSnapshot, the shadow
 * AppWidgetManager hosts StepsWidgetProvider cards, and their RemoteViews are read back as views.
 * Cases cover the WidgetData module, empty and signed-out cards, goal progress, the width-chosen
 * layout, manifest registration, the tap action and parsing rules.
 */
package com.minoza.widget

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.facebook.react.ReactNativeHost
import com.facebook.react.bridge.BridgeReactContext
import com.minoza.MainActivity
import com.minoza.MainApplication
import com.minoza.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StepsWidgetTest {
  private val app = RuntimeEnvironment.getApplication()
  private val manager = AppWidgetManager.getInstance(app)
  private val widgets = shadowOf(manager)
  private val now = System.currentTimeMillis()

  private fun json(steps: Int, dayKey: String = StepsSnapshot().dayKeyAt(now), signedIn: Boolean = true) =
    """{"signedIn":$signedIn,"dayKey":"$dayKey","steps":$steps,"goal":5000,"updatedAt":$now}"""

  /** Saves [snapshot], places a card [widthDp] wide and lets the provider draw it. */
  private fun card(snapshot: String?, widthDp: Int = 110): View {
    snapshot?.let { StepsSnapshot.save(app, it) }
    val id = widgets.createWidget(StepsWidgetProvider::class.java, R.layout.widget_steps_small)
    val options = Bundle().apply { putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, widthDp) }
    manager.updateAppWidgetOptions(id, options)
    // The provider hook is called directly, so the card is redrawn at widthDp before getViewFor
    // reads it.
    widgets.getAppWidgetProviderFor(id).onAppWidgetOptionsChanged(app, manager, id, options)
    return widgets.getViewFor(id)
  }

  private fun View.text(id: Int) = requireViewById<TextView>(id).text.toString()

  private fun View.shown(id: Int) = requireViewById<View>(id).visibility == View.VISIBLE

  @Test
  fun widgetDataSavesSnapshotAndRedrawsCards() {
    val id = widgets.createWidget(StepsWidgetProvider::class.java, R.layout.widget_steps_small)
    val host = (app as MainApplication).reactNativeHost
    // getPackages is protected, so reflection reaches the list the app really registers, and the
    // module is taken from it.
    val packages = ReactNativeHost::class.java.getDeclaredMethod("getPackages")
      .apply { isAccessible = true }.invoke(host) as List<*>
    val module = packages.filterIsInstance<StepsWidgetPackage>().single()
      .createNativeModules(BridgeReactContext(app)).single { it.name == "WidgetData" } as StepsWidgetModule

    module.setSnapshot(json(1234))
    assertEquals(1234, StepsSnapshot.load(app).steps)
    // Steps use a narrow no-break space as the thousands separator: 1234 is shown with U+202F
    // after the 1.
    assertEquals("1\u202F234", widgets.getViewFor(id).text(R.id.widget_steps))

    // Invalid JSON still redraws the card, and it falls back to the open-the-app message.
    module.setSnapshot("{not json")
    assertEquals(app.getString(R.string.widget_steps_open), widgets.getViewFor(id).text(R.id.widget_empty_text))
  }

  @Test
  fun withoutDataOrSessionTheCardInvitesToOpenTheApp() {
    val empty = card(null)
    assertEquals(false, empty.shown(R.id.widget_content))
    assertEquals(true, empty.shown(R.id.widget_empty))
    assertEquals(app.getString(R.string.widget_steps_open), empty.text(R.id.widget_empty_text))
    val signedOut = card(json(1234, signedIn = false))
    assertEquals(app.getString(R.string.widget_steps_signed_out), signedOut.text(R.id.widget_empty_text))
  }

  @Test
  fun smallCardShowsTodaysStepsGoalAndProgress() {
    val below = card(json(1234))
    assertEquals(true, below.shown(R.id.widget_content))
    assertEquals("sur 5\u202F000 pas", below.text(R.id.widget_goal))
    assertEquals("Encore 3\u202F766 pas", below.text(R.id.widget_footer))
    // Progress is in thousandths and truncated: 1234 of 5000 is 0.2468, shown as 246, not 247.
    assertEquals(246, below.requireViewById<ProgressBar>(R.id.widget_progress).progress)
    assertEquals(false, below.shown(R.id.widget_progress_done))
    assertEquals(false, below.shown(R.id.widget_time))

    // At or past the goal, the bar gives way to the done view and the mascot to its victory
    // drawable.
    val reached = card(json(6000))
    assertEquals(true, reached.shown(R.id.widget_progress_done))
    assertEquals(false, reached.shown(R.id.widget_progress))
    assertEquals("Objectif atteint, bravo !", reached.text(R.id.widget_footer))
    val mascot = reached.requireViewById<ImageView>(R.id.widget_mascot).drawable
    assertEquals(R.drawable.widget_mascot_victory, shadowOf(mascot).createdFromResId)

    // A snapshot dated another day counts as zero steps today, not the stored 3000.
    val stale = card(json(3000, dayKey = "2020-01-01"))
    assertEquals("0", stale.text(R.id.widget_steps))
    assertEquals("Ouvre l\u2019app pour réclamer tes pas.", stale.text(R.id.widget_footer))
  }

  @Test
  fun wideCardUsesMediumLayoutWithTime() {
    // At 180 dp the medium layout is used, with a shorter goal text and a visible time, unlike the
    // 110 dp card.
    val medium = card(json(1234), widthDp = 180)
    assertEquals("/ 5\u202F000", medium.text(R.id.widget_goal))
    assertEquals(true, medium.shown(R.id.widget_time))
  }

  @Test
  fun androidFindsTheCardProvider() {
    val update = Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.packageName)
    // single() fails unless exactly one receiver in this package takes the update broadcast.
    val receiver = app.packageManager.queryBroadcastReceivers(update, PackageManager.GET_META_DATA).single().activityInfo
    assertEquals(StepsWidgetProvider::class.java.name, receiver.name)
    assertEquals(R.xml.widget_steps_info, receiver.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER))
  }

  @Test
  fun tapOpensTheApp() {
    // Even an empty card opens MainActivity, so the click action does not depend on the snapshot.
    card(null).requireViewById<View>(R.id.widget_root).performClick()
    assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
  }

  @Test
  fun snapshotRules() {
    // An unknown timezone, negative steps and non-numeric goal and time still parse, into a result
    // equal to the default snapshot.
    val odd = StepsSnapshot.parse("""{"timezone":"Mars/Olympus","steps":-5,"goal":"Infinity","updatedAt":"NaN"}""")
    assertEquals(StepsSnapshot(), odd)
    // 7500 steps against a 5000 goal gives exactly 1.0, so progress is capped at one.
    assertEquals(1.0, StepsSnapshot(signedIn = true, dayKey = "2024-05-01", steps = 7500, goal = 5000)
      .progressAt(1714564800000), 0.0)
  }
}
