/*
 * Maps ExamStartTime models to the ExamStartTime SQLite table for DBFlow, with a text id as
 * primary key and an integer startTime. It supplies the SQL for creating the table and for insert,
 * update and delete. It binds model fields into those statements in matching positions and loads
 * rows back from a cursor. Lookups, updates and deletes all select by id.
 */
package ir.brabetix.madyar.Entities.exam;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public final class ExamStartTime_Table extends ModelAdapter<ExamStartTime> {


  public static final Property<String> id = new Property<>(ExamStartTime.class, "id");

  public static final Property<Long> startTime = new Property<>(ExamStartTime.class, "startTime");

  /**
   * Same order as the columns of the insert query: id, then startTime.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id, startTime};

  @Override
  public final Class<ExamStartTime> getModelClass() {
    return ExamStartTime.class;
  }

  @Override
  public final Property getProperty(String columnName) {
    // Quoting first lets both "id" and "`id`" match; any unknown name throws
    // IllegalArgumentException.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`id`":
        return id;
      case "`startTime`":
        return startTime;
      default:
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void bindToInsertValues(ContentValues contentValues, ExamStartTime model) {
    contentValues.put("`id`", model.id );
    contentValues.put("`startTime`", model.startTime );
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, ExamStartTime model, int start) {
    // With start 0, id binds to position 1 and startTime to position 2. A null id is sent as SQL
    // NULL by bindStringOrNull.
    statement.bindStringOrNull(start+1, model.id);
    statement.bindLong(start+2, model.startTime);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, ExamStartTime model) {
    // id is bound twice, once for SET and once for WHERE. For id "a" and startTime 1000 the binds
    // are "a", 1000, "a", so an update rewrites startTime and never changes the key.
    statement.bindStringOrNull(1, model.id);
    statement.bindLong(2, model.startTime);
    statement.bindStringOrNull(3, model.id);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, ExamStartTime model) {
    // Fills the single id placeholder of getDeleteStatementQuery.
    statement.bindStringOrNull(1, model.id);
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, ExamStartTime model) {
    // A missing or NULL column gives null for id and 0 for startTime instead of an error.
    model.id = cursor.getStringOrDefault("id");
    model.startTime = cursor.getLongOrDefault("startTime");
  }

  @Override
  public final boolean exists(ExamStartTime model, DatabaseWrapper wrapper) {
    // True when at least one row has the model's id, since getPrimaryConditionClause compares id
    // only.
    return SQLite.selectCountOf()
    .from(ExamStartTime.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(ExamStartTime model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(id.eq(model.id));
    return clause;
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `ExamStartTime`(`id`,`startTime`) VALUES (?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // SQLite INTEGER holds up to eight bytes, so any long startTime is stored without loss.
    return "CREATE TABLE IF NOT EXISTS `ExamStartTime`(`id` TEXT, `startTime` INTEGER, PRIMARY KEY(`id`))";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `ExamStartTime` WHERE `id`=?";
  }

  @Override
  public final String getTableName() {
    return "`ExamStartTime`";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `ExamStartTime` SET `id`=?,`startTime`=? WHERE `id`=?";
  }

  public ExamStartTime_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final ExamStartTime newInstance() {
    return new ExamStartTime();
  }
}
