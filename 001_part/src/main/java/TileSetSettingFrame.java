/*
 * A settings window for the edited map's tile set: image name, tile size, margin and, on layer 0,
 * the passable tile number. The constructor fills its fields from Main.editingMapData and
 * Main.editingMapGroupData, so both must be set before it opens. Clicks on all four buttons arrive
 * in actionPerformed; the submit button writes the values back, reloads the sheet through
 * Main.tileSetPanel, clears map cells whose tile number no longer exists, and repaints the main
 * panel, while cancel only closes the window.
 */
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class TileSetSettingFrame extends JFrame implements ActionListener{

	private JLabel label_currentImageFileName;
	private JTextField textField_currentSize;
	private JTextField textField_currentMargin;
	private JTextField textField_currentPassableTile;

	public TileSetSettingFrame(){

		setTitle("タイルセット設定");
		setSize(400,300);
		// Closing this window releases it without ending the application.
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

		GridBagLayout layout = new GridBagLayout();

		JLabel label_tileSetSetting = new JLabel("タイルセット設定");
		JLabel label_imageFileName = new JLabel(" タイルセット画像名 : ");
		JLabel label_size = new JLabel(" タイルサイズ : ");
		JLabel label_margin = new JLabel(" タイル周囲マージン : ");
		JLabel label_passableTile = new JLabel(" 通過可能タイル : ");

		label_currentImageFileName = new JLabel(Main.editingMapData.imageFileName);
		textField_currentSize = new JTextField(4);
		textField_currentMargin = new JTextField(4);
		textField_currentPassableTile = new JTextField(4);

		JButton button_imageFileName = new JButton("参照");
		JButton button_passableTile = new JButton("選択タイルを設定");
		button_imageFileName.addActionListener(this);
		button_passableTile.addActionListener(this);

		JButton button_submit = new JButton("決定");
		button_submit.addActionListener(this);
		JButton button_cancel = new JButton("取消");
		button_cancel.addActionListener(this);

		GridBagConstraints constraints = new GridBagConstraints();

		// Layout grid: column 0 holds labels, column 1 values, column 2 buttons; rows 1 to 4 are
		// one setting each, row 5 the buttons, row 0 the title.
		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridx = 0;
		constraints.gridy = 1;
		layout.setConstraints(label_imageFileName,constraints);
		constraints.gridy = 2;
		layout.setConstraints(label_size,constraints);
		constraints.gridy = 3;
		layout.setConstraints(label_margin,constraints);
		constraints.gridy = 4;
		layout.setConstraints(label_passableTile,constraints);
		constraints.gridx = 1;
		constraints.gridy = 1;
		layout.setConstraints(label_currentImageFileName,constraints);
		constraints.gridy = 2;
		layout.setConstraints(textField_currentSize,constraints);
		constraints.gridy = 3;
		layout.setConstraints(textField_currentMargin,constraints);
		constraints.gridy = 4;
		layout.setConstraints(textField_currentPassableTile,constraints);
		constraints.gridx = 2;
		constraints.gridy = 1;
		layout.setConstraints(button_imageFileName,constraints);
		constraints.gridy = 4;
		layout.setConstraints(button_passableTile,constraints);

		// 下に潰れるのを回避する
		constraints.weighty = 1.0d;

		constraints.gridx = 2;
		constraints.gridy = 5;
		layout.setConstraints(button_cancel,constraints);
		// Submit goes in column 1 anchored east, so it sits right beside cancel in column 2.
		constraints.anchor = GridBagConstraints.EAST;
		constraints.gridx = 1;
		layout.setConstraints(button_submit,constraints);

		// The title is set last because setConstraints copies the constraints, so gridwidth 3 here
		// cannot affect any component placed earlier.
		constraints.gridwidth = 3;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridy = 0;
		layout.setConstraints(label_tileSetSetting,constraints);

		JPanel panel = new JPanel();
		panel.setLayout(layout);
		panel.add(label_tileSetSetting);
		panel.add(label_imageFileName);
		panel.add(label_size);
		panel.add(label_margin);
		panel.add(label_currentImageFileName);
		panel.add(textField_currentMargin);
		panel.add(textField_currentSize);
		panel.add(button_imageFileName);
		panel.add(button_passableTile);
		panel.add(button_cancel);
		panel.add(button_submit);
		// The passable tile row is shown only on layer 0, yet its field is still created and
		// filled, so setData parses it on every submit.
		if(Main.editingLayerIndex == 0){
			panel.add(label_passableTile);
			panel.add(textField_currentPassableTile);
		}

		this.getContentPane().add(panel);

		//現在の値を取得してセット
		textField_currentSize.setText(Integer.toString(Main.editingMapData.tileHeight));
		textField_currentMargin.setText(Integer.toString(Main.editingMapData.tileMargin));

		textField_currentPassableTile.setText(Integer.toString(Main.editingMapGroupData.passableTileNo));

	}

    public void actionPerformed(ActionEvent e){

		// A JButton's action command defaults to its label text, so each case string must match a
		// button label exactly.
		switch(e.getActionCommand()){
			case "参照":
				getTileSetImageFileName();
				break;
			case "選択タイルを設定":
				setPassableTile();
				break;
			case "決定":
				setData();
				dispose();
				break;
			case "取消":
				dispose();
				break;
		}
	}

	private void getTileSetImageFileName(){

		String fileName = null;
		JFileChooser filechooser =new JFileChooser();

		filechooser.setCurrentDirectory(new File("C:\\Users\\user\\Documents\\flash\\Android\\Lahinote\\tiled map\\gfx"));
		filechooser.setFileFilter(new ImageFileFilter());

		int selected =filechooser.showOpenDialog(this);
		if(selected == JFileChooser.APPROVE_OPTION){
			File file =filechooser.getSelectedFile();
			fileName = file.getName();
			// The extension is dropped because readTileImage appends ".png" itself; "town.png"
			// becomes "town".
			fileName = fileName.substring(0,fileName.lastIndexOf("."));
			label_currentImageFileName.setText(fileName);
		}

	}

	private void setPassableTile(){
		// The stored number is the selected tile index plus one.
		textField_currentPassableTile.setText(Integer.toString(Main.selectingTileIndex + 1));
	}

	private void setData(){

		Main.editingMapData.imageFileName = label_currentImageFileName.getText();
		// Non-numeric text throws NumberFormatException here; dispose is then skipped, and fields
		// assigned before the failing line keep their new values.
		Main.editingMapData.tileWidth = Integer.parseInt(textField_currentSize.getText());
		Main.editingMapData.tileHeight = Integer.parseInt(textField_currentSize.getText());
		Main.editingMapData.tileMargin = Integer.parseInt(textField_currentMargin.getText());
		// Spacing is twice the margin, e.g. margin 1 gives spacing 2, matching a margin on each
		// side of every tile.
		Main.editingMapData.tileSpacing = Main.editingMapData.tileMargin * 2;

		Main.editingMapGroupData.passableTileNo = Integer.parseInt(textField_currentPassableTile.getText());

		// タイルセット再読込
		Main.tileSetPanel.readTileImage();

		// タイルセットの数よりもタイル番号が大きくなったら0（空）にしてしまう
		int tn = Main.tileSetPanel.tileSetXMax * Main.tileSetPanel.tileSetYMax;
		for(int y=0; y<Main.editingMapData.height; y++){
			for(int x=0; x<Main.editingMapData.width; x++){
				// Valid tile numbers are 0 to tn - 1. For example, with a 7 x 7 tileset, tn is 49
				// and a cell holding 49 becomes 0.
				if(Main.editingMapData.data[x][y] >= tn){ Main.editingMapData.data[x][y] =0; }
			}
		}

		// Redraws the map so cleared cells and the new tile images show.
		Main.mainPanel.repaint();

	}

}
