/*
 * Runs the map editor. At startup it loads every numbered stage file that exists and puts a tabbed
 * side panel beside a scrollable map view. All editing state lives in static fields that the
 * panels, menu handlers and mouse handlers read and write. setEditMapIndex has to run before map
 * commands do anything, because command, the mouse handlers and painting return early while
 * editingMapData is null. Menu items send their text to command, the tool radio items set tool
 * directly, and the tab listener turns the selected tab into editMode. Map presses become cells
 * that either act at once or start a drag rectangle, which is sent out on release; most paths end
 * in redrawPane.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/** マップエディタの起動クラス。編集中のマップと各パネルを保持し、マップ画面の操作を受け付ける **/
public class Main {

	/**
	 * Pixel size of one map cell, used to turn pixels into cells and back; at 16, cell (3,2)
	 * covers x 48..63 and y 32..47.
	 */
	static int tileSize = 16;
	static TileRangeData copyRangeData = new TileRangeData();
	/**
	 * One entry per stage in load order, so a stage's position here is the map index that
	 * setEditMapIndex and the map list use.
	 */
	static ArrayList<MapGroupData> mapGroupDataList = new ArrayList<MapGroupData>();
	/**
	 * Count of stages loaded at startup; main also uses it to pick the next stage file number to
	 * probe (numberOfMaps + 1).
	 */
	static int numberOfMaps;
	static MapGroupData editingMapGroupData;
	/**
	 * Layer shown on the map view; it is null until the first setEditMapIndex, and press, command
	 * and paintComponent check it first.
	 */
	static MapData editingMapData;
	static int editingLayerIndex;
	static Comment comment;
	static ValueList valueList;
	/**
	 * Tile value that PUT, FILL, BOX and REPLACE write into the layer.
	 */
	static int selectingTileIndex;
	/**
	 * Images indexed by tile value; paintComponent skips any layer value outside 0..size-1,
	 * including the empty value -1.
	 */
	static ArrayList<BufferedImage> tileImageList = new ArrayList<BufferedImage>();
	// 選択中のタブ - 1 (0:タイル 1:オブジェクト 2:イベント 3:モンスター 4:ブロック 5:トラップ)、6:移動先選択 7:戻り位置選択
	static int editMode;
	/**
	 * True from a range-starting press until its release; drag and release do nothing while it is
	 * false, and paintComponent draws the white drag rectangle while it is true.
	 */
	static boolean isRangeSelecting;

	// タイル編集ツール
	static final String[] TOOL_NAME = {"ルール配置", "塗りつぶし", "矩形", "全置換", "左右反転", "範囲コピー", "貼り付け", "設定貼り付け", "コメント"};
	/**
	 * Indices into TOOL_NAME in the same order, so the radio item at position i sets tool to i.
	 */
	static final int PUT = 0, FILL = 1, BOX = 2, REPLACE = 3, MIRROR = 4, COPY = 5, PASTE = 6, PASTE_SETTING = 7, COMMENT = 8;
	static int tool = PUT;

	static JFrame frame;
	static JTabbedPane tabbedPane;
	static MapListPanel mapListPanel;
	static TileSetPanel tileSetPanel;
	static JScrollPane tileSetScrollpane;
	static ObjectPanel objectPanel;
	static EventPanel eventPanel;
	static MonsterPanel monsterPanel;
	static BlockPanel blockPanel;
	static TrapPanel trapPanel;
	static MapPanel mainPanel;

