/*
 * Loads delimited text files from an input folder into same-named database tables, one file per
 * table, with each table committed separately. main passes an optional database name to the
 * constructor, and load reads the settings, picks the folder, connects with auto-commit off and
 * lists the tables. For each file it matches a table case-insensitively and reads column names and
 * types from an empty select. The file's header line then builds an INSERT over the header fields
 * that match columns and pass the column filters. Data lines, joined when a record spans several
 * lines, are bound and batched, or executed one by one for LOB tables.
 */
package com.telsalix;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * オブジェクト名：RapideLoader
 * パッケージ　  ：com.telsalix
 * 機能        　：rapideloadの主処理
 * 　　RapideLoader参照オブジェクト
 * ＝＝＝＝　標準オブジェクト　＝＝＝＝
 * java.io.BufferedReader
 * java.io.File
 * java.io.FileInputStream
 * java.io.InputStreamReader
 * java.sql.PreparedStatement
 * java.sql.SQLException
 * java.util.ArrayList
 * ＝＝＝＝　自作オブジェクト　＝＝＝＝
 * com.telsalix.CmnAccessObjects
 * com.telsalix.CmnProps
 * com.telsalix.CmnUtils
 * ＝＝＝＝　共有オブジェクト　＝＝＝＝
 * なし
 * ＝＝＝＝　内部クラス　＝＝＝＝
 * なし
 */

/***********************************************************************************************
 * 入力ファイルの形式
 *
 * 	先頭行はカラム名の見出し行、以降はデータ行になっている。
 *  区切り文字は設定ファイルで指定する。
 *  1レコードが複数行に渡る場合は行を結合して読み込む。
 *
 ***********************************************************************************************/
public class RapideLoader
{

	// コマンド引数で指定されたデータベース名を保持する
	private String m_strDatabase = null;

	/**
	 * メソッド名　：main
	 * 機能　　　　：エントリポイント
	 */
	public static void main(String[] args)
	{
		// Any exception thrown while building the loader or running load is only printed here; the
		// process does not signal failure in any other way.
		try
		{
			// コマンドラインパラメータを変数にセット
			if( args.length > 0 )
			{
				// The first argument, when given, names the database whose settings CmnProps
				// loads; any further arguments are ignored.
				new RapideLoader( args[0] ).load();
			}
			else
			{
				new RapideLoader( null ).load();
			}
		}
		catch( Exception e )
		{
			try
			{
				CmnUtils.errorPrint( e.toString() );
				e.printStackTrace();
			}
			catch( Exception ex )
			{
				ex.printStackTrace();
			}
		}
	}

	/**
	 * コンストラクタ
	 */
	RapideLoader( String strDatabase )
	{
		// May be null, in which case the folder name falls back to the configured database type.
		m_strDatabase = strDatabase;
	}

