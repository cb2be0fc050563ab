package com.zenvaria.tv.ui.screens.player

import android.content.Context
import android.os.Looper
import android.view.InputDevice
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.media.audiofx.LoudnessEnhancer
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.unit.sp
import androidx.datastore.preferences.core.intPreferencesKey
import org.robolectric.shadows.ShadowAudioEffect
import org.robolectric.shadow.api.Shadow
import androidx.activity.ComponentActivity
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.MimeTypes
import androidx.media3.exoplayer.audio.AudioSink
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import com.zenvaria.tv.DaggerZenvariaApplication_HiltComponents_SingletonC.SingletonCImpl
import com.zenvaria.tv.StandIns
import com.zenvaria.tv.ZenvariaApplication
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.navigation.AppViewModelFactory
import com.zenvaria.tv.navigation.AppNavigation
import com.zenvaria.tv.navigation.Screen
import androidx.navigation.compose.rememberNavController
import com.zenvaria.tv.ui.screens.player.audiosync.AudioSubtitleSyncController
import com.zenvaria.tv.ui.screens.player.audiosync.asr.AsrSyncEngine
import com.zenvaria.tv.ui.screens.player.engine.exoplayer.AiSubtitleRenderersFactory
import com.zenvaria.tv.ui.screens.player.subtitles.SubtitleSyncMatcher
import com.zenvaria.tv.util.getSettingsDataStore
import java.io.File
import java.net.URI
import java.net.URL
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The player's subtitles and audio as the player screen offers them, against the addon stand-ins. */
@RunWith(RobolectricTestRunner::class)
class PlayerSubtitlesAudioTest : PlayerTestBase() {
    /** The TV panels take keys once focus is back on the player, 100 ms into the composition's clock. */
    private fun waitForKeyFocus() = waitPlaying {
        rule.mainClock.advanceTimeBy(50)
        rule.onAllNodes(isFocused()).fetchSemanticsNodes().isNotEmpty()
    }

    /** The player screen as the app opens it for Iron Orbit (movie 102, the addons' clip). */
    private fun playIronOrbit(vm: PlayerViewModel) = rule.setContent {
        PlayerScreen(
            PlayerScreenArgs(
                MediaType.MOVIE, 102, null, null, null, null, null, null, "tt9000102", null,
                null, null, null, null, false, {}, { _, _, _, _ -> }
            ),
            vm
        )
    }

    /** On a TV, the movie (the addons' best stream), paused as soon as it plays. */
    private fun openPausedOnTv(): PlayerViewModel {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
        val vm = viewModel()
        playIronOrbit(vm)
        waitForKeyFocus()
        // The loading screen (with the title) goes when playback starts, early in the 3 s clip.
        waitPlaying { vm.uiState.value.title.isNotEmpty() && vm.uiState.value.selectedStreamUrl != null && !shows("Iron Orbit") }
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
        waitPlaying { showsIcon("Play") }
        return vm
    }

    /**
     * The profile's audio delay (as the player's ViewModel loads it) is applied to playback by the
     * audio output of the renderers the player screen builds: its clock, which the picture follows,
     * runs that much ahead of the sound it has played. (The stand-in audio output plays what it
     * takes at once, so the player's own clock can't be read for this: it may count on its own.)
     */
    @Test fun theProfilesAudioDelayHoldsTheSoundBackFromThePicture() {
        val key = component.profileManagerProvider.get().profileLongKey("audio_delay_ms")
        runBlocking { app.getSettingsDataStore().edit { it[key] = 1500L } }
        val vm = viewModel()
        vm.loadMedia(MediaType.MOVIE, 102, null, null, "tt9000102", clip(), null, null, null, null, false)
        waitClock { vm.uiState.value.audioDelayMs == 1500L }
        val renderers = AiSubtitleRenderersFactory(app)
        val sink = AiSubtitleRenderersFactory::class.java
            .getDeclaredMethod("buildAudioSink", Context::class.java, Boolean::class.java, Boolean::class.java)
            .apply { isAccessible = true }.invoke(renderers, app, false, false) as AudioSink
        try {
            sink.configure(Format.Builder().setSampleMimeType(MimeTypes.AUDIO_RAW).setPcmEncoding(C.ENCODING_PCM_16BIT)
                .setSampleRate(8000).setChannelCount(1).build(), 0, null)
            // 200 ms of sound, played.
            val sound = ByteBuffer.allocateDirect(3200).order(ByteOrder.nativeOrder())
            waitClock { sink.handleBuffer(sound, 0L, 1) }
            sink.play()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            val played = sink.getCurrentPositionUs(false)
            renderers.audioDelayMs.set(vm.uiState.value.audioDelayMs)
            assertEquals(200_000L, played)
            assertEquals(played + 1_500_000L, sink.getCurrentPositionUs(false))
        } finally {
            sink.release()
        }
    }

