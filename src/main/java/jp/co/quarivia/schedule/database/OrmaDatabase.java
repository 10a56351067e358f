/*
 * Opens an Orma-backed SQLite database over six tables and hands out per-table query objects that
 * all share one RxOrmaConnection. Builder is the entry point: it fills library defaults, pairs
 * them with the fixed SCHEMAS list and wraps the result in a connection, which the OrmaDatabase
 * keeps for its lifetime. For every table the same set of methods follows: a cursor reader, a
 * factory-based create, fresh relation, selector, updater and deleter objects, and insert helpers
 * that build an RxInserter either at once or lazily inside a Single. Transactions run either
 * synchronously on the calling thread or later, when a returned Completable is subscribed.
 */
package jp.co.quarivia.schedule.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;

import com.github.gfx.android.orma.DatabaseHandle;
import com.github.gfx.android.orma.ModelFactory;
import com.github.gfx.android.orma.OrmaDatabaseBuilderBase;
import com.github.gfx.android.orma.Schema;
import com.github.gfx.android.orma.rx.RxInserter;
import com.github.gfx.android.orma.rx.RxOrmaConnection;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements DatabaseHandle, so library code can obtain getSchemas and getConnection from it; the
 * connection is final and set only by the constructor.
 */
public class OrmaDatabase implements DatabaseHandle {
    /**
     * Every relation, selector, updater, deleter and inserter returned below is constructed with
     * this same connection, so they all work against one open database.
     */
    private final RxOrmaConnection connection;

    /**
     * Reported to the builder base by Builder.getSchemaHash, while build() in the same Builder
     * hands the SCHEMAS list below to the connection, so the two travel together.
     */
    public static String SCHEMA_HASH = "C70F69A34C12C9749ABD8887DDDC46E045283CCB6AC9311D1CA24FF7BFE1E0F9";

    /**
     * Arrays.asList gives a fixed-size list, so adding or removing a schema throws, while set() on
     * an entry would still change what getSchemas and every later build see; the order here is the
     * order the connection receives the schemas.
     */
    public static final List<Schema<?>> SCHEMAS
            = Arrays.asList(
            SC_GeoWeatherCache_Schema.INSTANCE,
            SC_LoadedMonth_Schema.INSTANCE,
            SC_MasterData_Schema.INSTANCE,
            SC_Notification_Schema.INSTANCE,
            SC_ScheduleData_Schema.INSTANCE,
            SC_UnsavedFormData_Schema.INSTANCE);

    /**
     * The self-typed base lets inherited configuration setters return Builder, so options can be
     * chained before build(); each Builder is tied to the Context given to its constructor.
     */
    public static class Builder extends OrmaDatabaseBuilderBase<Builder> {

        public Builder(Context context) {
            super(context);
        }

        @Override
        protected String getSchemaHash() {
            return SCHEMA_HASH;
        }

        /**
         * The connection is made from whatever fillDefaults() returns, together with SCHEMAS;
         * every call creates a new RxOrmaConnection and a new OrmaDatabase, so two builds from one
         * Builder do not share a connection.
         */
        public OrmaDatabase build() {
            return new OrmaDatabase(new RxOrmaConnection(fillDefaults(), SCHEMAS));
        }
    }

    /**
     * Public, so a caller may wrap a connection made elsewhere; nothing here checks that
     * connection's schemas against SCHEMAS, and getSchemas reports SCHEMAS either way.
     */
    public OrmaDatabase(RxOrmaConnection connection) {
        this.connection = connection;
    }

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    @Override
    public List<Schema<?>> getSchemas() {
        return SCHEMAS;
    }

    /**
     * The whole body is opening the writable database; calling it up front makes whatever the
     * connection does when it opens, including any failure it raises, happen here rather than
     * inside a later query or transaction. The declared SQLiteConstraintException is unchecked, so
     * callers are not forced to catch it.
     */
    public void migrate() throws SQLiteConstraintException {
        connection.getWritableDatabase();
    }

    @Override
    public RxOrmaConnection getConnection() {
        return connection;
    }

