/*
 * Draws the home-screen step counter. Each render reads the saved snapshot and picks the small or
 * medium layout from the card's minimum width. It then fills the views, makes a tap launch the app
 * and pushes the views to the widget manager. onUpdate, resizing and updateAll all go through
 * render; the app calls updateAll after saving a snapshot.
 */
package com.minoza.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.format.DateFormat
import android.view.View
import android.widget.RemoteViews
import com.minoza.R
import java.util.Date

/**
 * Compteur de pas (écran d'accueil) : connecté (cluster `content`) / déconnecté ou
 * sans relevé (cluster `empty`, invitation à ouvrir l'app).
 *
 * Les pas viennent du snapshot poussé par l'app (`StepsWidgetModule`). Deux gabarits,
 * petit et moyen, choisis selon la largeur minimale de la carte.
 */
class StepsWidgetProvider : AppWidgetProvider() {

  /**
   * Loads the snapshot once and reuses it for every requested card id.
   */
  override fun onUpdate(context: Context, manager: AppWidgetManager, appWidgetIds: IntArray) {
    val snap = StepsSnapshot.load(context)
    for (id in appWidgetIds) render(context, manager, id, snap)
  }

  /** Redimensionnement : la carte est redessinée dans le gabarit adapté. */
  override fun onAppWidgetOptionsChanged(
    context: Context,
    manager: AppWidgetManager,
    appWidgetId: Int,
    newOptions: Bundle,
  ) {
    // Resizing changes OPTION_APPWIDGET_MIN_WIDTH, so a full render picks the layout again.
    render(context, manager, appWidgetId, StepsSnapshot.load(context))
  }

  companion object {
    /** Largeur minimale (dp) à partir de laquelle la carte utilise le gabarit moyen. */
    private const val MEDIUM_MIN_WIDTH_DP = 180

    /** Redessine toutes les cartes encore posées (no-op sans aucune). */
    fun updateAll(context: Context) {
      val manager = AppWidgetManager.getInstance(context)
      val ids = manager.getAppWidgetIds(ComponentName(context, StepsWidgetProvider::class.java))
      // With no placed cards, returns before reading preferences.
      if (ids.isEmpty()) return
      val snap = StepsSnapshot.load(context)
      for (id in ids) render(context, manager, id, snap)
    }

    private fun render(
      context: Context,
      manager: AppWidgetManager,
      id: Int,
      snap: StepsSnapshot,
    ) {
      val options = manager.getAppWidgetOptions(id)
      // A missing width reads as 0, which selects the small layout; for example, 179 dp is small
      // and 180 dp is medium.
      val width = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 0)
      val layout = if (width >= MEDIUM_MIN_WIDTH_DP) R.layout.widget_steps_medium else R.layout.widget_steps_small
      val views = RemoteViews(context.packageName, layout)
      // The clock is read at render time, so a snapshot from an earlier day shows zero steps.
      fill(context, views, snap, System.currentTimeMillis(), medium = layout == R.layout.widget_steps_medium)
      openAppOnTap(context, views)
      manager.updateAppWidget(id, views)
    }

    private fun fill(
      context: Context,
      views: RemoteViews,
      snap: StepsSnapshot,
      now: Long,
      medium: Boolean,
    ) {
      // Sans relevé ou déconnecté : invitation à ouvrir l'app.
      val emptyText = when {
        // A missing update time is checked before signed-in state, so an empty snapshot always
        // shows the open-app prompt.
        !snap.hasData -> context.getString(R.string.widget_steps_open)
        !snap.signedIn -> context.getString(R.string.widget_steps_signed_out)
        else -> null
      }
      if (emptyText != null) {
        views.setViewVisibility(R.id.widget_content, View.GONE)
        views.setViewVisibility(R.id.widget_empty, View.VISIBLE)
        views.setTextViewText(R.id.widget_empty_text, emptyText)
        // Returns early, leaving the content fields untouched in the empty state.
        return
      }
      views.setViewVisibility(R.id.widget_content, View.VISIBLE)
      views.setViewVisibility(R.id.widget_empty, View.GONE)

      val steps = snap.stepsAt(now)
      val progress = snap.progressAt(now)
      // Uses the day-checked steps, so with a positive goal a stale snapshot never counts as
      // reached.
      val reached = snap.goal > 0 && steps >= snap.goal

      views.setTextViewText(R.id.widget_steps, formatSteps(steps))
      val goalLabel = formatSteps(snap.goal)
      // The medium layout shows a short "/ goal" suffix, while the small one spells out the unit.
      views.setTextViewText(
        R.id.widget_goal,
        if (medium) "/ $goalLabel" else "sur $goalLabel pas",
      )
      views.setImageViewResource(
        R.id.widget_mascot,
        if (reached) R.drawable.widget_mascot_victory else R.drawable.widget_mascot_walk,
      )
      // Objectif atteint : la barre laisse place au badge de réussite.
      views.setViewVisibility(R.id.widget_progress, if (reached) View.GONE else View.VISIBLE)
      views.setViewVisibility(R.id.widget_progress_done, if (reached) View.VISIBLE else View.GONE)
      // Barre sur 1000 crans, progression déjà bornée à 0..1.
      views.setProgressBar(R.id.widget_progress, 1000, (1000 * progress).toInt(), false)
      // A stale day takes priority, so the footer asks to open the app. Otherwise, with a goal of
      // 8000 and 5200 steps, it reads "Encore 2 800 pas" with a narrow no-break space.
      val action = when {
        !snap.isCurrent(now) -> "Ouvre l\u2019app pour réclamer tes pas."
        reached -> "Objectif atteint, bravo !"
        else -> "Encore " + formatSteps(snap.goal - steps) + " pas"
      }
      views.setTextViewText(R.id.widget_footer, action)

      // The last update time appears only on the medium layout and only for today's snapshot. It
      // uses the device's 12/24-hour time format.
      if (medium && snap.isCurrent(now)) {
        val time = DateFormat.getTimeFormat(context).format(Date(snap.updatedAt))
        views.setTextViewText(R.id.widget_time, time)
        views.setViewVisibility(R.id.widget_time, View.VISIBLE)
      } else {
        views.setViewVisibility(R.id.widget_time, View.GONE)
      }
    }

    private fun openAppOnTap(context: Context, views: RemoteViews) {
      // Without a launch intent, the card gets no tap action.
      val launch = context.packageManager
        .getLaunchIntentForPackage(context.packageName) ?: return
      launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
      // Request code 0 with FLAG_UPDATE_CURRENT makes all cards share one PendingIntent. Since
      // Android 12, an explicit mutability flag such as IMMUTABLE is required.
      val pending = PendingIntent.getActivity(
        context,
        0,
        launch,
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
      )
      views.setOnClickPendingIntent(R.id.widget_root, pending)
    }
  }
}
