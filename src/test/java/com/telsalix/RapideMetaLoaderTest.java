/*
 * Runs the metadata loader twice on a folder of DDL scripts with drop set: scripts inside the
 * TABLES, VIEWS and PROCEDURES folders, and root scripts with names from CmnProps.SQL_FILE_NAME. A
 * row inserted between the runs must be gone afterwards, which shows the second run dropped and
 * recreated the tables. The checks then find the keys, index, view and function. The second test
 * captures standard output to check that a mysql url is refused before the start message.
 */
package com.telsalix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class RapideMetaLoaderTest {

	@Test
	void createsEveryObjectAndRecreatesWithDrop() throws Exception {
		String dir = "input/DDL_META/";
		TestDb.write("config/db.properties", "meta.url=" + TestDb.PG + "\nmeta.user=postgres\nmeta.drop=true\n");
		// The second statement spans two lines, and both tables must end up created.
		TestDb.write(dir + "TABLES/ML.sql", "create table ml_dept(id int, name varchar(20));\n"
			+ "create table ml_staff(id int,\n dept_id int);\n");
		TestDb.write(dir + "PRIMARY_KEYS.sql", "alter table ml_dept add primary key (id);\nalter table ml_staff add primary key (id);\n");
		TestDb.write(dir + "INDEXES.sql", "create index ml_staff_ix on ml_staff(dept_id);\n");
		TestDb.write(dir + "FOREIGN_KEYS.sql", "alter table ml_staff add constraint ml_staff_fk foreign key (dept_id) references ml_dept(id);\n");
		TestDb.write(dir + "VIEWS/ML_V.sql", "create view ml_v as select s.id, d.name from ml_staff s join ml_dept d on d.id = s.dept_id;\n");
		// The body contains semicolons inside the $$ quoting and the file has no final one, yet
		// ml_count must exist and run afterwards.
		TestDb.write(dir + "PROCEDURES/ML_COUNT.sql", "create function ml_count() returns bigint as $$\nbegin\n"
			+ "  return (select count(*) from ml_dept);\nend;\n$$ language plpgsql\n");
		TestDb.write(dir + "DROP_VIEWS.sql", "drop view ml_v;\n");
		TestDb.write(dir + "DROP_PROCEDURES.sql", "drop function ml_count;\n");
		// ml_staff is dropped first because its foreign key references ml_dept; the view is
		// dropped by its own script.
		TestDb.write(dir + "DROP_TABLES.sql", "drop table ml_staff;\ndrop table ml_dept;\n");

		RapideMetaLoader.main(new String[] {"meta"});
		TestDb.exec(TestDb.PG, "insert into ml_dept values (1, 'a')");
		// With drop=true this run removes and recreates the tables, so the row inserted above must
		// be gone.
		RapideMetaLoader.main(new String[] {"meta"});

		// 0 means ml_dept is empty after the second run.
		assertEquals("0\n", TestDb.rows(TestDb.PG, "select ml_count()"));
		// CHECK rows are left out, under which PostgreSQL lists the NOT NULL that a primary key
		// adds.
		assertEquals("ml_dept|PRIMARY KEY\nml_staff|FOREIGN KEY\nml_staff|PRIMARY KEY\n", TestDb.rows(TestDb.PG,
			"select table_name, constraint_type from information_schema.table_constraints"
			+ " where table_name like 'ml%' and constraint_type <> 'CHECK' order by 1, 2"));
		assertEquals("ml_staff_ix\n", TestDb.rows(TestDb.PG, "select indexname from pg_indexes where indexname = 'ml_staff_ix'"));
		assertEquals("ml_v\n", TestDb.rows(TestDb.PG, "select table_name from information_schema.views where table_name = 'ml_v'"));
	}

	@Test
	void refusesMysqlBeforeConnecting() throws Exception {
		TestDb.write("config/db.properties", "mysql.url=" + TestDb.MY + "\n");
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush is on, and the charset matches the decoding below.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			RapideMetaLoader.main(new String[] {"mysql"});
		} finally {
			System.setOut(out);
		}
		String text = printed.toString("UTF-8");
		// The refusal names the database argument in brackets, not the url.
		assertTrue(text.contains("データベースが対象外です。[mysql]"), text);
		// The missing start message shows the refusal came before the load began.
		assertFalse(text.contains("メタデータロードを開始しました。"), text);
	}
}