    /**
     * Runs on the calling thread and returns only after the connection's transactionSync returns,
     * so calling it on a UI thread blocks that thread for the whole transaction.
     */
    public void transactionSync(Runnable transaction) {
        connection.transactionSync(transaction);
    }

    /**
     * Execute non-exclusive transaction.
     * Allows other threads to perform non-exclusive transactions at the same time.
     *
     * @param transaction transaction
     */
    public void transactionNonExclusiveSync(Runnable transaction) {
        // Differs from transactionSync only in which connection method is called; the runnable is
        // passed through unchanged.
        connection.transactionNonExclusiveSync(transaction);
    }

    /**
     * Create an RxJava Completable for transaction.
     * The transaction is executed when the Completable is subscribed.
     *
     * @param transaction transaction
     * @return a new Completable to start this transaction
     */
    public Completable transactionAsCompletable(final Runnable transaction) {
        // fromRunnable runs this body again for every subscription, on the subscribing thread
        // unless subscribeOn picks a scheduler; an exception from the transaction reaches the
        // subscriber's onError instead of the code that built the Completable.
        return Completable.fromRunnable(new Runnable() {
            @Override
            public void run() {
                transactionSync(transaction);
            }
        });
    }

    /**
     * Create an RxJava Completable for a non-exclusive transaction.
     * The transaction is executed when the Completable is subscribed.
     *
     * @param transaction transaction
     * @return a new Completable to start this transaction
     */
    public Completable transactionNonExclusiveAsCompletable(final Runnable transaction) {
        // Same deferral as transactionAsCompletable, routed through transactionNonExclusiveSync;
        // subscribing twice runs two separate transactions.
        return Completable.fromRunnable(new Runnable() {
            @Override
            public void run() {
                transactionNonExclusiveSync(transaction);
            }
        });
    }

    /**
     * Delegates to the connection with no table argument, so it is not limited to any one of the
     * tables listed in SCHEMAS.
     */
    public void deleteAll() {
        connection.deleteAll();
    }

    /**
     * The third argument, 0, is the column offset handed to the schema, so the model is read from
     * the cursor's columns starting at the first one; a cursor whose leading columns belong to
     * another table or come in another order yields wrong field values.
     */
    public SC_GeoWeatherCache newSC_GeoWeatherCacheFromCursor(final Cursor cursor) {
        return SC_GeoWeatherCache_Schema.INSTANCE.newModelFromCursor(connection, cursor, 0);
    }

    /**
     * Pairs the caller's factory with this table's schema and returns whatever the connection's
     * createModel returns; the factory is not called directly here.
     */
    public SC_GeoWeatherCache createSC_GeoWeatherCache(final ModelFactory<SC_GeoWeatherCache> factory) {
        return connection.createModel(SC_GeoWeatherCache_Schema.INSTANCE, factory);
    }

    /**
     * Each of these four accessors builds a new object from the shared connection and this table's
     * singleton schema, so conditions set on one object never carry over to the object a later
     * call returns.
     */
    public SC_GeoWeatherCache_Relation relationOfSC_GeoWeatherCache() {
        return new SC_GeoWeatherCache_Relation(connection, SC_GeoWeatherCache_Schema.INSTANCE);
    }

    public SC_GeoWeatherCache_Selector selectFromSC_GeoWeatherCache() {
        return new SC_GeoWeatherCache_Selector(connection, SC_GeoWeatherCache_Schema.INSTANCE);
    }

    public SC_GeoWeatherCache_Updater updateSC_GeoWeatherCache() {
        return new SC_GeoWeatherCache_Updater(connection, SC_GeoWeatherCache_Schema.INSTANCE);
    }

    public SC_GeoWeatherCache_Deleter deleteFromSC_GeoWeatherCache() {
        return new SC_GeoWeatherCache_Deleter(connection, SC_GeoWeatherCache_Schema.INSTANCE);
    }

    /**
     * Builds the default inserter, runs it once for the model and closes it, returning
     * executeAndClose's long. A new inserter is built on every call, so inserting many rows this
     * way builds one per row, whereas holding one inserter from
     * prepareInsertIntoSC_GeoWeatherCache avoids that.
     */
    public long insertIntoSC_GeoWeatherCache(SC_GeoWeatherCache model) {
        return prepareInsertIntoSC_GeoWeatherCache().executeAndClose(model);
    }

