/*
 * Adapts NILibraryModule.provideOkHttpClient to Dagger's Factory, taking its NIAuth argument from
 * a Provider. Each get asks that provider again and builds a new client, and a null result throws
 * NullPointerException.
 */
package jp.co.quarivia.nilibrary;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import jp.co.quarivia.nilibrary.auth.NIAuth;

import okhttp3.OkHttpClient;

public final class NILibraryModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
    private final Provider<NIAuth> authProvider;
    private final NILibraryModule module;

    public NILibraryModule_ProvideOkHttpClientFactory(NILibraryModule moduleParam, Provider<NIAuth> authProviderParam) {
        this.module = moduleParam;
        this.authProvider = authProviderParam;
    }

    @Override
    public OkHttpClient get() {
        // The NIAuth is fetched from authProvider at call time, so a caching provider gives every
        // client the same NIAuth.
        return provideOkHttpClient(this.module, this.authProvider.get());
    }

    public static NILibraryModule_ProvideOkHttpClientFactory create(NILibraryModule moduleParam, Provider<NIAuth> authProviderParam) {
        return new NILibraryModule_ProvideOkHttpClientFactory(moduleParam, authProviderParam);
    }

    /**
     * The component calls this static form directly with its cached NIAuth instead of creating a
     * factory instance.
     */
    public static OkHttpClient provideOkHttpClient(NILibraryModule instance, NIAuth auth) {
        OkHttpClient provided = instance.provideOkHttpClient(auth);
        return Preconditions.checkNotNull(provided, "Cannot return null from a non-@Nullable @Provides method");
    }
}
