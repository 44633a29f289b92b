package com.minoza.widget

import android.content.Context
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.json.JSONObject

/**
 * Relevé des pas du jour remis par l'app (voir [StepsWidgetModule]). [stepsAt] ne
 * rapporte les pas que si le relevé est celui d'aujourd'hui.
 */
data class StepsSnapshot(
  val signedIn: Boolean = false,
  /** `yyyy-MM-dd` dans la timezone d'affichage, null si inconnue. */
  val dayKey: String? = null,
  val steps: Int = 0,
  val goal: Int = 0,
  /** Fuseau d'affichage. Défaut : Africa/Ouagadougou. */
  val timeZone: TimeZone = TimeZone.getTimeZone(DEFAULT_TIMEZONE),
  /** Instant epoch ms du dernier relevé, 0 si aucun. */
  val updatedAt: Long = 0L,
) {
  /**
   * A snapshot never saved, or with a missing, zero or negative updatedAt, counts as no data.
   */
  val hasData: Boolean
    get() = updatedAt > 0

  /** Clé calendaire `yyyy-MM-dd` pour [atMs] dans [timeZone]. */
  fun dayKeyAt(atMs: Long): String {
    // Locale.US keeps ASCII digits in the key. A new formatter per call means none is shared
    // between threads.
    val fmt = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { timeZone = this@StepsSnapshot.timeZone }
    return fmt.format(Date(atMs))
  }

  /** Le relevé est-il celui du jour à [atMs] ? */
  fun isCurrent(atMs: Long): Boolean = dayKey != null && dayKey == dayKeyAt(atMs)

  /** Pas à afficher à [atMs] : 0 si le relevé est obsolète, pas de session ou inconnu. */
  fun stepsAt(atMs: Long): Int =
    if (signedIn && isCurrent(atMs)) steps else 0

  /** Progression 0..1 à [atMs] (borne le dépassement), 0 sans goal. */
  fun progressAt(atMs: Long): Double {
    if (goal <= 0) return 0.0
    // 7500 steps for a goal of 5000 gives 1.5, capped to 1.0.
    return (stepsAt(atMs).toDouble() / goal).coerceIn(0.0, 1.0)
  }

  companion object {
    const val PREFS = "minoza_widget"
    const val KEY = "stepsWidgetSnapshot"
    const val DEFAULT_TIMEZONE = "Africa/Ouagadougou"

    /** Lit le relevé depuis les SharedPreferences. */
    fun load(context: Context): StepsSnapshot =
      parse(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null))

    /** Écrit le JSON reçu du JS tel quel (c'est déjà le contrat de [parse]). */
    fun save(context: Context, json: String) {
      context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, json).apply()
    }

    /**
     * Absent, vide ou illisible : relevé vide, jamais un plantage. Une timezone
     * inconnue retombe sur [DEFAULT_TIMEZONE].
     */
    fun parse(raw: String?): StepsSnapshot {
      if (raw.isNullOrBlank()) return StepsSnapshot()
      return try {
        val o = JSONObject(raw)
        val tzId = o.optString("timezone", DEFAULT_TIMEZONE)
        // getTimeZone falls back to GMT for an unknown id, so a changed id marks it as unknown.
        val tz = TimeZone.getTimeZone(tzId).takeIf { it.id == tzId } ?: TimeZone.getTimeZone(DEFAULT_TIMEZONE)
        StepsSnapshot(
          signedIn = o.optBoolean("signedIn", false),
          dayKey = if (o.isNull("dayKey")) null else o.optString("dayKey", "").takeIf { it.isNotBlank() },
          steps = readInt(o, "steps"),
          goal = readInt(o, "goal"),
          timeZone = tz,
          updatedAt = run {
            // Read as a double because JS numbers may arrive as such. NaN, infinity and values of
            // zero or less become 0.
            val ms = o.optDouble("updatedAt", 0.0)
            if (ms.isFinite() && ms > 0.0) ms.toLong() else 0L
          },
        )
      } catch (_: Exception) {
        StepsSnapshot()
      }
    }

    /** Entier positif lu en double ; une valeur non finie donne 0. */
    private fun readInt(o: JSONObject, key: String): Int {
      val d = o.optDouble(key, 0.0)
      // toInt saturates at Int.MAX_VALUE. Negative values become 0.
      return if (d.isFinite()) d.toInt().coerceAtLeast(0) else 0
    }
  }
}

/** Groupe les chiffres par milliers avec une espace fine insécable. */
fun formatSteps(value: Int): String {
  val digits = value.coerceAtLeast(0).toString()
  val out = StringBuilder()
  digits.forEachIndexed { index, char ->
    if (index > 0 && (digits.length - index) % 3 == 0) out.append('\u202F')
    out.append(char)
  }
  return out.toString()
}
