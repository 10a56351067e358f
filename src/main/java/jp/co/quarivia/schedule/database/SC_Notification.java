/*
 * Row type for the SC_Notification table: each public field becomes one column, and none is
 * declared indexed or as a primary key.
 */
package jp.co.quarivia.schedule.database;

import com.github.gfx.android.orma.annotation.Column;
import com.github.gfx.android.orma.annotation.Table;

@Table
public class SC_Notification {


    @Column(indexed = false)
    public int reqCode;

    @Column(indexed = false)
    public String sid;

    @Column(indexed = false)
    public String ukey;

    @Column(indexed = false)
    public String type;

    @Column(indexed = false)
    public int isSend;

    @Column
    public Long upddt;

}
