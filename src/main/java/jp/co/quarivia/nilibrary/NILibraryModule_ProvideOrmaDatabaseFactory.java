/*
 * Adapts NILibraryModule.provideOrmaDatabase to Dagger's Factory. Every get builds a new database
 * object from the module, so one instance per component comes only from the component's
 * DoubleCheck wrapper, and a null result throws NullPointerException.
 */
package jp.co.quarivia.nilibrary;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import jp.co.quarivia.nilibrary.database.OrmaDatabase;

public final class NILibraryModule_ProvideOrmaDatabaseFactory implements Factory<OrmaDatabase> {
    private final NILibraryModule module;

    public NILibraryModule_ProvideOrmaDatabaseFactory(NILibraryModule moduleParam) {
        this.module = moduleParam;
    }

    @Override
    public OrmaDatabase get() {
        return provideOrmaDatabase(this.module);
    }

    public static NILibraryModule_ProvideOrmaDatabaseFactory create(NILibraryModule moduleParam) {
        return new NILibraryModule_ProvideOrmaDatabaseFactory(moduleParam);
    }

    public static OrmaDatabase provideOrmaDatabase(NILibraryModule instance) {
        OrmaDatabase provided = instance.provideOrmaDatabase();
        return Preconditions.checkNotNull(provided, "Cannot return null from a non-@Nullable @Provides method");
    }
}