    /** As [waitPlaying], without a screen; the device's clock moves slower than real time. */
    private fun waitClock(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(20)
        }
    }

    private fun clip() = StandIns.addon("addon1.json").manifestUrl.replace("manifest.json", "media/clip.mp4")

    /**
     * On a TV the subtitle settings keep their limits (delay ±10 s, size 50–300 %, position
     * 0–50), the stream's subtitles from both addons are picked and turned off in the menu, and its
     * audio track is picked.
     */
    @Config(qualifiers = "w960dp-h540dp-land-television")
    @Test fun onATvTheSubtitlesAreSetWithinTheirLimitsPickedAndTurnedOffAndTheAudioTrackIsPicked() {
        val vm = openPausedOnTv()
        rule.onNodeWithContentDescription("Subtitle settings").performClick()
        waitPlaying { shows("+0.0 s") && shows("100%") }
        waitForKeyFocus()
        key(KeyEvent.KEYCODE_DPAD_RIGHT, 101)
        assertTrue(texts().toString(), shows("+10.0 s"))
        key(KeyEvent.KEYCODE_DPAD_LEFT, 201)
        assertTrue(shows("-10.0 s"))
        key(KeyEvent.KEYCODE_DPAD_DOWN)
        key(KeyEvent.KEYCODE_DPAD_RIGHT, 21)
        assertTrue(shows("300%"))
        key(KeyEvent.KEYCODE_DPAD_LEFT, 26)
        assertTrue(shows("50%"))
        key(KeyEvent.KEYCODE_DPAD_DOWN)
        key(KeyEvent.KEYCODE_DPAD_RIGHT, 51)
        assertTrue(shows("50"))
        key(KeyEvent.KEYCODE_DPAD_LEFT, 51)
        assertTrue(shows("0"))
        key(KeyEvent.KEYCODE_BACK)
        waitPlaying { !shows("Subtitle settings") }

        waitPlaying { vm.uiState.value.subtitles.isNotEmpty() }
        assertEquals(setOf("eng", "ger", "spa"), vm.uiState.value.subtitles.map { it.lang }.toSet())
        fun openMenu(showing: String) {
            rule.onNodeWithContentDescription("Subtitles / Audio").performClick()
            waitPlaying { shows(showing) }
            rule.mainClock.advanceTimeBy(150)
            waitForKeyFocus()
        }
        openMenu("✓ Off")
        // Down to the first language (English), Centre into its tracks, Down past its best-match
        // row (English is the device's language), Centre on the first.
        key(KeyEvent.KEYCODE_DPAD_DOWN)
        key(KeyEvent.KEYCODE_DPAD_CENTER)
        assertTrue(shows("Find best match"))
        key(KeyEvent.KEYCODE_DPAD_DOWN)
        key(KeyEvent.KEYCODE_DPAD_CENTER)
        val first = vm.uiState.value.subtitles.first()
        waitPlaying { vm.uiState.value.selectedSubtitle?.id == first.id }
        assertTrue(vm.uiState.value.selectedSubtitle!!.url.startsWith("file:"))
        // The stream starts again with the subtitle: paused again.
        rule.waitForIdle()
        key(KeyEvent.KEYCODE_MEDIA_PAUSE)
        openMenu("✓ " + getFullLanguageName(first.lang))
        // Left to the languages, Up to Off, Centre.
        key(KeyEvent.KEYCODE_DPAD_LEFT)
        key(KeyEvent.KEYCODE_DPAD_UP)
        key(KeyEvent.KEYCODE_DPAD_CENTER)
        waitPlaying { vm.uiState.value.selectedSubtitle == null }
        rule.waitForIdle()
        key(KeyEvent.KEYCODE_MEDIA_PAUSE)

        // The audio tab (Right from Off) lists the clip's one track (which the stand-in device
        // cannot decode, so none plays); picking it marks it.
        openMenu("✓ Off")
        key(KeyEvent.KEYCODE_DPAD_RIGHT)
        waitPlaying { shows("und") && !shows("✓ und") }
        key(KeyEvent.KEYCODE_DPAD_CENTER)
        openMenu("✓ und")
    }

    /**
     * On a TV with English subtitles, size 150 % and yellow set in Settings, the clip's first line
     * shows during its cue (0.2–1.4 s) in that size and colour, and not after it; the subtitle
     * settings start at that size, and a delay of 1 s set there by the remote shows the line 1 s later.
     */
    @Config(qualifiers = "w960dp-h540dp-land-television")
    @Test fun onATvTheSubtitleShowsDuringItsCueInTheSetSizeAndColourAndLaterByTheDelay() {
        val line = "Stand-in subtitle, first line"
        runBlocking {
            app.getSettingsDataStore().edit {
                it[stringPreferencesKey("subtitle_language")] = "en"
                it[intPreferencesKey("subtitle_size")] = 150
                it[stringPreferencesKey("subtitle_color")] = "Yellow"
            }
        }
        try {
            InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
            val vm = viewModel()
            playIronOrbit(vm)
            waitForKeyFocus()
            waitPlaying { vm.uiState.value.selectedSubtitle != null && !shows("Iron Orbit") }
            /** Paused with the controls up: hides them, seeks to the start (Left) and plays. */
            fun playFromTheStart() {
                key(KeyEvent.KEYCODE_BACK)
                waitPlaying { !showsIcon("Play") }
                key(KeyEvent.KEYCODE_DPAD_LEFT)
                key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
            }
            key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
            waitPlaying { showsIcon("Play") }
            playFromTheStart()
            waitPlaying { shows(line) }
            val results = mutableListOf<TextLayoutResult>()
            rule.onNodeWithText(line).performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(results) }
            assertEquals(Color(0xFFFFE066), results[0].layoutInput.style.color)
            assertEquals(24.sp, results[0].layoutInput.style.fontSize)
            waitPlaying { shows("Stand-in subtitle, second line") }
            assertTrue(!shows(line))

            key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
            waitPlaying { showsIcon("Play") }
            rule.onNodeWithContentDescription("Subtitle settings").performClick()
            waitPlaying { shows("+0.0 s") && shows("150%") }
            waitForKeyFocus()
            key(KeyEvent.KEYCODE_DPAD_RIGHT, 10)
            assertTrue(shows("+1.0 s"))
            key(KeyEvent.KEYCODE_BACK)
            playFromTheStart()
            showsOnlyAfterTheFirstSecond(line)
        } finally {
            runBlocking { app.getSettingsDataStore().edit { it.clear() } }
        }
    }

    /** Played from the start with a delay of 1 s, [line] (cued at 0.2 s) stays away for 0.9 s, then shows. */
    private fun showsOnlyAfterTheFirstSecond(line: String) {
        repeat(9) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            rule.waitForIdle()
            assertTrue(!shows(line))
        }
        waitPlaying { shows(line) }
    }

    /** On a phone, a delay of 1 s set in the subtitles sheet (4 × 250 ms) shows the English line 1 s later. */
    @Config(qualifiers = "w640dp-h360dp-land")
    @Test fun onAPhoneTheSubtitleDelayShowsTheLineLater() {
        runBlocking { app.getSettingsDataStore().edit { it[stringPreferencesKey("subtitle_language")] = "en" } }
        try {
            setDeviceContent {
                AppNavigation(rememberNavController(), AppViewModelFactory(component), Screen.Player.createRoute("movie", 102), {}, {})
            }
            waitPlaying { shows("Stand-in subtitle, first line") && showsIcon("Pause") }
            rule.onNodeWithContentDescription("Pause").performClick()
            rule.onNodeWithText("eng").performClick()
            rule.onAllNodes(hasScrollToNodeAction(), useUnmergedTree = true)[0].performScrollToNode(hasText("Delay"))
            repeat(4) { rule.onAllNodesWithText("+", useUnmergedTree = true)[0].performClick() }
            waitPlaying { shows("1000 ms") }
            rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
            waitPlaying { !shows("Delay") && showsIcon("Play") }
            rule.onNodeWithContentDescription("Rewind 10 seconds").performClick()
            rule.onAllNodesWithContentDescription("Play")[0].performClick()
            showsOnlyAfterTheFirstSecond("Stand-in subtitle, first line")
        } finally {
            runBlocking { app.getSettingsDataStore().edit { it.remove(stringPreferencesKey("subtitle_language")) } }
        }
    }

    /**
     * With "Volume boost" at 6 dB in Settings, the player's audio session (one of its own, not the
     * global output mix, 0) gets a loudness enhancer at that gain.
     */
    @Test fun theVolumeBoostIsSetOnThePlayersAudioSession() {
        runBlocking { app.getSettingsDataStore().edit { it[intPreferencesKey("volume_boost")] = 6 } }
        try {
            playIronOrbit(viewModel())
            fun boost() = ShadowAudioEffect.getAudioEffects().filterIsInstance<LoudnessEnhancer>().singleOrNull()
            waitPlaying { boost()?.let { it.targetGain == 600f && it.enabled && Shadow.extract<ShadowAudioEffect>(it).audioSession != 0 } == true }
        } finally {
            runBlocking { app.getSettingsDataStore().edit { it.remove(intPreferencesKey("volume_boost")) } }
        }
    }

    /**
     * With "Sync subtitles by listening" on, the English subtitle that turns on by the settings'
     * language while (French) Laugh Track plays, tone bursts whose lines come 0.6 s late, is
     * replaced, once the player's audio is heard, by a copy retimed to the bursts.
     */
    @Test fun hearingTheAudioRetimesTheSubtitleToWhereItsSpeechStarts() {
        runBlocking {
            app.getSettingsDataStore().edit {
                it[booleanPreferencesKey("subtitle_hearing_sync")] = true
                it[stringPreferencesKey("subtitle_language")] = "en"
            }
        }
        val vm = viewModel()
        try {
            rule.setContent {
                PlayerScreen(
                    PlayerScreenArgs(
                        MediaType.MOVIE, 105, null, null, null, null, null, null, "tt9000105", null,
                        null, null, null, null, false, {}, { _, _, _, _ -> }
                    ),
                    vm
                )
            }
            waitPlaying { vm.uiState.value.selectedSubtitle?.id?.endsWith("#retimed") == true }
            val retimed = SubtitleSyncMatcher.parse(File(URI(vm.uiState.value.selectedSubtitle!!.url)).readText())
            val authored = SubtitleSyncMatcher.parse(URL(StandIns.addon("addon1.json").manifestUrl.replace("manifest.json", "media/talk.srt")).readText())
            retimed.zip(authored).forEach { (cue, line) -> assertEquals(line.startMs - 600.0, cue.startMs.toDouble(), 40.0) }
        } finally {
            runBlocking {
                app.getSettingsDataStore().edit {
                    it.remove(booleanPreferencesKey("subtitle_hearing_sync"))
                    it.remove(stringPreferencesKey("subtitle_language"))
                }
            }
        }
    }

    /**
     * With AI subtitles on (a model picked, its key typed, "Pick AI subtitles automatically" on)
     * and French as the subtitle language, which the movie has no subtitle of, its English subtitle
     * is translated into French by the AI service and turned on.
     */
    @Test fun anEnglishSubtitleIsTranslatedIntoTheMissingLanguageAndTurnedOn() {
        val ai = standin.ai.AiTranslationServer().apply { start() }
        val refusedUrl = System.setProperty("zenvaria.gemini.url", ai.baseUrl())
        runBlocking {
            app.getSettingsDataStore().edit {
                it[stringPreferencesKey("subtitle_language")] = "fr"
                it[booleanPreferencesKey("subtitle_ai_enabled")] = true
                it[stringPreferencesKey("subtitle_ai_model")] = "GEMINI_FLASH_25"
                it[stringPreferencesKey("subtitle_ai_api_key")] = "typed-key"
                it[booleanPreferencesKey("subtitle_ai_auto_select")] = true
            }
        }
        val store = androidx.lifecycle.ViewModelStore()
        try {
            val vm = androidx.lifecycle.ViewModelProvider(store, AppViewModelFactory(component))[PlayerViewModel::class.java]
            vm.loadMedia(MediaType.MOVIE, 102, null, null, "tt9000102", null, null, null, null, null, false)
            waitClock { vm.uiState.value.selectedSubtitle?.lang == "fr" }
            val translated = vm.uiState.value.selectedSubtitle!!
            assertEquals("eng", vm.uiState.value.subtitles.first { it.id == translated.id.substringBefore("#ai-") }.lang)
            assertTrue(File(URI(translated.url)).readText().contains("[French] "))
        } finally {
            store.clear()
            ai.close()
            System.setProperty("zenvaria.gemini.url", refusedUrl)
            runBlocking { app.getSettingsDataStore().edit { it.clear() } }
        }
    }

    /** "Only subtitles in my languages" keeps the chosen subtitle language beside the device's, and turns it on. */
    @Test fun theLanguageFilterKeepsAndTurnsOnTheChosenSubtitleLanguage() {
        runBlocking {
            app.getSettingsDataStore().edit {
                it[stringPreferencesKey("subtitle_language")] = "de"
                it[booleanPreferencesKey("filter_subtitles_by_language")] = true
            }
        }
        val store = androidx.lifecycle.ViewModelStore()
        try {
            val vm = androidx.lifecycle.ViewModelProvider(store, AppViewModelFactory(component))[PlayerViewModel::class.java]
            vm.loadMedia(MediaType.MOVIE, 102, null, null, "tt9000102", null, null, null, null, null, false)
            waitClock { vm.uiState.value.selectedSubtitle?.let { vm.normalizeLanguage(it.lang) } == "de" }
            assertTrue(vm.uiState.value.subtitles.any { vm.normalizeLanguage(it.lang) == "en" })
        } finally {
            store.clear()
            runBlocking { app.getSettingsDataStore().edit { it.clear() } }
        }
    }

    /**
     * On a phone, with AI subtitles on and German as the subtitle language, the subtitles sheet's
     * Find best match turns on the German subtitle retimed onto the English one shown, and AI
     * translate turns on a German translation of the subtitle shown.
     */
    @Config(qualifiers = "w640dp-h360dp-land")
    @Test fun onAPhoneFindBestMatchAndAiTranslateAreChosenByTouch() = withAiInGerman { vm ->
        waitPlaying { showsIcon("Pause") }
        rule.onNodeWithContentDescription("Pause").performClick()
        waitPlaying { vm.uiState.value.subtitles.any { it.lang == "eng" } }
        vm.selectSubtitle(vm.uiState.value.subtitles.first { it.lang == "eng" })
        waitPlaying { shows("eng") }
        rule.onNodeWithText("eng").performClick()
        rule.onAllNodes(hasScrollToNodeAction(), useUnmergedTree = true)[0].performScrollToNode(hasText("AI translate"))
        waitPlaying { shows("Find best match") && shows("AI translate") }
        rule.onNodeWithText("Find best match").performClick()
        waitPlaying { vm.uiState.value.selectedSubtitle?.id == vm.uiState.value.subtitles.first { it.lang == "ger" }.id + "#retimed" }
        rule.onNodeWithText("AI translate").performClick()
        waitPlaying { vm.uiState.value.selectedSubtitle?.lang == "de" }
        assertTrue(File(URI(vm.uiState.value.selectedSubtitle!!.url)).readText().contains("[German] "))
    }

    /**
     * On a TV, likewise: Deutsch as the subtitle language turns on the German subtitle (which the
     * addon sends as "ger") and the menu names it German; with English picked, the remote reaches
     * the German group's Find best match row, which turns on the German subtitle retimed onto the
     * English one, and its "German (AI)" row turns on a German translation of the subtitle shown.
     */
    @Config(qualifiers = "w960dp-h540dp-land-television")
    @Test fun onATvFindBestMatchAndTheAiRowAreChosenByTheRemote() = withAiInGerman { vm ->
        waitForKeyFocus()
        waitPlaying { vm.uiState.value.selectedSubtitle?.lang == "ger" && vm.uiState.value.title.isNotEmpty() && !shows("Iron Orbit") }
        vm.selectSubtitle(vm.uiState.value.subtitles.first { it.lang == "eng" })
        waitPlaying { vm.uiState.value.selectedSubtitle?.lang == "eng" }
        rule.waitForIdle()
        key(KeyEvent.KEYCODE_MEDIA_PAUSE)
        fun openMenu(showing: String) {
            waitPlaying { showsIcon("Subtitles / Audio") }
            rule.onNodeWithContentDescription("Subtitles / Audio").performClick()
            waitPlaying { shows(showing) }
            rule.mainClock.advanceTimeBy(150)
            waitForKeyFocus()
        }
        openMenu("✓ English")
        // Down from Off to German; Right enters its tracks.
        key(KeyEvent.KEYCODE_DPAD_DOWN, subtitleGroupsOf(vm.uiState.value.subtitles).indexOfFirst { it.first == "German" } + 1)
        key(KeyEvent.KEYCODE_DPAD_RIGHT)
        waitPlaying { shows("Find best match") && shows("German (AI)") }
        key(KeyEvent.KEYCODE_DPAD_CENTER)
        waitPlaying { vm.uiState.value.selectedSubtitle?.id == vm.uiState.value.subtitles.first { it.lang == "ger" }.id + "#retimed" && !shows("German (AI)") }
        openMenu("✓ German")
        key(KeyEvent.KEYCODE_DPAD_DOWN)
        key(KeyEvent.KEYCODE_DPAD_CENTER)
        waitPlaying { vm.uiState.value.selectedSubtitle?.lang == "de" }
    }

    /** With AI subtitles on and German as the subtitle language, Iron Orbit plays. */
    private fun withAiInGerman(body: (PlayerViewModel) -> Unit) {
        val ai = standin.ai.AiTranslationServer().apply { start() }
        val refusedUrl = System.setProperty("zenvaria.gemini.url", ai.baseUrl())
        runBlocking {
            app.getSettingsDataStore().edit {
                it.clear()
                it[stringPreferencesKey("subtitle_language")] = "de"
                it[booleanPreferencesKey("subtitle_ai_enabled")] = true
                it[stringPreferencesKey("subtitle_ai_model")] = "GEMINI_FLASH_25"
                it[stringPreferencesKey("subtitle_ai_api_key")] = "typed-key"
            }
        }
        try {
            InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
            val vm = viewModel()
            setDeviceContent {
                PlayerScreen(
                    PlayerScreenArgs(
                        MediaType.MOVIE, 102, null, null, null, null, null, null, "tt9000102", null,
                        null, null, null, null, false, {}, { _, _, _, _ -> }
                    ),
                    vm
                )
            }
            body(vm)
        } finally {
            ai.close()
            System.setProperty("zenvaria.gemini.url", refusedUrl)
            runBlocking { app.getSettingsDataStore().edit { it.clear() } }
        }
    }

    /**
     * The sync's rules, on the same audio handed over as the player's output does (stereo at
     * 16 kHz): speech starts found on the device and by the recognition service give the same
     * offset; fewer than three matching lines give none; audio that jumps starts the spot over.
     */
    @Test fun theSyncFindsTheOffsetOnTheDeviceAndByTheServiceAndNeedsThreeLines() {
        val media = StandIns.addon("addon1.json").manifestUrl.replace("manifest.json", "media/talk")
        val mono = URL("$media.wav").readBytes().copyOfRange(44, 44 + 16000 * 8)
        val stereo = ByteBuffer.allocate(mono.size * 4).order(ByteOrder.LITTLE_ENDIAN)
        val samples = ByteBuffer.wrap(mono).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
        while (samples.hasRemaining()) samples.get().let { s -> repeat(4) { stereo.putShort(s) } }
        val controller = AudioSubtitleSyncController()
        controller.onAudio(stereo.flip() as ByteBuffer, 0L, 16000, 2)
        val spot = controller.spot()!!
        val cues = SubtitleSyncMatcher.parse(URL("$media.srt").readText())
        val session = AudioSubtitleSyncController.Session(cues)
        assertEquals(-600.0, AudioSubtitleSyncController.runSpotSync(controller, spot, session)!!.toDouble(), 40.0)
        val asr = standin.asr.SpeechRecognitionServer().apply { start() }
        try {
            assertEquals(-600.0, AudioSubtitleSyncController.runAsrSync(controller, session, AsrSyncEngine(asr.baseUrl(), "asr-key"))!!.toDouble(), 40.0)
            assertTrue(runCatching { AsrSyncEngine(asr.baseUrl(), "").speechStartsMs(spot) }.isFailure)
        } finally {
            asr.close()
        }
        assertEquals(null, AudioSubtitleSyncController.runSpotSync(controller, spot, AudioSubtitleSyncController.Session(cues.take(2))))
        controller.onAudio(ByteBuffer.wrap(mono, 0, 48000), 30_000_000L, 8000, 1)
        assertEquals(30_000L to 33_000L, controller.spot()!!.let { it.startMs to it.endMs })
    }
}
