/*
 * Writes the rows of selected tables to delimited text files, one file per table. unload runs
 * cp.tkSql to get a flat list read as pairs of table name and sort column, and joins the sort
 * columns of consecutive rows for one table into an order by clause. Tables are then filtered by
 * include and exclude patterns. For each kept table it selects all rows, decides per column
 * whether to write it and whether to mask it, and writes a header line itself. It then hands the
 * open writer to CmnAccessObjects, which writes the records using the include and mask lists set
 * on it. Failures trigger a rollback, and the connection is always disconnected.
 */
package com.telsalix;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;

public class RapideUnloader {

	/**
	 * Optional database name from the command line, used for CmnProps.setProperty and for the
	 * default output folder name.
	 */
	private String database = null;

	/**
	 * メイン処理
	 *
	 * @param args 入力引数
	 */
	public static void main(String args[]) {
		try {

			if (args.length > 0) {
				new RapideUnloader(args[0]).unload();
			} else {
				new RapideUnloader(null).unload();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * コンストラクタ
	 *
	 * @param database 入力引数
	 */
	RapideUnloader(String database) {
		this.database = database;
	}

	/**
	 * <pre>
	 * 処理概要<br/>
	 *     対象テーブルのデータをファイルにアンロードする
	 * </pre>
	 *
	 */
	private void unload() {
		CmnProps cp = null;
		CmnAccessObjects ca = null;
		PreparedStatement ps = null;
		ArrayList<String> tableList;
		ArrayList<String> columnList;
		ArrayList<String> columnTypeList;
		ArrayList<Boolean> maskList;
		ArrayList<Boolean> inclList;
		String query = "";
		PrintWriter pw = null;
		int columnCount = 0;
		Boolean incl[] = null;
		int firstCol = 0;				// 行頭のカラム
		int lastCol = 0;				// 行末のカラム
		int orderCount = 0;				// ソート項目数
		String order = "";

		try {

			cp = new CmnProps();
			cp.setProperty(database);

			File outDir;

			// 出力先フォルダが指定されている場合とされていない場合で場合分け
			if (cp.outFolder != null) {

				// A configured output folder is used as given. Otherwise output/<NAME>_ plus
				// getYmdhm is made, with output itself where it does not exist yet.
				outDir = new File(cp.outFolder);

			} else {

				if (database != null) {
					outDir = new File("output" + "/" + database.toUpperCase() + "_" + CmnUtils.getYmdhm());
				} else {
					outDir = new File("output" + "/" + CmnProps.DB_TYPE_NAME[cp.dbType].toUpperCase() + "_" + CmnUtils.getYmdhm());
				}
				outDir.mkdirs();

			}

			CmnUtils.infoPrint("-->出力先フォルダ='" + outDir + "'");
			CmnUtils.infoPrint("データアンロードを開始しました。");

			ca = new CmnAccessObjects(cp);
			ca.connect();

			// テーブル一覧を取得する
			ca.select(cp.tkSql);
			// tableList holds every value of every result row in one flat list; columnCount is how
			// many values make up one row.
			tableList = ca.getArrayList();
			columnCount = ca.getColumnCount();

			// テーブル出力で使う変数の初期化
			orderCount = 0;
			// order collects the sort columns of the table being read and is cleared after each
			// table, so columns never carry over to the next table.
			order = "";

			CmnUtils.debugPrint("tables=" + tableList.size());

			for(int i=0; i<tableList.size(); i++)  {

				// ブレイク判定
				if ((i+1) % columnCount == 1) {

					// i is the first value of a row; with two values per row, i+2 is the next
					// row's table name, so a different name or i+2 reaching the end marks the
					// table's last row. Example: [A, id, A, seq, B, ""] collects id at i=0, adds
					// seq and selects A with order by id,seq at i=2, and selects B with no order
					// by at i=4.
					if(  (i + 2 < tableList.size() && !tableList.get(i).equals(tableList.get(i+2))) ||
						 i + 2 == tableList.size()) {

						// 入力元のテーブルが対象かどうかを判定し対象のテーブルのみ処理を実行
						if(cp.isInclTables && !CmnUtils.isMatch(cp.inclTablesArray, tableList.get(i).toUpperCase())) {

							// A table left out by the include patterns is skipped, and the sort
							// columns gathered for it are dropped.
							CmnUtils.debugPrint("cp.inclTables=" + cp.inclTables);
							CmnUtils.debugPrint("table=" + tableList.get(i) + "," +
							                    CmnUtils.isMatch(cp.inclTablesArray, tableList.get(i).toUpperCase()));

							orderCount = 0;
							order = "";

						} else if (cp.isExclTables && CmnUtils.isMatch(cp.exclTablesArray, tableList.get(i).toUpperCase())) {

							// Likewise for a table matched by the exclude patterns.
							CmnUtils.debugPrint("cp.exclTables=" + cp.exclTables);
							CmnUtils.debugPrint("table=" + tableList.get(i) + "," +
							                    CmnUtils.isMatch(cp.exclTablesArray, tableList.get(i).toUpperCase()));

							orderCount = 0;
							order = "";

						} else {

							// ソート順のカラムを追加
							if(!tableList.get(i + 1).equals("") && cp.isOrder) {

								// The first sort column starts the list, and later ones are
								// appended after a comma.
								if(orderCount == 0) {

									if(!tableList.get(i + 1).equals("")) {
										order = tableList.get(i+1);
									}

								} else {

									order +=  "," + tableList.get(i+1);

								}

								orderCount++;

							}

							// 検索SQL文作成
							if(cp.isOrder) {

								// With isOrder set but no sort column collected, the query has no
								// order by.
								if(!order.equals("")) {
									query = "select * from " +  tableList.get(i)  + " order by " + order;
								} else {
									query = "select * from " + tableList.get(i);
								}

							} else {

								query = "select * from " + tableList.get(i);

							}

							CmnUtils.debugPrint("i=" + i);
							CmnUtils.debugPrint(query);

							ps = ca.prepareSql(query);
							ca.executeSql(ps);
							// Column names and type names share index j with maskList and inclList
							// built below.
							columnList = ca.getArrayColumnNameList();
							columnTypeList = ca.getArrayColumnTypeNameList();
							maskList = new ArrayList<Boolean>();
							inclList = new ArrayList<Boolean>();

							// 出力するカラムを判定
							for(int j=0; j<columnList.size(); j++) {
								// 文字列型はマスキング項目として判定対象
								if(CmnUtils.isColString(columnTypeList.get(j))) {

									// Only string columns can be masked. With isMask, a column is
									// masked when it matches the include patterns (and not the
									// exclude patterns, if those are set), or when only exclude
									// patterns are set and it does not match them. With neither
									// list set, nothing is masked.
									if (cp.isMask == true) {
										if((cp.isInclColsMask == true  &&  cp.isExclColsMask == false  &&  CmnUtils.isMatch(cp.inclColsMaskArray, tableList.get(i).toUpperCase(),  columnList.get(j).toUpperCase())) ||
										   (cp.isInclColsMask == true  &&  cp.isExclColsMask == true &&  CmnUtils.isMatch(cp.inclColsMaskArray, tableList.get(i).toUpperCase(),  columnList.get(j).toUpperCase()) && !CmnUtils.isMatch(cp.exclColsMaskArray, tableList.get(i).toUpperCase(),  columnList.get(j).toUpperCase())) ||
										   (cp.isInclColsMask == false &&  cp.isExclColsMask == true  && !CmnUtils.isMatch(cp.exclColsMaskArray, tableList.get(i).toUpperCase(),  columnList.get(j).toUpperCase()))) {

											// マスク対象のカラム
											CmnUtils.debugPrint("Mask Column=" +  columnList.get(j).toUpperCase());
											maskList.add(true);

										} else {
											// マスク対象外のカラム
											maskList.add(false);
										}
									} else {
										maskList.add(false);
									}
								} else {
									maskList.add(false);
								}

								// The same include and exclude rule decides output, except that
								// with neither list set every column is written.
								if(cp.isInclCols == false && cp.isExclCols == false) {

									// 指定無しのときはすべての項目を出力
									inclList.add(true);

								} else if ((cp.isInclCols == true  &&  cp.isExclCols == false  &&  CmnUtils.isMatch(cp.inclColsArray, tableList.get(i).toUpperCase(),  columnList.get(j).toUpperCase())) ||
										   (cp.isInclCols == true  &&  cp.isExclCols == true &&  CmnUtils.isMatch(cp.inclColsArray, tableList.get(i).toUpperCase(),  columnList.get(j).toUpperCase()) && !CmnUtils.isMatch(cp.exclColsArray, tableList.get(i).toUpperCase(),  columnList.get(j).toUpperCase())) ||
										   (cp.isInclCols == false &&  cp.isExclCols == true  && !CmnUtils.isMatch(cp.exclColsArray, tableList.get(i).toUpperCase(),  columnList.get(j).toUpperCase()))) {

									// 出力するカラムを判定
									CmnUtils.debugPrint("column=" +  columnList.get(j).toUpperCase());
									inclList.add(true);

								} else {
									// 出力対象外のカラム
									inclList.add(false);
								}
							}

							// Boolean型の配列変数に入れ替え
							incl = inclList.toArray(new Boolean[0]);

							// 行頭のカラムを見つける
							for(firstCol=0; firstCol < incl.length-1; firstCol++) {
								// If no earlier column is included, firstCol stops at
								// incl.length-1, even when nothing is included at all; the lastCol
								// test below covers that case.
								if(incl[firstCol] == true) {
									break;
								}
							}

							// 行末のカラムを見つける
							for(lastCol=incl.length-1; lastCol >= 0; lastCol--) {
								// lastCol ends at -1 when no column is included.
								if(incl[lastCol] == true) {
									break;
								}
							}

							CmnUtils.debugPrint("firstCol=" + firstCol);
							CmnUtils.debugPrint("lastCol=" + lastCol);

							// These setters must run before getRecordToPrint, which uses the table
							// name and both lists while writing rows.
							ca.setTableName(tableList.get(i));
							ca.setArrayColumnInclList(inclList);
							ca.setArrayColumnMaskList(maskList);

							// A table with no columns to output gets no file, but its result set
							// is still closed below.
							if(lastCol >= 0) {
								// The file is named after the table with cp.fileExtension, written
								// in cp.fileEncoding.
								pw = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outDir+"/"+tableList.get(i)+"."+cp.fileExtension), cp.fileEncoding)));
								CmnUtils.infoPrinting(String.format("%1$-30s", tableList.get(i)));

								for(int j=0; j<columnList.size(); j++) {
									// Header example: columns ID, NAME, X with X excluded,
									// quotation on and delimiter ",": j=0 writes "ID and then ",",
									// j=1 writes NAME and then the closing quote and
									// lineSeparator, giving "ID","NAME".
									if (j == firstCol) {
										if (cp.isQuotation) {
											pw.print("\"" + columnList.get(j));
										} else {
											pw.print(columnList.get(j));
										}
									} else if (incl[j] == true) {
										pw.print(columnList.get(j));
									}

									// 行末のカラムを判定
									if (firstCol == lastCol && j == lastCol) {
										// 1カラムだけのときは最後に必ず改行

										if (cp.isQuotation) {
											pw.print("\"" + cp.lineSeparator);
										} else {
											pw.print("" + cp.lineSeparator);
										}

									} else if (j == lastCol) {
										// 最後のカラムの場合、改行
										if (cp.isQuotation) {
											pw.print("\"" + cp.lineSeparator);
										} else {
											pw.print("" + cp.lineSeparator);
										}

									} else if (incl[j] == true) {

										if (cp.isQuotation) {
											pw.print("\"" + cp.delimiter + "\"");
										} else {
											pw.print(cp.delimiter);
										}

									}
								}

								// Records are written with the same first and last column bounds
								// as the header.
								ca.getRecordToPrint(pw, firstCol, lastCol);
								pw.close();
								pw = null;

								// The count comes from CmnAccessObjects after writing, so it
								// reports the rows written to this file.
								System.out.println(String.format("%1$10d", ca.getRecCount()) + " 行 アンロードされました。");
							}
							// The result set and statement are closed per table before the next
							// one is read.
							ca.closeRecordSet();
							ps.close();

							orderCount = 0;
							order = "";

						}
					} else {

						// ソート順のカラムを追加
						if(!tableList.get(i + 1).equals("") && cp.isOrder) {

							// Not yet the table's last row: only its sort column is collected.
							if(orderCount == 0) {

								if(!tableList.get(i + 1).equals("")) {
									order = tableList.get(i+1);
								}

							} else {

								order +=  "," + tableList.get(i+1);

							}

							orderCount++;

						}
					}
				}
			}

			CmnUtils.infoPrint("データアンロードを終了しました。");

		}  catch (SQLException e) {

			try {

				CmnUtils.errorPrint(e.toString());
				e.printStackTrace();

				SQLException sqlEx = e.getNextException();
				if (sqlEx != null) {
					System.out.println(sqlEx.getMessage());
				}

				// Rollback errors are swallowed so that the finally block still runs.
				ca.rollback();

			} catch (Exception ex) {
			}

		} catch (Exception e) {

			try {
				CmnUtils.errorPrint(e.toString());
				e.printStackTrace();
				ca.rollback();
			} catch (Exception ex) {
			}

		} finally {

			try {

				// Disconnects in every case and closes a file left open by an error.
				ca.disconnect();

				if(ps != null) {
					ps.close();
					ps = null;
				}

				if(pw != null) {
					pw.close();
					pw = null;
				}

			} catch ( Exception e ) {
			}
		}
	}
}
