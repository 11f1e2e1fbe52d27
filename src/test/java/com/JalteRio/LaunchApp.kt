/*
 * Starts the app as the launcher would: it resolves the package's launch intent to its activity
 * class and runs that activity up to the resumed state, then prints what came up. rootText reads
 * the component name that the root view shows.
 */
package com.JalteRio

import android.app.Activity
import android.view.ViewGroup
import android.widget.TextView

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController

/** Launches the app as Android's launcher would: `mvn -B test -Dtest=LaunchApp`. */
fun launchFromLauncher(): ActivityController<Activity> {
  val app = RuntimeEnvironment.getApplication()
  // The !! fails if the manifest declares no launcher activity.
  val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
  @Suppress("UNCHECKED_CAST")
  val cls = Class.forName(intent.component!!.className) as Class<Activity>
  // setup() runs create, start, postCreate, resume and visible in turn.
  return Robolectric.buildActivity(cls, intent).setup()
}

fun rootText(activity: Activity): CharSequence =
  ((activity.findViewById<ViewGroup>(android.R.id.content))!!.getChildAt(0) as TextView).text

@RunWith(RobolectricTestRunner::class)
class LaunchApp {
  @Test
  fun launch() {
    val activity = launchFromLauncher().get()
    println("application: ${activity.application.javaClass.name}")
    println("activity: ${activity.javaClass.name}")
    println("component: ${rootText(activity)}")
    println("native modules: ${reactContext().nativeModules.map { it.name }}")
  }
}
