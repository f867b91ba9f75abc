package com.telsalix;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HexFormat;

/**
 * The connection to the database and the result set of the last query.
 */
public class CmnAccessObjects {

	private CmnProps cp = null;
	private Connection conn = null;
	private ResultSet rs = null;
	private int columnCount = 0;
	private ArrayList<String> columnNameList = null;
	private ArrayList<String> columnTypeNameList = null;
	private ArrayList<Integer> isNullableList = null;
	// java.sql.Types of the kept result's columns; they stay known after closeRecordSet.
	private int[] columnTypes = null;
	private String tableName = null;
	private ArrayList<Boolean> inclList = null;
	private ArrayList<Boolean> maskList = null;
	private int recCount = 0;

	public CmnAccessObjects(CmnProps cp) {
		this.cp = cp;
	}

	public Connection connect() throws SQLException {
		conn = DriverManager.getConnection(cp.url, cp.user, cp.pass);
		return conn;
	}

	public void disconnect() throws SQLException {
		conn.close();
	}

	public void commit() throws SQLException {
		conn.commit();
	}

	public void rollback() throws SQLException {
		conn.rollback();
	}

	public void select(String sql) throws SQLException {
		setRecordSet(conn.createStatement().executeQuery(sql));
	}

	public PreparedStatement prepareSql(String sql) throws SQLException {
		return conn.prepareStatement(sql);
	}

	public void executeSql(PreparedStatement ps) throws SQLException {
		setRecordSet(ps.executeQuery());
	}

	// Keeps the result set and the description of its columns.
	private void setRecordSet(ResultSet resultSet) throws SQLException {
		rs = resultSet;
		ResultSetMetaData md = rs.getMetaData();
		columnCount = md.getColumnCount();
		columnNameList = new ArrayList<String>();
		columnTypeNameList = new ArrayList<String>();
		isNullableList = new ArrayList<Integer>();
		columnTypes = new int[columnCount];
		for (int i = 0; i < columnCount; i++) {
			columnNameList.add(md.getColumnName(i + 1));
			columnTypeNameList.add(md.getColumnTypeName(i + 1));
			isNullableList.add(md.isNullable(i + 1));
			columnTypes[i] = md.getColumnType(i + 1);
		}
	}

	/**
	 * All rows of the kept result in one list, row by row; SQL NULL as "".
	 */
	public ArrayList<String> getArrayList() throws SQLException {
		ArrayList<String> list = new ArrayList<String>();
		while (rs.next()) {
			for (int i = 1; i <= columnCount; i++) {
				String value = rs.getString(i);
				list.add(value == null ? "" : value);
			}
		}
		return list;
	}

	public int getColumnCount() {
		return columnCount;
	}

	public ArrayList<String> getArrayColumnNameList() {
		return columnNameList;
	}

	public ArrayList<String> getArrayColumnTypeNameList() {
		return columnTypeNameList;
	}

	public ArrayList<Integer> getArrayIsNullableList() {
		return isNullableList;
	}

	public void closeRecordSet() throws SQLException {
		rs.close();
	}

	private boolean isBinary(int type) {
		return type == Types.BINARY || type == Types.VARBINARY || type == Types.LONGVARBINARY || type == Types.BLOB;
	}

	/**
	 * Sets parameter i+1 to values[dataPos[i]] for the kept result's column colPos[i]: an empty
	 * value as NULL, a binary column from hex digits, any other converted to the column's type.
	 */
	public void setColString(PreparedStatement ps, String[] values, int i, int[] colPos, int[] dataPos) throws SQLException {
		String value = values[dataPos[i]];
		int type = columnTypes[colPos[i]];
		if (value.equals("")) {
			ps.setNull(i + 1, type);
		} else if (isBinary(type)) {
			ps.setBytes(i + 1, HexFormat.of().parseHex(value));
		} else {
			ps.setObject(i + 1, value, type);
		}
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public void setArrayColumnInclList(ArrayList<Boolean> inclList) {
		this.inclList = inclList;
	}

	public void setArrayColumnMaskList(ArrayList<Boolean> maskList) {
		this.maskList = maskList;
	}

	/**
	 * Writes every row of the kept result the way RapideUnloader writes the header: included
	 * columns only, NULL empty, binary as hex digits, a masked value as one * a character.
	 */
	public void getRecordToPrint(PrintWriter pw, int firstCol, int lastCol) throws SQLException {
		String quote = cp.isQuotation ? "\"" : "";
		recCount = 0;
		while (rs.next()) {
			for (int j = firstCol; j <= lastCol; j++) {
				if (inclList.get(j)) {
					String value;
					if (isBinary(columnTypes[j])) {
						byte[] bytes = rs.getBytes(j + 1);
						value = bytes == null ? "" : HexFormat.of().formatHex(bytes);
					} else {
						value = rs.getString(j + 1);
						value = value == null ? "" : value;
					}
					if (maskList.get(j)) {
						value = "*".repeat(value.length());
					}
					CmnUtils.deepPrint("[" + recCount + "]" + tableName + "." + columnNameList.get(j) + "='" + value + "'");

					if (j == firstCol) {
						pw.print(quote);
					}
					pw.print(value);
					if (j == lastCol) {
						pw.print(quote + cp.lineSeparator);
					} else {
						pw.print(quote + cp.delimiter + quote);
					}
				}
			}
			recCount++;
		}
	}

	public int getRecCount() {
		return recCount;
	}
}
