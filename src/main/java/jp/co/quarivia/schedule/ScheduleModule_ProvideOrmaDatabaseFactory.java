/*
 * Factory for the OrmaDatabase. Each get calls ScheduleModule.provideOrmaDatabase without caching.
 * Preconditions.checkNotNull turns a null result into a NullPointerException with the message
 * shown.
 */
package jp.co.quarivia.schedule;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import jp.co.quarivia.schedule.database.OrmaDatabase;

public final class ScheduleModule_ProvideOrmaDatabaseFactory implements Factory<OrmaDatabase> {
  private final ScheduleModule module;

  public ScheduleModule_ProvideOrmaDatabaseFactory(ScheduleModule module) {
    this.module = module;
  }

  @Override
  public OrmaDatabase get() {
    return provideOrmaDatabase(module);
  }

  public static ScheduleModule_ProvideOrmaDatabaseFactory create(ScheduleModule module) {
    return new ScheduleModule_ProvideOrmaDatabaseFactory(module);
  }

  public static OrmaDatabase provideOrmaDatabase(ScheduleModule instance) {
    return Preconditions.checkNotNull(instance.provideOrmaDatabase(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
