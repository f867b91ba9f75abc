/*
 * Runs the loader against the local PostgreSQL database with the ld settings and checks the
 * resulting tables. A good file must load its types, a quoted embedded newline, empty fields as
 * NULL and hex text as bytes. A file with one bad row must leave its table empty, and a file named
 * in another case must still reach its table. The second test checks splitting, name matching and
 * the NAME.key lookup order of CmnProps.
 */
package com.telsalix;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class RapideLoaderTest {

	@Test
	void loadsGoodFileAndRollsBackMismatchedFile() throws Exception {
		// Dropping first lets the test run again on a database left by an earlier run.
		TestDb.exec(TestDb.PG, "drop table if exists ld_emp, ld_odd, ld_case, ld_void",
			"create table ld_emp(id int primary key, name varchar(40), note text, hired date, salary numeric(8,2), data bytea)",
			"create table ld_odd(a int, b varchar(5))", "create table ld_case(a int)", "create table ld_void(a int)");
		// A batch size of 2 makes the three-row file cross a batch boundary.
		TestDb.write("config/db.properties", "ld.url=" + TestDb.PG + "\nld.user=postgres\nld.quotation=true\nld.batch.count=2\n");
		TestDb.write("input/LD/ld_emp.csv", "\"id\",\"name\",\"note\",\"hired\",\"salary\",\"data\"\n"
			+ "\"1\",\"Ann\",\"line1\nline2\",\"2024-01-02\",\"100.50\",\"00ff\"\n"
			+ "\"2\",\"Bob\",\"\",\"\",\"\",\"\"\n"
			+ "\"3\",\"Cy\",\"x\",\"2024-03-04\",\"7\",\"10\"\n");
		// The first row has one field too many.
		TestDb.write("input/LD/ld_odd.csv", "\"a\",\"b\"\n\"1\",\"x\",\"y\"\n\"2\",\"y\"\n\"3\",\"z\"\n");
		// A file named in another case, and an empty file, which the load passes over.
		TestDb.write("input/LD/Ld_Case.csv", "\"a\"\n\"1\"\n");
		TestDb.write("input/LD/ld_void.csv", "");

		// The argument ld makes the ld.* keys apply.
		RapideLoader.main(new String[] {"ld"});

		// Row 2 shows that empty fields load as NULL. Salary 7 reads back as 7.00 because of
		// numeric(8,2), and "10" becomes the single byte 0x10.
		assertEquals("1|Ann|line1\nline2|2024-01-02|100.50|00ff\n2|Bob|null|null|null|null\n3|Cy|x|2024-03-04|7.00|10\n",
			TestDb.rows(TestDb.PG, "select id, name, note, hired, salary, encode(data, 'hex') from ld_emp order by id"));
		// Zero rows even though rows 2 and 3 are well formed: the bad first row leaves none of the
		// file's rows in the table.
		assertEquals("0\n", TestDb.rows(TestDb.PG, "select count(*) from ld_odd"));
		assertEquals("1\n", TestDb.rows(TestDb.PG, "select a from ld_case"));
	}

	@Test
	void splitMatchAndSettingsLookup() throws Exception {
		assertArrayEquals(new String[] {"a", "", ""}, CmnUtils.split("a,,", ","));
		// The delimiter is matched as literal text, so "|" is not a regex alternation and the "."
		// stays inside the piece.
		assertArrayEquals(new String[] {"a.b", "c"}, CmnUtils.split("a.b|c", "|"));

		String[] list = {"EMP", "EMP.ID"};
		assertTrue(CmnUtils.isMatch(list, "EMP", "ID"));
		assertFalse(CmnUtils.isMatch(list, "EMP", "NAME"));
		// Matching is exact, so a prefix such as EM does not count.
		assertFalse(CmnUtils.isMatch(list, "EM"));

		// The x.* keys override the plain ones only when the name x is given; "\\t" in the Java
		// source writes \t into the file.
		TestDb.write("config/db.properties", "url=" + TestDb.PG + "\ndelimiter=;\nincl.tables= emp , two\n"
			+ "x.url=" + TestDb.MY + "\nx.delimiter=\\t\nz.url=jdbc:none://localhost/test\n");
		CmnProps cp = new CmnProps();
		cp.setProperty("x");
		// x.url is the mysql url, which gives index 4.
		assertEquals(4, cp.dbType);
		assertEquals("\t", cp.delimiter);
		assertArrayEquals(new String[] {"EMP", "TWO"}, cp.inclTablesArray);
		cp = new CmnProps();
		// With no name, only plain keys count: the postgresql url gives 3, and the delimiter is
		// ";".
		cp.setProperty(null);
		assertEquals(3, cp.dbType);
		assertEquals(";", cp.delimiter);
		assertThrows(Exception.class, () -> new CmnProps().setProperty("z"));
	}
}
