/*
 * Supplies what JS and the push SDK would otherwise supply to the Robolectric tests. JsPromise
 * records how a native method settled. Other helpers look up the app, its React context and its
 * modules, fire push broadcasts, and read which activity the app started. Each helper that
 * triggers work runs the main looper afterwards, so tests can assert at once. reactContext and
 * module work only after an activity has started the host.
 */
package com.JalteRio

import android.content.Intent
import android.os.Looper
import com.alibaba.sdk.android.push.MessageReceiver
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableMap
import org.junit.Assert.assertEquals
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Plays JS's part in a native method's promise. */
class JsPromise : Promise {
  /**
   * Resolving with null still sets settled, so settled with null value and null code means
   * resolved with nothing.
   */
  var settled = false
  var value: Any? = null
  var code: String? = null

  override fun resolve(value: Any?) {
    settled = true
    this.value = value
  }

  /**
   * Only the code is kept; the message, and in the overload below the throwable, are dropped.
   */
  override fun reject(code: String?, message: String?) {
    settled = true
    this.code = code
  }

  override fun reject(code: String?, message: String?, throwable: Throwable?) = reject(code, message)
}

fun app(): MainApplication = RuntimeEnvironment.getApplication() as MainApplication

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/**
 * The context exists only once the host has started, which launching an activity does; before that
 * the !! throws.
 */
fun reactContext(): ReactApplicationContext = app().getReactHost().getCurrentReactContext()!!

inline fun <reified T> module(): T = reactContext().getNativeModule(T::class.java)!!

/** Calls a native method as JS would, then lets the main looper run. */
fun js(call: (Promise) -> Unit): JsPromise = JsPromise().also { call(it); idle() }

/** The events that JS received, as name to body. */
fun jsEvents(): List<Pair<String, Map<String, Any?>>> =
  reactContext().jsEvents.map { it[0] as String to (it[1] as WritableMap).toHashMap() }

/** Plays the push SDK's part: a broadcast that the manifest's receiver gets. */
fun pushBroadcast(action: String, title: String, extras: String) {
  // The package makes the broadcast explicit for the app's own receiver. The summary is derived
  // from the title, so "Chat" becomes "Chat body".
  app().sendBroadcast(
    Intent(action).setPackage(app().packageName)
      .putExtra(MessageReceiver.EXTRA_TITLE, title)
      .putExtra(MessageReceiver.EXTRA_SUMMARY, "$title body")
      .putExtra(MessageReceiver.EXTRA_MAP, extras),
  )
  idle()
}

/** Where the app sent the user last, in this app: a deep link, or "launcher". */
fun openedLink(): String? = shadowOf(app()).nextStartedActivity?.let {
  assertEquals(MainActivity::class.java.name, app().packageManager.resolveActivity(it, 0)!!.activityInfo.name)
  it.data?.toString() ?: "launcher"
}
