/*
 * Loads the connection, file and filter settings from config/db.properties into public fields that
 * the other classes read, so setProperty has to run before any of them is used. A NAME.key entry
 * overrides the plain key when the program is given a database name. The url prefix picks one
 * index, dbType, and that index selects the quote characters and query texts from the parallel
 * per-database arrays. Comma lists become upper-cased arrays with a flag that is true when the
 * array is non-null. The debug and deep settings are copied into static flags on CmnUtils.
 */
package com.telsalix;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

/**
 * Settings from config/db.properties, and what depends on the database type.
 */
public class CmnProps {

	/**
	 * The position of a name is the dbType index used by every parallel array below; for example
	 * "jdbc:postgresql:..." gives 3 and "jdbc:mysql:..." gives 4.
	 */
	public static final String[] DB_TYPE_NAME = {"oracle", "sqlserver", "db2", "postgresql", "mysql"};
	/**
	 * Indexed by dbType like the other arrays, with the same terminator for all five.
	 */
	public static final String[] SQL_TERMINATOR = {";", ";", ";", ";", ";"};
	/**
	 * Opening and closing identifier quotes by dbType: brackets for sqlserver and backticks for
	 * mysql, double quotes otherwise.
	 */
	private static final String[] SQL_QUOTED_S = {"\"", "[", "\"", "\"", "`"};
	private static final String[] SQL_QUOTED_E = {"\"", "]", "\"", "\"", "`"};

	// Scripts at the root of a DDL folder.
	public static final String[] SQL_FILE_NAME = {
		"TABLES.sql", "DROP_TABLES.sql", "COMMENTS.sql", "PRIMARY_KEYS.sql", "DROP_PRIMARY_KEYS.sql",
		"UNIQUE_KEYS.sql", "DROP_UNIQUE_KEYS.sql", "INDEXES.sql", "DROP_INDEXES.sql", "VIEWS.sql",
		"DROP_VIEWS.sql", "PROCEDURES.sql", "DROP_PROCEDURES.sql", "SEQUENCES.sql", "DROP_SEQUENCES.sql",
		"SYNONYMS.sql", "DROP_SYNONYMS.sql", "FOREIGN_KEYS.sql", "DROP_FOREIGN_KEYS.sql"};

	// The tables of the connected user or schema, ordered by name.
	private static final String[] T_SQL = {
		"select table_name from user_tables order by table_name",
		"select table_name from information_schema.tables where table_schema = schema_name() and table_type = 'BASE TABLE' order by table_name",
		"select tabname from syscat.tables where tabschema = current schema and type = 'T' order by tabname",
		"select table_name from information_schema.tables where table_schema = current_schema() and table_type = 'BASE TABLE' order by table_name",
		"select table_name from information_schema.tables where table_schema = database() and table_type = 'BASE TABLE' order by table_name"};

	// Table name and one primary key column a row, in key order; NULL for a table without a key.
	private static final String INFORMATION_SCHEMA_TK_SQL =
		"select t.table_name, k.column_name from information_schema.tables t"
		+ " left join information_schema.table_constraints c on c.table_schema = t.table_schema"
		+ " and c.table_name = t.table_name and c.constraint_type = 'PRIMARY KEY'"
		+ " left join information_schema.key_column_usage k on k.constraint_schema = c.constraint_schema"
		+ " and k.constraint_name = c.constraint_name and k.table_name = c.table_name"
		+ " where t.table_schema = %s and t.table_type = 'BASE TABLE'"
		+ " order by t.table_name, k.ordinal_position";
	/**
	 * Each entry returns the same two columns as INFORMATION_SCHEMA_TK_SQL. Entries 1 and 3 fill
	 * its schema placeholder, the oracle entry reads the user_ views and needs no schema filter,
	 * and the mysql entry joins key_column_usage directly on the constraint name PRIMARY.
	 */
	private static final String[] TK_SQL = {
		"select t.table_name, k.column_name from user_tables t"
		+ " left join user_constraints c on c.table_name = t.table_name and c.constraint_type = 'P'"
		+ " left join user_cons_columns k on k.constraint_name = c.constraint_name and k.table_name = c.table_name"
		+ " order by t.table_name, k.position",
		String.format(INFORMATION_SCHEMA_TK_SQL, "schema_name()"),
		"select t.tabname, k.colname from syscat.tables t"
		+ " left join syscat.tabconst c on c.tabschema = t.tabschema and c.tabname = t.tabname and c.type = 'P'"
		+ " left join syscat.keycoluse k on k.tabschema = c.tabschema and k.tabname = c.tabname and k.constname = c.constname"
		+ " where t.tabschema = current schema and t.type = 'T'"
		+ " order by t.tabname, k.colseq",
		String.format(INFORMATION_SCHEMA_TK_SQL, "current_schema()"),
		"select t.table_name, k.column_name from information_schema.tables t"
		+ " left join information_schema.key_column_usage k on k.table_schema = t.table_schema"
		+ " and k.table_name = t.table_name and k.constraint_name = 'PRIMARY'"
		+ " where t.table_schema = database() and t.table_type = 'BASE TABLE'"
		+ " order by t.table_name, k.ordinal_position"};

	public String url = null;
	public String user = null;
	public String pass = null;
	/**
	 * Stays -1 until a url prefix matches, and setProperty throws if it is still negative.
	 */
	public int dbType = -1;
	public String sqlQuotedS = null;
	public String sqlQuotedE = null;
	public String tSql = null;
	public String tkSql = null;

