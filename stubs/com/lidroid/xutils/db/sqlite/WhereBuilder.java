/*
 * Joins conditions with AND; numbers and booleans (1 or 0) go in bare, and other values are quoted
 * with their quotes doubled.
 */
package com.lidroid.xutils.db.sqlite;

/**
 * 代替 xUtils 2 的 WhereBuilder（原库不可用）：拼出 SQL 的 where 条件，如 "userid" = 3 AND "fileName" = 'a'。
 * 运算符 "==" 与 "=" 同为相等，其他运算符原样使用。
 */
public class WhereBuilder {

	private final StringBuilder sql = new StringBuilder();

	private WhereBuilder() {
	}

	public static WhereBuilder b(String columnName, String op, Object value) {
		WhereBuilder where = new WhereBuilder();
		where.append(columnName, op, value);
		return where;
	}

	public WhereBuilder and(String columnName, String op, Object value) {
		sql.append(" AND ");
		append(columnName, op, value);
		return this;
	}

	private void append(String columnName, String op, Object value) {
		sql.append('"').append(columnName).append("\" ").append("==".equals(op) ? "=" : op).append(' ');
		if (value instanceof Number) {
			sql.append(value);
		} else if (value instanceof Boolean) {
			sql.append((Boolean) value ? 1 : 0);
		} else {
			sql.append('\'').append(String.valueOf(value).replace("'", "''")).append('\'');
		}
	}

	@Override
	public String toString() {
		return sql.toString();
	}
}
