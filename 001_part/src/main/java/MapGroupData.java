/*
 * Keeps one stage's settings, read from and written to a CSV file numbered index + 1. The file has
 * three header lines (tmx base name, passable tile threshold, BGM index), then one line per
 * setting, each starting with a one-letter tag. Tagged lines are parsed into float arrays, except
 * event lines, which also carry a script string kept in a parallel list, and the startup line,
 * which is kept whole. Both constructors create the empty lists first. The stage-number
 * constructor then loads the file and builds the three MapData layers from the loaded name, while
 * the name constructor writes a new file with placeholder values.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/** 全てのマップにおいて共通のマップ情報クラス **/
public class MapGroupData{
	
	int index;										// ステージ番号
	String tmxFileCommonName;						// tmxファイルの共通名前
	int passableTileNo;								// これ以上のタイル番号は"通行可能な地形"を表す
	int bgmIndex;
	ArrayList<float[]> objectSettingList;			// オブジェクト透過・描画設定
	ArrayList<float[]> eventSettingList; 			// イベント発生設定
	/**
	 * Parallel to eventSettingList: entry i is the script written after event setting i, so the
	 * two lists must grow together.
	 */
	ArrayList<String> eventScriptList;				// イベントスクリプトリスト
	ArrayList<float[]> monsterSettingList;			// モンスター配置設定
	ArrayList<float[]> blockSettingList;			// ブロック配置設定
	ArrayList<float[]> trapSettingList;				// トラップ配置設定
	/**
	 * Three layers, indexed 0 to 2.
	 */
	MapData[] mapData;
	
	String initialEventScript; 			// 起動時実行用イベントスクリプト
	

	// コンストラクタ(編集対象ステージ番号指定ver)
	public MapGroupData(int mapGroupNo){
		
		objectSettingList = new ArrayList<float[]>();
		eventSettingList = new ArrayList<float[]>();
		eventScriptList = new ArrayList<String>();
		monsterSettingList = new ArrayList<float[]>();
		blockSettingList = new ArrayList<float[]>();
		trapSettingList = new ArrayList<float[]>();
		mapData = new MapData[3];
		index = mapGroupNo;
		
		// csvファイルからマップ設定を読み込む
		readFromCsvFile();
		// Runs after the read because each MapData needs tmxFileCommonName from the file; if the
		// file could not be read, the name is still null here.
		for(int layerIndex = 0 ; layerIndex < 3 ; layerIndex ++)
			mapData[layerIndex] = new MapData(layerIndex , tmxFileCommonName);
	}
	
	// コンストラクタ(新ステージ追加ver)
	public MapGroupData(String tmxFileCommonName){
		
		objectSettingList = new ArrayList<float[]>();
		eventSettingList = new ArrayList<float[]>();
		eventScriptList = new ArrayList<String>();
		monsterSettingList = new ArrayList<float[]>();
		blockSettingList = new ArrayList<float[]>();
		trapSettingList = new ArrayList<float[]>();
		mapData = new MapData[3];

		// The new stage's file number is Main.numberOfMaps, one more than index. A failed write
		// sets index to -1. The three MapData slots are left null here.
		index = Main.numberOfMaps - 1;
		this.tmxFileCommonName = tmxFileCommonName;
		
		// 仮の設定で作成
		passableTileNo = 0;
		bgmIndex  = 1;
		
		// csvファイルに新規に設定を保存
		if(writeToCsvFile() == false)
			index = -1;
	}