	/**
	 * メソッド名　：load()
	 * 機能　　　　：入力元フォルダのファイルを各テーブルにロードする
	 */
	private void load()
	{
		// データベース内容保存用
		CmnAccessObjects	cao = null;

		// Declared outside the try so the finally block can close whichever statement is still
		// open when an exception stops the load.
		PreparedStatement	pstmtSet = null;
		PreparedStatement	pstmtIns = null;

		// 入力ファイル読み込み用
		BufferedReader		br = null;

		// 読み込んだ1行
		String strRecord = null;

		// システム環境設定オブジェクト
		CmnProps cp = null;

		// 入力元フォルダ
		File filInFolder = null;

		// ロード対象のテーブル
		String tableName = null;

		// insert文の作成に利用するカラムの情報を保持する
		String[] strColmns = null;
		// strFields first holds the header fields, then the fields of each record waiting to be
		// inserted.
		String[] strFields = null;
		String[] strColDbTypes = null;
		Integer[] intColSizes = null;
		ArrayList arlColmns = null;
		ArrayList arlColDbTypes = null;
		ArrayList arlColSizes = null;
		// intCmnColPos[n] is the table column index and intDCmnColPos[n] is the file field index
		// for the n-th INSERT parameter; boolColPos marks which matched header fields pass the
		// column filters.
		int[] intCmnColPos = null;
		Boolean[] boolColPos = null;

		// デリミタ一致カラムの位置を保持する
		int[] intDCmnColPos = null;

		// intColCount is the table's column count and intColCount2 the header's field count; every
		// data record must end up with exactly intColCount2 fields.
		int intColCount = 0;
		int intColCount2 = 0;
		String strSql = null;
		// 1レコード分のカラムが揃ったかどうかを判定するフラグ
		boolean boolLineComp = false;

		boolean boolLOB = false;


		try
		{
			cp = new CmnProps();
			cp.setProperty( m_strDatabase );

			// 入力元フォルダを変数にセットする。
			if( cp.inFolder != null )
			{
				// Precedence is the configured folder, then input/ plus the upper-cased database
				// argument, then input/ plus the upper-cased database type name; for example the
				// argument orcl gives input/ORCL.
				filInFolder = new File( cp.inFolder );
			}
			else if( m_strDatabase != null )
			{
				filInFolder = new File( "input" + "/" + m_strDatabase.toUpperCase() );
			}
			else
			{
				filInFolder = new File( "input" + "/" + CmnProps.DB_TYPE_NAME[cp.dbType].toUpperCase() );
			}

			CmnUtils.infoPrint( "-->入力元フォルダ='" + filInFolder + "'" );

			CmnUtils.infoPrint( "データロードを開始しました。" );

			// データベースコネクション
			cao = new CmnAccessObjects( cp );

			// データベースに接続
			cao.connect().setAutoCommit( false );
			// テーブル一覧のレコードセットを取得
			cao.select( cp.tSql );

			// テーブル名一覧
			ArrayList arrTables = cao.getArrayList();
			// Field count from the most recent split, compared against the header count to decide
			// when a record is complete.
			int w_countD = 0;

			// テーブルごとにインサート文を生成し実行する
			File[] files = filInFolder.listFiles();
			// File.listFiles returns null when the path is not an existing directory, which is
			// reported as a missing folder below.
			if( files != null )
			{
				for( int intTblNo = 0 ; intTblNo < files.length ; intTblNo++ )
				{
					// The part before the first dot is taken as the table name.
					String[] strSpFile = CmnUtils.splitDot( files[intTblNo].getName() );
					tableName = strSpFile[0];

					// テーブルの存在有無確認
					tableLoop:
					for( int intBCnt = 0 ; intBCnt < arrTables.size() ; intBCnt++ )
					{
						// The name from the table list, not the file name, is used in the SQL, so
						// the file's letter case does not matter.
						if( tableName.toUpperCase().equals( ((String)arrTables.get( intBCnt )).toUpperCase() ) )
						{

							// 対象テーブル制御
							if( cp.isInclTables && !CmnUtils.isMatch( cp.inclTablesArray, tableName.toUpperCase() ) )
							{
								// A filtered table is skipped with continue; the file itself is
								// never opened.
								CmnUtils.debugPrint( "cp.inclTables=" + cp.inclTables );
								CmnUtils.debugPrint( "table=" + tableName + "," + CmnUtils.isMatch( cp.inclTablesArray, tableName.toUpperCase() ) );
								continue;
							}
							else if( cp.isExclTables && CmnUtils.isMatch( cp.exclTablesArray, tableName.toUpperCase() ) )
							{
								CmnUtils.debugPrint( "cp.exclTables=" + cp.exclTables );
								CmnUtils.debugPrint( "table=" + tableName + "," + CmnUtils.isMatch( cp.exclTablesArray, tableName.toUpperCase() ) );
								continue;
							}

							// 入力元ファイルを開く
							br = new BufferedReader( new InputStreamReader( new FileInputStream( files[intTblNo] ), cp.fileEncoding ) );

							// The query is run only to read column names and types. It and its
							// result set are closed right after.
							pstmtSet = cao.prepareSql( "select * from " + (String)arrTables.get( intBCnt ) );
							// Running the select only fills the column metadata read on the next
							// lines.
							cao.executeSql( pstmtSet );

							// カラム名一覧を取得
							arlColmns = cao.getArrayColumnNameList();

							// カラムタイプ一覧を取得
							arlColDbTypes = cao.getArrayColumnTypeNameList();
							arlColSizes = cao.getArrayIsNullableList();
							// SQLStmt作成の作業を行う為、変数を定義
							strColmns = (String[])arlColmns.toArray( new String[0] );

							// SQLStmt作成の作業を行う為、変数を定義
							strColDbTypes = (String[])arlColDbTypes.toArray( new String[0] );

							// SQLStmt作成の作業を行う為、変数を定義
							intColSizes = (Integer[])arlColSizes.toArray( new Integer[0] );

							// カラム数を取得
							intColCount = cao.getColumnCount();

							// テーブル側のカラム位置を保持する配列の作成
							intCmnColPos = new int[intColCount];
							// Reset so a header from a previous file cannot leak into this one.
							intDCmnColPos = null;

							// カラム一覧を取得する為に利用したレコードセットをクローズする。
							cao.closeRecordSet();
							pstmtSet.close();

							// テーブルごとの作業変数
							ArrayList arlColPos = new ArrayList();
							int intPutRecord = 0;
							int intLineCnt = 0;
							int w_count = 0;
							int intCCnt = 0;
							// intninc 1 means no record is waiting; 0 means strFields holds a
							// complete record to insert in this pass.
							int intninc = 1;
							String strMultiLine = "";
							boolLineComp = false;

							// LOB項目を判定
							boolLOB = false;
							// A single LOB column makes every row of the table go through
							// executeUpdate instead of the batch.
							for( int iCLOB = 0; iCLOB < strColDbTypes.length; iCLOB++ )
							{
								if( CmnUtils.isLob( strColDbTypes[iCLOB] ) )
								{
								boolLOB = true;
								}
							}

							CmnUtils.debugPrint( "LOB=" + boolLOB );

							// 入力元ファイルを1行ずつ読み込む
							while( (strRecord = br.readLine()) != null )
							{
								// 先頭行は見出し行
								if( intLineCnt == 0 )
								{

									// データ項目にデリミタを区切りに分割する。
									if( cp.isQuotation )
									{
										// With quoting the separator is quote, delimiter, quote,
										// so the outer quotes stay on the first and last fields;
										// they are stripped from header names at the comparison
										// below.
										strFields = CmnUtils.split( strRecord, "\"" + cp.delimiter + "\"" );
									}
									else
									{
										strFields = CmnUtils.split( strRecord, cp.delimiter );
									}
									// データ項目数をintColCount2に設定
									intColCount2 = strFields.length;

									// 見出しと一致したカラムの位置を保持する配列の作成
									intDCmnColPos = new int[strFields.length];

									CmnUtils.debugPrint( "TableName=" + tableName );

									for( int intCCnt1 = 0 ; intCCnt1 < strFields.length ; intCCnt1++ )
									{
										for( int intCCnt2 = 0 ; intCCnt2 < intColCount ; intCCnt2++ )
										{
											// Header names must equal column names exactly,
											// including case; header fields with no column are
											// left out of the INSERT, and only the first matching
											// column counts.
											if( strColmns[intCCnt2].equals( strFields[intCCnt1].replaceAll( "\"", "" ) ) )
											{
												if( cp.isInclCols || cp.isExclCols )
												{
													// A column is kept when only an include list exists
													// and it matches, when both lists exist and it
													// matches include but not exclude, or when only an
													// exclude list exists and it does not match.
													if( ( cp.isInclCols && !cp.isExclCols && CmnUtils.isMatch( cp.inclColsArray, tableName.toUpperCase(), strColmns[intCCnt2].toUpperCase() ) )
													||
													( cp.isInclCols && cp.isExclCols && CmnUtils.isMatch( cp.inclColsArray, tableName.toUpperCase(), strColmns[intCCnt2].toUpperCase() ) && !CmnUtils.isMatch( cp.exclColsArray, tableName.toUpperCase(), strColmns[intCCnt2].toUpperCase() ) )
													||
													!cp.isInclCols && cp.isExclCols && !CmnUtils.isMatch( cp.exclColsArray, tableName.toUpperCase(), strColmns[intCCnt2].toUpperCase() ) )
													{
														CmnUtils.debugPrint( "対象カラム=" + strColmns[intCCnt2].toUpperCase() );
														arlColPos.add( true );
													}
													else
													{
														arlColPos.add( false );
													}
												}
												else
												{
													arlColPos.add( true );
												}
												break;
											}
										}
									}

									// One flag per header field that matched a column, in header
									// order.
									boolColPos = (Boolean[])arlColPos.toArray( new Boolean[0] );

									// SQL文の作成を行う
									strSql = "INSERT INTO " + cp.sqlQuotedS + (String)arrTables.get( intBCnt ) + cp.sqlQuotedE + "(";

									for( int intCCnt3 = 0 ; intCCnt3 < strFields.length ; intCCnt3++ )
									{
										for( int intCCnt2 = 0 ; intCCnt2 < intColCount ; intCCnt2++ )
										{
											if( strColmns[intCCnt2].equals( strFields[intCCnt3].replaceAll( "\"", "" ) ) )
											{
												// intCCnt counts matched header fields in the same
												// order as the first pass, so it indexes the right
												// flag. For header ID,X,NAME over columns ID and
												// NAME, X is skipped, ID uses flag 0 and NAME flag
												// 1, giving file positions 0 and 2.
												if( boolColPos[intCCnt] )
												{
													if( w_count == 0 )
													{
														strSql = strSql + cp.sqlQuotedS + strColmns[intCCnt2] + cp.sqlQuotedE;
													}
													else
													{
														strSql = strSql + "," + cp.sqlQuotedS + strColmns[intCCnt2] + cp.sqlQuotedE;
													}
													// ここで取得したカラムの位置を保存しておく(このイテレータの位置ではなく既存の配列の位置が必要な為)
													intCmnColPos[w_count] = intCCnt2;
													intDCmnColPos[w_count] = intCCnt3;
													w_count++;
												}
												intCCnt++;
												break;
											}
										}
									}

									// w_countがゼロの場合、指定した区切り文字でのカラム数が0なのでこのテーブルは処理しない。
									if( w_count <= 0 )
									{
										// Nothing has been inserted yet; break tableLoop leaves
										// the table search and moves on to the next file.
										cao.rollback();
										CmnUtils.infoPrint( "指定した区切り文字でのカラム数が0です。スキップします。" );

										// 挿入元ファイルクローズ
										if( br != null )
										{
											br.close();
											br = null;
										}
										// 挿入文クローズ
										if( pstmtIns != null )
										{
											pstmtIns.close();
											pstmtIns = null;
										}
										break tableLoop;
									} // カラムが1つも無い場合

									// SQL文を続ける
									strSql = strSql + ") VALUES(";

									// One placeholder per selected column, in the same order as
									// the column list.
									for( int intCCnt1 = 0 ; intCCnt1 < w_count ; intCCnt1++ )
									{
										if( intCCnt1 == 0 )
										{
											strSql = strSql + "?";
										}
										else
										{
											strSql = strSql + ", ?";
										}
									}

									strSql = strSql + ")";

									// SQL文のプリコンパイル
									pstmtIns = cao.prepareSql( strSql );

									CmnUtils.debugPrint( "************Record Start" );
									CmnUtils.infoPrinting( String.format( "%1$-30s", tableName ) );
								}
								else
								{

									// 1レコードが複数行に渡る場合は行を結合してカラム数を判定する
									if( !strMultiLine.equals( "" ) )
									{
										if( cp.isQuotation )
										{
											w_countD = CmnUtils.split( strMultiLine + cp.inColLineSeparator + strRecord,
											"\"" + cp.delimiter + "\"" ).length;
										}
										else
										{
											w_countD = CmnUtils.split( strMultiLine + cp.inColLineSeparator + strRecord,
											cp.delimiter ).length;
										}

										CmnUtils.debugPrint( "length=" + w_countD );
										if( w_countD > intColCount2 )
										{
											// The buffer never reached the header count, yet
											// adding this line overshoots it. The rollback
											// discards every insert of this table, since the
											// commit happens only after the whole file, and the
											// file is abandoned.
											if( !boolLineComp )
											{
												cao.rollback();

												// インサート対象のカラムとインサート文がアンマッチの場合、ロードをスキップする。
												CmnUtils.errorPrint( "該当レコードのカラム数がアンマッチです。[" + intPutRecord + "]" );

												CmnUtils.debugPrint( "************Record End" );

												// 挿入元ファイルクローズ
												if( br != null )
												{
													br.close();
													br = null;
												}
												// 挿入文クローズ
												if( pstmtIns != null )
												{
													pstmtIns.close();
													pstmtIns = null;
												}
												break tableLoop;
											}
											else
											{
												// The buffer is complete and the current line starts
												// a new record; with quoting the first and last
												// characters, the outer quotes, are dropped before
												// splitting.
												intninc = 0;
												if( cp.isQuotation )
												{
													strFields = CmnUtils.split( strMultiLine.substring( 1, ( strMultiLine.length() - 1 ) ),
													"\"" + cp.delimiter + "\"" );
												}
												else
												{
													strFields = CmnUtils.split( strMultiLine, cp.delimiter );
												}
											}
										}
										else if( w_countD == intColCount2 )
										{
											// Exactly the header count: the joined text is
											// complete but still buffered until a following line
											// proves the record has ended.
											strMultiLine = strMultiLine + cp.inColLineSeparator + strRecord;
											CmnUtils.debugPrint( "strMltLine(eq)=" + strMultiLine );
											boolLineComp = true;
										}
										else
										{
											// Still short of the header count, so the line is
											// taken as a continuation.
											strMultiLine = strMultiLine + cp.inColLineSeparator + strRecord;
											CmnUtils.debugPrint( "strMltLine(le)=" + strMultiLine );
										}
									}
									else
									{
										// Reached for the first data line, when nothing is
										// buffered yet.
										if( cp.isQuotation )
										{
											w_countD = CmnUtils.split( strRecord, "\"" + cp.delimiter + "\"" ).length;
										}
										else
										{
											w_countD = CmnUtils.split( strRecord, cp.delimiter ).length;
										}
										strMultiLine = strRecord;
										CmnUtils.debugPrint( "strMltLine(1)=" + strMultiLine );
										if( w_countD == intColCount2 )
										{
											boolLineComp = true;
										}
									}

									if( intninc == 0 )
									{

										CmnUtils.debugPrint( "strMltLine(w)=" + strMultiLine );

										for( int intCCnt1 = 0 ; intCCnt1 < w_count ; intCCnt1++ )
										{
											CmnUtils.deepPrint
											(
												"["
												+ intLineCnt
												+ "]"
												+ "["
												+ intCCnt1
												+ "]"
												+ strColmns[intCmnColPos[intCCnt1]].toUpperCase()
												+ "."
												+ strColDbTypes[intCmnColPos[intCCnt1]]
												+ "='"
												+ strFields[intDCmnColPos[intCCnt1]]
												+ "'"
											);
											// Each parameter takes the file field and table column
											// given by the two position arrays at the same index.
											cao.setColString( pstmtIns, strFields, intCCnt1, intCmnColPos, intDCmnColPos );
										}
										if( !boolLOB )
										{
											pstmtIns.addBatch();
										}
										else
										{
											pstmtIns.executeUpdate();
										}

										// The current line becomes the new buffer, and its own
										// field count is checked at once to set the completeness
										// flag.
										strMultiLine = strRecord;
										intPutRecord = intPutRecord + 1;
										intninc = 1;
										boolLineComp = false;

										int intCLen = 0;
										if( cp.isQuotation )
										{
											intCLen = CmnUtils.split( strRecord, "\"" + cp.delimiter + "\"" ).length;
										}
										else
										{
											intCLen = CmnUtils.split( strRecord, cp.delimiter ).length;
										}

										if( intCLen == intColCount2 )
										{
											boolLineComp = true;
										}
									}
								}

								intLineCnt = intLineCnt + 1;

								// バッチ件数ごとにインサート文を実行する
								if( intLineCnt % cp.batchCount == 0 )
								{
									if( !boolLOB )
									{
										pstmtIns.executeBatch();
									}
									CmnUtils.debugPrint( "insert record=" + intLineCnt );
								}

							} // end of while( ( strRecord =
							// br.readLine() ) != null )

							if( !strMultiLine.equals( "" ) )
							{
								if( cp.isQuotation )
								{
									w_countD = CmnUtils.split( strMultiLine, "\"" + cp.delimiter + "\"" ).length;
								}
								else
								{
									w_countD = CmnUtils.split( strMultiLine, cp.delimiter ).length;
								}
								if( w_countD != intColCount2 )
								{
									cao.rollback();

									// インサート対象のカラムとインサート文がアンマッチの場合、ロードをスキップする。
									CmnUtils.errorPrint( "該当レコードのカラム数がアンマッチです。[" + intPutRecord + "]" );

									CmnUtils.debugPrint( "************Record End" );

									// 挿入元ファイルクローズ
									if( br != null )
									{
										br.close();
										br = null;
									}

									// 挿入文クローズ
									if( pstmtIns != null )
									{
										pstmtIns.close();
										pstmtIns = null;
									}
									// The nearest loop is the table search, so this break abandons
									// the file just as break tableLoop does.
									break;
								}
								else
								{
									intninc = 0;
									if( cp.isQuotation )
									{
										strFields = CmnUtils.split( strMultiLine.substring( 1, ( strMultiLine.length() - 1 ) ),
										"\"" + cp.delimiter + "\"" );
									}
									else
									{
										strFields = CmnUtils.split( strMultiLine, cp.delimiter );
									}
								}
							}

							// Only the end-of-file check above sets intninc to 0 here, since each
							// write inside the loop resets it to 1.
							if( intninc == 0 )
							{

								for( int intCCnt1 = 0 ; intCCnt1 < w_count ; intCCnt1++ )
								{
									CmnUtils.deepPrint
									(
										"["
										+ intLineCnt
										+ "]"
										+ "["
										+ intCCnt1
										+ "]"
										+ strColmns[intCmnColPos[intCCnt1]].toUpperCase()
										+ "."
										+ strColDbTypes[intCmnColPos[intCCnt1]]
										+ "='"
										+ strFields[intDCmnColPos[intCCnt1]]
										+ "'"
									);
									cao.setColString( pstmtIns, strFields, intCCnt1, intCmnColPos, intDCmnColPos );
								}
								if( !boolLOB )
								{
									pstmtIns.addBatch();
								}
								else
								{
									pstmtIns.executeUpdate();
								}
								intPutRecord = intPutRecord + 1;
							}

							// インサート文実行をタイミング
							if( intPutRecord % cp.batchCount == 0 )
							{
								if( !boolLOB && pstmtIns != null )
								{
									pstmtIns.executeBatch();
								}
								CmnUtils.debugPrint( "insert record=" + intPutRecord );
							}

							CmnUtils.debugPrint( "sql_insert=" + strSql );

							// An empty file has no header, so no insert statement was prepared.
							if( !boolLOB && pstmtIns != null )
							{
								// Flushes whatever remains in the batch; the flush just above only
								// covers the case where the record count is a multiple of
								// batchCount.
								pstmtIns.executeBatch();
							}

							// Committing once per table means a later failure rolls back only the
							// table being loaded, not the ones already finished.
							cao.commit();

							System.out.println( String.format( "%1$10d", Integer.valueOf( intPutRecord ) ) + " 行 ロードされました。" );

							CmnUtils.debugPrint( "************Record End" );

							// 挿入元ファイルクローズ
							if( br != null )
							{
								br.close();
								br = null;
							}

							// 挿入文クローズ
							if( pstmtIns != null )
							{
								pstmtIns.close();
								pstmtIns = null;
							}

						}
					}
				}
			}
			else
			{
				CmnUtils.errorPrint( "入力元フォルダが見つかりません。[" + filInFolder + "]" );
			}

			// データロード終了
			CmnUtils.infoPrint( "データロードを終了しました。" );

		}
		catch( SQLException sqle )
		{
			try
			{
				CmnUtils.errorPrint( sqle.toString() );
				sqle.printStackTrace();
				// The chained next exception often carries the database's own message, so it is
				// printed as well.
				SQLException sqlerep = sqle.getNextException();
				if( sqlerep != null )
				{
					System.out.println( sqlerep.getMessage() );
				}
				// Any exception ends the whole load; files not yet reached are not processed.
				cao.rollback();
			}
			catch( Exception ee )
			{
			}

		}
		catch( Exception e )
		{
			try
			{
				CmnUtils.errorPrint( e.toString() );
				e.printStackTrace();
				cao.rollback();
			}
			catch( Exception ee )
			{
			}

		}
		finally
		{
			try
			{
				// Each cleanup step runs inside one try, so an error here is ignored and stops the
				// remaining closes.
				cao.disconnect();
				if( pstmtSet != null )
				{
					pstmtSet.close();
					pstmtSet = null;
				}
				if( pstmtIns != null )
				{
					pstmtIns.close();
					pstmtIns = null;
				}
				if( br != null )
				{
					br.close();
					br = null;
				}
			}
			catch( Exception ee )
			{
			}
		}
	}
}
