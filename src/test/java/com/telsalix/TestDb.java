package com.telsalix;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Test helper: the two local databases, and the files a test writes in its working directory
 * (target/test-run).
 */
class TestDb {

	static final String PG = "jdbc:postgresql://localhost:5432/test";
	static final String MY = "jdbc:mysql://localhost:3306/test";

	static void write(String path, String text) throws IOException {
		Path file = Path.of(path);
		if (file.getParent() != null) {
			Files.createDirectories(file.getParent());
		}
		Files.writeString(file, text);
	}

	static Connection connect(String url) throws SQLException {
		return DriverManager.getConnection(url, url.equals(PG) ? "postgres" : "root", "");
	}

	static void exec(String url, String... sqls) throws SQLException {
		try (Connection conn = connect(url); Statement st = conn.createStatement()) {
			for (String sql : sqls) {
				st.execute(sql);
			}
		}
	}

	// The rows of a query, one line a row, values joined by |.
	static String rows(String url, String sql) throws SQLException {
		StringBuilder sb = new StringBuilder();
		try (Connection conn = connect(url); Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			while (rs.next()) {
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					sb.append(i > 1 ? "|" : "").append(rs.getString(i));
				}
				sb.append("\n");
			}
		}
		return sb.toString();
	}
}
