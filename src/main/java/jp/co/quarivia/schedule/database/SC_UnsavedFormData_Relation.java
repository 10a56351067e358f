/*
 * Entry point for queries on unsaved form data through Orma's Rx relation. It holds the schema and
 * creates the selector, updater and deleter from this relation; the updater and deleter take its
 * schema. Upsert is refused.
 */
package jp.co.quarivia.schedule.database;

import com.github.gfx.android.orma.rx.RxOrmaConnection;
import com.github.gfx.android.orma.rx.RxRelation;

public  class SC_UnsavedFormData_Relation extends RxRelation< SC_UnsavedFormData, SC_UnsavedFormData_Relation> {
    final SC_UnsavedFormData_Schema schema;
    
    public SC_UnsavedFormData_Relation(RxOrmaConnection db, SC_UnsavedFormData_Schema schema) {
        super(db);
        this.schema = schema;
    }
    
    public SC_UnsavedFormData_Relation(SC_UnsavedFormData_Relation relation) {
        super(relation);
        this.schema = relation.getSchema();
    }
    
    @Override
    public SC_UnsavedFormData_Relation   clone() {
        return new SC_UnsavedFormData_Relation(this);
    }
    
    @Override
    public SC_UnsavedFormData_Schema getSchema() {
        return schema;
    }
    
    /**
     * Throws on every call: with no primary key there is no column to match an existing row on and
     * replace it.
     */
    @Override
    public SC_UnsavedFormData upsertWithoutTransaction(SC_UnsavedFormData model) {
        throw new UnsupportedOperationException("upsert is not supported because of missing @PrimaryKey");
    }
    
    @Override
    public SC_UnsavedFormData_Selector selector() {
        return new SC_UnsavedFormData_Selector(this);
    }
    
    @Override
    public SC_UnsavedFormData_Updater updater() {
        return new SC_UnsavedFormData_Updater(this);
    }
    
    @Override
    public SC_UnsavedFormData_Deleter deleter() {
        return new SC_UnsavedFormData_Deleter(this);
    }
    
}
