/*
 * Provides the database entry point for the IconCache model. The nested Builder supplies a fixed
 * schema hash, and build() wraps the filled-in options and the SCHEMAS list in one
 * RxOrmaConnection that the database holds for its whole life. Every factory method below
 * (relation, selector, updater, deleter, inserter) is created against that same connection and
 * IconCache_Schema.INSTANCE. The transaction helpers forward to the connection, and the
 * Completable and Single variants put off the work until subscription.
 */
package jp.co.quarivia.nilibrary.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;

import androidx.annotation.NonNull;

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

public class OrmaDatabase implements DatabaseHandle {

    /**
     * The Builder reports this value as the schema hash; the field is public and not final, so an
     * assignment elsewhere changes what later builders report.
     */
    public static String SCHEMA_HASH = "AB37DD5B144CC5BA6CBB8B02971BDBA23B4A0ED7B443DF766485FC8C1D5328F9";

    public static class Builder extends OrmaDatabaseBuilderBase<Builder> {

        public Builder(Context context) {
            super(context);
        }

        @Override
        protected String getSchemaHash() {
            return SCHEMA_HASH;
        }

        /**
         * fillDefaults() completes the builder's options before the connection is made, and the
         * same static SCHEMAS list is passed so the connection and getSchemas() agree.
         */
        public OrmaDatabase build() {
            return new OrmaDatabase(new RxOrmaConnection(fillDefaults(), SCHEMAS));
        }
    }

    /**
     * A list of model's schemas.
     */
    public static final List<Schema<?>> SCHEMAS = Arrays.asList(
        IconCache_Schema.INSTANCE
    );

    /**
     * Shared by every query, insert and transaction below; set only in the constructor.
     */
    private final RxOrmaConnection connection;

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

    public void migrate() throws SQLiteConstraintException {
        // Only asks the connection for the writable database, which makes it open now rather than
        // at the first query; a SQLiteConstraintException raised while opening reaches the caller.
        connection.getWritableDatabase();
    }

    @Override
    public RxOrmaConnection getConnection() {
        return connection;
    }

    public void transactionSync(@NonNull Runnable trx) {
        connection.transactionSync(trx);
    }

    public void transactionNonExclusiveSync(@NonNull Runnable trx) {
        connection.transactionNonExclusiveSync(trx);
    }

    public Completable transactionAsCompletable(@NonNull final Runnable trx) {
        // Completable.fromRunnable does nothing until subscribed, and it runs the transaction
        // again on each subscription, on whatever thread the subscription happens.
        return Completable.fromRunnable(new Runnable() {
            @Override
            public void run() {
                transactionSync(trx);
            }
        });
    }

    public Completable transactionNonExclusiveAsCompletable(@NonNull final Runnable trx) {
        // Same deferral as above, but the Runnable runs inside the non-exclusive transaction.
        return Completable.fromRunnable(new Runnable() {
            @Override
            public void run() {
                transactionNonExclusiveSync(trx);
            }
        });
    }

    public void deleteAll() {
        connection.deleteAll();
    }


    @NonNull
    public IconCache newIconCacheFromCursor(@NonNull Cursor cursor) {
        // The last argument is the starting column offset, so the model's values are read from the
        // cursor beginning at column 0.
        return IconCache_Schema.INSTANCE.newModelFromCursor(connection, cursor, 0);
    }
    
    @NonNull
    public IconCache createIconCache(@NonNull ModelFactory<IconCache> factory) {
        return connection.createModel(IconCache_Schema.INSTANCE, factory);
    }
	
	@NonNull
    public IconCache_Relation relationOfIconCache() {
        return new IconCache_Relation(connection, IconCache_Schema.INSTANCE);
    }

    @NonNull
    public IconCache_Selector selectFromIconCache() {
        return new IconCache_Selector(connection, IconCache_Schema.INSTANCE);
    }

    @NonNull
    public IconCache_Updater updateIconCache() {
        return new IconCache_Updater(connection, IconCache_Schema.INSTANCE);
    }

    @NonNull
    public IconCache_Deleter deleteFromIconCache() {
        return new IconCache_Deleter(connection, IconCache_Schema.INSTANCE);
    }
    
    /**
     * Inserts the model.
     */
    public long insertIntoIconCache(@NonNull IconCache model) {
        // Builds an inserter with the default settings and closes it after this one model, so a
        // loop over many models creates one inserter per row; preparing one inserter and reusing
        // it avoids that.
        return prepareInsertIntoIconCache().executeAndClose(model);
    }
    

    /**
     * Prepares an inserter for the model.
     */
    @NonNull
    public RxInserter<IconCache> prepareInsertIntoIconCache() {
        // The defaults are conflict algorithm 0 and withoutAutoId true, which are also the values
        // the one-argument overload fills in for its missing flag.
        return prepareInsertIntoIconCache(0, true);
    }

    /**
     * Prepares an inserter for the model.
     */
    @NonNull
    public RxInserter<IconCache> prepareInsertIntoIconCache(
        int onConflictAlgorithm) {
        return prepareInsertIntoIconCache(onConflictAlgorithm, true);
    }

    /**
     * Prepares an inserter for the model.
     */
    @NonNull
    public RxInserter<IconCache> prepareInsertIntoIconCache(
        int onConflictAlgorithm, boolean withoutAutoId) {
        return new RxInserter<>(connection, IconCache_Schema.INSTANCE, onConflictAlgorithm, withoutAutoId);
    }

    /**
     * Prepares an inserter for the model.
     */
    @NonNull
    public Single<RxInserter<IconCache>> prepareInsertIntoIconCacheAsSingle() {
        return prepareInsertIntoIconCacheAsSingle(0, true);
    }

    /**
     * Prepares an inserter for the model.
     */
    @NonNull
    public Single<RxInserter<IconCache>> prepareInsertIntoIconCacheAsSingle(final int onConflictAlgorithm) {
        return prepareInsertIntoIconCacheAsSingle(onConflictAlgorithm, true);
    }

    /**
     * Prepares an inserter for the model.
     */
    @NonNull
    public Single<RxInserter<IconCache>> prepareInsertIntoIconCacheAsSingle(
        final int onConflictAlgorithm, final boolean withoutAutoId) {
        // Single.fromCallable creates the inserter only when subscribed, on the subscribing
        // thread, and each subscription gets a new inserter.
        return Single.fromCallable(new Callable<RxInserter<IconCache>>() {
            @Override
            public RxInserter<IconCache> call() throws Exception {
                return new RxInserter<>(connection, IconCache_Schema.INSTANCE, onConflictAlgorithm, withoutAutoId);
            }
        });
    }
    

}
