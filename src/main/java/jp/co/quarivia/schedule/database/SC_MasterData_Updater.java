/*
 * Builds UPDATE statements for SC_MasterData rows. The value and key setters record new column
 * values in the inherited contents under backquoted column names. The key condition methods limit
 * which rows change through the inherited where and in helpers. Setters and conditions both return
 * this updater, so they chain in any order before the inherited execution runs. The schema comes
 * from a connection, another updater or a relation, and it supplies the key column that every
 * condition uses.
 */
package jp.co.quarivia.schedule.database;

import com.github.gfx.android.orma.rx.RxOrmaConnection;
import com.github.gfx.android.orma.rx.RxUpdater;

import java.util.Arrays;
import java.util.Collection;

public class SC_MasterData_Updater extends RxUpdater<SC_MasterData, SC_MasterData_Updater> {
  final SC_MasterData_Schema schema;

  public SC_MasterData_Updater(RxOrmaConnection connection, SC_MasterData_Schema schema) {
    super(connection);
    this.schema = schema;
  }

  public SC_MasterData_Updater(SC_MasterData_Updater query) {
    super(query);
    this.schema = query.getSchema();
  }

  public SC_MasterData_Updater(SC_MasterData_Relation relation) {
    super(relation);
    this.schema = relation.getSchema();
  }

  @Override
  public SC_MasterData_Updater clone() {
    return new SC_MasterData_Updater(this);
  }

  @Override
  public SC_MasterData_Schema getSchema() {
    return schema;
  }

  /**
   * Only records the new value under the backquoted column name; nothing reaches the database
   * until the inherited execution runs.
   */
  public SC_MasterData_Updater value( final String value) {
    contents.put("`value`", value);
    return this;
  }

  public SC_MasterData_Updater key( final String key) {
    contents.put("`key`", key);
    return this;
  }

  public SC_MasterData_Updater keyEq(String right) {
    return where(schema.key, "=", right);
  }

  public SC_MasterData_Updater keyNotEq(String right) {
    return where(schema.key, "<>", right);
  }

  /**
   * false asks in for an IN list and true for NOT IN, matching the keyNotIn pair below.
   */
  public SC_MasterData_Updater keyIn(Collection<String> rightValues) {
    return in(false, schema.key, rightValues);
  }

  public SC_MasterData_Updater keyNotIn(Collection<String> rightValues) {
    return in(true, schema.key, rightValues);
  }

  /**
   * Wraps the array as a list view and defers to the collection overload, so both forms build the
   * same condition.
   */
  @SuppressWarnings("unchecked")
  public final SC_MasterData_Updater keyIn(String... rightValues) {
    return keyIn(Arrays.asList(rightValues));
  }

  @SuppressWarnings("unchecked")
  public final SC_MasterData_Updater keyNotIn(String... rightValues) {
    return keyNotIn(Arrays.asList(rightValues));
  }

  public SC_MasterData_Updater keyLt(String right) {
    return where(schema.key, "<", right);
  }

  public SC_MasterData_Updater keyLe(String right) {
    return where(schema.key, "<=", right);
  }

  public SC_MasterData_Updater keyGt(String right) {
    return where(schema.key, ">", right);
  }

  public SC_MasterData_Updater keyGe(String right) {
    return where(schema.key, ">=", right);
  }
}
