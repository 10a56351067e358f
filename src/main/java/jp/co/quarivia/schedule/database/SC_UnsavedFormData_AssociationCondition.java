/*
 * Condition object for unsaved form data as Orma's AssociationCondition base requires, built from
 * a connection, another condition or a relation. It keeps the matching schema and adds no
 * condition methods of its own, only the schema accessor and copying.
 */
package jp.co.quarivia.schedule.database;

import com.github.gfx.android.orma.AssociationCondition;
import com.github.gfx.android.orma.OrmaConnection;

public  class SC_UnsavedFormData_AssociationCondition extends AssociationCondition< SC_UnsavedFormData, SC_UnsavedFormData_AssociationCondition> {
    final SC_UnsavedFormData_Schema schema;
    
    public SC_UnsavedFormData_AssociationCondition(OrmaConnection conn, SC_UnsavedFormData_Schema schema) {
        super(conn);
        this.schema = schema;
    }
    
    /**
     * Clone goes through this copy constructor, which reuses the source's schema object.
     */
    public SC_UnsavedFormData_AssociationCondition(SC_UnsavedFormData_AssociationCondition condition) {
        super(condition);
        this.schema = condition.getSchema();
    }
    
    public SC_UnsavedFormData_AssociationCondition(SC_UnsavedFormData_Relation relation) {
        super(relation);
        this.schema = relation.getSchema();
    }
    
    @Override
    public SC_UnsavedFormData_AssociationCondition clone() {
        return new SC_UnsavedFormData_AssociationCondition(this);
    }
    
    @Override
    public SC_UnsavedFormData_Schema getSchema() {
        return schema;
    }
    
}
