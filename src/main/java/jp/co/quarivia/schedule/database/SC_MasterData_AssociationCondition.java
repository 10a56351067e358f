/*
 * Builds filter conditions on the key column of SC_MasterData on Orma's AssociationCondition. Each
 * method adds one condition through the inherited where or in call and returns the result, so
 * filters chain; the copy constructor and clone carry the schema across.
 */
package jp.co.quarivia.schedule.database;

import com.github.gfx.android.orma.AssociationCondition;
import com.github.gfx.android.orma.OrmaConnection;

import java.util.Arrays;
import java.util.Collection;

public class SC_MasterData_AssociationCondition extends AssociationCondition<SC_MasterData, SC_MasterData_AssociationCondition> {

    final SC_MasterData_Schema schema;

    public SC_MasterData_AssociationCondition(OrmaConnection conn, SC_MasterData_Schema schema) {
        super(conn);
        this.schema = schema;
    }

    public SC_MasterData_AssociationCondition(SC_MasterData_AssociationCondition other) {
        super(other);
        this.schema = other.getSchema();
    }

    public SC_MasterData_AssociationCondition(SC_MasterData_Relation relation) {
        super(relation);
        this.schema = relation.getSchema();
    }

    @Override
    public SC_MasterData_AssociationCondition clone() {
        return new SC_MasterData_AssociationCondition(this);
    }

    @Override
    public SC_MasterData_Schema getSchema() {
        return schema;
    }

    /**
     * keyEq("lang") matches only the row whose key is lang; keyNotEq uses <> instead.
     */
    public SC_MasterData_AssociationCondition keyEq(String value) {
        return where(schema.key, "=", value);
    }

    public SC_MasterData_AssociationCondition keyNotEq(String value) {
        return where(schema.key, "<>", value);
    }

    /**
     * The boolean passed to in picks IN (false) or NOT IN (true).
     */
    public SC_MasterData_AssociationCondition keyIn(Collection<String> values) {
        return in(false, schema.key, values);
    }

    public SC_MasterData_AssociationCondition keyNotIn(Collection<String> values) {
        return in(true, schema.key, values);
    }

    /**
     * The varargs form wraps the values with Arrays.asList and passes them to the collection
     * overload, so keyIn("a", "b") acts like keyIn on a two-element list.
     */
    public final SC_MasterData_AssociationCondition keyIn(String... values) {
        return keyIn(Arrays.asList(values));
    }

    public final SC_MasterData_AssociationCondition keyNotIn(String... values) {
        return keyNotIn(Arrays.asList(values));
    }

    /**
     * Lt, Le, Gt and Ge compare the TEXT key as strings, so "10" sorts before "9".
     */
    public SC_MasterData_AssociationCondition keyLt(String value) {
        return where(schema.key, "<", value);
    }

    public SC_MasterData_AssociationCondition keyLe(String value) {
        return where(schema.key, "<=", value);
    }

    public SC_MasterData_AssociationCondition keyGt(String value) {
        return where(schema.key, ">", value);
    }

    public SC_MasterData_AssociationCondition keyGe(String value) {
        return where(schema.key, ">=", value);
    }
}
