/*
 * Builds filtered and ordered SELECT queries over SC_MasterData rows on the Orma RxSelector base,
 * with conditions on the key column. Each condition method passes the schema's key column and an
 * SQL operator to the inherited where or in helper and returns the selector, so calls chain before
 * an inherited execution method runs. The schema comes from a connection, another selector or a
 * relation at construction, and every condition reads its column from it.
 */
package jp.co.quarivia.schedule.database;

import com.github.gfx.android.orma.rx.RxOrmaConnection;
import com.github.gfx.android.orma.rx.RxSelector;

import java.util.Arrays;
import java.util.Collection;

public class SC_MasterData_Selector extends RxSelector<SC_MasterData, SC_MasterData_Selector> {
  final SC_MasterData_Schema schema;

  public SC_MasterData_Selector(RxOrmaConnection connection, SC_MasterData_Schema schema) {
    super(connection);
    this.schema = schema;
  }

  /**
   * Copy constructor behind clone: it carries over the base query state and reuses the source's
   * schema, so conditions added to the copy name the same column.
   */
  public SC_MasterData_Selector(SC_MasterData_Selector query) {
    super(query);
    this.schema = query.getSchema();
  }

  public SC_MasterData_Selector(SC_MasterData_Relation relation) {
    super(relation);
    this.schema = relation.getSchema();
  }

  @Override
  public SC_MasterData_Selector clone() {
    return new SC_MasterData_Selector(this);
  }

  @Override
  public SC_MasterData_Schema getSchema() {
    return schema;
  }

  public SC_MasterData_Selector keyEq(String right) {
    return where(schema.key, "=", right);
  }

  public SC_MasterData_Selector keyNotEq(String right) {
    return where(schema.key, "<>", right);
  }

  /**
   * The boolean handed to in picks the form: false builds IN and true builds NOT IN, as keyNotIn
   * shows.
   */
  public SC_MasterData_Selector keyIn(Collection<String> rightValues) {
    return in(false, schema.key, rightValues);
  }

  public SC_MasterData_Selector keyNotIn(Collection<String> rightValues) {
    return in(true, schema.key, rightValues);
  }

  /**
   * The array is wrapped as a list view and passed to the collection overload, so keyIn("a", "b")
   * and keyIn(Arrays.asList("a", "b")) build the same condition.
   */
  @SuppressWarnings("unchecked")
  public final SC_MasterData_Selector keyIn(String... rightValues) {
    return keyIn(Arrays.asList(rightValues));
  }

  @SuppressWarnings("unchecked")
  public final SC_MasterData_Selector keyNotIn(String... rightValues) {
    return keyNotIn(Arrays.asList(rightValues));
  }

  public SC_MasterData_Selector keyLt(String right) {
    return where(schema.key, "<", right);
  }

  public SC_MasterData_Selector keyLe(String right) {
    return where(schema.key, "<=", right);
  }

  public SC_MasterData_Selector keyGt(String right) {
    return where(schema.key, ">", right);
  }

  public SC_MasterData_Selector keyGe(String right) {
    return where(schema.key, ">=", right);
  }

  public SC_MasterData_Selector orderByKeyAsc() {
    return orderBy(schema.key.orderInAscending());
  }

  public SC_MasterData_Selector orderByKeyDesc() {
    return orderBy(schema.key.orderInDescending());
  }
}
