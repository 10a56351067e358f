/*
 * Entry point for queries on the SC_Notification table. It keeps the schema and hands out a
 * selector, updater and deleter, each built from the relation itself, so each starts from the
 * relation's connection, schema and state. Upserts are refused because the model declares no
 * primary key.
 */
package jp.co.quarivia.schedule.database;

import com.github.gfx.android.orma.rx.RxOrmaConnection;
import com.github.gfx.android.orma.rx.RxRelation;

public class SC_Notification_Relation extends RxRelation<SC_Notification, SC_Notification_Relation> {
  final SC_Notification_Schema schema;

  public SC_Notification_Relation(RxOrmaConnection connection, SC_Notification_Schema schema) {
    super(connection);
    this.schema = schema;
  }

  public SC_Notification_Relation(SC_Notification_Relation query) {
    super(query);
    this.schema = query.getSchema();
  }

  @Override
  public SC_Notification_Relation clone() {
    return new SC_Notification_Relation(this);
  }

  @Override
  public SC_Notification_Schema getSchema() {
    return schema;
  }

  /**
   * An upsert needs a key to match existing rows, and the schema's only key is the implicit row
   * id, whose model accessors throw. So this fails immediately with UnsupportedOperationException.
   */
  @Override
  public SC_Notification upsertWithoutTransaction(SC_Notification model) {
    throw new UnsupportedOperationException("upsert is not supported because of missing @PrimaryKey");
  }

  @Override
  public SC_Notification_Selector selector() {
    return new SC_Notification_Selector(this);
  }

  @Override
  public SC_Notification_Updater updater() {
    return new SC_Notification_Updater(this);
  }

  @Override
  public SC_Notification_Deleter deleter() {
    return new SC_Notification_Deleter(this);
  }
}
