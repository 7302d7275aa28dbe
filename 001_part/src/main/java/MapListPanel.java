/*
 * Shows all stages in a list, each as a minimap of layer 0 taken from Main.mapGroupDataList,
 * followed by one button per layer. A button click parses the stage and layer numbers back out of
 * the button text and passes them to Main.setEditMapIndex. setMapListPanel rebuilds every
 * component from Main's current stage count, so calling it again reflects a changed count.
 */
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JButton;
import javax.swing.JPanel;

/** マップ一覧画面を表示するクラス **/
public class MapListPanel extends JPanel implements ActionListener {

	final int MINI_TILE_SIZE = 6;
	final int CONTENT_WIDTH = 384;
	final int BUTTON_HEIGHT = 24;
	
	Container contentPane;

	// コンストラクタ
	public MapListPanel() {
		
		addMouseMotionListener(new MotionListener());
		setMapListPanel();
	}
	
	
	void setMapListPanel(){

		this.removeAll();
		// 1ステージあたり ミニマップ(240) + ボタン3つ(24 × 3)
		this.setPreferredSize(new Dimension(CONTENT_WIDTH , 312 * Main.numberOfMaps));
		this.setSize(this.getPreferredSize());
		this.setLayout(new FlowLayout(FlowLayout.CENTER , 0 , 0));
		
		// 全てのステージのミニマップを格納
		for(int mapIndex = 0 ; mapIndex < Main.numberOfMaps ; mapIndex ++) {
			
			for(int layerIndex = 0 ; layerIndex < 3 ; layerIndex ++) {
				
				MapData mapData = Main.mapGroupDataList.get(mapIndex).mapData[layerIndex];
				
				if(layerIndex == 0) {
					MiniMapPanel miniMapPanel = new MiniMapPanel(mapData , Main.mapGroupDataList.get(mapIndex).passableTileNo);
					this.add(miniMapPanel);
				}
				
				JButton button = new JButton("#" + (mapIndex + 1) + " : " + mapData.tmxFileName);
				button.setPreferredSize(new Dimension(CONTENT_WIDTH , BUTTON_HEIGHT));
				button.addActionListener(this);
				this.add(button);
			}
		}
	}
	
	
	
	private class MiniMapPanel extends JPanel {
		
		MapData mapData;
		int passableTileNo;
		
		public MiniMapPanel(MapData mapData , int passableTileNo){
			
			this.mapData = mapData;
			// Stored one lower, so with passableTileNo 5, tiles numbered 4 and up are drawn dark
			// gray and lower ones gray.
			this.passableTileNo = passableTileNo - 1;
			setPreferredSize(new Dimension(CONTENT_WIDTH , 40 * MINI_TILE_SIZE));
		}
		
		@Override
		public void paint(Graphics g){
			
			Graphics2D g2d = (Graphics2D)g;
			// 64 × 40 タイルの領域の中央に配置
			int offsetX = (64 - mapData.width) * MINI_TILE_SIZE / 2;
			int offsetY = (40 - mapData.height) * MINI_TILE_SIZE / 2;
			
			// マップタイルを下から描画
			for(int y = mapData.height - 1 ; y >= 0 ; y --){
				int ly = y * MINI_TILE_SIZE + offsetY;

				for(int x = mapData.width - 1 ; x >= 0 ; x --){
					
					Rectangle rect = new Rectangle();
					rect.setRect(x * MINI_TILE_SIZE + offsetX, ly, MINI_TILE_SIZE, MINI_TILE_SIZE);
					g2d.setColor((mapData.data[x][y] >= passableTileNo) ? (Color.DARK_GRAY) : (Color.GRAY));
					g2d.fill(rect);
				}
			}
			
		}
	}
	
	
	@Override
	public void actionPerformed(ActionEvent e) {
		
		String cmd = e.getActionCommand();
		// For the text "#3 : abc2", the number between "#" and " :" gives stage index 2, and the
		// last character of the text gives layer 2.
		int mapIndex = Integer.parseInt(cmd.substring(cmd.indexOf("#") + 1 , cmd.indexOf(":") - 1)) - 1;
		int layerIndex = Integer.parseInt(cmd.substring(cmd.length() - 1));
		
		Main.setEditMapIndex(mapIndex, layerIndex);
	}

	
	
	public class MotionListener extends MouseMotionAdapter{
		
		@Override
		public void mouseMoved(MouseEvent e) {
			// Every mouse move repaints the whole panel.
			repaint();
		}
	}
	
}
