/*
 * Checks unloader output. The first test writes a table with a two-column key using quotation, key
 * order, a table filter and a mask list, then compares the file text exactly. The second test
 * unloads a table from the MY database, empties it, loads the file back with the loader, and
 * expects the same rows as before.
 */
package com.telsalix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class RapideUnloaderTest {

	@Test
	void writesHeaderAndRowsInKeyOrderQuotedAndMasked() throws Exception {
		// The rows are inserted out of key order so that sorting shows in the output.
		TestDb.exec(TestDb.PG, "drop table if exists un_two",
			"create table un_two(k1 int, k2 varchar(5), v varchar(10), n int, primary key(k1, k2))",
			"insert into un_two values (2, 'a', 'x', 5), (1, 'b', null, null), (1, 'a', 'abc', 6)");
		// Properties turns \n into a newline, and the lower-case table name matches because
		// getList upper-cases the filter.
		TestDb.write("config/db.properties", "un.url=" + TestDb.PG + "\nun.user=postgres\nun.quotation=true\nun.order=true\n"
			+ "un.line.separator=\\n\nun.incl.tables=un_two\nun.incl.cols.mask=UN_TWO.V,UN_TWO.N\n");

		RapideUnloader.main(new String[] {"un"});

		// The folder is output/UN_yyyyMMddHHmm; output/ did not exist on the first run.
		Path folder;
		try (Stream<Path> folders = Files.list(Path.of("output"))) {
			// The prefix UN_ plus fixed-width timestamp digits makes the greatest name the latest
			// run.
			folder = folders.filter(p -> p.getFileName().toString().startsWith("UN_")).max(Path::compareTo).get();
		}
		// Rows come sorted by k1 and then k2. The test expects V as stars of the same length
		// ('abc' gives ***, 'x' gives *), NULL as "", and the int N unchanged although it is
		// listed.
		assertEquals("\"k1\",\"k2\",\"v\",\"n\"\n\"1\",\"a\",\"***\",\"6\"\n\"1\",\"b\",\"\",\"\"\n\"2\",\"a\",\"*\",\"5\"\n",
			Files.readString(folder.resolve("un_two.csv")));
	}

	@Test
	void roundTripThroughLoaderOnMariaDb() throws Exception {
		TestDb.exec(TestDb.MY, "drop table if exists rt_emp",
			"create table rt_emp(id int primary key, name varchar(40), note text, hired date, salary numeric(8,2), data blob)",
			"insert into rt_emp values (1, 'Ann', 'line1\nline2', '2024-01-02', 100.5, x'00ff'), (2, 'Bob', null, null, null, null)");
		// out.folder and in.folder are the same, so the loader reads what the unloader wrote.
		TestDb.write("config/db.properties", "rt.url=" + TestDb.MY + "\nrt.user=root\nrt.incl.tables=RT_EMP\n"
			+ "rt.out.folder=rt\nrt.in.folder=rt\n");
		Files.createDirectories(Path.of("rt"));
		// hex(data) lets the blob compare as text.
		String select = "select id, name, note, hired, salary, hex(data) from rt_emp order by id";
		String before = TestDb.rows(TestDb.MY, select);

		RapideUnloader.main(new String[] {"rt"});
		// Deleting rows instead of dropping the table keeps its columns for the load.
		TestDb.exec(TestDb.MY, "delete from rt_emp");
		RapideLoader.main(new String[] {"rt"});

		// The match has to cover NULLs, the embedded newline, the date, the decimal and the blob
		// bytes.
		assertEquals(before, TestDb.rows(TestDb.MY, select));
	}
}
