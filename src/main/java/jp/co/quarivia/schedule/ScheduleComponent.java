/*
 * Dagger component that gives the app the singleton OrmaDatabase built by ScheduleModule.
 */
package jp.co.quarivia.schedule;

import dagger.Component;

import javax.inject.Singleton;

import jp.co.quarivia.schedule.database.OrmaDatabase;

@Component(modules = {ScheduleModule.class})
@Singleton
public interface ScheduleComponent {
    OrmaDatabase getOrmaDatabase();
}
