/*
 * Loads the tile sheet named by the edited map data, cuts it into tile images in
 * Main.tileImageList, reads that sheet's tile groups from a CSV file, and shows the sheet scaled
 * by a zoom percent with a grid, a hover outline and a selected-tile outline. readTileImage must
 * run first, because paint and redrawPane return early while the image or map data is null.
 * redrawPane then turns the zoom into on-screen sizes and resizes the panel for its scroll pane.
 * Mouse presses set Main.selectingTileIndex in row-major order with tileSetXMax tiles per row, and
 * mouse moves record the cursor for the hover outline.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

public class TileSetPanel extends JPanel{

	/**
	 * Used as follows: 4 for the selected tile, 2 for the hover outline, 1 for grid lines.
	 */
	BasicStroke wideStroke = new BasicStroke(4.0f);
	BasicStroke normalStroke = new BasicStroke(2.0f);
	BasicStroke narrowStroke = new BasicStroke(1.0f);

	String currentTileImageFileName;
	BufferedImage tileSetImage;
	/**
	 * Number of whole tile columns and rows in the image, each slot counting one tile plus one
	 * spacing; set by readTileImage.
	 */
	int tileSetXMax,tileSetYMax;

	/**
	 * Percent scale of the sheet; zoomIn and zoomOut move it in steps of 50 and clamp it to
	 * 100..500.
	 */
	int tileSetZoom = 150 ;
	int scaledTileSetWidth,scaledTileSetHeight;
	/**
	 * Pitch of one tile slot (tile width plus spacing) in image pixels, and that pitch times
	 * zoom/100 on screen.
	 */
	int tileAndSpaceSize,scaledTileAndSpaceSize;
	int cursorX,cursorY;
	int selectedTileX,selectedTileY;
	boolean isRegulationSetting = false;
	/**
	 * One entry per line of the group file, each an int array indexed [x][y].
	 */
	ArrayList<int[][]> tileGroup = new ArrayList<int[][]>();

    public TileSetPanel(){
        addMouseListener(new ClickListener());
		addMouseMotionListener(new MotionListener());
    }

    public void paint(Graphics g){

		Graphics2D g2d = (Graphics2D)g;

		if(Main.editingMapData == null || tileSetImage == null){
			return;
		}

		// タイルセットの描画
		g2d.drawImage(tileSetImage,0,0,scaledTileSetWidth,scaledTileSetHeight,this);

		g2d.setColor(Color.LIGHT_GRAY);
		g2d.setStroke(narrowStroke);

		// 枠の描画
		for(int i=scaledTileSetWidth-scaledTileAndSpaceSize; i >= 0; i -= scaledTileAndSpaceSize){
			g2d.drawLine(i, 0, i, scaledTileSetHeight);
		}
		for(int i=scaledTileSetHeight-scaledTileAndSpaceSize; i >= 0; i -= scaledTileAndSpaceSize){
			g2d.drawLine(0,  i, scaledTileSetWidth, i);
		}

		// カーソルが指しているタイルの描画
		int lx = cursorX / scaledTileAndSpaceSize * scaledTileAndSpaceSize;
		int ly = cursorY / scaledTileAndSpaceSize * scaledTileAndSpaceSize;
		g2d.setColor(Color.WHITE);
		g2d.setStroke(normalStroke);
    	// Inset by 1 and shrunk by 2 so the 2-pixel outline stays inside the cell.
    	g2d.draw(new Rectangle(lx+1,ly+1,scaledTileAndSpaceSize-2,scaledTileAndSpaceSize-2));

		// 選択中のタイルの座標を描画
		g2d.setColor(Color.YELLOW);
		g2d.setStroke(wideStroke);
    	g2d.draw(new Rectangle(selectedTileX,selectedTileY,scaledTileAndSpaceSize,scaledTileAndSpaceSize));
    }

	// タイルセット画像を読み込む  先に読み込んだマップデータの画像名が必要
	// 設定からタイルセットサイズと余白を入力した後に呼び出して再読み込みする
    public void readTileImage(){

		String fileName = new StringBuilder()
			.append("C:\\Users\\user\\Documents\\flash\\Android\\Lahinote\\tiled map\\gfx\\")
			.append(Main.editingMapData.imageFileName)
			.append(".png").toString();

		if(fileName == currentTileImageFileName){ return; }
		currentTileImageFileName = fileName;

		File file = new File(fileName);
		// On a read failure the image becomes null, so nothing is drawn until a later read
		// succeeds; the old tile list and groups are left in place.
		try{tileSetImage =ImageIO.read(file);}
		catch(IOException ex){
			tileSetImage = null;
			System.out.println("Miss");
			return;
		}

		// Emptied so list index equals row * tileSetXMax + column of the new sheet.
		if(Main.tileImageList.size() > 0){Main.tileImageList.clear();}

		// Example: 16-pixel tiles, spacing 2, image 180 wide gives 180 / 18 = 10 columns.
		tileSetXMax = tileSetImage.getWidth() / (Main.editingMapData.tileWidth + Main.editingMapData.tileSpacing);
		tileSetYMax = tileSetImage.getHeight() / (Main.editingMapData.tileHeight + Main.editingMapData.tileSpacing);

		tileAndSpaceSize = Main.editingMapData.tileWidth + Main.editingMapData.tileSpacing;

		int tileMargin = Main.editingMapData.tileMargin;
		int tilesize = Main.editingMapData.tileWidth;
		for(int y=0; y<tileSetYMax; y++){
			// Each tile starts margin pixels into its slot and is cut as a square of tileWidth.
			int ly = y * tileAndSpaceSize + tileMargin;
			for(int x=0; x<tileSetXMax; x++){
				Main.tileImageList.add(tileSetImage.getSubimage(
					x * tileAndSpaceSize + tileMargin,
					ly,tilesize,tilesize));
			}
		}

		// タイルグループファイルを読み込む
		File tileGroupFile = new File("C:\\Users\\user\\Documents\\flash\\Android\\Lahinote\\mapEditor\\tileGroup_" + Main.editingMapData.imageFileName + ".csv");
		// If the group file is missing, the error is printed and the tile set has no groups.
		tileGroup.clear();
		// A line like "1,2/3,4" splits rows on "/" and cells on ",", giving data[0][0]=1,
		// data[1][0]=2, data[0][1]=3, data[1][1]=4; the array width comes from the first row, and
		// a non-numeric cell throws NumberFormatException out of this method.
		try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(tileGroupFile), "UTF-8"))) {

			ArrayList<String> partList = new ArrayList<String>();
			String line;
			while ((line = bufferedReader.readLine()) != null) {
				partList.add(line);
			}

			// 2次元配列のArrayListに変換
			for(int i=0; i < partList.size(); i++){
				String[] row = partList.get(i).split("/");
				String[] firstRowCells = row[0].split(",");
				int[][] data = new int[firstRowCells.length][row.length];
				for(int y=0; y < row.length; y++){
					String[] column = row[y].split(",");
					for(int x=0; x < column.length; x++){
						data[x][y] = Integer.parseInt(column[x]);
					}
				}
				tileGroup.add(data);
			}

		} catch (FileNotFoundException e) {
			System.out.println(e);
		} catch (IOException e) {
			System.out.println(e);
		}


		// Applies the current zoom to the newly loaded sheet.
		redrawPane();

    }

	public void zoomIn(){
		tileSetZoom+=50;
		if(tileSetZoom > 500){tileSetZoom=500;}
		redrawPane();
	}

	public void zoomOut(){
		tileSetZoom-=50;
		if(tileSetZoom < 100){tileSetZoom=100;}
		redrawPane();
	}

	// タイルセット設定画面を出す
	public void setting(){
		// Needed because the settings frame reads Main.editingMapData in its constructor.
		if(Main.editingMapData != null){
			TileSetSettingFrame settinframe =new TileSetSettingFrame();
	    	settinframe.setLocationRelativeTo(null);
        	settinframe.setVisible(true);
		}
	}

	// タイルサイズが変更されたら、スクロールペインに合わせて再計算して描画
    public void redrawPane(){

		if(Main.editingMapData == null || tileSetImage == null){ return; }

		// Example: a 160-pixel image at zoom 150 becomes 240; a pitch of 18 becomes 27.
		scaledTileSetWidth = (tileSetImage.getWidth() * tileSetZoom) /100;
		scaledTileSetHeight = (tileSetImage.getHeight() * tileSetZoom) /100;
		scaledTileAndSpaceSize = (tileAndSpaceSize * tileSetZoom) /100;

		// The selected outline moves with the pitch, so it is recomputed after every zoom change.
		getSelectedTileXY();

        removeAll();

        // The preferred size is what the enclosing scroll pane sizes its scrollbars from.
        setPreferredSize(new Dimension(scaledTileSetWidth,scaledTileSetHeight));
        setSize(getPreferredSize());

        validate();
        repaint();

		Main.tileSetScrollpane.validate();
		Main.tileSetScrollpane.repaint();

    }

	private void getSelectedTileXY(){
		// Example: index 13, 10 columns, pitch 27 gives column 3, row 1, so the outline sits at
		// (81, 27).
		selectedTileX = Main.selectingTileIndex % tileSetXMax * scaledTileAndSpaceSize;
		selectedTileY = Main.selectingTileIndex / tileSetXMax * scaledTileAndSpaceSize;
	}

    public class ClickListener extends MouseAdapter{
        public void mousePressed(MouseEvent e){    // クリック
			// Before a tile set is drawn there are no cells to pick.
			if(scaledTileAndSpaceSize == 0){ return; }
			// Example: a press at (60, 30) with pitch 27 and 10 columns gives row 1, column 2, so
			// index 12.
			Main.selectingTileIndex = (e.getY() / scaledTileAndSpaceSize) * tileSetXMax + (e.getX() / scaledTileAndSpaceSize);
			getSelectedTileXY();
			Main.tileSetScrollpane.repaint();
        }
    }

	public class MotionListener extends MouseMotionAdapter{
		public void mouseMoved(MouseEvent e){
			cursorX = e.getX();
			cursorY = e.getY();
			// The position is stored even outside the image, but a repaint is only requested
			// inside it.
			if(cursorX < 0 || cursorX >= scaledTileSetWidth || cursorY < 0 || cursorY >= scaledTileSetHeight){return;}
			Main.tileSetScrollpane.repaint();
		}
	}

}
