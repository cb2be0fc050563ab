/*
 * Registers HomeViewModel with Dagger through two map multibindings that share the same lazily
 * resolved class key. BindsModule maps that key to the injected HomeViewModel, exposed as a
 * ViewModel, and KeyModule maps the same key to true.
 */
package com.zenvaria.tv.ui.screens.home;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class HomeViewModel_HiltModules {
    private HomeViewModel_HiltModules() {
    }

    @dagger.Module
    public abstract static class BindsModule {
        private BindsModule() {
        }

        @Binds
        @IntoMap
        @LazyClassKey(HomeViewModel.class)
        public abstract ViewModel binds(HomeViewModel vm);
    }

    @dagger.Module
    public static final class KeyModule {
        private KeyModule() {
        }

        @Provides
        @IntoMap
        @LazyClassKey(HomeViewModel.class)
        public static boolean provide() {
            return true;
        }
    }
}
