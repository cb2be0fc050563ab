/*
 * Registers ProfileViewModel with Dagger under its class as a lazy map key, in two maps: one maps
 * it to the instance typed as ViewModel, the other to the constant true.
 */
package com.zenvaria.tv.ui.screens.profile;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

import androidx.lifecycle.ViewModel;

/**
 * Hilt map bindings for {@link ProfileViewModel}.
 */
public final class ProfileViewModel_HiltModules {
  /**
   * Private constructors stop instantiation; Dagger reads only the annotated methods.
   */
  private ProfileViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ProfileViewModel.class)
    public abstract ViewModel binds(ProfileViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ProfileViewModel.class)
    public static boolean provide() {
      // Every key in this map gets the same value, true.
      return true;
    }
  }
}
