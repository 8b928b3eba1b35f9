/*
 * Saves beans to a private SQLite database opened through the Context, one table per class worked
 * out by reflection. Every save, update, delete and find call creates that table first if it is
 * missing. Rows come back through Cursor reads, and any failure is rethrown as DbException.
 */
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 代替 xUtils 2 的 DbUtils（原库不可用）：用 Android 的 SQLite 按反射保存 bean。
 * 每个 bean 类一张表（表名为类的全名，点换成下划线），第一次用到时建表；每个非 static、非 transient 字段一列
 * （int/long/boolean 为 INTEGER，float/double 为 REAL，其他为 String.valueOf 的 TEXT）。
 * 主键为标了 @Id 的字段，否则为 id 字段；int/long 的主键自增（有 @NoAutoIncrement 时除外），保存后把生成的 id 写回对象。
 */
public class DbUtils {

	public interface DbUpgradeListener {
		void onUpgrade(DbUtils db, int oldVersion, int newVersion);
	}

	private final SQLiteDatabase database;
	private boolean allowTransaction;
	private boolean debug;

	private DbUtils(SQLiteDatabase database) {
		this.database = database;
	}

	/**
	 * Each call opens the database again and returns a new object, whereas xUtils 2 keeps one
	 * cached instance per database name.
	 */
	public static DbUtils create(Context context, String dbName, int dbVersion, DbUpgradeListener listener) {
		DbUtils db = new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
		int oldVersion = db.database.getVersion();
		if (oldVersion != dbVersion) {
			// With no listener, an older version number is simply overwritten and the tables are
			// kept; xUtils 2 drops every table in that case.
			if (oldVersion != 0 && listener != null) {
				listener.onUpgrade(db, oldVersion, dbVersion);
			}
			db.database.setVersion(dbVersion);
		}
		return db;
	}

	/** 为 true 时 saveAll、saveOrUpdateAll 在一个事务里执行 */
	public DbUtils configAllowTransaction(boolean allowTransaction) {
		this.allowTransaction = allowTransaction;
		return this;
	}

	/** 为 true 时打印执行的 SQL */
	public DbUtils configDebug(boolean debug) {
		this.debug = debug;
		return this;
	}

	public static String getTableName(Class<?> entityType) {
		return entityType.getName().replace('.', '_');
	}

