package com.zenvaria.tv.ui.screens.plugin;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

import androidx.lifecycle.ViewModel;

/**
 * Hilt map bindings for {@link PluginViewModel}.
 */
public final class PluginViewModel_HiltModules {
  private PluginViewModel_HiltModules() {
  }

  /**
   * Contributes the view model into a class-keyed map, typed as ViewModel.
   */
  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * LazyClassKey keys the entry by class name, so the class is not loaded just to build the map.
     */
    @Binds
    @IntoMap
    @LazyClassKey(PluginViewModel.class)
    public abstract ViewModel binds(PluginViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Adds a true entry under the same key, marking this class as present in the key set.
     */
    @Provides
    @IntoMap
    @LazyClassKey(PluginViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
