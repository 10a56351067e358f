/*
 * Dagger-generated ScheduleComponent that exposes the OrmaDatabase supplied by ScheduleModule. The
 * builder requires a module, and the factory is wrapped in DoubleCheck. As a result, the module's
 * provider runs once and every getOrmaDatabase call returns the same instance.
 */
package jp.co.quarivia.schedule;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import jp.co.quarivia.schedule.database.OrmaDatabase;

public final class DaggerScheduleComponent implements ScheduleComponent {
  private Provider<OrmaDatabase> provideOrmaDatabaseProvider;

  private DaggerScheduleComponent(ScheduleModule scheduleModuleParam) {
    initialize(scheduleModuleParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final ScheduleModule scheduleModuleParam) {
    this.provideOrmaDatabaseProvider = DoubleCheck.provider(ScheduleModule_ProvideOrmaDatabaseFactory.create(scheduleModuleParam));
  }

  @Override
  public OrmaDatabase getOrmaDatabase() {
    return provideOrmaDatabaseProvider.get();
  }

  public static final class Builder {
    private ScheduleModule scheduleModule;

    private Builder() {
    }

    public Builder scheduleModule(ScheduleModule scheduleModule) {
      // Rejects null at once, and build throws if a module was never set.
      this.scheduleModule = Preconditions.checkNotNull(scheduleModule);
      return this;
    }

    public ScheduleComponent build() {
      Preconditions.checkBuilderRequirement(scheduleModule, ScheduleModule.class);
      return new DaggerScheduleComponent(scheduleModule);
    }
  }
}
