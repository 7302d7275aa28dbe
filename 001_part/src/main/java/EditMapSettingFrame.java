/*
 * Window that edits the name and foreground size of the map group being edited. On submit it
 * checks that all fields are filled, that the size is in range and that no other group in
 * Main.mapGroupDataList has the name. It then renames and resizes all three layers and refreshes
 * the map list and the main view.
 */
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class EditMapSettingFrame extends JFrame implements ActionListener{
	private JTextField textField_mapName;
	private JTextField textField_mapWidth;
	private JTextField textField_mapHeight;
	
	private JLabel label_mapNameHint;
	
	public EditMapSettingFrame() {
		this.setTitle("マップ設定編集");
		this.setSize(500,400);
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		
		//レイアウト設定
		GridBagLayout layout = new GridBagLayout();
		
		//ラベル
		JLabel label_mapSetting = new JLabel("マップ設定");
		JLabel label_mapName = new JLabel(" マップ名 : ");
		JLabel label_mapWidth = new JLabel(" 前景の幅(16-64) : ");
		JLabel label_mapHeight = new JLabel(" 前景の高さ(10-40) : ");
		
		//テキストフィールド
		this.textField_mapName = new JTextField(20);
		this.textField_mapWidth = new JTextField(4);
		this.textField_mapHeight = new JTextField(4);
		
		//データ代入
		this.textField_mapName.setText(Main.editingMapGroupData.tmxFileCommonName);
		// Layer 0 is the foreground, so the fields show its size.
		this.textField_mapWidth.setText(Integer.toString(Main.editingMapGroupData.mapData[0].width));
		this.textField_mapHeight.setText(Integer.toString(Main.editingMapGroupData.mapData[0].height));
		
		//注意ラベル
		this.label_mapNameHint = new JLabel(" ※tmxファイル名は\"<マップ名>-*.tmx\"となります（*=0,1,2）");
		label_mapNameHint.setForeground(Color.GRAY);
		
		//決定ボタン
		JButton button_submit = new JButton("決定");
		button_submit.addActionListener(this);

		//キャンセルボタン
		JButton button_cancel = new JButton("取消");
		button_cancel.addActionListener(this);
		
		//ラベル,フィールド配置
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.anchor = GridBagConstraints.WEST;//左起点
		constraints.gridx=0;constraints.gridy=1;
		layout.setConstraints(label_mapName, constraints);//"マップ名"を格納
		constraints.gridy=3;//y=3
		layout.setConstraints(label_mapWidth,constraints);//"前景の幅"
		constraints.gridy=4;//y=4
		layout.setConstraints(label_mapHeight,constraints);//"前景の高さ"
	
		constraints.gridx=1;constraints.gridy=1;
		layout.setConstraints(textField_mapName, constraints);//マップ名
		constraints.gridy=3;
		layout.setConstraints(textField_mapWidth, constraints);//マップの幅
		constraints.gridy=4;
		layout.setConstraints(textField_mapHeight, constraints);//マップの高さ
		
		
		//ボタン配置
		constraints.weighty = 1.0;
		// Cancel sits in column 2 and submit in column 1, anchored east so the two stand side by
		// side.
		constraints.gridx=2;constraints.gridy=5;
		layout.setConstraints(button_cancel, constraints);//取消ボタン
		constraints.anchor = GridBagConstraints.EAST;
		constraints.gridx=1;constraints.gridy=5;
		layout.setConstraints(button_submit,constraints);//決定ボタン
		
		//ヘッダ配置
		constraints.gridwidth = 2;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridx=0;constraints.gridy=0;
		layout.setConstraints(label_mapSetting, constraints);//"マップ設定"を格納
		
		//注意ラベル配置
		constraints.weighty = 0.0;
		constraints.gridy=2;
		layout.setConstraints(label_mapNameHint, constraints);//tmxファイル名の注意
		
		JPanel panel = new JPanel();
		panel.setLayout(layout);
		panel.add(label_mapName);
		panel.add(label_mapWidth);
		panel.add(label_mapHeight);
		panel.add(textField_mapName);
		panel.add(textField_mapWidth);
		panel.add(textField_mapHeight);
		panel.add(button_cancel);
		panel.add(button_submit);
		panel.add(label_mapSetting);
		panel.add(label_mapNameHint);
		this.getContentPane().add(panel);
	}
	
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// A JButton's action command defaults to its label, so the cases must match the button
		// texts.
		switch(e.getActionCommand()) {
			case "決定":
				setMapSetting();
				break;
			case "取消":
				this.dispose();
				break;
		}
	}
	
	private void setMapSetting() {
		
		if(textField_mapName.getText().isEmpty() || textField_mapWidth.getText().isEmpty() || textField_mapHeight.getText().isEmpty()) {
			JFrame frame = new JFrame();
			JOptionPane.showMessageDialog(frame, "全ての項目を入力してください");
			return;
		}
		
		String tmxFileCommonName = textField_mapName.getText();
		int width = Integer.parseInt(textField_mapWidth.getText());
		int height = Integer.parseInt(textField_mapHeight.getText());
		
		// The limits match those shown in the width and height labels.
		if(width < 16 || 64 < width || height < 10 || 40 < height) {
			JFrame frame = new JFrame();
			JOptionPane.showMessageDialog(frame, "幅または高さが範囲を超えています");
			return;
		}
		
		for(MapGroupData mgd : Main.mapGroupDataList) {
			// The group being edited is skipped, so keeping its own name passes.
			if(mgd.equals(Main.editingMapGroupData)) continue;
			if(tmxFileCommonName.equals(mgd.tmxFileCommonName)) {
				JFrame frame = new JFrame();
				JOptionPane.showMessageDialog(frame, "同じマップ名が既に存在しています");
				return;
			}
		}

		// Set first because setMapData builds each layer's tmxFileName from it.
		Main.editingMapGroupData.tmxFileCommonName = tmxFileCommonName;
		setMapData(0, width, height);
		// Layer 1 sits halfway between the foreground and the minimum, rounded up: width 64 gives
		// (48+1)/2+16 = 40, height 40 gives (30+1)/2+10 = 25, and width 17 stays 17.
		setMapData(1, (width-16+1)/2+16, (height-10+1)/2+10);
		setMapData(2, 16, 10);
		
		// Refreshes only after all three layers are updated.
		Main.mapListPanel.setMapListPanel();
		Main.redrawPane();
		this.dispose();
		return;
	}
	
	/**
	 * Builds a new grid indexed [x][y] and copies the overlap of the old one. Cells beyond the old
	 * size start at 0, and cells beyond the new size are lost; 20×12 cut to 16×10 keeps x 0 to 15
	 * and y 0 to 9.
	 */
	private void setMapData(int layer, int width, int height) {
		
		MapData mapData = Main.editingMapGroupData.mapData[layer];
		mapData.tmxFileName =  Main.editingMapGroupData.tmxFileCommonName + "-" + layer;
		mapData.width = width;
		mapData.height = height;
		
		int[][] newData = new int[width][height];
		int[][] currentData = mapData.data;
		for(int x=width-1; 0<=x; x--) {
			if(x < currentData.length) {
				for(int y=height-1; 0<=y; y--) {
					if(y < currentData[x].length) {
						newData[x][y] = currentData[x][y];
					}
				}
			}
		}
		mapData.data = newData;
		// Undo and redo records hold cells of the old size, so they are dropped.
		mapData.undoList.clear();
		mapData.redoList.clear();
	}
}
