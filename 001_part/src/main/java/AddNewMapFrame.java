/*
 * Collects the settings for a new map group in a form window and, on confirm, validates them,
 * builds three MapData layers and registers the group in Main's shared state. Every button click
 * reaches actionPerformed, which routes by button text. The three browse buttons fill tile-set
 * name labels through getTileSetImageFileName, the confirm button runs addNewMap, and cancel
 * closes the window. addNewMap reads Main.mapGroupDataList and Main.numberOfMaps, appends the new
 * group, saves the settings and refreshes Main.mapListPanel, in that order.
 */
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class AddNewMapFrame extends JFrame implements ActionListener{
	
	private JTextField	textField_mapName;
	private JTextField	textField_mapWidth;
	private JTextField	textField_mapHeight;
	private JTextField	textField_tileSize;
	private JTextField	textField_tileMargin;
	/**
	 * These labels hold the chosen tile-set base names, and addNewMap reads them straight from the
	 * labels, so a label's text is the value itself.
	 */
	private JLabel		label_selectTileSet0;
	private JLabel		label_selectTileSet1;
	private JLabel		label_selectTileSet2;
	private JLabel		label_mapNameHint;
	
	
	public AddNewMapFrame(){
		super();
		
		this.setTitle("新規マップ追加");
		this.setSize(500, 400);
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		GridBagLayout	layout = new GridBagLayout();
		
		JLabel			label_mapSetting = new JLabel("マップ設定");
		JLabel			label_mapName = new JLabel(" マップ名 : ");
		JLabel			label_mapWidth = new JLabel(" 幅(16-64) : ");
		JLabel			label_mapHeight = new JLabel(" 高さ(10-40) : ");
		JLabel			label_tileSet0 = new JLabel(" タイルセット0 : ");
		JLabel			label_tileSet1 = new JLabel(" タイルセット1 : ");
		JLabel			label_tileSet2 = new JLabel(" タイルセット2 : ");
		JLabel			label_tileSize = new JLabel(" タイルサイズ : ");
		JLabel			label_tileMargin = new JLabel(" タイルマージン : ");
		
		this.textField_mapName = new JTextField(20);
		this.textField_mapWidth = new JTextField(4);
		this.textField_mapHeight = new JTextField(4);
		this.label_selectTileSet0 = new JLabel();
		this.label_selectTileSet1 = new JLabel();
		this.label_selectTileSet2 = new JLabel();
		this.textField_tileSize = new JTextField(4);
		this.textField_tileMargin = new JTextField(4);
		this.label_mapNameHint = new JLabel(" ※tmxファイル名は\"<マップ名>-*.tmx\"となります（*=0,1,2）");
		
		label_mapNameHint.setForeground(Color.GRAY);
		
		JButton			button_tileSet0 = new JButton("参照0");
		JButton			button_tileSet1 = new JButton("参照1");
		JButton			button_tileSet2 = new JButton("参照2");
		button_tileSet0.addActionListener(this);
		button_tileSet1.addActionListener(this);
		button_tileSet2.addActionListener(this);
		
		JButton			button_submit = new JButton("決定");
		button_submit.addActionListener(this);
		
		JButton			button_cancel = new JButton("取消");
		button_cancel.addActionListener(this);
		
		// setConstraints stores a copy of the constraints, so one object can be reused with only
		// the changed fields reset between components. Column 0 holds captions, column 1 inputs
		// and column 2 browse buttons, paired on rows 1 and 3 to 9.
		GridBagConstraints	constraints = new GridBagConstraints();
		
		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridx = 0;
		constraints.gridy = 1;
		layout.setConstraints(label_mapName, constraints);
		constraints.gridy = 3;
		layout.setConstraints(label_mapWidth, constraints);
		constraints.gridy = 4;
		layout.setConstraints(label_mapHeight, constraints);
		constraints.gridy = 5;
		layout.setConstraints(label_tileSet0, constraints);
		constraints.gridy = 6;
		layout.setConstraints(label_tileSet1, constraints);
		constraints.gridy = 7;
		layout.setConstraints(label_tileSet2, constraints);
		constraints.gridy = 8;
		layout.setConstraints(label_tileSize, constraints);
		constraints.gridy = 9;
		layout.setConstraints(label_tileMargin, constraints);
		
		constraints.gridx = 1;
		constraints.gridy = 1;
		layout.setConstraints(this.textField_mapName, constraints);
		constraints.gridy = 3;
		layout.setConstraints(this.textField_mapWidth, constraints);
		constraints.gridy = 4;
		layout.setConstraints(this.textField_mapHeight, constraints);
		constraints.gridy = 5;
		layout.setConstraints(this.label_selectTileSet0, constraints);
		constraints.gridy = 6;
		layout.setConstraints(this.label_selectTileSet1, constraints);
		constraints.gridy = 7;
		layout.setConstraints(this.label_selectTileSet2, constraints);
		constraints.gridy = 8;
		layout.setConstraints(this.textField_tileSize, constraints);
		constraints.gridy = 9;
		layout.setConstraints(this.textField_tileMargin, constraints);

		constraints.gridx = 2;
		constraints.gridy = 5;
		layout.setConstraints(button_tileSet0, constraints);
		constraints.gridy = 6;
		layout.setConstraints(button_tileSet1, constraints);
		constraints.gridy = 7;
		layout.setConstraints(button_tileSet2, constraints);

		// With weighty 1 here and on the title row, rows 0 and 10 take all extra height. It is set
		// back to 0 before the hint so that row 2 does not grow.
		constraints.weighty = 1;
		constraints.gridx = 2;
		constraints.gridy = 10;
		layout.setConstraints(button_cancel, constraints);
		// Submit sits in column 1 anchored east, so it lines up next to cancel in column 2.
		constraints.anchor = GridBagConstraints.EAST;
		constraints.gridx = 1;
		constraints.gridy = 10;
		layout.setConstraints(button_submit, constraints);

		// The title and the hint both span all three columns, because gridwidth stays 3 for both
		// of the last two components.
		constraints.gridwidth = 3;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridx = 0;
		constraints.gridy = 0;
		layout.setConstraints(label_mapSetting, constraints);

		constraints.weighty = 0;
		constraints.gridy = 2;
		layout.setConstraints(label_mapNameHint, constraints);
		
		JPanel		panel = new JPanel();
		panel.setLayout(layout);
		panel.add(label_mapName);
		panel.add(label_mapWidth);
		panel.add(label_mapHeight);
		panel.add(label_tileSet0);
		panel.add(label_tileSet1);
		panel.add(label_tileSet2);
		panel.add(label_tileSize);
		panel.add(label_tileMargin);
		panel.add(this.textField_mapName);
		panel.add(this.textField_mapWidth);
		panel.add(this.textField_mapHeight);
		panel.add(this.label_selectTileSet0);
		panel.add(this.label_selectTileSet1);
		panel.add(this.label_selectTileSet2);
		panel.add(this.textField_tileSize);
		panel.add(this.textField_tileMargin);
		panel.add(button_tileSet0);
		panel.add(button_tileSet1);
		panel.add(button_tileSet2);
		panel.add(button_cancel);
		panel.add(button_submit);
		panel.add(label_mapSetting);
		panel.add(label_mapNameHint);
		this.getContentPane().add(panel);
	}

	/**
	 * Routes by action command, which for these buttons is their label text, so renaming a button
	 * means changing its case label too.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		switch(e.getActionCommand()){
		case "参照0":
			this.getTileSetImageFileName(0);
			break;
		case "参照1":
			this.getTileSetImageFileName(1);
			break;
		case "参照2":
			this.getTileSetImageFileName(2);
			break;
		case "決定":
			this.addNewMap();
			break;
		case "取消":
			this.dispose();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Opens an image chooser and writes the selected file's base name into slot index 0 to 2. Any
	 * other index only triggers the filling of blank slots below.
	 */
	private void getTileSetImageFileName(int index){
		String			fileName = null;
		JFileChooser	filechooser = new JFileChooser();
		filechooser.setCurrentDirectory(new File("C:\\Users\\user\\Documents\\flash\\Android\\Lahinote\\tiled map\\gfx"));
		filechooser.setFileFilter(new ImageFileFilter());
		int selected = filechooser.showOpenDialog(this);
		if (selected == JFileChooser.APPROVE_OPTION){
			File file = filechooser.getSelectedFile();
			fileName = file.getName();
			// The extension is dropped, so the label holds only the base name, for example
			// "forest-0" from "forest-0.png". A name with no extension is kept whole.
			if(fileName.lastIndexOf(".") >= 0)
				fileName = fileName.substring(0, fileName.lastIndexOf("."));
		
		}
		
		// the dialog was cancelled: the slot keeps the name it had
		if(fileName == null){
			return;
		}
		
		switch(index){
		case 0:
			label_selectTileSet0.setText(fileName);
			break;
		case 1:
			label_selectTileSet1.setText(fileName);
			break;
		case 2:
			label_selectTileSet2.setText(fileName);
			break;
		default:
			break;
		}
		
		// The prefix runs up to and including the last hyphen, so "forest-0" gives "forest-", and
		// slots still showing no name get that prefix plus their own digit, giving "forest-1" and
		// "forest-2". Without a hyphen, lastIndexOf gives -1, so the prefix is empty and a blank
		// slot gets just "0", "1" or "2".
		String		fileNameCommon = fileName.substring(0, fileName.lastIndexOf("-")+1);
		if(label_selectTileSet0.getText() == ""){
			label_selectTileSet0.setText(fileNameCommon + "0");
		}
		if(label_selectTileSet1.getText() == ""){
			label_selectTileSet1.setText(fileNameCommon + "1");
		}
		if(label_selectTileSet2.getText() == ""){
			label_selectTileSet2.setText(fileNameCommon + "2");
		}
	}
	
	/**
	 * Runs only when every text field and all three tile-set labels are non-empty. It then checks
	 * the size ranges shown in the captions (width 16-64, height 10-40) and that no existing group
	 * has the same name. Each failure shows a message and leaves the window open.
	 */
	private void addNewMap(){
		if((!"".equals(this.textField_mapName.getText()))
			&& (!"".equals(this.textField_mapWidth.getText()))
			&& (!"".equals(this.textField_mapHeight.getText()))
			&& (!"".equals(this.textField_tileSize.getText()))
			&& (!"".equals(this.textField_tileMargin.getText()))
			&& (!"".equals(this.label_selectTileSet0.getText()))
			&& (!"".equals(this.label_selectTileSet1.getText()))
			&& (!"".equals(this.label_selectTileSet2.getText()))
		){
			
			String		tmxFileCommonName = this.textField_mapName.getText();
			String		imageFileName0 = this.label_selectTileSet0.getText();
			String		imageFileName1 = this.label_selectTileSet1.getText();
			String		imageFileName2 = this.label_selectTileSet2.getText();
			// Text that is not an integer throws NumberFormatException here, before any shared
			// state changes, so the window stays open.
			int			width = Integer.parseInt(this.textField_mapWidth.getText());
			int			height = Integer.parseInt(this.textField_mapHeight.getText());
			int			tileSize = Integer.parseInt(this.textField_tileSize.getText());
			int			tileMargin = Integer.parseInt(this.textField_tileMargin.getText());
			
			if((width >= 16) && (64 >= width)
				&& (height >= 10) && (40 >= height)
			){
				for(MapGroupData mgd : Main.mapGroupDataList){
					if(tmxFileCommonName.equals(mgd.tmxFileCommonName)){
						JFrame frame = new JFrame();
						JOptionPane.showMessageDialog(frame, "同じマップ名が既に存在しています");
						return;
					}
				}

				// The map count is raised before the group is built and lowered again on each
				// failure path below, so it stays raised only when the group is actually added to
				// the list.
				Main.numberOfMaps++;
				
				MapGroupData	mapGroupData = new MapGroupData(tmxFileCommonName);
				
				// A negative index aborts the add without any message.
				if(mapGroupData.index < 0){
					Main.numberOfMaps--;
					return;
				}

				// Every layer gets the same tile size and gets the margin twice, first doubled and
				// then as entered. Layer 0 takes the full width and height.
				mapGroupData.mapData[0] = new MapData(
												tmxFileCommonName + "-0",
												imageFileName0,
												tileSize, tileSize,
												tileMargin * 2, tileMargin,
												width, height
											);

				// Layer 1 is midway between the full size and the 16x10 minimum, rounded up. Width
				// 40 gives (40-16+1)/2+16 = 12+16 = 28, width 41 gives 13+16 = 29, and height 30
				// gives 10+10 = 20.
				mapGroupData.mapData[1] = new MapData(
												tmxFileCommonName + "-1",
												imageFileName1,
												tileSize, tileSize,
												tileMargin * 2, tileMargin,
												(width - 16 + 1)/2 + 16,
												(height - 10 + 1)/2 + 10
											);

				// Layer 2 always uses the minimum size of 16x10.
				mapGroupData.mapData[2] = new MapData(
												tmxFileCommonName + "-2",
												imageFileName2,
												tileSize, tileSize,
												tileMargin * 2, tileMargin,
												16, 10
											);
				
				// A negative width on any layer aborts the add without a message.
				if((mapGroupData.mapData[0].width < 0)
					|| (mapGroupData.mapData[1].width < 0)
					|| (mapGroupData.mapData[2].width < 0)
				){
					Main.numberOfMaps--;
					return;
				}

				// Settings are written and the map list panel rebuilt only after the group is in
				// the list, so both see the new group.
				Main.mapGroupDataList.add(mapGroupData);
				Main.writeSettingData();
				
				Main.mapListPanel.setMapListPanel();
				
				this.dispose();
			}
			else{
				JFrame frame = new JFrame();
				JOptionPane.showMessageDialog(frame, "幅または高さが範囲を超えています");
			}
		}
		else{
			JFrame frame = new JFrame();
			JOptionPane.showMessageDialog(frame, "全ての項目を入力してください");
		}
		
	}

}
