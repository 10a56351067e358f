/*
 * Wires NILibraryModule into the NILibraryComponent interface: the builder demands a module, and
 * the constructor wraps the NIAuth, NITelecom and OrmaDatabase factories in DoubleCheck providers,
 * so each object is made on the first get and then reused. OkHttpClient is not cached, and every
 * getOkHttpClient call builds a new client from the module and the shared NIAuth.
 */
package jp.co.quarivia.nilibrary;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import jp.co.quarivia.nilibrary.auth.NIAuth;
import jp.co.quarivia.nilibrary.database.OrmaDatabase;
import jp.co.quarivia.nilibrary.telecom.NITelecom;

import okhttp3.OkHttpClient;

public final class DaggerNILibraryComponent implements NILibraryComponent {
    private Provider<NIAuth> provideNIAuthProvider;
    private Provider<NITelecom> provideNITelecomProvider;
    private Provider<OrmaDatabase> provideOrmaDatabaseProvider;
    private final NILibraryModule nILibraryModule;

    private DaggerNILibraryComponent(NILibraryModule nILibraryModuleParam) {
        this.nILibraryModule = nILibraryModuleParam;
        initialize(nILibraryModuleParam);
    }

    public static Builder builder() {
        return new Builder();
    }

    private void initialize(NILibraryModule nILibraryModuleParam) {
        // DoubleCheck caches the first value under a lock, which gives each @Singleton object one
        // instance per component.
        this.provideNIAuthProvider = DoubleCheck.provider(NILibraryModule_ProvideNIAuthFactory.create(nILibraryModuleParam));
        this.provideNITelecomProvider = DoubleCheck.provider(NILibraryModule_ProvideNITelecomFactory.create(nILibraryModuleParam));
        this.provideOrmaDatabaseProvider = DoubleCheck.provider(NILibraryModule_ProvideOrmaDatabaseFactory.create(nILibraryModuleParam));
    }

    @Override
    public NIAuth getNIAuth() {
        return this.provideNIAuthProvider.get();
    }

    @Override
    public NITelecom getNITelecom() {
        return this.provideNITelecomProvider.get();
    }

    @Override
    public OkHttpClient getOkHttpClient() {
        // Calls the factory's static method directly, so each call yields a new client while the
        // NIAuth passed in is the cached one.
        return NILibraryModule_ProvideOkHttpClientFactory.provideOkHttpClient(this.nILibraryModule, this.provideNIAuthProvider.get());
    }

    @Override
    public OrmaDatabase getOrmaDatabase() {
        return this.provideOrmaDatabaseProvider.get();
    }

    public static final class Builder {
        private NILibraryModule nILibraryModule;

        private Builder() {
        }

        public Builder nILibraryModule(NILibraryModule nILibraryModuleParam) {
            this.nILibraryModule = Preconditions.checkNotNull(nILibraryModuleParam);
            return this;
        }

        public NILibraryComponent build() {
            // build throws IllegalStateException when nILibraryModule was never called, because
            // the module has no default.
            Preconditions.checkBuilderRequirement(this.nILibraryModule, NILibraryModule.class);
            return new DaggerNILibraryComponent(this.nILibraryModule);
        }
    }
}