	public static void main(String[] args) {

		valueList = new ValueList();

		// stage1.csv から順に、存在する限りステージを読み込む
		while(new File("C:\\Users\\user\\Documents\\flash\\Android\\Lahinote\\tiled map\\stage" + (numberOfMaps + 1) + ".csv").exists()){
			// The stage gets the zero-based index while the probed file is one-based, so index 0
			// is loaded from stage1.csv; loading stops at the first missing number, even if later
			// files exist.
			mapGroupDataList.add(new MapGroupData(numberOfMaps));
			numberOfMaps ++;
		}

		// タブの順番は editMode (選択中のタブ - 1) と一致させる
		tabbedPane = new JTabbedPane();
		// Tab positions are fixed by this order: the listener below subtracts one from the
		// selected index, so the map list gives -1, the tile tab gives 0 and the trap tab gives 5.
		mapListPanel = new MapListPanel();
		tabbedPane.addTab("マップ一覧", new JScrollPane(mapListPanel));
		tileSetPanel = new TileSetPanel();
		tileSetScrollpane = new JScrollPane(tileSetPanel);
		tabbedPane.addTab("タイル", tileSetScrollpane);
		objectPanel = new ObjectPanel();
		tabbedPane.addTab("オブジェクト", new JScrollPane(objectPanel));
		eventPanel = new EventPanel();
		tabbedPane.addTab("イベント", new JScrollPane(eventPanel));
		monsterPanel = new MonsterPanel();
		tabbedPane.addTab("モンスター", new JScrollPane(monsterPanel));
		blockPanel = new BlockPanel();
		tabbedPane.addTab("ブロック", new JScrollPane(blockPanel));
		trapPanel = new TrapPanel();
		tabbedPane.addTab("トラップ", new JScrollPane(trapPanel));
		// The listener uses mainPanel, which is assigned further down; by the time a tab change
		// fires, it is already set.
		tabbedPane.addChangeListener(e -> {
			// 移動イベント設定中(6,7)はモードを保つ
			if(editMode < 6) editMode = tabbedPane.getSelectedIndex() - 1;
			mainPanel.repaint();
		});
		// Matches the map list, the first and selected tab; press has no branch for -1, so clicks
		// on the map do nothing until another tab is chosen.
		editMode = -1;

		mainPanel = new MapPanel();
		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, tabbedPane, new JScrollPane(mainPanel));
		splitPane.setDividerLocation(420);

