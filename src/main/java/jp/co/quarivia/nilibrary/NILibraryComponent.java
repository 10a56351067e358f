/*
 * Lists the objects the dependency graph hands out, all supplied by NILibraryModule. The
 * @Singleton scope is what lets its @Singleton provides methods yield one instance per component.
 */
package jp.co.quarivia.nilibrary;

import dagger.Component;

import javax.inject.Singleton;

import jp.co.quarivia.nilibrary.auth.NIAuth;
import jp.co.quarivia.nilibrary.database.OrmaDatabase;
import jp.co.quarivia.nilibrary.telecom.NITelecom;

import okhttp3.OkHttpClient;

@Component(modules = {NILibraryModule.class})
@Singleton
public interface NILibraryComponent {
    NIAuth getNIAuth();

    NITelecom getNITelecom();

    OkHttpClient getOkHttpClient();

    OrmaDatabase getOrmaDatabase();
}