    /**
     * Defaults are conflict algorithm 0 and withoutAutoId true, the same pair the no-argument
     * AsSingle variant passes.
     */
    public RxInserter<SC_GeoWeatherCache> prepareInsertIntoSC_GeoWeatherCache() {
        return prepareInsertIntoSC_GeoWeatherCache(0, true);
    }

    /**
     * Only the conflict algorithm is chosen by the caller; withoutAutoId stays true.
     */
    public RxInserter<SC_GeoWeatherCache> prepareInsertIntoSC_GeoWeatherCache(int onConflictAlgorithm) {
        return prepareInsertIntoSC_GeoWeatherCache(onConflictAlgorithm, true);
    }

    /**
     * Both shorter overloads end here; the inserter is constructed immediately on the calling
     * thread, unlike the AsSingle forms, which wait for a subscriber.
     */
    public RxInserter<SC_GeoWeatherCache> prepareInsertIntoSC_GeoWeatherCache(int onConflictAlgorithm, boolean withoutAutoId) {
        return new RxInserter<>(connection, SC_GeoWeatherCache_Schema.INSTANCE, onConflictAlgorithm, withoutAutoId);
    }

    /**
     * @see #prepareInsertIntoSC_GeoWeatherCache()
     */
    public Single<RxInserter<SC_GeoWeatherCache>> prepareInsertIntoSC_GeoWeatherCacheAsSingle() {
        return prepareInsertIntoSC_GeoWeatherCacheAsSingle(0, true);
    }

    /**
     * @see #prepareInsertIntoSC_GeoWeatherCache(int)
     */
    public Single<RxInserter<SC_GeoWeatherCache>> prepareInsertIntoSC_GeoWeatherCacheAsSingle(final int onConflictAlgorithm) {
        return prepareInsertIntoSC_GeoWeatherCacheAsSingle(onConflictAlgorithm, true);
    }

    public Single<RxInserter<SC_GeoWeatherCache>> prepareInsertIntoSC_GeoWeatherCacheAsSingle(
            final int onConflictAlgorithm, final boolean withoutAutoId) {
        // fromCallable defers construction until subscription and makes a fresh inserter for each
        // subscriber, so subscribeOn decides which thread constructs it; an exception thrown while
        // constructing arrives as onError.
        return Single.fromCallable(new Callable<RxInserter<SC_GeoWeatherCache>>() {
            @Override
            public RxInserter<SC_GeoWeatherCache> call() throws Exception {
                return new RxInserter<>(connection, SC_GeoWeatherCache_Schema.INSTANCE, onConflictAlgorithm, withoutAutoId);
            }
        });
    }

    /**
     * Same reader as for the geo-weather cache but with SC_LoadedMonth_Schema.INSTANCE; offset 0
     * again, so the cursor must start with this table's columns.
     */
    public SC_LoadedMonth newSC_LoadedMonthFromCursor(final Cursor cursor) {
        return SC_LoadedMonth_Schema.INSTANCE.newModelFromCursor(connection, cursor, 0);
    }

    public SC_LoadedMonth createSC_LoadedMonth(final ModelFactory<SC_LoadedMonth> factory) {
        return connection.createModel(SC_LoadedMonth_Schema.INSTANCE, factory);
    }

    public SC_LoadedMonth_Relation relationOfSC_LoadedMonth() {
        return new SC_LoadedMonth_Relation(connection, SC_LoadedMonth_Schema.INSTANCE);
    }

    public SC_LoadedMonth_Selector selectFromSC_LoadedMonth() {
        return new SC_LoadedMonth_Selector(connection, SC_LoadedMonth_Schema.INSTANCE);
    }

    public SC_LoadedMonth_Updater updateSC_LoadedMonth() {
        return new SC_LoadedMonth_Updater(connection, SC_LoadedMonth_Schema.INSTANCE);
    }

