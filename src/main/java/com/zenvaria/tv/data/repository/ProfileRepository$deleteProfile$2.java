package com.zenvaria.tv.data.repository;

import com.zenvaria.tv.data.model.Profile;

/** The match of ProfileRepository.deleteProfile, called through KeyedDispatcher kind 1. */
public final class ProfileRepository$deleteProfile$2 {
    private ProfileRepository$deleteProfile$2() {
    }

    public static boolean hasProfileId(String profileId, Profile profile) {
        return profileId.equals(profile.getId());
    }
}
