package com.minoza.widget

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

/**
 * Module natif `WidgetData` : enregistre le relevé des pas envoyé par le JS puis
 * redessine les cartes du widget.
 */
class StepsWidgetModule(
  private val reactContext: ReactApplicationContext,
) : ReactContextBaseJavaModule(reactContext) {

  override fun getName(): String = "WidgetData"

  /** Enregistre le JSON du snapshot puis redessine les cartes actives. */
  @ReactMethod
  fun setSnapshot(json: String) {
    val context = reactContext.applicationContext
    // Saved before rendering, so the snapshot persists even if a redraw fails. Errors from save
    // itself are not caught.
    StepsSnapshot.save(context, json)
    try {
      StepsWidgetProvider.updateAll(context)
    } catch (_: Exception) {
      // Les erreurs de rendu ne remontent jamais au JS.
    }
  }
}