    public SC_LoadedMonth_Deleter deleteFromSC_LoadedMonth() {
        return new SC_LoadedMonth_Deleter(connection, SC_LoadedMonth_Schema.INSTANCE);
    }

    /**
     * Trace: insertIntoSC_LoadedMonth(m) calls prepareInsertIntoSC_LoadedMonth(), which calls the
     * two-argument form with (0, true), which constructs new RxInserter(connection,
     * SC_LoadedMonth_Schema.INSTANCE, 0, true); executeAndClose(m) then runs it for m and closes
     * it.
     */
    public long insertIntoSC_LoadedMonth(SC_LoadedMonth model) {
        return prepareInsertIntoSC_LoadedMonth().executeAndClose(model);
    }

    public RxInserter<SC_LoadedMonth> prepareInsertIntoSC_LoadedMonth() {
        return prepareInsertIntoSC_LoadedMonth(0, true);
    }

    public RxInserter<SC_LoadedMonth> prepareInsertIntoSC_LoadedMonth(int onConflictAlgorithm) {
        return prepareInsertIntoSC_LoadedMonth(onConflictAlgorithm, true);
    }

    public RxInserter<SC_LoadedMonth> prepareInsertIntoSC_LoadedMonth(int onConflictAlgorithm, boolean withoutAutoId) {
        return new RxInserter<>(connection, SC_LoadedMonth_Schema.INSTANCE, onConflictAlgorithm, withoutAutoId);
    }

    /**
     * @see #prepareInsertIntoSC_LoadedMonth()
     */
    public Single<RxInserter<SC_LoadedMonth>> prepareInsertIntoSC_LoadedMonthAsSingle() {
        return prepareInsertIntoSC_LoadedMonthAsSingle(0, true);
    }

    /**
     * @see #prepareInsertIntoSC_LoadedMonth(int)
     */
    public Single<RxInserter<SC_LoadedMonth>> prepareInsertIntoSC_LoadedMonthAsSingle(final int onConflictAlgorithm) {
        return prepareInsertIntoSC_LoadedMonthAsSingle(onConflictAlgorithm, true);
    }

    public Single<RxInserter<SC_LoadedMonth>> prepareInsertIntoSC_LoadedMonthAsSingle(
            final int onConflictAlgorithm, final boolean withoutAutoId) {
        // As for the other tables, nothing is constructed until the Single is subscribed.
        return Single.fromCallable(new Callable<RxInserter<SC_LoadedMonth>>() {
            @Override
            public RxInserter<SC_LoadedMonth> call() throws Exception {
                return new RxInserter<>(connection, SC_LoadedMonth_Schema.INSTANCE, onConflictAlgorithm, withoutAutoId);
            }
        });
    }

    public SC_MasterData newSC_MasterDataFromCursor(final Cursor cursor) {
        return SC_MasterData_Schema.INSTANCE.newModelFromCursor(connection, cursor, 0);
    }

    public SC_MasterData createSC_MasterData(final ModelFactory<SC_MasterData> factory) {
        return connection.createModel(SC_MasterData_Schema.INSTANCE, factory);
    }

    public SC_MasterData_Relation relationOfSC_MasterData() {
        return new SC_MasterData_Relation(connection, SC_MasterData_Schema.INSTANCE);
    }

    /**
     * A selector made here starts from the connection and schema alone, so it holds none of the
     * conditions of a relation obtained elsewhere; relationOfSC_MasterData returns an equally
     * fresh object.
     */
    public SC_MasterData_Selector selectFromSC_MasterData() {
        return new SC_MasterData_Selector(connection, SC_MasterData_Schema.INSTANCE);
    }

    public SC_MasterData_Updater updateSC_MasterData() {
        return new SC_MasterData_Updater(connection, SC_MasterData_Schema.INSTANCE);
    }

    public SC_MasterData_Deleter deleteFromSC_MasterData() {
        return new SC_MasterData_Deleter(connection, SC_MasterData_Schema.INSTANCE);
    }

    public long insertIntoSC_MasterData(SC_MasterData model) {
        return prepareInsertIntoSC_MasterData().executeAndClose(model);
    }

