package stubs.audio

import android.media.audiofx.AudioEffect
import android.os.Parcel
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAudioEffect

/**
 * The device's audio effects: Robolectric's [ShadowAudioEffect] keeps each effect made and its
 * audio session up to API 29; this takes the native setup of the later APIs to it.
 */
@Implements(AudioEffect::class)
class AudioEffectStandIn : ShadowAudioEffect() {
    @Implementation(minSdk = 30)
    protected fun native_setup(
        self: Any?, type: String?, uuid: String?, priority: Int, session: Int, deviceType: Int, deviceAddress: String?,
        id: IntArray?, desc: Array<Any?>?, attribution: Parcel?, probe: Boolean,
    ): Int = native_setup(self, type, uuid, priority, session, id, desc, null)
}
