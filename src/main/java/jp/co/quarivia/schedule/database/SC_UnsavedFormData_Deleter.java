/*
 * Rx deleter for unsaved form data, built from a connection, another deleter or a relation. It
 * keeps the schema so deletes address that table, and it adds no filter methods of its own.
 */
package jp.co.quarivia.schedule.database;

import com.github.gfx.android.orma.rx.RxDeleter;
import com.github.gfx.android.orma.rx.RxOrmaConnection;

public  class SC_UnsavedFormData_Deleter extends RxDeleter<SC_UnsavedFormData, SC_UnsavedFormData_Deleter> {
    final SC_UnsavedFormData_Schema schema;
    
    public SC_UnsavedFormData_Deleter(RxOrmaConnection conn, SC_UnsavedFormData_Schema schema) {
        super(conn);
        this.schema = schema;
    }
    
    public SC_UnsavedFormData_Deleter(SC_UnsavedFormData_Deleter deleter) {
        super(deleter);
        this.schema = deleter.getSchema();
    }
    
    /**
     * Taking the relation's schema keeps a deleter made by the relation pointed at the same table.
     */
    public SC_UnsavedFormData_Deleter(SC_UnsavedFormData_Relation relation) {
        super(relation);
        this.schema = relation.getSchema();
    }
    
    @Override
    public SC_UnsavedFormData_Deleter clone() {
        return new SC_UnsavedFormData_Deleter(this);
    }
    
    @Override
    public SC_UnsavedFormData_Schema getSchema() {
        return schema;
    }
    
}