    public RxInserter<SC_MasterData> prepareInsertIntoSC_MasterData() {
        return prepareInsertIntoSC_MasterData(0, true);
    }

    public RxInserter<SC_MasterData> prepareInsertIntoSC_MasterData(int onConflictAlgorithm) {
        return prepareInsertIntoSC_MasterData(onConflictAlgorithm, true);
    }

    public RxInserter<SC_MasterData> prepareInsertIntoSC_MasterData(int onConflictAlgorithm, boolean withoutAutoId) {
        return new RxInserter<>(connection, SC_MasterData_Schema.INSTANCE, onConflictAlgorithm, withoutAutoId);
    }

    /**
     * @see #prepareInsertIntoSC_MasterData()
     */
    public Single<RxInserter<SC_MasterData>> prepareInsertIntoSC_MasterDataAsSingle() {
        return prepareInsertIntoSC_MasterDataAsSingle(0, true);
    }

    /**
     * @see #prepareInsertIntoSC_MasterData(int)
     */
    public Single<RxInserter<SC_MasterData>> prepareInsertIntoSC_MasterDataAsSingle(final int onConflictAlgorithm) {
        // Example: prepareInsertIntoSC_MasterDataAsSingle(5) forwards (5, true) to the
        // two-argument form, and the Single it returns builds RxInserter(connection,
        // SC_MasterData_Schema.INSTANCE, 5, true) when subscribed.
        return prepareInsertIntoSC_MasterDataAsSingle(onConflictAlgorithm, true);
    }

    public Single<RxInserter<SC_MasterData>> prepareInsertIntoSC_MasterDataAsSingle(
            final int onConflictAlgorithm, final boolean withoutAutoId) {
        return Single.fromCallable(new Callable<RxInserter<SC_MasterData>>() {
            @Override
            public RxInserter<SC_MasterData> call() throws Exception {
                return new RxInserter<>(connection, SC_MasterData_Schema.INSTANCE, onConflictAlgorithm, withoutAutoId);
            }
        });
    }

    public SC_Notification newSC_NotificationFromCursor(final Cursor cursor) {
        return SC_Notification_Schema.INSTANCE.newModelFromCursor(connection, cursor, 0);
    }

    public SC_Notification createSC_Notification(final ModelFactory<SC_Notification> factory) {
        return connection.createModel(SC_Notification_Schema.INSTANCE, factory);
    }

    public SC_Notification_Relation relationOfSC_Notification() {
        return new SC_Notification_Relation(connection, SC_Notification_Schema.INSTANCE);
    }

    public SC_Notification_Selector selectFromSC_Notification() {
        return new SC_Notification_Selector(connection, SC_Notification_Schema.INSTANCE);
    }

    public SC_Notification_Updater updateSC_Notification() {
        return new SC_Notification_Updater(connection, SC_Notification_Schema.INSTANCE);
    }

    public SC_Notification_Deleter deleteFromSC_Notification() {
        return new SC_Notification_Deleter(connection, SC_Notification_Schema.INSTANCE);
    }

    /**
     * One inserter per call here too, with the defaults 0 and true, the same as calling
     * prepareInsertIntoSC_Notification() and then executeAndClose on the result.
     */
    public long insertIntoSC_Notification(SC_Notification model) {
        return prepareInsertIntoSC_Notification().executeAndClose(model);
    }

    public RxInserter<SC_Notification> prepareInsertIntoSC_Notification() {
        return prepareInsertIntoSC_Notification(0, true);
    }

    public RxInserter<SC_Notification> prepareInsertIntoSC_Notification(int onConflictAlgorithm) {
        return prepareInsertIntoSC_Notification(onConflictAlgorithm, true);
    }

    public RxInserter<SC_Notification> prepareInsertIntoSC_Notification(int onConflictAlgorithm, boolean withoutAutoId) {
        return new RxInserter<>(connection, SC_Notification_Schema.INSTANCE, onConflictAlgorithm, withoutAutoId);
    }

    /**
     * @see #prepareInsertIntoSC_Notification()
     */
    public Single<RxInserter<SC_Notification>> prepareInsertIntoSC_NotificationAsSingle() {
        return prepareInsertIntoSC_NotificationAsSingle(0, true);
    }

