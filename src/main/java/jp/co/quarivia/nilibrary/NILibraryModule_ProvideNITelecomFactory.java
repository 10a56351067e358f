/*
 * Adapts NILibraryModule.provideNITelecom to Dagger's Factory. Each get or static call creates a
 * new NITelecom and starts its client thread, so one instance per component depends on the
 * DoubleCheck wrapper the component applies, and a null result throws NullPointerException.
 */
package jp.co.quarivia.nilibrary;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import jp.co.quarivia.nilibrary.telecom.NITelecom;

public final class NILibraryModule_ProvideNITelecomFactory implements Factory<NITelecom> {
    private final NILibraryModule module;

    public NILibraryModule_ProvideNITelecomFactory(NILibraryModule moduleParam) {
        this.module = moduleParam;
    }

    @Override
    public NITelecom get() {
        return provideNITelecom(this.module);
    }

    public static NILibraryModule_ProvideNITelecomFactory create(NILibraryModule moduleParam) {
        return new NILibraryModule_ProvideNITelecomFactory(moduleParam);
    }

    public static NITelecom provideNITelecom(NILibraryModule instance) {
        NITelecom provided = instance.provideNITelecom();
        return Preconditions.checkNotNull(provided, "Cannot return null from a non-@Nullable @Provides method");
    }
}
