/*
 * On launch, opens a privacy policy page built from the API_URL string resource in a browser,
 * starts MainActivity instead when that is impossible, and finishes itself either way.
 */
package com.minoza

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle

/**
 * Ouvre la politique de confidentialité MinoZa en VIEW.
 * Si aucune URL valide ou aucun navigateur, ouvre [MainActivity] à la place.
 */
class HealthPermissionsRationaleActivity : Activity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    if (!openPrivacyPolicy()) {
      startActivity(Intent(this, MainActivity::class.java))
    }
    finish()
  }

  private fun openPrivacyPolicy(): Boolean {
    val url = privacyPolicyUrl() ?: return false
    return try {
      startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
      true
    } catch (_: ActivityNotFoundException) {
      false
    }
  }

  private fun privacyPolicyUrl(): String? {
    val resId = resources.getIdentifier("API_URL", "string", packageName)
    if (resId == 0) return null
    // Trailing slashes are dropped first so removeSuffix can match: a value ending in /api/v1/
    // loses the slash and that suffix before /legal/confidentialite is appended.
    val raw = getString(resId).trim().trimEnd('/')
    if (!raw.startsWith("https://") && !raw.startsWith("http://")) return null
    return raw.removeSuffix("/api/v1") + "/legal/confidentialite"
  }
}