    /**
     * @see #prepareInsertIntoSC_Notification(int)
     */
    public Single<RxInserter<SC_Notification>> prepareInsertIntoSC_NotificationAsSingle(final int onConflictAlgorithm) {
        return prepareInsertIntoSC_NotificationAsSingle(onConflictAlgorithm, true);
    }

    public Single<RxInserter<SC_Notification>> prepareInsertIntoSC_NotificationAsSingle(
            final int onConflictAlgorithm, final boolean withoutAutoId) {
        return Single.fromCallable(new Callable<RxInserter<SC_Notification>>() {
            @Override
            public RxInserter<SC_Notification> call() throws Exception {
                return new RxInserter<>(connection, SC_Notification_Schema.INSTANCE, onConflictAlgorithm, withoutAutoId);
            }
        });
    }

    /**
     * Offset 0, so the cursor's leading columns must be SC_ScheduleData's in schema order.
     */
    public SC_ScheduleData newSC_ScheduleDataFromCursor(final Cursor cursor) {
        return SC_ScheduleData_Schema.INSTANCE.newModelFromCursor(connection, cursor, 0);
    }

    public SC_ScheduleData createSC_ScheduleData(final ModelFactory<SC_ScheduleData> factory) {
        return connection.createModel(SC_ScheduleData_Schema.INSTANCE, factory);
    }

    public SC_ScheduleData_Relation relationOfSC_ScheduleData() {
        return new SC_ScheduleData_Relation(connection, SC_ScheduleData_Schema.INSTANCE);
    }

    public SC_ScheduleData_Selector selectFromSC_ScheduleData() {
        return new SC_ScheduleData_Selector(connection, SC_ScheduleData_Schema.INSTANCE);
    }

    /**
     * The updater and the deleter below each start fresh from the connection and schema, so an
     * update or delete built here carries no conditions from any other builder object.
     */
    public SC_ScheduleData_Updater updateSC_ScheduleData() {
        return new SC_ScheduleData_Updater(connection, SC_ScheduleData_Schema.INSTANCE);
    }

    public SC_ScheduleData_Deleter deleteFromSC_ScheduleData() {
        return new SC_ScheduleData_Deleter(connection, SC_ScheduleData_Schema.INSTANCE);
    }

    public long insertIntoSC_ScheduleData(SC_ScheduleData model) {
        return prepareInsertIntoSC_ScheduleData().executeAndClose(model);
    }

    public RxInserter<SC_ScheduleData> prepareInsertIntoSC_ScheduleData() {
        return prepareInsertIntoSC_ScheduleData(0, true);
    }

    public RxInserter<SC_ScheduleData> prepareInsertIntoSC_ScheduleData(int onConflictAlgorithm) {
        return prepareInsertIntoSC_ScheduleData(onConflictAlgorithm, true);
    }

    public RxInserter<SC_ScheduleData> prepareInsertIntoSC_ScheduleData(int onConflictAlgorithm, boolean withoutAutoId) {
        return new RxInserter<>(connection, SC_ScheduleData_Schema.INSTANCE, onConflictAlgorithm, withoutAutoId);
    }

    /**
     * @see #prepareInsertIntoSC_ScheduleData()
     */
    public Single<RxInserter<SC_ScheduleData>> prepareInsertIntoSC_ScheduleDataAsSingle() {
        return prepareInsertIntoSC_ScheduleDataAsSingle(0, true);
    }

    /**
     * @see #prepareInsertIntoSC_ScheduleData(int)
     */
    public Single<RxInserter<SC_ScheduleData>> prepareInsertIntoSC_ScheduleDataAsSingle(final int onConflictAlgorithm) {
        return prepareInsertIntoSC_ScheduleDataAsSingle(onConflictAlgorithm, true);
    }

    public Single<RxInserter<SC_ScheduleData>> prepareInsertIntoSC_ScheduleDataAsSingle(
            final int onConflictAlgorithm, final boolean withoutAutoId) {
        return Single.fromCallable(new Callable<RxInserter<SC_ScheduleData>>() {
            @Override
            public RxInserter<SC_ScheduleData> call() throws Exception {
                return new RxInserter<>(connection, SC_ScheduleData_Schema.INSTANCE, onConflictAlgorithm, withoutAutoId);
            }
        });
    }

