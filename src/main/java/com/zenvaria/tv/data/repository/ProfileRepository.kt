/*
 * Keeps the device's viewer profiles as a JSON array in shared preferences, mirrored in a state
 * flow, along with the id of the active profile. Every change to the list goes through
 * saveProfiles, which writes the array and then replaces the flow's value, so profiles and
 * activeProfile follow the stored state. Making a profile active also hands its id and name to
 * ProfileManager, while clearing it only removes the id stored here.
 */
package com.zenvaria.tv.data.repository

import android.content.Context
import com.zenvaria.tv.data.model.KidsAgeLevel
import com.zenvaria.tv.data.model.Profile
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import org.json.JSONArray
import org.json.JSONObject

/**
 * The viewer profiles of the device (name, optional PIN, optional kids level) and which one is
 * active. Switching profiles points [ProfileManager] at the new one, so per-profile data follows.
 */
class ProfileRepository(
    context: Context,
    private val profileManager: ProfileManager
) {
    private val prefs = context.getSharedPreferences("profiles", Context.MODE_PRIVATE)
    /**
     * Read once at construction; after that, reads come from this flow rather than from
     * preferences.
     */
    private val _profiles = MutableStateFlow(readProfiles())
    /**
     * Null when no profile is active; it can name an id missing from the list, and then
     * activeProfile emits null.
     */
    private val activeProfileId = MutableStateFlow(prefs.getString(KEY_ACTIVE, null))

    val profiles: StateFlow<List<Profile>> = _profiles.asStateFlow()

    /**
     * Emits again when either the list or the active id changes, so renaming the active profile
     * also shows up here.
     */
    val activeProfile: Flow<Profile?> = combine(_profiles, activeProfileId) { list, id -> list.firstOrNull { it.id == id } }

    suspend fun getProfiles(): List<Profile> = _profiles.value

    suspend fun getActiveProfile(): Profile? = _profiles.value.firstOrNull { it.id == activeProfileId.value }

    suspend fun createProfile(name: String, kidsLevel: KidsAgeLevel? = null, pin: String? = null): Profile {
        // A blank PIN is stored as null, which makes verifyPin accept any input for this profile.
        val profile = Profile(id = UUID.randomUUID().toString(), name = name.trim(), kidsLevel = kidsLevel, pin = pin?.takeIf { it.isNotBlank() })
        saveProfiles(_profiles.value + profile)
        return profile
    }

    /** Replaces the stored profile of the same id (name, PIN, kids level). */
    suspend fun updateProfile(profile: Profile) {
        // Only the profile with the same id is replaced, and a blank PIN again becomes null; an
        // unknown id changes nothing but still rewrites the stored array.
        saveProfiles(_profiles.value.map { if (it.id == profile.id) profile.copy(pin = profile.pin?.takeIf { p -> p.isNotBlank() }) else it })
        // ProfileManager's name follows the active profile; its id needs no update because the id
        // stays the same.
        if (profile.id == activeProfileId.value) profileManager.setCurrentProfileName(profile.name)
    }

    suspend fun deleteProfile(profileId: String) {
        @Suppress("UNCHECKED_CAST")
        saveProfiles(_profiles.value.filterNot(KeyedDispatcher(profileId, 1) as (Profile) -> Boolean))
        // Deleting the active profile leaves none active instead of switching to another one.
        if (activeProfileId.value == profileId) clearActiveProfile()
    }

    /** Makes [profileId] the active profile; false if there is no such profile. */
    suspend fun setActiveProfile(profileId: String): Boolean {
        val profile = _profiles.value.firstOrNull { it.id == profileId } ?: return false
        prefs.edit().putString(KEY_ACTIVE, profile.id).apply()
        activeProfileId.value = profile.id
        profileManager.setCurrentProfileId(profile.id)
        profileManager.setCurrentProfileName(profile.name)
        return true
    }

    suspend fun clearActiveProfile() {
        prefs.edit().remove(KEY_ACTIVE).apply()
        activeProfileId.value = null
    }

    /** A profile without a PIN opens for any input; one with a PIN only for that PIN. */
    fun verifyPin(profile: Profile, pin: String?): Boolean = profile.pin == null || profile.pin == pin

    /** Replaces all profiles, e.g. with those restored from the cloud account. */
    suspend fun replaceProfiles(profiles: List<Profile>) {
        saveProfiles(profiles)
        // A restored list without the active id clears it, and an empty list always does.
        if (profiles.none { it.id == activeProfileId.value }) clearActiveProfile()
    }

    private fun saveProfiles(profiles: List<Profile>) {
        val array = JSONArray()
        profiles.forEach { array.put(toJson(it)) }
        // apply saves in the background, and the flow is set right after, so readers can see the
        // new list before it is on disk.
        prefs.edit().putString(KEY_PROFILES, array.toString()).apply()
        _profiles.value = profiles
    }

    private fun readProfiles(): List<Profile> {
        // With no stored array the list is empty; malformed JSON or an entry without an id throws
        // here, during construction.
        val array = JSONArray(prefs.getString(KEY_PROFILES, null) ?: return emptyList())
        return (0 until array.length()).map { fromJson(array.getJSONObject(it)) }
    }

    companion object {
        private const val KEY_PROFILES = "profiles"
        private const val KEY_ACTIVE = "active_profile_id"

        fun toJson(profile: Profile): JSONObject = JSONObject()
            .put("id", profile.id)
            .put("name", profile.name)
            .put("kidsLevel", profile.kidsLevel?.name ?: JSONObject.NULL)
            .put("pin", profile.pin ?: JSONObject.NULL)

        fun fromJson(json: JSONObject): Profile = Profile(
            id = json.getString("id"),
            name = json.optString("name"),
            kidsLevel = json.optString("kidsLevel").takeIf { json.has("kidsLevel") && !json.isNull("kidsLevel") }
                ?.let { name -> KidsAgeLevel.entries.firstOrNull { it.name == name } },
            pin = if (json.isNull("pin")) null else json.optString("pin").takeIf { it.isNotBlank() }
        )
    }
}