	public void save(Object entity) throws DbException {
		try {
			insert(entity);
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public void saveAll(List<?> entities) throws DbException {
		beginTransaction();
		try {
			for (Object entity : entities) {
				insert(entity);
			}
			setTransactionSuccessful();
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			endTransaction();
		}
	}

	/** 表里已有同主键的行时更新，否则插入 */
	public void saveOrUpdate(Object entity) throws DbException {
		try {
			insertOrUpdate(entity);
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public void saveOrUpdateAll(List<?> entities) throws DbException {
		beginTransaction();
		try {
			for (Object entity : entities) {
				insertOrUpdate(entity);
			}
			setTransactionSuccessful();
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			endTransaction();
		}
	}

	/** 按主键更新；不给列名时更新全部列 */
	public void update(Object entity, String... updateColumnNames) throws DbException {
		try {
			updateRow(entity, null, updateColumnNames);
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	/** 更新满足条件的行（主键列不动）；不给列名时更新全部列 */
	public void update(Object entity, WhereBuilder whereBuilder, String... updateColumnNames) throws DbException {
		try {
			updateRow(entity, whereBuilder, updateColumnNames);
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	/** 按主键删除 */
	public void delete(Object entity) throws DbException {
		try {
			Class<?> type = entity.getClass();
			createTable(type);
			execute("DELETE FROM \"" + getTableName(type) + "\" WHERE " + keyWhere(entity, key(columns(type))));
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
		try {
			createTable(entityType);
			execute("DELETE FROM \"" + getTableName(entityType) + "\" WHERE " + whereBuilder);
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public void deleteAll(Class<?> entityType) throws DbException {
		try {
			createTable(entityType);
			execute("DELETE FROM \"" + getTableName(entityType) + "\"");
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	/** 没有结果时返回 null */
	public <T> T findFirst(Selector selector) throws DbException {
		List<T> list = findAll(selector);
		return list.isEmpty() ? null : list.get(0);
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> findAll(Selector selector) throws DbException {
		try {
			Class<?> type = selector.getEntityType();
			// A missing table is created here and an empty list is returned, whereas xUtils 2's
			// findAll returns null when the class's table does not exist.
			createTable(type);
			List<T> list = new ArrayList<T>();
			String sql = selector.toString();
			if (debug) {
				LogUtils.d(sql);
			}
			Cursor cursor = database.rawQuery(sql, null);
			try {
				while (cursor.moveToNext()) {
					list.add((T) read(cursor, type));
				}
			} finally {
				cursor.close();
			}
			return list;
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public void dropTable(Class<?> entityType) throws DbException {
		try {
			execute("DROP TABLE IF EXISTS \"" + getTableName(entityType) + "\"");
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	private void insert(Object entity) throws Exception {
		Class<?> type = entity.getClass();
		createTable(type);
		List<Field> fields = columns(type);
		Field key = key(fields);
		boolean auto = key != null && isAutoIncrement(key);
		long id = database.insertOrThrow(getTableName(type), null, values(entity, fields, auto ? key : null));
		if (debug) {
			LogUtils.d("INSERT INTO " + getTableName(type) + ", id " + id);
		}
		// Here save also writes the generated key back into the bean; xUtils 2 does that only in
		// saveBindingId, not in save.
		if (auto) {
			if (key.getType() == long.class || key.getType() == Long.class) {
				key.set(entity, id);
			} else {
				key.set(entity, (int) id);
			}
		}
	}

	private void insertOrUpdate(Object entity) throws Exception {
		Class<?> type = entity.getClass();
		createTable(type);
		Field key = key(columns(type));
		boolean exists = false;
		if (key != null) {
			Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM \"" + getTableName(type) + "\" WHERE " + keyWhere(entity, key), null);
			try {
				exists = cursor.moveToFirst() && cursor.getInt(0) > 0;
			} finally {
				cursor.close();
			}
		}
		if (exists) {
			updateRow(entity, null);
		} else {
			insert(entity);
		}
	}

	private void updateRow(Object entity, WhereBuilder whereBuilder, String... columnNames) throws Exception {
		Class<?> type = entity.getClass();
		createTable(type);
		List<Field> fields = columns(type);
		Field key = key(fields);
		List<String> only = Arrays.asList(columnNames);
		List<Field> updated = new ArrayList<Field>();
		for (Field field : fields) {
			if (field != key && (only.isEmpty() || only.contains(field.getName()))) {
				updated.add(field);
			}
		}
		String where = whereBuilder != null ? whereBuilder.toString() : keyWhere(entity, key);
		if (debug) {
			LogUtils.d("UPDATE " + getTableName(type) + " WHERE " + where);
		}
		database.update(getTableName(type), values(entity, updated, null), where, null);
	}

	private void createTable(Class<?> type) {
		List<Field> fields = columns(type);
		Field key = key(fields);
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(getTableName(type)).append("\" (");
		for (int i = 0; i < fields.size(); i++) {
			Field field = fields.get(i);
			sql.append(i > 0 ? ", \"" : "\"").append(field.getName()).append("\" ");
			if (field == key && isAutoIncrement(key)) {
				sql.append("INTEGER PRIMARY KEY AUTOINCREMENT");
			} else {
				sql.append(sqlType(field.getType()));
				if (field == key) {
					sql.append(" PRIMARY KEY");
				}
			}
		}
		execute(sql.append(')').toString());
	}

	private void execute(String sql) {
		if (debug) {
			LogUtils.d(sql);
		}
		database.execSQL(sql);
	}

	private void beginTransaction() {
		if (allowTransaction) {
			database.beginTransaction();
		}
	}

	private void setTransactionSuccessful() {
		if (allowTransaction) {
			database.setTransactionSuccessful();
		}
	}

	private void endTransaction() {
		if (allowTransaction) {
			database.endTransaction();
		}
	}

	/** 非 static、非 transient 的字段，连同父类的 */
	private static List<Field> columns(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				int modifiers = field.getModifiers();
				if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()) {
					field.setAccessible(true);
					fields.add(field);
				}
			}
		}
		return fields;
	}

	/** 标了 @Id 的字段，否则 id 字段 */
	private static Field key(List<Field> fields) {
		for (Field field : fields) {
			if (field.isAnnotationPresent(Id.class)) {
				return field;
			}
		}
		for (Field field : fields) {
			if (field.getName().equals("id")) {
				return field;
			}
		}
		return null;
	}

	private static boolean isAutoIncrement(Field key) {
		Class<?> t = key.getType();
		return (t == int.class || t == Integer.class || t == long.class || t == Long.class)
				&& !key.isAnnotationPresent(NoAutoIncrement.class);
	}

	private static String keyWhere(Object entity, Field key) throws IllegalAccessException {
		return WhereBuilder.b(key.getName(), "=", key.get(entity)).toString();
	}

	private static String sqlType(Class<?> t) {
		if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == boolean.class || t == Boolean.class) {
			return "INTEGER";
		}
		if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
			return "REAL";
		}
		return "TEXT";
	}

	private static ContentValues values(Object entity, List<Field> fields, Field skip) throws IllegalAccessException {
		ContentValues values = new ContentValues();
		for (Field field : fields) {
			if (field == skip) {
				continue;
			}
			String name = field.getName();
			Object value = field.get(entity);
			if (value == null) {
				values.putNull(name);
			} else if (value instanceof Float || value instanceof Double) {
				values.put(name, ((Number) value).doubleValue());
			} else if (value instanceof Integer || value instanceof Long) {
				values.put(name, ((Number) value).longValue());
			} else if (value instanceof Boolean) {
				values.put(name, (Boolean) value ? 1 : 0);
			} else {
				values.put(name, String.valueOf(value));
			}
		}
		return values;
	}

	/** 游标当前行转成对象；TEXT 存的其他类型不读回 */
	private static Object read(Cursor cursor, Class<?> type) throws Exception {
		Object entity = type.newInstance();
		for (Field field : columns(type)) {
			int index = cursor.getColumnIndex(field.getName());
			if (index < 0 || cursor.isNull(index)) {
				continue;
			}
			Class<?> t = field.getType();
			if (t == int.class || t == Integer.class) {
				field.set(entity, cursor.getInt(index));
			} else if (t == long.class || t == Long.class) {
				field.set(entity, cursor.getLong(index));
			} else if (t == float.class || t == Float.class) {
				field.set(entity, cursor.getFloat(index));
			} else if (t == double.class || t == Double.class) {
				field.set(entity, cursor.getDouble(index));
			} else if (t == boolean.class || t == Boolean.class) {
				field.set(entity, cursor.getInt(index) != 0);
			} else if (t == String.class) {
				field.set(entity, cursor.getString(index));
			}
		}
		return entity;
	}
}
