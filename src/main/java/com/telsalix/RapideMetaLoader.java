/*
 * Loads database metadata by running SQL script files against a connection built from CmnProps
 * settings. main passes the optional database argument to metaLoad. metaLoad picks the input
 * folder and, when isDrop is set, runs six drop scripts whose errors are ignored. It then runs, in
 * order, the table scripts, six fixed scripts, the view scripts and the procedure scripts.
 * executeSqlFile reads one file, turns it into statements for the configured dbType and executes
 * them; outside a drop run, a failure stops the load, triggers a rollback, and the connection is
 * still closed.
 */
package com.telsalix;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * <pre>
 * [ファイル名]
 *     RapideMetaLoader
 *
 * [プロダクト名]
 *     telsalix
 * </pre>
 *
 */
public class RapideMetaLoader {

	/**
	 * Optional database name from the command line; it goes to CmnProps.setProperty and, when no
	 * input folder is configured, names the DDL_ folder.
	 */
	private String database = null;

	/**
	 * メイン処理
	 *
	 * @param args 入力引数
	 */
	public static void main(String args[]) {
		// metaLoad catches its own exceptions, so this catch mostly covers failures while
		// constructing the loader.
		try {

			if (args.length > 0) {
				new RapideMetaLoader(args[0]).metaLoad();
			} else {
				new RapideMetaLoader(null).metaLoad();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * アルゴリズム(コンストラクタ)
	 *
	 * <pre>
	 * 処理概要<br/>
	 *     入力引数をプロパティに設定
	 * </pre>
	 * @param database 入力引数
	 */
	RapideMetaLoader(String database) {
		this.database = database;
	}

	/**
	 * <pre>
	 * 処理概要<br/>
	 *     入力元フォルダのSQLファイルを実行してメタデータをロードする
	 * </pre>
	 *
	 */
	private void metaLoad() {
		CmnProps cp = null;
		CmnAccessObjects ca = null;
		PreparedStatement ps = null;
		File sqlFileDir = null;
		String fileName = null;
		BufferedReader br = null;
		String metaDirPath = null;

		try {

			cp = new CmnProps();
			// setProperty must run first, because dbType, inFolder, isDrop and the other settings
			// below are read from cp afterwards.
			cp.setProperty(database);

			// メタデータが対象のデータベースかチェック
			if(cp.dbType > 3 || cp.dbType < 0) {
				// Only dbType values 0 to 3 pass; anything else ends the run before a connection
				// is opened.
				throw new Exception("データベースが対象外です。[" + CmnProps.DB_TYPE_NAME[cp.dbType] + "]");
			}

			// 入力先フォルダが指定されている場合とされていない場合で場合分け
			if (cp.inFolder != null) {

				// A configured inFolder is used as given.
				metaDirPath = cp.inFolder;
				sqlFileDir = new File(metaDirPath);

			} else {

				// Without inFolder the path is input/DDL_ plus the upper-cased argument, e.g.
				// input/DDL_ORACLE for "oracle"; with no argument the upper-cased DB_TYPE_NAME
				// entry for dbType is used.
				if (database != null) {
					metaDirPath = "input" + "/DDL_" + database.toUpperCase();
					sqlFileDir = new File(metaDirPath);
				} else {
					metaDirPath = "input" + "/DDL_" + CmnProps.DB_TYPE_NAME[cp.dbType].toUpperCase();
					sqlFileDir = new File(metaDirPath);
				}
			}

			CmnUtils.infoPrint("-->入力元フォルダ='" + sqlFileDir + "'");

			CmnUtils.infoPrint("メタデータロードを開始しました。");

			ca = new CmnAccessObjects(cp);
			ca.connect();

			// Drop scripts run with isDrop true, so statements that fail, for example on objects
			// that do not exist yet, are skipped instead of stopping the load.
			if (cp.isDrop) {
				executeSqlFile(ca, ps, sqlFileDir + "/" + CmnProps.SQL_FILE_NAME[18], cp, true, false);
				executeSqlFile(ca, ps, sqlFileDir + "/" + CmnProps.SQL_FILE_NAME[10], cp, true, false);
				executeSqlFile(ca, ps, sqlFileDir + "/" + CmnProps.SQL_FILE_NAME[12], cp, true, false);
				executeSqlFile(ca, ps, sqlFileDir + "/" + CmnProps.SQL_FILE_NAME[14], cp, true, false);
				executeSqlFile(ca, ps, sqlFileDir + "/" + CmnProps.SQL_FILE_NAME[16], cp, true, false);
				executeSqlFile(ca, ps, sqlFileDir + "/" + CmnProps.SQL_FILE_NAME[1], cp, true, false);
			}

			// テーブルをロード
			sqlFileDir = new File(metaDirPath + "/TABLES");
			// listFiles returns null when the folder is absent or unreadable, which just skips
			// this step; the file order is not fixed, so tables load in no set order.
			File files[] = sqlFileDir.listFiles();

			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					// fileName only feeds the progress message.
					fileName = CmnUtils.splitDot(files[i].getName())[0];
					executeSqlFile(ca, ps, sqlFileDir + "/" + files[i].getName(), cp, false, false);
					CmnUtils.infoPrint(String.format("%1$-42s", "[TABLE] " + fileName) + " メタデータがロードされました。");
				}
			}

			// These paths use metaDirPath, because sqlFileDir now points at TABLES; they run only
			// after every table file.
			executeSqlFile(ca, ps, metaDirPath + "/" + CmnProps.SQL_FILE_NAME[3], cp, false, false);
			executeSqlFile(ca, ps, metaDirPath + "/" + CmnProps.SQL_FILE_NAME[5], cp, false, false);
			executeSqlFile(ca, ps, metaDirPath + "/" + CmnProps.SQL_FILE_NAME[7], cp, false, false);
			executeSqlFile(ca, ps, metaDirPath + "/" + CmnProps.SQL_FILE_NAME[13], cp, false, false);
			executeSqlFile(ca, ps, metaDirPath + "/" + CmnProps.SQL_FILE_NAME[15], cp, false, false);
			executeSqlFile(ca, ps, metaDirPath + "/" + CmnProps.SQL_FILE_NAME[17], cp, false, false);

			// ビューをロード
			sqlFileDir = new File(metaDirPath + "/VIEWS");
			// Views come after tables, since a view can only be created over tables that already
			// exist.
			files = sqlFileDir.listFiles();

			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					fileName = CmnUtils.splitDot(files[i].getName())[0];
					executeSqlFile(ca, ps, sqlFileDir + "/" + files[i].getName(), cp, false, false);
					CmnUtils.infoPrint(String.format("%1$-42s", "[VIEW] " + fileName) + " メタデータがロードされました。");
				}
			}

			// ストアドプロシージャをロード
			sqlFileDir = new File(metaDirPath + "/PROCEDURES");
			files = sqlFileDir.listFiles();

			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					fileName = CmnUtils.splitDot(files[i].getName())[0];
					// isProcedure is true, so each procedure file is sent whole as one statement
					// and terminators inside its body are not split on.
					executeSqlFile(ca, ps, sqlFileDir + "/" + files[i].getName(), cp, false, true);
					CmnUtils.infoPrint(String.format("%1$-42s", "[PROCEDURE] " + fileName) + " メタデータがロードされました。");
				}
			}

			CmnUtils.infoPrint("メタデータロードを終了しました。");

		}  catch (SQLException e) {

			try {
				CmnUtils.errorPrint(e.toString());
				e.printStackTrace();

				// The chained exception is printed as well, since a driver may put the detailed
				// cause there.
				SQLException sqlEx = e.getNextException();
				if (sqlEx != null) {
					System.out.println(sqlEx.getMessage());
				}

				// Errors from the rollback itself are swallowed so the finally block still
				// disconnects.
				ca.rollback();

			} catch (Exception ex) {
			}

		} catch (Exception e) {

			try{
				CmnUtils.errorPrint(e.toString());
				e.printStackTrace();
				ca.rollback();
			} catch (Exception ex) {
			}

		} finally {
			try {
				// Runs on success and on failure, so the connection is always released.
				ca.disconnect();
				if(ps != null) { ps.close(); ps = null; }
				if(br != null) { br.close(); br = null; }
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Reads one script in cp.fileEncoding, builds a single text from its lines and executes it
	 * either whole (procedures) or split on the terminator for dbType; with isDrop, failing
	 * statements are ignored, otherwise the first failure is rethrown.
	 */
	private void executeSqlFile(CmnAccessObjects ca, PreparedStatement ps, String sqlFileName, CmnProps cp, boolean isDrop, boolean isProcedure) throws Exception {
		String[] items = null;
		BufferedReader br = null;
		String query = "";
		String currentLine = null;

		File sqlFile = new File(sqlFileName);
		// A missing file is skipped silently, so any of the fixed scripts may be absent.
		if (sqlFile.exists()) {

			br = new BufferedReader(new InputStreamReader(new FileInputStream(sqlFileName), cp.fileEncoding));

			// ファイルの内容をクエリにする
			while ((currentLine = br.readLine()) != null) {

				// SQL文のターミネータ対策
				if(cp.dbType == 1) {
					// 「GO」の行を除去して連結
					if(!currentLine.equals("GO")) {
						// For dbType 1, lines that are exactly GO are dropped, and every kept
						// line, including the first, is prefixed with lineSeparator.
						query += cp.lineSeparator + currentLine;
					}
				} else {
					// 先頭行以外は改行コードを挟んで連結
					if(!query.equals("")) {
						// For other types, lines are joined with lineSeparator and the first line
						// gets no prefix.
						query += cp.lineSeparator + currentLine;
					} else {
						query += currentLine ;
					}
				}
			}
			br.close();

			// ストアドはファイル全体を1文として実行
			if(isProcedure) {

				if(!query.equals("")) {
					try {
						// Carriage returns are removed so the statement carries only the remaining
						// line breaks.
						ps = ca.prepareSql(query.replaceAll("\r", ""));
						ps.executeUpdate();
						if (ps != null) {
							ps.close();
							ps = null;
						}
					} catch (Exception e) {
						if(ps != null) { ps.close(); ps = null; }
						// Only a drop run swallows the failure; otherwise it goes up to metaLoad,
						// which rolls back.
						if(!isDrop) {
							throw e;
						}
					}
				}
			} else {

				// 区切り文字に基づいて分割
				items = CmnUtils.split(query + cp.lineSeparator, CmnProps.SQL_TERMINATOR[cp.dbType]);

				// Pieces that are empty or consist only of lineSeparator, such as the remainder
				// after the last terminator, are not executed.
				for(int i=0; i<items.length; i++) {

					// 空文字が入っている場合や区切り文字が入っている場合は実行しない
					if(!CmnUtils.isEmpty(items[i]) && !items[i].equals(cp.lineSeparator)) {

						try {
							// Only dbType 0 strips carriage returns from each statement; other
							// types send the piece unchanged.
							if (cp.dbType == 0) {
								ps = ca.prepareSql(items[i].replaceAll("\r", ""));
							} else {
								ps = ca.prepareSql(items[i]);
							}
							ps.executeUpdate();
							if (ps != null) {
								ps.close();
								ps = null;
							}
						} catch (Exception e) {
							if(ps != null) { ps.close(); ps = null; }
							// Same rule as for procedures: ignored in drop runs, rethrown
							// otherwise.
							if(!isDrop) {
								throw e;
							}
						}
					}
				}
			}
		}
		return;
	}
}