		frame = new JFrame("Lahinote マップエディタ");
		frame.setJMenuBar(createMenuBar());
		frame.getContentPane().add(splitPane);
		frame.setSize(1280, 800);
		frame.setLocationRelativeTo(null);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setVisible(true);
	}

	/** 編集するマップとレイヤーを切り替える **/
	static void setEditMapIndex(int mapIndex, int layerIndex){

		// An index outside the loaded stages, or a layer outside mapData, throws before any field
		// is changed.
		editingMapGroupData = mapGroupDataList.get(mapIndex);
		editingLayerIndex = layerIndex;
		editingMapData = editingMapGroupData.mapData[layerIndex];
		// Rebuilt on every call, even when only the layer changes within the same stage, because
		// it is keyed by map index and not by layer.
		comment = new Comment(mapIndex);

		// The tile images are read before redrawPane, which then checks tileSetPanel.tileSetImage
		// before redrawing the tile set.
		tileSetPanel.readTileImage();
		objectPanel.drawPanel();
		eventPanel.drawPanel();
		monsterPanel.drawPanel();
		blockPanel.drawPanel();
		trapPanel.drawPanel();
		redrawPane();
	}

	/** マップ画面とタイルセットを再描画する **/
	static void redrawPane(){

		// タイルセット画像が読めていなければタイルセットは描画できない
		if(editingMapData != null && tileSetPanel.tileSetImage != null)
			tileSetPanel.redrawPane();
		// The view's preferred size follows the layer, so 20 x 12 cells at 16 px gives 320 x 192;
		// revalidate lets the scroll pane take up the new size.
		if(editingMapData != null)
			mainPanel.setPreferredSize(new Dimension(editingMapData.width * tileSize, editingMapData.height * tileSize));
		mainPanel.revalidate();
		mainPanel.repaint();
		tabbedPane.repaint();
	}

	/** 全マップの設定データを保存する **/
	static void writeSettingData(){
		// Writes the settings of every stage, not only the open one, so changes made to other
		// stages are written too.
		for(MapGroupData mapGroupData : mapGroupDataList)
			mapGroupData.writeToCsvFile();
	}

	private static JMenuBar createMenuBar(){

		JMenuBar menuBar = new JMenuBar();
		// One listener serves every fixed item and dispatches on the item text, so each label
		// below must match a case in command exactly.
		ActionListener listener = e -> command(e.getActionCommand());
		// The first entry of each row is the menu title and the rest are its items.
		String[][] menus = {
			{"ファイル", "保存", "新規マップ追加", "マップ設定編集"},
			{"タイルセット", "タイルセット設定", "拡大", "縮小"},
			{"編集", "元に戻す", "やり直し", "全て補正", "全てランダム補正"},
			{"名称リスト", "オブジェクト名", "モンスター名", "ブロック名", "フラグ名", "トラップ名"}};
		for(String[] items : menus){
			JMenu menu = new JMenu(items[0]);
			for(int i = 1 ; i < items.length ; i ++){
				JMenuItem item = new JMenuItem(items[i]);
				item.addActionListener(listener);
				menu.add(item);
			}
			menuBar.add(menu);
		}

		JMenu toolMenu = new JMenu("ツール");
		ButtonGroup group = new ButtonGroup();
		for(int i = 0 ; i < TOOL_NAME.length ; i ++){
			final int toolIndex = i;
			// The ButtonGroup keeps a single tool checked, and the item whose index equals the
			// current tool starts checked.
			JRadioButtonMenuItem item = new JRadioButtonMenuItem(TOOL_NAME[i], i == tool);
			// Each lambda captures its own copy of the loop index, so each item sets its own tool.
			item.addActionListener(e -> tool = toolIndex);
			group.add(item);
			toolMenu.add(item);
		}
		menuBar.add(toolMenu);
		return menuBar;
	}

	/**
	 * Works in two passes: the name-list and new-map commands need no open layer and return at
	 * once, while the rest need editingMapData and finish with redrawPane; an unknown command only
	 * triggers that redraw.
	 */
	private static void command(String command){

		// 名称リストは編集中のマップが無くても編集できる
		switch(command){
		case "新規マップ追加":
			AddNewMapFrame addNewMapFrame = new AddNewMapFrame();
			addNewMapFrame.setLocationRelativeTo(null);
			addNewMapFrame.setVisible(true);
			return;
		case "オブジェクト名":
			valueList.editList(valueList.objectNameList);
			return;
		case "モンスター名":
			valueList.editList(valueList.monsterNameList);
			return;
		case "ブロック名":
			valueList.editList(valueList.blockNameList);
			return;
		case "フラグ名":
			valueList.editList(valueList.flagNameList);
			return;
		case "トラップ名":
			valueList.editList(valueList.trapNameList);
			return;
		}

		// With no layer open, the remaining commands are ignored and nothing is redrawn.
		if(editingMapData == null) return;
		switch(command){
		case "保存":
			// Saving writes every layer of the open stage, then the settings of every stage, then
			// the comments under the open stage's index.
			for(MapData mapData : editingMapGroupData.mapData)
				mapData.writeToTmxFile();
			writeSettingData();
			comment.writedDataToCsvFile(editingMapGroupData.index);
			break;
		case "マップ設定編集":
			EditMapSettingFrame editMapSettingFrame = new EditMapSettingFrame();
			editMapSettingFrame.setLocationRelativeTo(null);
			editMapSettingFrame.setVisible(true);
			break;
		case "タイルセット設定":
			tileSetPanel.setting();
			break;
		case "拡大":
			// The zoom commands are skipped when no tile set image was read.
			if(tileSetPanel.tileSetImage != null) tileSetPanel.zoomIn();
			break;
		case "縮小":
			if(tileSetPanel.tileSetImage != null) tileSetPanel.zoomOut();
			break;
		case "元に戻す":
			editingMapData.undo();
			break;
		case "やり直し":
			editingMapData.redo();
			break;
		case "全て補正":
			editingMapData.regulationAll(false);
			break;
		case "全てランダム補正":
			editingMapData.regulationAll(true);
			break;
		}
		redrawPane();
	}

	/** 編集中のレイヤーと配置物を描画し、マウス操作を編集モードに応じて振り分けるマップ画面 **/
	static class MapPanel extends JPanel {

		/**
		 * After a press all four hold the pressed cell, so a press and release without movement
		 * gives a 1 x 1 range.
		 */
		int x1, y1, x2, y2;		// 押した位置と現在位置のセル

		MapPanel(){
			// A single adapter is registered for both button and motion events, so press, drag and
			// release all share the cell fields.
			MouseAdapter mouseAdapter = new MouseAdapter(){
				@Override
				public void mousePressed(MouseEvent e){ press(e); }
				@Override
				public void mouseDragged(MouseEvent e){ drag(e); }
				@Override
				public void mouseReleased(MouseEvent e){ release(); }
			};
			addMouseListener(mouseAdapter);
			addMouseMotionListener(mouseAdapter);
		}

		private void press(MouseEvent e){

			if(editingMapData == null) return;
			// Pixels become cells by integer division, so x 37 at 16 px is column 2; a press past
			// the right or bottom edge is dropped without a redraw.
			int cX = e.getX() / tileSize, cY = e.getY() / tileSize;
			if(cX >= editingMapData.width || cY >= editingMapData.height) return;
			x1 = x2 = cX;
			y1 = y2 = cY;

			// 範囲を取る操作は離した時に送る。移動先選択中は右ドラッグで範囲、左クリックで移動位置
			isRangeSelecting = (editMode == 0 && (tool == BOX || tool == MIRROR || tool == COPY))
					|| editMode == 2 || editMode == 5 || (editMode == 6 && SwingUtilities.isRightMouseButton(e));
			// The range cases are: tile mode with BOX, MIRROR or COPY; the event tab (2); the trap
			// tab (5); and a right press while picking a move target (6). Every other mode acts on
			// the pressed cell at once.
			if(!isRangeSelecting){
				switch(editMode){
				case 0:
					useTool(cX, cY);
					break;
				case 1:
					objectPanel.receiveMapCursorPosition(cX, cY);
					break;
				case 3:
					monsterPanel.receiveMapCursorPosition(cX, cY);
					break;
				case 4:
					blockPanel.receiveMapCursorPosition(cX, cY);
					break;
				case 6:
					// Mode 6 passes the open stage's index along with the cell, while mode 7
					// passes only the cell.
					eventPanel.receiveTargetPosition(editingMapGroupData.index, cX, cY);
					break;
				case 7:
					eventPanel.receiveTargetPosition(cX, cY);
					break;
				}
			}
			redrawPane();
		}

		private void drag(MouseEvent e){

			if(!isRangeSelecting) return;
			// The current cell is clamped to the layer, so a drag past any edge still ends on a
			// valid cell; with a width of 20, x 400 gives column 19.
			x2 = Math.max(0, Math.min(e.getX() / tileSize, editingMapData.width - 1));
			y2 = Math.max(0, Math.min(e.getY() / tileSize, editingMapData.height - 1));
			repaint();
		}

		private void release(){

			if(!isRangeSelecting) return;
			// Cleared before dispatch so the redraw below no longer shows the drag rectangle.
			isRangeSelecting = false;
			switch(editMode){
			// The corners go out in press and end order, not sorted, so a drag from (8,9) to (5,7)
			// sends x1=8, y1=9, x2=5, y2=7.
			case 0:
				// Only BOX, MIRROR and COPY start a range in tile mode, so the last branch handles
				// COPY.
				if(tool == BOX)
					editingMapData.boxTile(selectingTileIndex, x1, y1, x2, y2);
				else if(tool == MIRROR)
					editingMapData.mirrorTile(x1, y1, x2, y2);
				else
					editingMapData.copyRange(x1, y1, x2, y2);
				break;
			case 5:
				trapPanel.receiveMapCursorPosition(x1, y1, x2, y2);
				break;
			default:	// 2 : イベント配置、6 : 移動先のイベント範囲
				eventPanel.receiveMapCursorPosition(x1, y1, x2, y2);
				break;
			}
			redrawPane();
		}

		/**
		 * Only single-cell tools arrive here; BOX, MIRROR and COPY pass through the switch without
		 * effect.
		 */
		private void useTool(int cX, int cY){

			switch(tool){
			case PUT:
				editingMapData.putTileByRule(selectingTileIndex, cX, cY);
				break;
			case FILL:
				editingMapData.fillTile(selectingTileIndex, cX, cY);
				break;
			case REPLACE:
				editingMapData.replaceTile(selectingTileIndex, cX, cY);
				break;
			case PASTE:
				editingMapData.pasteRange(cX, cY);
				break;
			case PASTE_SETTING:
				editingMapData.pasteSettingRange(cX, cY);
				break;
			case COMMENT:
				comment.editComment(cX, cY);
				break;
			}
		}

		/**
		 * Drawing order is tiles, then placed settings, then comment marks, then the drag
		 * rectangle, so each later layer shows on top of the earlier ones.
		 */
		@Override
		protected void paintComponent(Graphics g){

			super.paintComponent(g);
			// data can be null even with a layer open, and in that case only the background is
			// painted.
			if(editingMapData == null || editingMapData.data == null) return;

			// タイル (-1 は空)
			for(int y = 0 ; y < editingMapData.height ; y ++)
				for(int x = 0 ; x < editingMapData.width ; x ++){
					// The layer is indexed [x][y], column first.
					int tileIndex = editingMapData.data[x][y];
					if(tileIndex >= 0 && tileIndex < tileImageList.size())
						g.drawImage(tileImageList.get(tileIndex), x * tileSize, y * tileSize, tileSize, tileSize, null);
				}

			// 配置物
			for(float[] data : editingMapGroupData.objectSettingList)
				drawRange(g, Color.CYAN, data[1], data[2], 1, 1);
			// Objects, monsters and blocks keep their cell in [1] and [2] and are outlined as one
			// cell; a fractional value such as 2.5 draws half a cell across.
			for(float[] data : editingMapGroupData.monsterSettingList)
				drawRange(g, Color.RED, data[1], data[2], 1, 1);
			for(float[] data : editingMapGroupData.blockSettingList)
				drawRange(g, Color.ORANGE, data[1], data[2], 1, 1);
			// Events hold x, y, width and height in [0] to [3].
			for(float[] data : editingMapGroupData.eventSettingList)
				drawRange(g, Color.GREEN, data[0], data[1], data[2], data[3]);
			// Traps hold their range in [2] to [5], after two other values.
			for(float[] data : editingMapGroupData.trapSettingList)
				drawRange(g, Color.MAGENTA, data[2], data[3], data[4], data[5]);
			// Each comment is marked by a yellow square a third of a cell wide (5 px at 16) in the
			// top-left of its cell.
			g.setColor(Color.YELLOW);
			for(Comment.CommentData data : comment.commentList)
				g.fillRect(data.cX * tileSize, data.cY * tileSize, tileSize / 3, tileSize / 3);

			// ドラッグ中の範囲
			if(isRangeSelecting)
				drawRange(g, Color.WHITE, Math.min(x1, x2), Math.min(y1, y2), Math.abs(x1 - x2) + 1, Math.abs(y1 - y2) + 1);
		}

		/**
		 * Takes cell units as floats and subtracts a pixel from the size, because drawRect spans
		 * w+1 pixels; a 1 x 1 cell at 16 px is outlined from 0 to 15. The drag rectangle is passed
		 * as its min corner with size abs+1, so a drag from (3,4) to (1,2) draws at (1,2) with
		 * size 3 x 3.
		 */
		private void drawRange(Graphics g, Color color, float x, float y, float w, float h){
			g.setColor(color);
			g.drawRect((int)(x * tileSize), (int)(y * tileSize), (int)(w * tileSize) - 1, (int)(h * tileSize) - 1);
		}
	}
}