	/** CSVファイルからマップ設定データを読み込む **/
	private void readFromCsvFile(){

		File file = new File("C:\\Users\\user\\Documents\\flash\\Android\\Lahinote\\tiled map\\stage" + (index + 1) + ".csv");
		// try-with-resources closes the reader; a missing or unreadable file is only printed,
		// leaving the fields as far as they were read.
		try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file) , "UTF-8"))) {
			String dataString;
			
			// tmxファイルの共通名前を取得
			tmxFileCommonName = br.readLine();
			
			// 通行可能な地形の最小タイル番号を取得
			passableTileNo = Integer.parseInt(br.readLine());
			
			// BGMIndexを取得
			bgmIndex = Integer.parseInt(br.readLine());
			
			// The first character of each line picks the list, and lines with any other tag are
			// skipped; the three header lines must come first, in order.
			while((dataString = br.readLine()) != null){
				
				switch (dataString.substring(0, 1)){
				
				case "o" :		// オブジェクト描画・透過設定情報の場合
					objectSettingList.add(getSettingFloatData(dataString));
					break;

					
				case "e" :		// イベントオブジェクト発生情報
					// An event line is written as settings, a comma, then the script, so in
					// "e1,2,m(3)" the "(" is at 6: the settings "e1,2" end two before it, and the
					// script "m(3)" starts one before it, at its id letter.
					eventSettingList.add(getSettingFloatData(dataString.substring(0 , dataString.indexOf("(") - 2)));
					eventScriptList.add(dataString.substring(dataString.indexOf("(") - 1));
					break;
					
				case "m" :		// モンスター配置設定
					monsterSettingList.add(getSettingFloatData(dataString));
					break;
					
				case "b" :		// ブロック配置設定
					blockSettingList.add(getSettingFloatData(dataString));
					break;
					
				case "t" :		// トラップ配置設定
					trapSettingList.add(getSettingFloatData(dataString));
					break;
					
				case "i" :		// 起動時実行イベント
					// The whole line, tag included, is kept and later written back unchanged.
					initialEventScript = dataString;
					break;
				
				default : break;
				}
			}

		} catch(FileNotFoundException e){	// ファイルが存在しなかった場合の処理
			System.out.println(e);
		} catch(IOException e){				// ファイル読み込みに失敗した場合の処理
			System.out.println(e);
		}
	} // readFromCsvFile() end
	
	/** マップ設定データをCSVファイルで保存 **/
	boolean writeToCsvFile(){

		// Overwrites this stage's file, writing the header first and then the tagged lines grouped
		// by type; the reader accepts the tagged lines in any order.
		File file = new File("C:\\Users\\user\\Documents\\flash\\Android\\Lahinote\\tiled map\\stage" + (index + 1) + ".csv");
		try (BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file) , "UTF-8"))) {
			
			// tmxファイルの共通名前を保存
			bw.write(tmxFileCommonName + "\n");
			
			// 通行可能な地形の最小タイル番号を保存
			bw.write(Integer.toString(passableTileNo) + "\n");
			
			// BGMIndexを保存
			bw.write(Integer.toString(bgmIndex) + "\n");
			
			// オブジェクト描画・透過設定情報を保存
			for(float [] data : objectSettingList){
				bw.write(getObjectSettingString(data) + "\n");
			}
			
			// イベントオブジェクト発生情報を保存
			int i = 0;
			for(float [] data : eventSettingList){
				// Pairs the i-th setting with the i-th script, so eventScriptList must hold at
				// least as many entries as eventSettingList.
				bw.write(getEventSettingString(data) + "," + eventScriptList.get(i) + "\n");
				i ++;
			}
			
			// モンスター配置情報を保存
			for(float [] data : monsterSettingList){
				bw.write(getMonsterSettingString(data) + "\n");
			}
			
			// ブロック配置情報を保存
			for(float [] data : blockSettingList){
				bw.write(getBlockSettingString(data) + "\n");
			}
			
			// トラップ配置情報を保存
			for(float [] data : trapSettingList){
				bw.write(getTrapSettingString(data) + "\n");
			}
			
			
			// 起動時実行イベント
			if(initialEventScript != null)
				bw.write(initialEventScript + "\n");
			
			// true is returned only once every line is written; the writer closes on leaving the
			// block, and an IOException from that close also reaches the catch below.
			return true;
			
		} catch(IOException e){
			// An error dialog is shown over a new frame that is never made visible, and false is
			// returned.
			JFrame frame = new JFrame();
			JOptionPane.showMessageDialog(frame, "マップ設定データの保存に失敗しました\n" + e);
			return false;
		}
	}

	/** オブジェクト描画・透過設定情報のString取得 **/
	public String getObjectSettingString(float [] settingIntData){
		// Each setting writer differs only in its tag letter, which the reader uses to choose the
		// list.
		return getSettingString(settingIntData , "o");
	}
	
	
	/** イベントオブジェクトのString取得 **/
	public String getEventSettingString(float [] settingIntData){
		return getSettingString(settingIntData , "e");
	}
	
	/** モンスター設定データ（表示位置設定、挙動設定）のString取得 **/
	public String getMonsterSettingString(float [] settingIntData){
		return getSettingString(settingIntData , "m");
	}
	
	/** ブロック設定データ（表示位置設定、挙動設定）のString取得 **/
	public String getBlockSettingString(float [] settingIntData){
		return getSettingString(settingIntData , "b");
	}
	
	/** トラップ設定データ（表示位置設定、挙動設定）のString取得 **/
	public String getTrapSettingString(float [] settingIntData){
		return getSettingString(settingIntData , "t");
	}
	
	
	/** String取得 **/
	public String getSettingString(float [] settingFloatData , String identifier){
		
		String settingString = identifier;
		
		for(float settingFloat : settingFloatData){
			// Whole numbers are written as ints, so 3.0 gives "3", 2.5 gives "2.5" and -2.5 gives
			// "-2.5".
			if(settingFloat % 1 != 0)
				settingString = settingString + Float.toString(settingFloat) + ",";
			else
				settingString = settingString + Integer.toString((int)settingFloat) + ",";
		}
		
		// Drops the trailing comma; for an empty array this removes the tag itself instead, so the
		// result is empty.
		return settingString.substring(0 , settingString.length() - 1);
	}
	
	/** Stringから設定データのfloat配列を取得 **/
	public float [] getSettingFloatData(String settingStringData){
		
		// Fields map one to one onto floats; any field that is not a number makes Float.parseFloat
		// throw.
		String[] split = settingStringData.split(",");
		
		float[] settingFloatData = new float[split.length];
		// The first field follows the one-letter tag, so "m12,3.5" gives [12, 3.5].
		settingFloatData[0] = Float.parseFloat(split[0].substring(1));
		for(int i = 1 ; i < split.length ; i ++)
			settingFloatData[i] = Float.parseFloat(split[i]);
		
		return settingFloatData;
	}
}
