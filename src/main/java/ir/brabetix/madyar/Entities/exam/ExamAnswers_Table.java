/*
 * Maps ExamAnswers models to the ExamAnswers SQLite table for DBFlow. It exposes the three columns
 * as properties and binds model fields into insert, update and delete statements in the positions
 * of the SQL strings it returns. It also reads rows back into models from a cursor. Existence
 * checks, updates and deletes all key on examId alone, so examId decides which row a model belongs
 * to, whatever its userId.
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

public final class ExamAnswers_Table extends ModelAdapter<ExamAnswers> {


  public static final Property<Integer> examId = new Property<>(ExamAnswers.class, "examId");

  public static final Property<Integer> userId = new Property<>(ExamAnswers.class, "userId");

  public static final Property<String> answersJson = new Property<>(ExamAnswers.class, "answersJson");

  /**
   * Lists the column properties in the same order as the columns of the insert query.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{examId, userId, answersJson};

  @Override
  public final Class<ExamAnswers> getModelClass() {
    return ExamAnswers.class;
  }

  @Override
  public final Property getProperty(String columnName) {
    // quoteIfNeeded wraps a bare name in backticks, so "examId" and "`examId`" reach the same
    // case. Any other name throws instead of returning null.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`examId`":
        return examId;
      case "`userId`":
        return userId;
      case "`answersJson`":
        return answersJson;
      default:
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void bindToInsertValues(ContentValues contentValues, ExamAnswers model) {
    contentValues.put("`examId`", model.examId );
    contentValues.put("`userId`", model.userId );
    contentValues.put("`answersJson`", model.answersJson );
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, ExamAnswers model, int start) {
    // The offsets follow the column order of getCompiledStatementQuery, so with start 0 examId
    // binds to 1, userId to 2 and answersJson to 3. bindStringOrNull sends SQL NULL when
    // answersJson is null.
    statement.bindLong(start+1, model.examId);
    statement.bindLong(start+2, model.userId);
    statement.bindStringOrNull(start+3, model.answersJson);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, ExamAnswers model) {
    // Positions 1 to 3 fill the SET list and position 4 fills the WHERE clause. For examId 5 and
    // userId 9 the binds are 5, 9, answersJson, 5, so the row is found and rewritten under the
    // same key.
    statement.bindLong(1, model.examId);
    statement.bindLong(2, model.userId);
    statement.bindStringOrNull(3, model.answersJson);
    statement.bindLong(4, model.examId);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, ExamAnswers model) {
    // Binds the single placeholder of getDeleteStatementQuery, so a delete removes the row with
    // this examId whatever its userId.
    statement.bindLong(1, model.examId);
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, ExamAnswers model) {
    // The OrDefault reads return 0 for the ints, or null for the string, instead of failing when a
    // column is absent or NULL.
    model.examId = cursor.getIntOrDefault("examId");
    model.userId = cursor.getIntOrDefault("userId");
    model.answersJson = cursor.getStringOrDefault("answersJson");
  }

  @Override
  public final boolean exists(ExamAnswers model, DatabaseWrapper wrapper) {
    // Counts rows that match getPrimaryConditionClause, which uses examId only, and reports true
    // when at least one is found.
    return SQLite.selectCountOf()
    .from(ExamAnswers.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(ExamAnswers model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(examId.eq(model.examId));
    return clause;
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `ExamAnswers`(`examId`,`userId`,`answersJson`) VALUES (?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // examId alone is the primary key. The table also declares a UNIQUE pair on examId and userId
    // that resolves conflicts with REPLACE.
    return "CREATE TABLE IF NOT EXISTS `ExamAnswers`(`examId` INTEGER, `userId` INTEGER, `answersJson` TEXT, UNIQUE(`examId`,`userId`) ON CONFLICT REPLACE, PRIMARY KEY(`examId`))";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `ExamAnswers` WHERE `examId`=?";
  }

  @Override
  public final String getTableName() {
    return "`ExamAnswers`";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `ExamAnswers` SET `examId`=?,`userId`=?,`answersJson`=? WHERE `examId`=?";
  }

  public ExamAnswers_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final ExamAnswers newInstance() {
    return new ExamAnswers();
  }
}
