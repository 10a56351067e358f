/*
 * Holds association conditions on SC_Notification rows for the Orma library, tying the inherited
 * condition state to this table's schema. It can start from a connection, be copied from another
 * condition, or be derived from a relation. In each case the schema is kept, so getSchema reports
 * the table the conditions apply to.
 */
package jp.co.quarivia.schedule.database;

import com.github.gfx.android.orma.AssociationCondition;
import com.github.gfx.android.orma.OrmaConnection;

public class SC_Notification_AssociationCondition
        extends AssociationCondition<SC_Notification, SC_Notification_AssociationCondition> {
  final SC_Notification_Schema schema;

  public SC_Notification_AssociationCondition(OrmaConnection connection,
                                              SC_Notification_Schema schema) {
    super(connection);
    this.schema = schema;
  }

  /**
   * Copy constructor behind clone; the copy keeps the source's schema.
   */
  public SC_Notification_AssociationCondition(SC_Notification_AssociationCondition condition) {
    super(condition);
    this.schema = condition.getSchema();
  }

  public SC_Notification_AssociationCondition(SC_Notification_Relation relation) {
    super(relation);
    this.schema = relation.getSchema();
  }

  @Override
  public SC_Notification_AssociationCondition clone() {
    return new SC_Notification_AssociationCondition(this);
  }

  @Override
  public SC_Notification_Schema getSchema() {
    return schema;
  }
}
