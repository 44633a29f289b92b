/*
 * Sets a temporary native library folder before MainApplication.onCreate initializes SoLoader.
 */
package com.minoza

import java.nio.file.Files

/** Robolectric leaves nativeLibraryDir null, which a device always sets and SoLoader needs. */
class TestMainApplication : MainApplication() {
  override fun onCreate() {
    applicationInfo.nativeLibraryDir = Files.createTempDirectory("lib").toString()
    super.onCreate()
  }
}
