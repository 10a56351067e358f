/*
 * Dagger module that holds the application context and provides the OrmaDatabase, built with
 * tracing turned off and scoped @Singleton.
 */
package jp.co.quarivia.schedule;

import android.app.Application;
import android.content.Context;

import dagger.Provides;

import javax.inject.Singleton;

import jp.co.quarivia.schedule.database.OrmaDatabase;

@dagger.Module
public class ScheduleModule {

    private final Context context;

    /**
     * Requiring an Application means the stored context is never an activity that could be
     * destroyed.
     */
    public ScheduleModule(Application context) {
        this.context = context;
    }

    @Provides
    @Singleton
    public OrmaDatabase provideOrmaDatabase() {
        OrmaDatabase ormaDatabase = OrmaDatabase.builder(context).trace(false).build();
        return ormaDatabase;
    }
}