	public String inFolder = null;
	public String outFolder = null;
	public String fileEncoding = null;
	public String fileExtension = null;
	public String delimiter = null;
	public boolean isQuotation = false;
	public String lineSeparator = null;
	public String inColLineSeparator = null;
	/**
	 * Parsed with Integer.parseInt, so a non-numeric setting throws NumberFormatException and ends
	 * setProperty.
	 */
	public int batchCount = 0;
	public boolean isOrder = false;
	public boolean isDrop = false;

	/**
	 * Each array is null when its setting is absent or blank, and the matching is-flag is true
	 * exactly when the array is non-null.
	 */
	public String inclTables = null;
	public String exclTables = null;
	public String[] inclTablesArray = null;
	public String[] exclTablesArray = null;
	public boolean isInclTables = false;
	public boolean isExclTables = false;
	public String[] inclColsArray = null;
	public String[] exclColsArray = null;
	public boolean isInclCols = false;
	public boolean isExclCols = false;
	public String[] inclColsMaskArray = null;
	public String[] exclColsMaskArray = null;
	public boolean isInclColsMask = false;
	public boolean isExclColsMask = false;
	/**
	 * True when either mask list is given.
	 */
	public boolean isMask = false;

	private Properties props = new Properties();
	private String database = null;

	/**
	 * Reads config/db.properties. Each key is looked up as NAME.key first, then as key.
	 *
	 * @param database the program's argument, or null
	 */
	public void setProperty(String database) throws Exception {
		// Must be assigned before the first getValue, which builds the NAME.key lookups from it.
		this.database = database;
		// The path is relative to the working directory. Loading through a UTF-8 Reader keeps
		// non-ASCII values as written, while Properties escapes still apply: "x.delimiter=\t" in
		// the file becomes a tab character.
		try (Reader reader = new InputStreamReader(new FileInputStream("config/db.properties"), "UTF-8")) {
			props.load(reader);
		}

		// With no url at all the value is null, no prefix matches, and the error below shows
		// [null].
		url = getValue("url", null);
		user = getValue("user", "");
		pass = getValue("pass", "");
		// The loop does not stop at a match, but with the trailing colon the five prefixes are
		// distinct, so at most one matches.
		for (int i = 0; i < DB_TYPE_NAME.length; i++) {
			if (url != null && url.startsWith("jdbc:" + DB_TYPE_NAME[i] + ":")) {
				dbType = i;
			}
		}
		if (dbType < 0) {
			throw new Exception("接続先のデータベースが対象外です。[" + url + "]");
		}
		sqlQuotedS = SQL_QUOTED_S[dbType];
		sqlQuotedE = SQL_QUOTED_E[dbType];
		tSql = T_SQL[dbType];
		tkSql = TK_SQL[dbType];

		inFolder = getValue("in.folder", null);
		outFolder = getValue("out.folder", null);
		fileEncoding = getValue("file.encoding", "UTF-8");
		fileExtension = getValue("file.extension", "csv");
		delimiter = getValue("delimiter", ",");
		// Boolean.parseBoolean is true only for "true" in any letter case; any other text silently
		// means false.
		isQuotation = Boolean.parseBoolean(getValue("quotation", "false"));
		lineSeparator = getValue("line.separator", System.lineSeparator());
		inColLineSeparator = getValue("in.col.line.separator", "\n");
		batchCount = Integer.parseInt(getValue("batch.count", "1000"));
		isOrder = Boolean.parseBoolean(getValue("order", "false"));
		isDrop = Boolean.parseBoolean(getValue("drop", "false"));
		// These are static, so the last setProperty call sets debug and deep printing for the
		// whole process.
		CmnUtils.isDebug = Boolean.parseBoolean(getValue("debug", "false"));
		CmnUtils.isDeep = Boolean.parseBoolean(getValue("deep", "false"));

		inclTables = getValue("incl.tables", null);
		exclTables = getValue("excl.tables", null);
		inclTablesArray = getList(inclTables);
		exclTablesArray = getList(exclTables);
		isInclTables = inclTablesArray != null;
		isExclTables = exclTablesArray != null;
		inclColsArray = getList(getValue("incl.cols", null));
		exclColsArray = getList(getValue("excl.cols", null));
		isInclCols = inclColsArray != null;
		isExclCols = exclColsArray != null;
		inclColsMaskArray = getList(getValue("incl.cols.mask", null));
		exclColsMaskArray = getList(getValue("excl.cols.mask", null));
		isInclColsMask = inclColsMaskArray != null;
		isExclColsMask = exclColsMaskArray != null;
		isMask = isInclColsMask || isExclColsMask;
	}

	// NAME.key before key; with no NAME only key counts.
	private String getValue(String key, String defaultValue) {
		String value = null;
		// An existing NAME.key wins even when its value is empty, so a blank override hides the
		// plain key. With name x, x.delimiter=\t is used over delimiter=;, and with no name the
		// result is ";".
		if (database != null) {
			value = props.getProperty(database + "." + key);
		}
		if (value == null) {
			// The default applies only when neither key exists.
			value = props.getProperty(key, defaultValue);
		}
		return value;
	}

	// Comma-separated entries, trimmed and upper-cased; null when there is none.
	private String[] getList(String value) {
		// A null or blank setting gives null rather than an empty array, which the is-flags rely
		// on.
		if (CmnUtils.isEmpty(value)) {
			return null;
		}
		// Empty pieces are kept, so "a,,b" gives three entries, the middle one "". " emp , two"
		// gives {"EMP", "TWO"}, so entries only match names compared in upper case.
		String[] items = CmnUtils.split(value, ",");
		for (int i = 0; i < items.length; i++) {
			items[i] = items[i].trim().toUpperCase();
		}
		return items;
	}
}
