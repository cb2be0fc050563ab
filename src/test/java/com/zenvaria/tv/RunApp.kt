package com.zenvaria.tv

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Handler
import android.os.Looper
import android.media.audiofx.LoudnessEnhancer
import android.view.Display
import android.view.InputDevice
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.PixelCopy
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.click
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onLast
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAudioEffect
import org.robolectric.shadows.ShadowDisplay
import org.robolectric.shadows.ShadowDisplayManager
import java.io.File
import java.io.FileOutputStream
import java.time.Duration
import stubs.cast.CastStandIn
import stubs.audio.AudioEffectStandIn

/**
 * The start command (README): runs the app under Robolectric from its launcher activity, or from
 * -Dactivity=NAME, performs -Dsteps and after each step prints the visible text and saves
 * target/run/NN.png. Steps, ';'-separated: up down left right center enter back menu,
 * text:STR (typed into the focused field), tap:X,Y (a touch there, in dp), click:TEXT (click:=TEXT: the whole text; longclick:TEXT a long touch press; bar:TEXT the phone's bottom bar item), wait:MS, cast (a Cast receiver is picked). -Ddata=URI gives the intent a URI ({addon}, {pack}… in it as in text:).
 * -Dstubs=tmdb,addon,youtube,iptv,homeserver,telegram,cloud,trakt,mdblist,simkl starts those stand-in servers first (see StandIns) and prints their addresses.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// Cast goes to the Cast stand-in (step `cast`: a receiver is picked); audio effects are kept as the device keeps them.
@Config(
    shadows = [
        CastStandIn.ShadowCastContext::class, CastStandIn.ShadowSessionManager::class, CastStandIn.ShadowSession::class,
        CastStandIn.ShadowCastSession::class, CastStandIn.ShadowRemoteMediaClient::class, AudioEffectStandIn::class
    ]
)
class RunApp {
    @get:Rule val rule = createEmptyComposeRule()
    private val main get() = shadowOf(Looper.getMainLooper())
    private val scenarios = mutableListOf<ActivityScenario<Activity>>()

    private fun current(): Activity? {
        var a: Activity? = null
        rule.runOnUiThread { a = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).lastOrNull() }
        return a
    }

    /** Android starts the activities the app asks for; Robolectric only records them. */
    private fun settle() {
        main.idle(); rule.waitForIdle()
        while (true) {
            val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: break
            if (next.component == null) { println("  (intent not handled here: $next)"); continue }
            println("  start ${next.component?.className}")
            scenarios += ActivityScenario.launch(next)
            main.idle(); rule.waitForIdle()
        }
    }

    private fun key(code: Int) {
        val act = current() ?: return
        val now = android.os.SystemClock.uptimeMillis()
        for (action in intArrayOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) {
            val ev = KeyEvent(now, now, action, code, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0, 0,
                InputDevice.SOURCE_KEYBOARD or InputDevice.SOURCE_DPAD)
            rule.runOnUiThread { act.window.decorView.viewRootImpl.dispatchInputEvent(ev) }
            main.idle()
        }
    }

    /** {addon}, {pack}, … in [s] become the stand-ins' addresses (system properties standin.NAME). */
    private fun fillStandIns(s: String) = Regex("\\{(\\w+)}").replace(s) { System.getProperty("standin." + it.groupValues[1], it.value) }

    private fun typeText(s: String) {
        val field = runCatching { rule.onAllNodes(isFocused()).fetchSemanticsNodes().any { it.config.contains(SemanticsActions.SetText) } }.getOrDefault(false)
        val edit = current()?.currentFocus as? android.widget.EditText
        if (field) rule.onAllNodes(isFocused())[0].performTextInput(s)
        else if (edit != null) rule.runOnUiThread { edit.append(s) }
        else {
            val act = current() ?: return
            val evs = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(s.toCharArray())
            rule.runOnUiThread { evs.forEach { act.window.decorView.viewRootImpl.dispatchInputEvent(it) } }
        }
    }

    private fun click(text: String, long: Boolean = false) {
        // "click:=TEXT" matches the whole text only ("=TV" is not "TV Shows").
        val nodes = if (text.startsWith("=")) rule.onAllNodes(hasText(text.drop(1)), useUnmergedTree = true)
            else rule.onAllNodes(hasText(text, substring = true) or hasContentDescription(text), useUnmergedTree = true) // an icon by its description
        if (runCatching { nodes.fetchSemanticsNodes() }.getOrDefault(emptyList()).isNotEmpty()) {
            runCatching { nodes[0].performScrollTo() } // swiped into view first, where a scrolling row or list holds it
            if (long) nodes[0].performTouchInput { longClick() } else nodes[0].performClick(); return }
        val decor = current()?.window?.decorView
        val view = decor?.let { findView(it, text, true) ?: findView(it, text, false) }
        if (view != null) rule.runOnUiThread { view.performClick() } else println("  nothing shows \"$text\"")
    }

    /** A clickable view showing [text] first, else any view whose text contains it. */
    private fun findView(v: View, text: String, clickable: Boolean): View? {
        if (v.visibility != View.VISIBLE) return null
        if (v is TextView && (if (clickable) v.isClickable && v.text.toString() == text else v.text.toString().contains(text))) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) findView(v.getChildAt(i), text, clickable)?.let { return it }
        return null
    }

    private fun show(n: Int) {
        val act = current() ?: run { println("  (no activity shown)"); return }
        println("--- ${act.javaClass.simpleName}: views")
        views(act.window.decorView, 1)
        println("--- compose")
        runCatching { rule.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().forEach { walk(it, 1) } }
        // The display mode the window asks for (frame-rate matching) and the loudness boosts on.
        act.window.attributes.preferredDisplayModeId.takeIf { it != 0 }?.let { id -> println("--- display mode asked: ${act.windowManager.defaultDisplay.supportedModes.firstOrNull { it.modeId == id }?.refreshRate} Hz") }
        if (act.isInPictureInPictureMode) println("--- in picture in picture")
        ShadowAudioEffect.getAudioEffects().filterIsInstance<LoudnessEnhancer>().filter { it.enabled }.forEach { println("--- loudness boost: ${it.targetGain / 100} dB on audio session ${Shadow.extract<ShadowAudioEffect>(it).audioSession}") }
        val decor = act.window.decorView
        if (decor.width == 0 || decor.height == 0) return
        val bmp = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        var res = -1
        rule.runOnUiThread { PixelCopy.request(act.window, bmp, { res = it }, Handler(Looper.getMainLooper())) }
        main.idle()
        if (res != PixelCopy.SUCCESS) rule.runOnUiThread { decor.draw(Canvas(bmp)) }
        val file = File("target/run/%02d.png".format(n)).absoluteFile
        file.parentFile.mkdirs()
        FileOutputStream(file).use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("--- screenshot $file")
    }

    private fun walk(n: SemanticsNode, d: Int) {
        val c = n.config
        val p = listOfNotNull(
            c.getOrNull(SemanticsProperties.Text)?.joinToString("|")?.let { "\"$it\"" },
            c.getOrNull(SemanticsProperties.EditableText)?.let { "field=\"$it\"" },
            c.getOrNull(SemanticsProperties.ContentDescription)?.joinToString("|")?.let { "desc=\"$it\"" },
            if (c.getOrNull(SemanticsProperties.Focused) == true) "[focused]" else null,
        )
        if (p.isNotEmpty()) println("  ".repeat(d) + p.joinToString(" "))
        n.children.forEach { walk(it, if (p.isEmpty()) d else d + 1) }
    }

    private fun views(v: View, d: Int) {
        if (v.visibility != View.VISIBLE) return
        val text = (v as? TextView)?.let { t -> " \"${t.text}\"" + (t.hint?.let { " hint=\"$it\"" } ?: "") } ?: ""
        if (text.isNotEmpty() || v.isFocused) println("  ".repeat(d) + v.javaClass.simpleName + text +
            (if (v.isFocused) " [focused]" else "") + (if (!v.isEnabled) " [disabled]" else ""))
        if (v is ViewGroup) for (i in 0 until v.childCount) views(v.getChildAt(i), d)
    }

    @Test fun run() {
        File("target/run").deleteRecursively() // screenshots of this run only
        // -Dstubs=NAME,...: start the stand-in servers of stubs/ and point the app's settings at them
        System.getProperty("stubs")?.let { StandIns.start(it) }
        System.getProperty("qualifiers")?.let { RuntimeEnvironment.setQualifiers(it) }
        // -Ddisplay.modes=50,24: the display also has these refresh rates (Hz) at its resolution.
        System.getProperty("display.modes")?.let { rates ->
            val mode = ShadowDisplay.getDefaultDisplay().mode
            ShadowDisplayManager.setSupportedModes(Display.DEFAULT_DISPLAY, mode, *rates.split(',').mapIndexed { i, rate -> Display.Mode(100 + i, mode.physicalWidth, mode.physicalHeight, rate.toFloat()) }.toTypedArray())
        }
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        // -Dfeatures=android.software.picture_in_picture,…: the device has these features too.
        System.getProperty("features")?.split(',')?.forEach { shadowOf(app.packageManager).setSystemFeature(it, true) }
        val intent = System.getProperty("activity")?.let { Intent().setClassName(app, if (it.startsWith(".")) app.packageName + it else it) }
            ?: app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        System.getProperty("data")?.let { intent.data = android.net.Uri.parse(fillStandIns(it)) }
        scenarios += ActivityScenario.launch<Activity>(intent)
        settle()
        show(0)
        val keys = mapOf("up" to KeyEvent.KEYCODE_DPAD_UP, "down" to KeyEvent.KEYCODE_DPAD_DOWN,
            "left" to KeyEvent.KEYCODE_DPAD_LEFT, "right" to KeyEvent.KEYCODE_DPAD_RIGHT,
            "center" to KeyEvent.KEYCODE_DPAD_CENTER, "enter" to KeyEvent.KEYCODE_ENTER,
            "back" to KeyEvent.KEYCODE_BACK, "menu" to KeyEvent.KEYCODE_MENU)
        val steps = System.getProperty("steps", "").split(';').map { it.trim() }.filter { it.isNotEmpty() }
        steps.forEachIndexed { i, step ->
            println(">> $step")
            val arg = step.substringAfter(':', "")
            when {
                step in keys -> key(keys.getValue(step))
                step.startsWith("text:") -> typeText(fillStandIns(arg))
                step.startsWith("click:") -> click(arg)
                step.startsWith("longclick:") -> click(arg, long = true) // a long touch press
                step.startsWith("bar:") -> rule.onAllNodes(hasText(arg), useUnmergedTree = true).run { // the phone's bottom bar: the lowest node with that whole text
                    this[fetchSemanticsNodes().withIndex().maxBy { it.value.boundsInRoot.top }.index].performClick() }
                step.startsWith("tap:") -> arg.split(',').map { it.toFloat() * app.resources.displayMetrics.density }.let { (x, y) -> // a touch at X,Y dp, e.g. on an empty text field
                    rule.onAllNodes(isRoot()).onLast().performTouchInput { click(Offset(x, y)) } }
                step.startsWith("key:") -> key(KeyEvent.keyCodeFromString("KEYCODE_" + arg.uppercase())) // e.g. key:media_play_pause
                step == "cast" -> { CastStandIn.startSession(); settle(); println("  the Cast stand-in was asked to play: ${CastStandIn.loadedMedia?.contentId}") }
                step.startsWith("wait:") -> { Thread.sleep(arg.toLong()); rule.mainClock.advanceTimeBy(arg.toLong()); main.idleFor(Duration.ofMillis(arg.toLong())) }
                else -> println("  unknown step")
            }
            settle()
            show(i + 1)
        }
    }
}