    public SC_UnsavedFormData newSC_UnsavedFormDataFromCursor(final Cursor cursor) {
        return SC_UnsavedFormData_Schema.INSTANCE.newModelFromCursor(connection, cursor, 0);
    }

    public SC_UnsavedFormData createSC_UnsavedFormData(final ModelFactory<SC_UnsavedFormData> factory) {
        return connection.createModel(SC_UnsavedFormData_Schema.INSTANCE, factory);
    }

    /**
     * The last table follows the same pattern; a relation from here is independent of any earlier
     * relationOfSC_UnsavedFormData() result.
     */
    public SC_UnsavedFormData_Relation relationOfSC_UnsavedFormData() {
        return new SC_UnsavedFormData_Relation(connection, SC_UnsavedFormData_Schema.INSTANCE);
    }

    public SC_UnsavedFormData_Selector selectFromSC_UnsavedFormData() {
        return new SC_UnsavedFormData_Selector(connection, SC_UnsavedFormData_Schema.INSTANCE);
    }

    public SC_UnsavedFormData_Updater updateSC_UnsavedFormData() {
        return new SC_UnsavedFormData_Updater(connection, SC_UnsavedFormData_Schema.INSTANCE);
    }

    public SC_UnsavedFormData_Deleter deleteFromSC_UnsavedFormData() {
        return new SC_UnsavedFormData_Deleter(connection, SC_UnsavedFormData_Schema.INSTANCE);
    }

    /**
     * Like the other insert helpers, builds a default inserter (0, true), runs it for the one
     * model and closes it.
     */
    public long insertIntoSC_UnsavedFormData(SC_UnsavedFormData model) {
        return prepareInsertIntoSC_UnsavedFormData().executeAndClose(model);
    }

    public RxInserter<SC_UnsavedFormData> prepareInsertIntoSC_UnsavedFormData() {
        return prepareInsertIntoSC_UnsavedFormData(0, true);
    }

    public RxInserter<SC_UnsavedFormData> prepareInsertIntoSC_UnsavedFormData(int onConflictAlgorithm) {
        return prepareInsertIntoSC_UnsavedFormData(onConflictAlgorithm, true);
    }

    public RxInserter<SC_UnsavedFormData> prepareInsertIntoSC_UnsavedFormData(int onConflictAlgorithm, boolean withoutAutoId) {
        return new RxInserter<>(connection, SC_UnsavedFormData_Schema.INSTANCE, onConflictAlgorithm, withoutAutoId);
    }

    /**
     * @see #prepareInsertIntoSC_UnsavedFormData()
     */
    public Single<RxInserter<SC_UnsavedFormData>> prepareInsertIntoSC_UnsavedFormDataAsSingle() {
        return prepareInsertIntoSC_UnsavedFormDataAsSingle(0, true);
    }

    /**
     * @see #prepareInsertIntoSC_UnsavedFormData(int)
     */
    public Single<RxInserter<SC_UnsavedFormData>> prepareInsertIntoSC_UnsavedFormDataAsSingle(final int onConflictAlgorithm) {
        return prepareInsertIntoSC_UnsavedFormDataAsSingle(onConflictAlgorithm, true);
    }

    public Single<RxInserter<SC_UnsavedFormData>> prepareInsertIntoSC_UnsavedFormDataAsSingle(
            final int onConflictAlgorithm, final boolean withoutAutoId) {
        // Each subscription builds its own inserter for SC_UnsavedFormData_Schema.INSTANCE with
        // the captured onConflictAlgorithm and withoutAutoId values.
        return Single.fromCallable(new Callable<RxInserter<SC_UnsavedFormData>>() {
            @Override
            public RxInserter<SC_UnsavedFormData> call() throws Exception {
                return new RxInserter<>(connection, SC_UnsavedFormData_Schema.INSTANCE, onConflictAlgorithm, withoutAutoId);
            }
        });
    }
}
