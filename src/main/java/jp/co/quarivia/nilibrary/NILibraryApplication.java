/*
 * Builds the library component once in onCreate from the subclass's auth data and keeps the
 * application in a static field for global access. Both the static getter and getLibraryComponent
 * return null before onCreate has run.
 */
package jp.co.quarivia.nilibrary;

import android.app.Application;
import android.os.Bundle;

public abstract class NILibraryApplication extends Application {
    private Bundle authData;
    private NILibraryComponent libraryComponent;

    private static NILibraryApplication niLibraryApplication;

    @Override
    public void onCreate() {
        super.onCreate();
        niLibraryApplication = this;
        Bundle authData = getAuthData();
        this.libraryComponent = DaggerNILibraryComponent.builder().nILibraryModule(new NILibraryModule(this, authData)).build();
    }

    public static NILibraryApplication getNILibraryApplication() {
        return niLibraryApplication;
    }

    public NILibraryComponent getLibraryComponent() {
        return this.libraryComponent;
    }

    protected abstract Bundle getAuthData();
}
