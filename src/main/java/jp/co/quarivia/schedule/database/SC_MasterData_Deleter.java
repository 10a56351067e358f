/*
 * Builds DELETE statements for SC_MasterData on Orma's RxDeleter, narrowed by conditions on the
 * key column. Each condition method adds to the inherited where clause and returns the result, so
 * conditions chain; the schema set in the constructors gives the key column the conditions refer
 * to.
 */
package jp.co.quarivia.schedule.database;

import com.github.gfx.android.orma.rx.RxDeleter;
import com.github.gfx.android.orma.rx.RxOrmaConnection;

import java.util.Arrays;
import java.util.Collection;

public class SC_MasterData_Deleter extends RxDeleter<SC_MasterData, SC_MasterData_Deleter> {

    final SC_MasterData_Schema schema;

    public SC_MasterData_Deleter(RxOrmaConnection conn, SC_MasterData_Schema schema) {
        super(conn);
        this.schema = schema;
    }

    public SC_MasterData_Deleter(SC_MasterData_Deleter other) {
        super(other);
        this.schema = other.getSchema();
    }

    /**
     * Created from a relation, taking that relation's schema.
     */
    public SC_MasterData_Deleter(SC_MasterData_Relation relation) {
        super(relation);
        this.schema = relation.getSchema();
    }

    @Override
    public SC_MasterData_Deleter clone() {
        return new SC_MasterData_Deleter(this);
    }

    @Override
    public SC_MasterData_Schema getSchema() {
        return schema;
    }

    public SC_MasterData_Deleter keyEq(String value) {
        return where(schema.key, "=", value);
    }

    public SC_MasterData_Deleter keyNotEq(String value) {
        return where(schema.key, "<>", value);
    }

    /**
     * in(false, ...) adds key IN (...); keyNotIn passes true to get NOT IN.
     */
    public SC_MasterData_Deleter keyIn(Collection<String> values) {
        return in(false, schema.key, values);
    }

    public SC_MasterData_Deleter keyNotIn(Collection<String> values) {
        return in(true, schema.key, values);
    }

    /**
     * The varargs overloads are final and forward through Arrays.asList to the collection forms.
     */
    public final SC_MasterData_Deleter keyIn(String... values) {
        return keyIn(Arrays.asList(values));
    }

    public final SC_MasterData_Deleter keyNotIn(String... values) {
        return keyNotIn(Arrays.asList(values));
    }

    /**
     * Key comparisons follow string order: keyLt("b") matches "a" and "abc" but not "b".
     */
    public SC_MasterData_Deleter keyLt(String value) {
        return where(schema.key, "<", value);
    }

    public SC_MasterData_Deleter keyLe(String value) {
        return where(schema.key, "<=", value);
    }

    public SC_MasterData_Deleter keyGt(String value) {
        return where(schema.key, ">", value);
    }

    public SC_MasterData_Deleter keyGe(String value) {
        return where(schema.key, ">=", value);
    }}
