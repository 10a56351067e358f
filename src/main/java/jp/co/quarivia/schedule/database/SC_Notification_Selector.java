/*
 * Adds aggregate queries on the three numeric SC_Notification columns to the Orma RxSelector: MIN,
 * MAX, SUM and AVG over reqCode, isSend and upddt, each under the selector's current conditions.
 * Each method runs a one-column query for the function call and reads the first row. It closes the
 * cursor in a finally block, so the cursor is released even when reading throws. A SQL NULL
 * result, such as MIN, MAX, SUM or AVG over no matching rows, is returned as Java null rather than
 * zero.
 */
package jp.co.quarivia.schedule.database;

import android.database.Cursor;

import com.github.gfx.android.orma.rx.RxOrmaConnection;
import com.github.gfx.android.orma.rx.RxSelector;

public class SC_Notification_Selector extends RxSelector<SC_Notification, SC_Notification_Selector> {
  final SC_Notification_Schema schema;

  public SC_Notification_Selector(RxOrmaConnection connection, SC_Notification_Schema schema) {
    super(connection);
    this.schema = schema;
  }

  public SC_Notification_Selector(SC_Notification_Selector query) {
    super(query);
    this.schema = query.getSchema();
  }

  public SC_Notification_Selector(SC_Notification_Relation relation) {
    super(relation);
    this.schema = relation.getSchema();
  }

  @Override
  public SC_Notification_Selector clone() {
    return new SC_Notification_Selector(this);
  }

  @Override
  public SC_Notification_Schema getSchema() {
    return schema;
  }

  /**
   * MIN and MAX keep the column's type, so the value is read through the column definition as an
   * Integer; over reqCode values 2, 5 and 9 this returns 2.
   */
  public Integer minByReqCode() {
      Cursor _cursor = executeWithColumns(schema.reqCode.buildCallExpr("MIN"));
      try {
        // An ungrouped aggregate returns a row even when nothing matches, so the NULL check rather
        // than the move result signals an empty match.
        _cursor.moveToFirst();
        return _cursor.isNull(0) ? null : schema.reqCode.getFromCursor(conn, _cursor, 0);
      }
      finally {
        _cursor.close();
      }
    }

  public Integer maxByReqCode() {
      Cursor _cursor = executeWithColumns(schema.reqCode.buildCallExpr("MAX"));
      try {
        _cursor.moveToFirst();
        return _cursor.isNull(0) ? null : schema.reqCode.getFromCursor(conn, _cursor, 0);
      }
      finally {
        _cursor.close();
      }
    }

  /**
   * SUM is read with getLong instead of through the int column, so two rows of 2,000,000,000 give
   * 4,000,000,000 without wrapping.
   */
  public Long sumByReqCode() {
      Cursor _cursor = executeWithColumns(schema.reqCode.buildCallExpr("SUM"));
      try {
        _cursor.moveToFirst();
        return _cursor.isNull(0) ? null : _cursor.getLong(0);
      }
      finally {
        _cursor.close();
      }
    }

  /**
   * AVG gives a real number, read as a double: reqCode values 1, 2 and 2 give about 1.667.
   */
  public Double avgByReqCode() {
      Cursor _cursor = executeWithColumns(schema.reqCode.buildCallExpr("AVG"));
      try {
        _cursor.moveToFirst();
        return _cursor.isNull(0) ? null : _cursor.getDouble(0);
      }
      finally {
        _cursor.close();
      }
    }

  public Integer minByIsSend() {
      Cursor _cursor = executeWithColumns(schema.isSend.buildCallExpr("MIN"));
      try {
        _cursor.moveToFirst();
        return _cursor.isNull(0) ? null : schema.isSend.getFromCursor(conn, _cursor, 0);
      }
      finally {
        _cursor.close();
      }
    }

  public Integer maxByIsSend() {
      Cursor _cursor = executeWithColumns(schema.isSend.buildCallExpr("MAX"));
      try {
        _cursor.moveToFirst();
        return _cursor.isNull(0) ? null : schema.isSend.getFromCursor(conn, _cursor, 0);
      }
      finally {
        _cursor.close();
      }
    }

  public Long sumByIsSend() {
      Cursor _cursor = executeWithColumns(schema.isSend.buildCallExpr("SUM"));
      try {
        _cursor.moveToFirst();
        return _cursor.isNull(0) ? null : _cursor.getLong(0);
      }
      finally {
        _cursor.close();
      }
    }

  /**
   * Over isSend values 0, 1 and 1 this returns about 0.667.
   */
  public Double avgByIsSend() {
      Cursor _cursor = executeWithColumns(schema.isSend.buildCallExpr("AVG"));
      try {
        _cursor.moveToFirst();
        return _cursor.isNull(0) ? null : _cursor.getDouble(0);
      }
      finally {
        _cursor.close();
      }
    }

  /**
   * upddt is already a long column, so its MIN and MAX come back through its column definition
   * without narrowing.
   */
  public Long minByUpddt() {
      Cursor _cursor = executeWithColumns(schema.upddt.buildCallExpr("MIN"));
      try {
        _cursor.moveToFirst();
        return _cursor.isNull(0) ? null : schema.upddt.getFromCursor(conn, _cursor, 0);
      }
      finally {
        _cursor.close();
      }
    }

  public Long maxByUpddt() {
      Cursor _cursor = executeWithColumns(schema.upddt.buildCallExpr("MAX"));
      try {
        _cursor.moveToFirst();
        return _cursor.isNull(0) ? null : schema.upddt.getFromCursor(conn, _cursor, 0);
      }
      finally {
        _cursor.close();
      }
    }

  /**
   * Read with getLong; if the integer total passes the 64-bit range, SQLite raises an integer
   * overflow error instead of wrapping.
   */
  public Long sumByUpddt() {
      Cursor _cursor = executeWithColumns(schema.upddt.buildCallExpr("SUM"));
      try {
        _cursor.moveToFirst();
        return _cursor.isNull(0) ? null : _cursor.getLong(0);
      }
      finally {
        _cursor.close();
      }
    }

  public Double avgByUpddt() {
      Cursor _cursor = executeWithColumns(schema.upddt.buildCallExpr("AVG"));
      try {
        _cursor.moveToFirst();
        return _cursor.isNull(0) ? null : _cursor.getDouble(0);
      }
      finally {
        _cursor.close();
      }
    }
}
