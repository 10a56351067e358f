/*
 * Builds DELETE statements for SC_Notification rows on the inherited RxDeleter and keeps the table
 * schema that getSchema returns to the base class. No column-specific condition methods are
 * declared here, so any filtering comes through inherited methods or the relation the deleter
 * starts from.
 */
package jp.co.quarivia.schedule.database;

import com.github.gfx.android.orma.rx.RxDeleter;
import com.github.gfx.android.orma.rx.RxOrmaConnection;

public class SC_Notification_Deleter extends RxDeleter<SC_Notification, SC_Notification_Deleter> {
  final SC_Notification_Schema schema;

  public SC_Notification_Deleter(RxOrmaConnection connection, SC_Notification_Schema schema) {
    super(connection);
    this.schema = schema;
  }

  public SC_Notification_Deleter(SC_Notification_Deleter query) {
    super(query);
    this.schema = query.getSchema();
  }

  public SC_Notification_Deleter(SC_Notification_Relation relation) {
    super(relation);
    this.schema = relation.getSchema();
  }

  @Override
  public SC_Notification_Deleter clone() {
    return new SC_Notification_Deleter(this);
  }

  @Override
  public SC_Notification_Schema getSchema() {
    return schema;
  }
}
