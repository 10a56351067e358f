/*
 * Builds an update for notification rows through a fluent chain. Each setter stores a
 * backtick-quoted column name and its value in the inherited contents and returns the same
 * instance, so calls can be strung together before the library runs the update. The schema is
 * fixed when the updater is built, and it is carried over when the updater is copied by clone or
 * built from a relation.
 */
package jp.co.quarivia.schedule.database;

import com.github.gfx.android.orma.rx.RxOrmaConnection;
import com.github.gfx.android.orma.rx.RxUpdater;

public class SC_Notification_Updater extends RxUpdater<SC_Notification, SC_Notification_Updater> {
    final SC_Notification_Schema schema;

    public SC_Notification_Updater(RxOrmaConnection connection, SC_Notification_Schema schema) {
        super(connection);
        this.schema = schema;
    }

    public SC_Notification_Updater(final SC_Notification_Updater other) {
        super(other);
        this.schema = other.getSchema();
    }

    public SC_Notification_Updater(SC_Notification_Relation relation) {
        super(relation);
        this.schema = relation.getSchema();
    }

    @Override
    public SC_Notification_Updater clone() {
        return new SC_Notification_Updater(this);
    }

    @Override
    public SC_Notification_Schema getSchema() {
        return schema;
    }

    public SC_Notification_Updater reqCode(int value) {
        // Values are keyed by column name, so setting the same column twice keeps only the last
        // value.
        contents.put("`reqCode`", value);
        return this;
    }

    public SC_Notification_Updater sid(String value) {
        contents.put("`sid`", value);
        return this;
    }

    public SC_Notification_Updater ukey(String value) {
        contents.put("`ukey`", value);
        return this;
    }

    public SC_Notification_Updater type(String value) {
        contents.put("`type`", value);
        return this;
    }

    public SC_Notification_Updater isSend(int value) {
        contents.put("`isSend`", value);
        return this;
    }

    /**
     * The boxed Long lets a caller pass null as well as a number.
     */
    public SC_Notification_Updater upddt(Long value) {
        contents.put("`upddt`", value);
        return this;
    }
}
