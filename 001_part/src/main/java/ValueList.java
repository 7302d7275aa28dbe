/*
 * Loads the editor's five file-backed name lists (objects, monsters, blocks, flags, traps) from
 * UTF-8 CSV files, answers name/index lookups on them, and opens Swing frames to pick an entry or
 * edit a list. The constructor fills the lists from disk first, then splits each flag line into a
 * name and an initial boolean and each trap line into a category; these parallel lists must keep
 * equal lengths, which the edit frame maintains by changing them together. A pick frame passes the
 * chosen index to one of the panels held by Main, chosen by enquiryType. Saving writes the lists
 * back and also writes a snippet file built from Main.mapGroupDataList and the flags.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class ValueList{
	//配置物と設定値のリスト
	//名称変更やリスト追加のために、CSVからも読み込む
    ArrayList<String> objectNameList = new ArrayList<String>();
    ArrayList<String> monsterNameList = new ArrayList<String>();
	ArrayList<String> blockNameList = new ArrayList<String>();
	ArrayList<String> flagNameList = new ArrayList<String>();
	/**
	 * Parallel to flagNameList: entry i is the initial value of flag i, so both lists must grow
	 * and shrink together.
	 */
	ArrayList<Boolean> flagInitialList = new ArrayList<Boolean>();
	ArrayList<String> trapNameList = new ArrayList<String>();
	/**
	 * Parallel to trapNameList: entry i is the text before the first '/' of trap line i.
	 */
	ArrayList<String> trapCategoryNameList = new ArrayList<String>();
	/**
	 * Scratch list of the type names of one trap category, refilled by setTrapTypeNameList before
	 * each use.
	 */
	ArrayList<String> trapTypeNameList = new ArrayList<String>();
    
    
    public ValueList(){
    	readFromCsv();
	}
    
    
    
    //CSVからの設定読み込み機能
	private void readFromCsv(){
		readFromCsv(objectNameList, "object");
		readFromCsv(monsterNameList, "monster");
		readFromCsv(blockNameList, "block");
		readFromCsv(flagNameList, "flag");
		readFromCsv(trapNameList, "trap");
		// A flag line has the form name,value; the text before the first comma becomes the name
		// and the flag starts true only when the rest is exactly 1, e.g. "Door,1" gives name
		// "Door" and true, "Door,0" gives false.
		for(int i=0; i<flagNameList.size(); i++){
			String flagNote = flagNameList.get(i);
			flagNameList.set(i, flagNote.substring(0, flagNote.indexOf(",")));
			flagInitialList.add(flagNote.substring(flagNote.indexOf(",")+1).equals("1"));
		}
		// A trap line has the form category/type,type,..., so only the part before the first '/'
		// is kept here.
		for(String string: trapNameList){
			trapCategoryNameList.add(string.substring(0, string.indexOf("/")));
			//trapTypeNameList はプルダウンのボタンが押されるたびにsetする
		}
	}
	
	/**
	 * Appends every line of the named file to the list, in file order, without parsing it.
	 */
	private void readFromCsv(ArrayList<String> list, String fileName){
		try{
			File file = new File("C:\\Users\\user\\Documents\\flash\\Android\\Lahinote\\mapEditor\\" + fileName + ".csv");
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			String line;
			while((line = bufferedReader.readLine()) != null){
				list.add(line);
			}
			bufferedReader.close();
		} catch (FileNotFoundException e){
			System.out.println(e);
		} catch (IOException e) {
			System.out.println(e);
		}
	}
	
	//CSVへの名称の書き出し機能	
    public void writeToCsv(){
		// Rebuilds the name,1 or name,0 lines that readFromCsv splits apart, so a saved flag file
		// reads back to the same names and initial values.
		ArrayList<String> flagList = new ArrayList<String>();
		for(int i = 0; i<flagNameList.size(); i++){
			flagList.add(flagNameList.get(i) + "," + (flagInitialList.get(i) ? "1" : "0"));
		}
		writeToCsv(objectNameList, "object");
		writeToCsv(monsterNameList, "monster");
		writeToCsv(blockNameList, "block");
		writeToCsv(flagList, "flag");
		writeToCsv(trapNameList, "trap");
		
		//Android Javaの追記が楽になるように、forAndroidJava.csv に追記した方がよい項目を記録
		writeForAndroidJava();
	}

    /**
     * Overwrites the named file with one list entry per line, each ended by a newline.
     */
    private void writeToCsv(ArrayList<String> list, String fileName){
		try {
			File file = new File("C:\\Users\\user\\Documents\\flash\\Android\\Lahinote\\mapEditor\\" + fileName + ".csv");
			BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));

			for(String line : list){
				bufferedWriter.write(line + "\n");
			}
			bufferedWriter.close();
		} catch (IOException e) {
			// A write failure is shown in a message dialog instead of being thrown, so the caller
			// carries on after it.
			JFrame frame = new JFrame();
			JOptionPane.showMessageDialog(frame, "名称リストの保存に失敗しました\n" + e);
		}
    }
    
    /**
     * Writes a text file of paste-ready lines for other source files: string entries and resource
     * ids per map group, the indices of flags whose names contain two marker texts, and a gameFlag
     * assignment for each flag that starts true.
     */
    private void writeForAndroidJava(){
		try {
			File file = new File("C:\\Users\\user\\Documents\\flash\\Android\\Lahinote\\mapEditor\\forAndroidJava.csv");
			BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
			
    		bufferedWriter.write("■ステージを追加した場合■\n");
			//String res/values/strings.xmlへのステージ名称の追加用の記録
			bufferedWriter.write("strings.xml への追加\n\n");
			String[] stageName = {"Hajimari Hill", "Kyoboku Forest", "Sekibaku Cave", "Muken Castle", "Genou World"};
			for(MapGroupData mgd: Main.mapGroupDataList){
				// tmxFileCommonName is read as digit-dash-number; for "2-5", sl is "2", sm is "5",
				// the second stageName entry is used, and the line names the string stage2_5.
				String sl = mgd.tmxFileCommonName.substring(0, 1);
				String sm = mgd.tmxFileCommonName.substring(mgd.tmxFileCommonName.indexOf("-")+1);
				String sn = stageName[Integer.parseInt(sl)-1];
				bufferedWriter.write("    <string name=\"stage" + sl + "_" + sm + "\">"+ sn + " - " + sm + "</string>\n");
			}
			
			//KeyListenScene.java のステージ名称の追加用の記録
			bufferedWriter.write("\n\nKeyListenScene.java への追加\n\n");
			for(MapGroupData mgd: Main.mapGroupDataList){
				String sl = mgd.tmxFileCommonName.substring(0, 1);
				String sm = mgd.tmxFileCommonName.substring(mgd.tmxFileCommonName.indexOf("-")+1);
				bufferedWriter.write(", R.string.stage" + sl + "_" + sm + "\n");
			}
    		
    		//お札、注連縄の配置設定を作成した場合
			bufferedWriter.write("\n\n■お札、注連縄を追加した場合■\n");
			bufferedWriter.write("drawItemOfuda(float itemX)\nの index[] への追加\n\n");
			// The check is indexOf > 0, so only names containing the marker text after their first
			// character are listed, each by its position in flagNameList.
			for(String fn: flagNameList){
				if(fn.indexOf("お札を入手") > 0){
					bufferedWriter.write(", " + flagNameList.indexOf(fn) + "\n");
				}
			}
			
    		//マップ入り宝箱の配置設定を作成した場合
			bufferedWriter.write("\n\n■マップ入り宝箱を追加した場合■\n");
			bufferedWriter.write("void activateMapIcon()\nの index[] への追加\n\n");
			for(String fn: flagNameList){
				if(fn.indexOf("マップを入手") > 0){
					bufferedWriter.write(", " + flagNameList.indexOf(fn) + "\n");
				}
			}
			
    		//初期状態がtrueのゲームフラグを追加した場合
			bufferedWriter.write("\n\n■初期状態が true のゲームフラグを追加した場合■\n");
			bufferedWriter.write("void init() の次の箇所に追加\n// 初期値がtrueのゲームフラグ\n\n");
			// i tracks the position in flagInitialList so each true entry is written with its flag
			// index, e.g. initial values [false, true, true] give gameFlag[1] and gameFlag[2].
			int i = 0;
			for(boolean fi: flagInitialList){
				if(fi){
					bufferedWriter.write("gameFlag[" + i + "] = true;\n");
				}
				i++;
			}
			
    		//アイテムを追加した場合
			bufferedWriter.write("\n\n■アイテムを追加した場合■\n");
			bufferedWriter.write("openTreasureBox(int gameFlagId, int objectIndex)\nvoid openMenu()\ngetImageFileName(int gameFlagId)\nKeyListenScene.java\nへ追記\n");
			
			bufferedWriter.close();
		} catch (IOException e) {
			JFrame frame = new JFrame();
			JOptionPane.showMessageDialog(frame, "Android Java 追記リストの保存に失敗しました\n" + e);
		}
    }
	
	
	//インデックスから名称・設定文字列を返す（Toolフレームへ）
	private void setTrapTypeNameList(int categoryIndex){
		// For the line "Spike/Up,Down", the text after the first '/' is split on commas, leaving
		// trapTypeNameList as [Up, Down].
		String string = trapNameList.get(categoryIndex);
		string = string.substring(string.indexOf("/")+1);
		String[] split = string.split(",");
		trapTypeNameList.clear();
		for(String str: split){
			trapTypeNameList.add(str);
		}
	}
	
	/**
	 * An index outside the list returns a fixed text instead of throwing, so callers can show a
	 * name for any stored index.
	 */
	public String getObjectName(int objectIndex){
		if(objectIndex >= 0 && objectNameList.size() > objectIndex){
			return objectNameList.get(objectIndex);
		}else{
			return "なし";
		}
	}	
    /**
     * Returns -1 when no entry equals the name; for duplicate names the first index wins.
     */
    public int getObjectIndex(String objectNote) {
    	return objectNameList.indexOf(objectNote);
    }
	
	public String getMonsterName(int monsterIndex) {
		if(monsterIndex >= 0 && monsterNameList.size() > monsterIndex){
			return monsterNameList.get(monsterIndex);
		}else{
			return "なし";
		}
	}
    public int getMonsterIndex(String monsterName) {
    	return monsterNameList.indexOf(monsterName);
    }

	public String getBlockName(int blockIndex) {
		if(blockIndex >= 0 && blockNameList.size() > blockIndex){
			return blockNameList.get(blockIndex);
		}else{
			return "なし";
		}
	}
    public int getBlockIndex(String blockNote) {
    	return blockNameList.indexOf(blockNote);
    }
	
	public String getTrapCategoryName(int trapCategoryIndex) {
		if(trapCategoryIndex >= 0 && trapCategoryNameList.size() > trapCategoryIndex){
			return trapCategoryNameList.get(trapCategoryIndex);
		}else{
			return "なし";
		}
	}
    
	/**
	 * Refills trapTypeNameList for the category as a side effect, then indexes it, e.g. category
	 * "Spike/Up,Down" with type index 1 gives "Down".
	 */
	public String getTrapTypeName(int trapCategoryIndex, int trapTypeIndex) {
		if(trapCategoryIndex >= 0 && trapCategoryNameList.size() > trapCategoryIndex){
			setTrapTypeNameList(trapCategoryIndex);
			return trapTypeNameList.get(trapTypeIndex);
		}else{
			return "なし";
		}
	}
	
	public String getFlagNote(int FlagIndex) {
		if(FlagIndex >= 0 && flagNameList.size() > FlagIndex){
			return flagNameList.get(FlagIndex);
		}else{
			return "なし";
		}
	}
    public int getFlagIndex(String FlagNote) {
    	return flagNameList.indexOf(FlagNote);
    }
    
	/**
	 * Range-checked against flagNameList, relying on flagInitialList having the same length.
	 */
	public boolean getFlagInitial(int FlagIndex) {
		if(FlagIndex >= 0 && flagNameList.size() > FlagIndex){
			return flagInitialList.get(FlagIndex);
		}else{
			return false;
		}
	}

	
	
	/**
	 * The frame receives the list itself, not a copy, so its buttons show the list as it is now.
	 */
	public void getObjectIndexFromList(int enquiryType, int enquiryIndex) {
        SelectListFrame listFrame = new SelectListFrame(objectNameList, enquiryType, enquiryIndex);
        listFrame.setVisible(true);
	}
	public void getFlagIndexFromList(int enquiryType, int enquiryIndex) {
        SelectListFrame listFrame = new SelectListFrame(flagNameList, enquiryType, enquiryIndex);
        listFrame.setVisible(true);
	}
	public void getMonsterIndexFromList(int enquiryType, int enquiryIndex) {
        SelectListFrame listFrame = new SelectListFrame(monsterNameList, enquiryType, enquiryIndex);
        listFrame.setVisible(true);
	}
	public void getBlockIndexFromList(int enquiryType, int enquiryIndex) {
        SelectListFrame listFrame = new SelectListFrame(blockNameList, enquiryType, enquiryIndex);
        listFrame.setVisible(true);
	}
	public void getTrapCategoryIndexFromList(int enquiryType, int enquiryIndex) {
        SelectListFrame listFrame = new SelectListFrame(trapCategoryNameList, enquiryType, enquiryIndex);
        listFrame.setVisible(true);
	}
	public void getTrapTypeIndexFromList(int enquiryType, int enquiryIndex, int categoryIndex) {
		// The type list must be rebuilt for this category before the frame reads it.
		setTrapTypeNameList(categoryIndex);
        SelectListFrame listFrame = new SelectListFrame(trapTypeNameList, enquiryType, enquiryIndex);
        listFrame.setVisible(true);
	}

	
	
	//各種名称・設定リストの選択フレーム
	//リストと選択ボタンを表示し、選ばれた値を送り出す
	public class SelectListFrame extends JFrame implements ActionListener{
		JScrollPane scrollPane;
		JPanel panel;
		ArrayList<JButton> buttonList = new ArrayList<JButton>();
		ArrayList<String> list = new ArrayList<String>();
		/**
		 * enquiryType picks which panel gets the answer; enquiryIndex is passed back untouched so
		 * the panel knows which of its fields asked.
		 */
		int enquiryType;
		int enquiryIndex;
		
        public SelectListFrame(ArrayList<String> items, int enquiryType, int enquiryIndex){
        	this.list = items;
        	this.enquiryType = enquiryType;
        	this.enquiryIndex = enquiryIndex;
        	
            setTitle("選択一覧");
            setSize(1000, 1000);
            setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            
            panel = new JPanel();
            // Each button takes a 35-pixel row, so the panel is at least as tall as its rows and
            // every button can be scrolled to.
            panel.setPreferredSize(new Dimension(600, Math.max(1000, 35 * items.size() + 5)));
            panel.setLayout(new FlowLayout(FlowLayout.LEFT));
            
            scrollPane = new JScrollPane();
            scrollPane.setViewportView(panel);
            this.getContentPane().add(scrollPane);
            
            for(String name: items){
            	addButton(name);
            }
        }
		
		/**
		 * Buttons are added in list order, so a button's position in buttonList equals its entry's
		 * index in the list.
		 */
		private void addButton(String name) {
			JButton button = new JButton(name);
			button.setPreferredSize(new Dimension(300, 30));
			button.setMargin(new Insets(0, 0, 0, 0));
			button.setHorizontalAlignment(SwingConstants.LEFT);
			button.addActionListener(this);
			buttonList.add(button);
			this.panel.add(button);
		}


		@Override
		public void actionPerformed(ActionEvent e) {
			int buttonIndex = buttonList.indexOf(e.getSource());
			// Ranges are checked in order: below 2 goes to the object panel, 2 to 3 monster, 4 to
			// 5 block, 6 to 9 trap, 10 to 11 event; 12 or more calls no panel but still closes the
			// frame.
			if(enquiryType < 2){
				Main.objectPanel.receiveIndex(buttonIndex, this.enquiryType, enquiryIndex);
			}else if(enquiryType < 4){
				Main.monsterPanel.receiveIndex(buttonIndex, this.enquiryType, enquiryIndex);
			}else if(enquiryType < 6){
				Main.blockPanel.receiveIndex(buttonIndex, this.enquiryType, enquiryIndex);
			}else if(enquiryType < 10){
				Main.trapPanel.receiveIndex(buttonIndex, this.enquiryType, enquiryIndex);
			}else if(enquiryType < 12){
				Main.eventPanel.receiveIndex(buttonIndex, this.enquiryType, enquiryIndex);
			}
			// The frame is closed after one choice.
			this.dispose();
		}
	}

    
    /**
     * The frame edits the passed list in place, so changes reach this ValueList at once, before
     * they are saved.
     */
    public void editList(ArrayList<String> list){
        EditListFrame editListFrame = new EditListFrame(list);
        editListFrame.setVisible(true);
    }
	//各種名称・設定リスト編集フレーム
	public class EditListFrame extends JFrame implements ActionListener{
		JScrollPane scrollPane;
		JPanel panel;
		GridBagLayout layout;
		GridBagConstraints constraints;
		ArrayList<JLabel> nameList = new ArrayList<JLabel>();
		ArrayList<JButton> initialButtonList = new ArrayList<JButton>();
		ArrayList<JTextField> replaceNameList = new ArrayList<JTextField>();
		ArrayList<JButton> replaceButtonList = new ArrayList<JButton>();
		ArrayList<JButton> deleteButtonList = new ArrayList<JButton>();
		ArrayList<JButton> useNumberButtonList = new ArrayList<JButton>();
		/**
		 * Usage text per row from getNoteString; an empty string means the entry is used nowhere.
		 */
		ArrayList<String> useNoteList = new ArrayList<String>();
		JButton addButton;
		JButton saveAndExitButton;
		ArrayList<String> list = new ArrayList<String>();
		
		/**
		 * Keeps the given list object itself, so every edit changes the caller's list.
		 */
		public EditListFrame(ArrayList<String> items){
			this.list = items;
        	setTitle("一覧編集");
            setSize(800, 500);
            setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            scrollPane = new JScrollPane();
            panel = new JPanel();
            layout = new GridBagLayout();
            panel.setLayout(layout);
            scrollPane.setViewportView(panel);
            drawPane();
		}
		
		/**
		 * Rebuilds every row from the current list; it is called after each action, so the stored
		 * components and indices always match the list.
		 */
		private void drawPane(){
			//リストのクリア
            nameList.clear();
            replaceNameList.clear();
            replaceButtonList.clear();
            deleteButtonList.clear();
            useNumberButtonList.clear();
            useNoteList.clear();
            initialButtonList.clear();
			
            //フレームの再描画
            panel.removeAll();
			// GridBagLayout.setConstraints stores a copy, which is why one constraints object can
			// be changed between components.
			constraints = new GridBagConstraints();
			constraints.anchor = GridBagConstraints.WEST;
			int number = 0;
			for(String settingData: list){
				String useNote = getNoteString(number);
				JLabel nameLabel = new JLabel(Integer.toString(number) + " : " + settingData);
				JTextField nameTextField = new JTextField(20);
				nameTextField.setText(settingData);
				JButton replaceButton = new JButton("変更");
				JButton deleteButton = new JButton("削除");
				// With a usage note the button shows its first line, the count; an empty note
				// gives indexOf -1, so the fixed unused label is shown.
				int un = useNote.indexOf("\n");
				JButton useNumberButton = new JButton(un > 0 ? useNote.substring(0, un) : "未使用");
				replaceButton.addActionListener(this);
				useNumberButton.addActionListener(this);
				
				//パネルへの配置
				constraints.gridwidth = 1;
				// Columns per row: 0 label, 1 flag toggle (flags only), 2 text field, 3 rename, 4
				// delete, 6 usage button.
				constraints.gridy = number;
				constraints.gridx = 0;
				layout.setConstraints(nameLabel, constraints);
				constraints.gridx = 2;
				layout.setConstraints(nameTextField, constraints);
				constraints.gridx = 3;
				layout.setConstraints(replaceButton, constraints);
				constraints.gridx = 4;
				layout.setConstraints(deleteButton, constraints);
				constraints.gridwidth = 5;
				constraints.gridx = 6;
				layout.setConstraints(useNumberButton, constraints);
				
				//パネルへの追加
				panel.add(nameLabel);
				panel.add(nameTextField);
				panel.add(replaceButton);
				panel.add(deleteButton);
				panel.add(useNumberButton);
				
				//各ボタンやテキストフィールドへの番号の記憶
				this.nameList.add(nameLabel);
				this.replaceNameList.add(nameTextField);
				this.replaceButtonList.add(replaceButton);
				this.deleteButtonList.add(deleteButton);
				this.useNumberButtonList.add(useNumberButton);
				useNoteList.add(useNote);
				
				
				//ゲームフラグの場合、初期値設定ボタンの追加
				if(this.list.equals(flagNameList)){
					JButton initialButton = new JButton(flagInitialList.get(number) ? "■ON" : "OFF");
					initialButton.addActionListener(this);
					
					//パネルへの配置
					constraints.gridwidth = 1;
					constraints.gridy = number;
					constraints.gridx = 1;
					layout.setConstraints(initialButton, constraints);
					
					//パネルへの追加
					panel.add(initialButton);
					
					//ボタン配列への記憶
					this.initialButtonList.add(initialButton);
				}
				number++;
			}
			
			//末尾から続く未使用の項目だけ削除ボタンを有効にする
			boolean enable = true;
			// Walks up from the last row; enable stays true only while every row so far is unused,
			// e.g. with four rows and row 1 in use, rows 3 and 2 get a listener, rows 1 and 0 are
			// greyed with none, so removal never shifts a used index.
			for(int i = deleteButtonList.size()-1; i >= 0; i--){
				if(enable = enable && useNoteList.get(i).length() == 0){
					deleteButtonList.get(i).addActionListener(this);
				}else{
					deleteButtonList.get(i).setForeground(Color.LIGHT_GRAY);
				}
			}
			
			// The add button takes the row just below the last entry.
			addButton = new JButton("追加");
			addButton.addActionListener(this);
			constraints.gridwidth = 1;
			constraints.gridy = number;
			constraints.gridx = 0;
			layout.setConstraints(addButton, constraints);
			panel.add(addButton);
            
            //保存し終了ボタンの追加
            saveAndExitButton = new JButton("保存して終了");
            saveAndExitButton.addActionListener(this);
            // weighty 1 lets this row take the spare height, and the SOUTHEAST anchor puts the
            // button at the bottom right of it.
            constraints.anchor = GridBagConstraints.SOUTHEAST;
            constraints.weighty = 1;
            constraints.gridwidth = 5;
            constraints.gridy = number+1;
            constraints.gridx = 0;
            layout.setConstraints(saveAndExitButton, constraints);
            panel.add(saveAndExitButton);
            
			//パネルからフレームへの配置
            this.getContentPane().add(scrollPane);
            this.setPreferredSize(new Dimension(800, 800));
            this.setSize(this.getPreferredSize());
            this.validate();
            this.repaint();
            // The tile set scroll pane held by Main is also revalidated and repainted after each
            // rebuild.
            Main.tileSetScrollpane.validate();
            Main.tileSetScrollpane.repaint();
		}
		
		/**
		 * Counts how often entry number is used across all map groups and returns a count line
		 * plus one line per group that uses it; lists other than objects, blocks and flags always
		 * get an empty note.
		 */
		private String getNoteString(int number){
			String note = "";
			int num = 0;
			if(list.equals(objectNameList)){
				for(MapGroupData mapGroupData: Main.mapGroupDataList){
					int stageCount = 0;
					for(float[] object: mapGroupData.objectSettingList){
						if(object[0] == number){
							stageCount++;
							num++;
						}
					}
					if(stageCount>0) note += "Stage" + mapGroupData.tmxFileCommonName + "(" + stageCount + ")\n";
				}
			}else if(list.equals(blockNameList)){
				for(MapGroupData mapGroupData: Main.mapGroupDataList){
					int stageCount = 0;
					for(float[] object: mapGroupData.blockSettingList){
						if(object[0] == number){
							stageCount++;
							num++;
						}
					}
					if(stageCount>0) note += "Stage" + mapGroupData.tmxFileCommonName + "(" + stageCount + ")\n";
				}
			}else if(list.equals(flagNameList)){
				for(MapGroupData mapGroupData: Main.mapGroupDataList){
					int stageCount = 0;
					for(float[] object: mapGroupData.objectSettingList){
						// A flag can be used from three places: column 3 of an object setting,
						// column 4 of an event setting and column 6 of a trap setting.
						if(object[3] == number){
							stageCount++;
							num++;
						}
					}
					for(float[] object: mapGroupData.eventSettingList){
						if(object[4] == number){
							stageCount++;
							num++;
						}
					}
					for(float[] object: mapGroupData.trapSettingList){
						if(object[6] == number){
							stageCount++;
							num++;
						}
					}
					if(stageCount>0) note += "Stage" + mapGroupData.tmxFileCommonName + "(" + stageCount + ")\n";
				}
			}
			// For object 2 used twice in group "1-3" and once in "2-1", this gives the count line
			// with 3, then "Stage1-3(2)" and "Stage2-1(1)", with the last newline removed.
			if(num > 0) note = "使用数 : " + num + "\n" + note.substring(0, note.length()-1);
			return note;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Each list is searched for the source; a component not in a list gives -1 there, so
			// at most one branch below matches.
			int replaceButtonIndex = replaceButtonList.indexOf(e.getSource());
			int deleteButtonIndex = deleteButtonList.indexOf(e.getSource());
			int initialButtonIndex = initialButtonList.indexOf(e.getSource());
			int useNumberButtonIndex = useNumberButtonList.indexOf(e.getSource());
			if(e.getSource() == addButton){
				// A new trap gets a placeholder line with a '/', so later category splits still
				// find one, and a matching category entry.
				if(this.list.equals(trapNameList)){
					trapNameList.add("名称未設定/名称未設定");
					trapCategoryNameList.add("名称未設定");
				}else{
					this.list.add("名称未設定");
					if(this.list.equals(flagNameList)){
						flagInitialList.add(false);
					}
				}
			}else if(e.getSource() == saveAndExitButton){
				// Saving writes every list, not just the one being edited.
				writeToCsv();
				this.dispose();
			}else if(replaceButtonIndex >= 0){
				String name = replaceNameList.get(replaceButtonIndex).getText();
				// A renamed trap's category is again the part before its first '/'.
				if(this.list.equals(trapNameList)){
					// For a new text "Spike/Up,Down" the category becomes "Spike", keeping the
					// parallel list in step.
					trapCategoryNameList.set(replaceButtonIndex, name.substring(0, name.indexOf("/")));
				}
				this.list.set(replaceButtonIndex, name);
			}else if(deleteButtonIndex >= 0){
				// The parallel trap category and flag initial lists lose the same row.
				if(this.list.equals(trapNameList)){
					// The parallel category or initial-value list drops the same row so indices
					// stay aligned.
					trapCategoryNameList.remove(deleteButtonIndex);
				}else if(this.list.equals(flagNameList)){
					flagInitialList.remove(deleteButtonIndex);
				}
				this.list.remove(deleteButtonIndex);
			}else if(initialButtonIndex >= 0){
				// Toggles the flag's start value; the row's button label changes on the rebuild
				// below.
				flagInitialList.set(initialButtonIndex, !flagInitialList.get(initialButtonIndex));
			}else if(useNumberButtonIndex >= 0){
				NoteFrame noteFrame = new NoteFrame(useNoteList.get(useNumberButtonIndex));
				noteFrame.setVisible(true);
			}
			// Every action ends with a full rebuild so the rows reflect the changed lists.
			drawPane();
		}
		
	}

	public class NoteFrame extends JFrame{
		JScrollPane scrollPane;
		JPanel panel;
		
		public NoteFrame(String note){
			final String regex = "\n";
			final Pattern p = Pattern.compile(regex);
			final Matcher m = p.matcher(note);
			// Newlines become <br> and the text is prefixed with <html>, so the Swing label shows
			// the note as several lines.
			note = m.replaceAll("<br>");
			note = "<html>" + note;
        	setTitle("備考");
            setSize(200, 500);
            setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            panel = new JPanel();
            scrollPane = new JScrollPane();
            scrollPane.setViewportView(panel);
            this.getContentPane().add(scrollPane);
            JLabel label = new JLabel(note);
            panel.add(label);
		}

	}
	
}
