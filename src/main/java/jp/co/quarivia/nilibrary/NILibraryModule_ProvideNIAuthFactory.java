/*
 * Adapts NILibraryModule.provideNIAuth to Dagger's Factory so the component can wrap it in a
 * caching provider. Both get and the static method call the module anew each time, and a null
 * result throws NullPointerException with the message shown.
 */
package jp.co.quarivia.nilibrary;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import jp.co.quarivia.nilibrary.auth.NIAuth;

public final class NILibraryModule_ProvideNIAuthFactory implements Factory<NIAuth> {
    private final NILibraryModule module;

    public NILibraryModule_ProvideNIAuthFactory(NILibraryModule moduleParam) {
        this.module = moduleParam;
    }

    @Override
    public NIAuth get() {
        return provideNIAuth(this.module);
    }

    public static NILibraryModule_ProvideNIAuthFactory create(NILibraryModule moduleParam) {
        return new NILibraryModule_ProvideNIAuthFactory(moduleParam);
    }

    public static NIAuth provideNIAuth(NILibraryModule instance) {
        NIAuth provided = instance.provideNIAuth();
        return Preconditions.checkNotNull(provided, "Cannot return null from a non-@Nullable @Provides method");
    }
}
