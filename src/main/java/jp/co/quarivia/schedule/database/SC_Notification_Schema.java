/*
 * Maps SC_Notification rows to SQLite for the Orma library: table and alias names, six column
 * definitions, create and drop SQL, and conversion of a model to statement arguments and back from
 * cursor rows. One shared unaliased instance is registered when the class loads, and the path
 * constructor makes aliased copies. Insert SQL, argument arrays, bound parameters, default result
 * columns and cursor reads all follow one column order: reqCode, sid, ukey, type, isSend, upddt.
 * Adding or moving a column means keeping all of these positions in step.
 */
package jp.co.quarivia.schedule.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.github.gfx.android.orma.ColumnDef;
import com.github.gfx.android.orma.OrmaConnection;
import com.github.gfx.android.orma.Schema;
import com.github.gfx.android.orma.core.DatabaseStatement;
import com.github.gfx.android.orma.exception.NoValueException;
import com.github.gfx.android.orma.internal.Aliases;
import com.github.gfx.android.orma.internal.Schemas;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SC_Notification_Schema implements Schema<SC_Notification> {
  public static final SC_Notification_Schema INSTANCE = Schemas.register(new SC_Notification_Schema());
  private final String $alias;

  @Override
  public Class<SC_Notification> getModelClass() {
    return SC_Notification.class;
  }

  @Override
  public String getTableAlias() {
    return $alias;
  }

  /**
   * With no alias this returns null rather than an empty pair of backquotes; with alias "n" it
   * returns `n`.
   */
  @Override
  public String getEscapedTableAlias() {
    return $alias != null ? ("`" + $alias + "`") : null;
  }

  /**
   * With alias "n" this yields `SC_Notification` AS `n`; without an alias it yields only the
   * escaped table name.
   */
  @Override
  public String getSelectFromTableClause() {
    return "`SC_Notification`" + ($alias != null ? (" AS `" + $alias + "`") : "");
  }

  /**
   * The table declares no key of its own, so the key reported is SQLite's implicit _rowid_,
   * defined in the constructor.
   */
  @Override
  public ColumnDef<SC_Notification, Long> getPrimaryKey() {
    return _rowid_;
  }

  @Override
  public List<ColumnDef<SC_Notification, ?>> getColumns() {
    return Arrays.asList(reqCode, sid, ukey, type, isSend, upddt);
  }

  @Override
  public String[] getDefaultResultColumns() {
    return $defaultResultColumns;
  }

  @Override
  public List<String> getCreateIndexStatements() {
    return Collections.emptyList();
  }

  /**
   * Maps onConflict codes to SQLite conflict clauses: 0 adds nothing, and 1 to 5 add OR ROLLBACK,
   * ABORT, FAIL, IGNORE and REPLACE; any other code throws IllegalArgumentException. For example,
   * code 4 gives "INSERT OR IGNORE INTO ...". withoutPrimaryKey changes nothing, because the
   * column list never includes a key.
   */
  @Override
  public String getInsertStatement(final int onConflict, final boolean withoutPrimaryKey) {
    StringBuilder _builder = new StringBuilder();
    _builder.append("INSERT");
    switch(onConflict) {
      case 0:
      break;
      case 1:
        _builder.append(" OR ROLLBACK");
      break;
      case 2:
        _builder.append(" OR ABORT");
      break;
      case 3:
        _builder.append(" OR FAIL");
      break;
      case 4:
        _builder.append(" OR IGNORE");
      break;
      case 5:
        _builder.append(" OR REPLACE");
      break;
      default:
      throw new IllegalArgumentException(("Invalid OnConflict algorithm: " + onConflict));
    }
    // There are six placeholders, one per column in getColumns order; convertToArgs and bindArgs
    // fill them by the same positions.
    _builder.append(" INTO `SC_Notification` (`reqCode`,`sid`,`ukey`,`type`,`isSend`,`upddt`) VALUES (?,?,?,?,?,?)");
    String sql = _builder.toString();
    return sql;
  }

  /**
   * ContentValues keys are the bare column names without backquotes, and the two int fields are
   * boxed before put.
   */
  @Override
  public ContentValues convertToContentValues(final OrmaConnection conn,
      final SC_Notification model, final boolean withoutPrimaryKey) {
    ContentValues _result = new ContentValues();
    _result.put("reqCode", Integer.valueOf(model.reqCode));
    _result.put("sid", model.sid);
    _result.put("ukey", model.ukey);
    _result.put("type", model.type);
    _result.put("isSend", Integer.valueOf(model.isSend));
    _result.put("upddt", model.upddt);
    ContentValues values = _result;
    return values;
  }

  /**
   * Fills the six values in placeholder order. It throws IllegalArgumentException when sid, ukey,
   * type or upddt is null, because the table declares every column NOT NULL; the two int fields
   * cannot be null.
   */
  @Override
  public Object[] convertToArgs(final OrmaConnection conn, final SC_Notification model,
      final boolean withoutPrimaryKey) {
    Object[] _result = new Object[6];
    _result[0] = model.reqCode;
    if (model.sid == null) {
      throw new IllegalArgumentException("SC_Notification.sid must not be null, or use @Nullable to declare it as NULL");
    }
    _result[1] = model.sid;
    if (model.ukey == null) {
      throw new IllegalArgumentException("SC_Notification.ukey must not be null, or use @Nullable to declare it as NULL");
    }
    _result[2] = model.ukey;
    if (model.type == null) {
      throw new IllegalArgumentException("SC_Notification.type must not be null, or use @Nullable to declare it as NULL");
    }
    _result[3] = model.type;
    _result[4] = model.isSend;
    if (model.upddt == null) {
      throw new IllegalArgumentException("SC_Notification.upddt must not be null, or use @Nullable to declare it as NULL");
    }
    _result[5] = model.upddt;
    Object[] args = _result;
    return args;
  }

  /**
   * Binds by 1-based position, so index n here matches array slot n-1 in convertToArgs; reqCode
   * and isSend are widened to long for bindLong.
   */
  @Override
  public void bindArgs(final OrmaConnection conn, final DatabaseStatement stmt,
      final SC_Notification model, final boolean withoutPrimaryKey) {
    stmt.bindLong(1, model.reqCode);
    stmt.bindString(2, model.sid);
    stmt.bindString(3, model.ukey);
    stmt.bindString(4, model.type);
    stmt.bindLong(5, model.isSend);
    stmt.bindLong(6, model.upddt);
  }

  /**
   * The offset lets this read rows whose SC_Notification columns don't start at index 0. With
   * offset 3, reqCode comes from column 3 and upddt from column 8. Columns must arrive in default
   * result column order.
   */
  @Override
  public SC_Notification newModelFromCursor(final OrmaConnection conn, final Cursor cursor,
      final int _offset) {
    SC_Notification _model = new SC_Notification();
    _model.reqCode = cursor.getInt(0 + _offset);
    _model.sid = cursor.getString(1 + _offset);
    _model.ukey = cursor.getString(2 + _offset);
    _model.type = cursor.getString(3 + _offset);
    _model.isSend = cursor.getInt(4 + _offset);
    _model.upddt = cursor.getLong(5 + _offset);
    return _model;
  }

  @Override
  public String getCreateTableStatement() {
    // Every column is NOT NULL, which the null checks in convertToArgs mirror, and no primary key
    // is declared.
    return "CREATE TABLE `SC_Notification` (`reqCode` INTEGER NOT NULL, `sid` TEXT NOT NULL, `ukey` TEXT NOT NULL, `type` TEXT NOT NULL, `isSend` INTEGER NOT NULL, `upddt` INTEGER NOT NULL)";
  }

  @Override
  public String getDropTableStatement() {
    return "DROP TABLE IF EXISTS `SC_Notification`";
  }

  @Override
  public String getEscapedTableName() {
    return "`SC_Notification`";
  }

  @Override
  public String getTableName() {
    return "SC_Notification";
  }

  public SC_Notification_Schema() {
    this(null);
  }

  /**
   * Construct a Schema with aliased column paths.
   */
  public SC_Notification_Schema(final Aliases.ColumnPath path) {
    // A null path, as passed by the no-argument constructor, leaves the schema without an alias.
    this.$alias = path != null ? path.getAlias() : null;
    // The row id has no field on the model, so get and getSerialized throw NoValueException; only
    // reading it from a cursor works.
    this._rowid_ = new ColumnDef<SC_Notification, Long>(this, "_rowid_", long.class, "INTEGER", ColumnDef.PRIMARY_KEY | ColumnDef.AUTO_VALUE){
      @Override
      public Long get(SC_Notification model) {
        throw new NoValueException("Missing @PrimaryKey definition");
      }
      @Override
      public Long getSerialized(SC_Notification model) {
        throw new NoValueException("Missing @PrimaryKey definition");
      }
      @Override
      public Long getFromCursor(OrmaConnection conn, Cursor cursor,
          int offset) {
        return Long.valueOf(cursor.getLong(offset));
      }
    };
    // Each ordinary column passes flag 0, unlike the key and auto-value flags on _rowid_. get and
    // getSerialized both return the model field unchanged, since no column needs type conversion.
    this.reqCode = new ColumnDef<SC_Notification, Integer>(this, "reqCode", int.class, "INTEGER", 0){
      @Override
      public Integer get(SC_Notification model) {
        return Integer.valueOf(model.reqCode);
      }

      @Override
      public Integer getSerialized(SC_Notification model) {
        return Integer.valueOf(model.reqCode);
      }

      @Override
      public Integer getFromCursor(OrmaConnection conn, Cursor cursor, int offset) {
        return Integer.valueOf(cursor.getInt(offset));
      }
    };
    this.sid = new ColumnDef<SC_Notification, String>(this, "sid", String.class, "TEXT", 0){
      @Override
      public String get(SC_Notification model) {
        return model.sid;
      }

      @Override
      public String getSerialized(SC_Notification model) {
        return model.sid;
      }

      @Override
      public String getFromCursor(OrmaConnection conn, Cursor cursor, int offset) {
        return cursor.getString(offset);
      }
    };
    this.ukey = new ColumnDef<SC_Notification, String>(this, "ukey", String.class, "TEXT", 0){
      @Override
      public String get(SC_Notification model) {
        return model.ukey;
      }

      @Override
      public String getSerialized(SC_Notification model) {
        return model.ukey;
      }

      @Override
      public String getFromCursor(OrmaConnection conn, Cursor cursor, int offset) {
        return cursor.getString(offset);
      }
    };
    this.type = new ColumnDef<SC_Notification, String>(this, "type", String.class, "TEXT", 0){
      @Override
      public String get(SC_Notification model) {
        return model.type;
      }

      @Override
      public String getSerialized(SC_Notification model) {
        return model.type;
      }

      @Override
      public String getFromCursor(OrmaConnection conn, Cursor cursor, int offset) {
        return cursor.getString(offset);
      }
    };
    this.isSend = new ColumnDef<SC_Notification, Integer>(this, "isSend", int.class, "INTEGER", 0){
      @Override
      public Integer get(SC_Notification model) {
        return Integer.valueOf(model.isSend);
      }

      @Override
      public Integer getSerialized(SC_Notification model) {
        return Integer.valueOf(model.isSend);
      }

      @Override
      public Integer getFromCursor(OrmaConnection conn, Cursor cursor, int offset) {
        return Integer.valueOf(cursor.getInt(offset));
      }
    };
    // upddt is declared with Long.class, where the int columns use int.class, matching the boxed
    // field on the model.
    this.upddt = new ColumnDef<SC_Notification, Long>(this, "upddt", Long.class, "INTEGER", 0){
      @Override
      public Long get(SC_Notification model) {
        return model.upddt;
      }

      @Override
      public Long getSerialized(SC_Notification model) {
        return model.upddt;
      }

      @Override
      public Long getFromCursor(OrmaConnection conn, Cursor cursor, int offset) {
        return Long.valueOf(cursor.getLong(offset));
      }
    };
    // Filled after every column definition exists, since it calls getQualifiedName on each; its
    // order is the one newModelFromCursor reads by.
    $defaultResultColumns = new String[] {
      reqCode.getQualifiedName(),
      sid.getQualifiedName(),
      ukey.getQualifiedName(),
      type.getQualifiedName(),
      isSend.getQualifiedName(),
      upddt.getQualifiedName()
    };
  }

  private final String[] $defaultResultColumns;

  public final ColumnDef<SC_Notification, Long> _rowid_;

  public final ColumnDef<SC_Notification, Integer> reqCode;

  public final ColumnDef<SC_Notification, String> sid;

  public final ColumnDef<SC_Notification, String> ukey;

  public final ColumnDef<SC_Notification, String> type;

  public final ColumnDef<SC_Notification, Integer> isSend;

  public final ColumnDef<SC_Notification, Long> upddt;
}
