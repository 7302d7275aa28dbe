import static org.junit.Assert.*;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs E1-E5, E8 and E14, through Main as the editor starts them. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EditorJobsTest extends EditorTestSupport {

	@Test
	public void e1_startLoadsEveryStageAndOpensTheWindow() {
		assertTrue(Main.frame.isShowing());
		assertEquals("1-1", Main.mapGroupDataList.get(0).tmxFileCommonName);
		assertEquals("3-1", Main.mapGroupDataList.get(2).tmxFileCommonName);
		// The startup probe stopped at the first stage number with no file.
		assertFalse(new File(TILED + "stage" + (Main.numberOfMaps + 1) + ".csv").exists());
		String[] tabs = {"マップ一覧", "タイル", "オブジェクト", "イベント", "モンスター", "ブロック", "トラップ"};
		for(int i = 0; i < tabs.length; i++) assertEquals(tabs[i], Main.tabbedPane.getTitleAt(i));
	}

	@Test
	public void e2_mapListButtonOpensTheLayer() throws Exception {
		// Each button label reads "#stage number : layer name", so this one opens map index 1,
		// layer 1.
		press(Main.mapListPanel, "#2 : 2-1-1");
		assertSame(Main.mapGroupDataList.get(1), Main.editingMapGroupData);
		assertEquals(1, Main.editingLayerIndex);
		assertEquals("2-1-1", Main.editingMapData.tmxFileName);
		assertEquals(7 * 4, Main.tileImageList.size());
	}

	@Test
	public void e3_addNewMapChecksItsFieldsThenWritesTheStage() throws Exception {
		int maps = Main.numberOfMaps;
		menu("新規マップ追加");
		AddNewMapFrame frame = window(AddNewMapFrame.class);
		Runnable submit = () -> find(frame, JButton.class, "決定").doClick();
		// Each check shows its message in a dialog and leaves the frame open, so the same frame is
		// resubmitted after every fix.
		assertEquals("全ての項目を入力してください", dialogMessage(submit));

		set(frame, "textField_mapName", "1-1");
		set(frame, "textField_mapWidth", "65");
		set(frame, "textField_mapHeight", "12");
		set(frame, "textField_tileSize", "16");
		set(frame, "textField_tileMargin", "0");
		set(frame, "label_selectTileSet0", "missing-0");
		set(frame, "label_selectTileSet1", "map_4-1");
		set(frame, "label_selectTileSet2", "map_4-2");
		assertEquals("幅または高さが範囲を超えています", dialogMessage(submit));
		set(frame, "textField_mapWidth", "20");
		assertEquals("同じマップ名が既に存在しています", dialogMessage(submit));
		set(frame, "textField_mapName", "5-9");
		assertTrue(dialogMessage(submit).startsWith("マップタイルイメージデータの取得に失敗しました"));
		assertEquals(maps, Main.numberOfMaps);

		set(frame, "textField_mapName", "4-1");
		set(frame, "label_selectTileSet0", "map_4-0");
		// The file chooser is modal, so it is opened with invokeLater, and the loop polls for up
		// to 200 x 25 ms until its dialog shows.
		SwingUtilities.invokeLater(() -> find(frame, JButton.class, "参照0").doClick());
		for(int i = 0; i < 200 && window(JDialog.class) == null; i++) Thread.sleep(25);
		onEdt(() -> find(window(JDialog.class), JFileChooser.class, null).cancelSelection());
		onEdt(() -> {});
		// Cancelling the chooser keeps the label text that was set before.
		assertEquals("map_4-0", text(frame, "label_selectTileSet0"));
		// No dialog is expected on success, so the submit can wait on the event thread.
		onEdt(submit::run);
		assertEquals(maps + 1, Main.numberOfMaps);
		assertTrue(read(TILED + "stage" + (maps + 1) + ".csv").startsWith("4-1\n"));
		assertEquals(11, new MapData(1, "4-1").height);
		assertNotNull(find(Main.mapListPanel, JButton.class, "#" + (maps + 1) + " : 4-1-2"));
		assertFalse(frame.isShowing());
	}

	@Test
	public void e4_editMapSettingsRenamesAndResizesTheLayers() throws Exception {
		// In name order this is the stage that e3 added.
		open(Main.numberOfMaps - 1, 0);
		menu("マップ設定編集");
		EditMapSettingFrame frame = window(EditMapSettingFrame.class);
		set(frame, "textField_mapName", "2-1");
		assertEquals("同じマップ名が既に存在しています", dialogMessage(() -> find(frame, JButton.class, "決定").doClick()));
		set(frame, "textField_mapName", "4-2");
		set(frame, "textField_mapWidth", "64");
		set(frame, "textField_mapHeight", "40");
		press(frame, "決定");
		MapData[] layers = Main.editingMapGroupData.mapData;
		assertEquals("4-2-0", layers[0].tmxFileName);
		// data.length is the width, because layers are indexed [x][y].
		assertEquals(64, layers[0].data.length);
		assertEquals(40, layers[1].width);
		assertEquals(25, layers[1].data[0].length);
		assertEquals(16, layers[2].width);
		// Widening from 20 keeps the old columns 0 to 19 and fills the new columns with 0.
		assertEquals(1, layers[0].data[19][0]);
		assertEquals(0, layers[0].data[20][0]);
		assertEquals(64 * Main.tileSize, Main.mainPanel.getPreferredSize().width);
		menu("保存");
		assertEquals(25, new MapData(1, "4-2").height);
		Main.editingMapData.putTile(5, 20, 12);
		set(frame, "textField_mapWidth", "16");
		set(frame, "textField_mapHeight", "10");
		press(frame, "決定");
		menu("元に戻す");
		assertEquals(16, Main.editingMapData.data.length);
	}

	@Test
	public void e5_tileSetSelectsZoomsAndSetsThePassableTile() throws Exception {
		open(2, 0);
		selectTab(1);
		int cell = Main.tileSetPanel.scaledTileAndSpaceSize;
		// The press lands 3 px inside the cell at column 2, row 1 of the tile-set grid.
		onEdt(() -> Main.tileSetPanel.dispatchEvent(new java.awt.event.MouseEvent(Main.tileSetPanel,
				java.awt.event.MouseEvent.MOUSE_PRESSED, 0, 0, 2 * cell + 3, cell + 3, 1, false, 1)));
		assertEquals(9 + 2, Main.selectingTileIndex);
		menu("拡大");
		assertEquals(9 * 16 * 2, Main.tileSetPanel.getPreferredSize().width);
		menu("縮小");
		menu("縮小");
		menu("縮小");
		assertEquals(100, Main.tileSetPanel.tileSetZoom);
		menu("タイルセット設定");
		TileSetSettingFrame frame = window(TileSetSettingFrame.class);
		press(frame, "選択タイルを設定");
		set(frame, "label_currentImageFileName", "map_4-1");
		Main.editingMapData.data[0][0] = 28;
		Main.editingMapData.data[1][0] = 27;
		press(frame, "決定");
		assertEquals(12, Main.editingMapGroupData.passableTileNo);
		assertEquals(0, Main.editingMapData.data[0][0]);
		assertEquals(27, Main.editingMapData.data[1][0]);
	}

	@Test
	public void e8_saveWritesLayersSettingsAndComments() throws Exception {
		open(1, 0);
		Main.editingMapData.putTile(3, 4, 5);
		Main.editingMapGroupData.objectSettingList.add(new float[] {1, 2.5f, 3, -1});
		// CommentData is an inner class, so it is created through the Comment instance; its
		// newline must survive as backslash-n in the file and when read back.
		Main.comment.commentList.add(Main.comment.new CommentData(7, 8, "two\nlines"));
		menu("保存");
		assertEquals(3, new MapData(0, "2-1").data[4][5]);
		assertTrue(read(TILED + "stage2.csv").contains("o1,2.5,3,-1\n"));
		String comments = read(EDITOR + "comment.csv");
		assertTrue(comments.contains("0,3,4,スタート地点\n"));
		assertTrue(comments.contains("1,7,8,two\\nlines\n"));
		assertEquals("two\nlines", new Comment(1).commentList.get(0).comment);
	}

	@Test
	public void e14_nameListsAreEditedAndSaved() throws Exception {
		menu("トラップ名");
		ValueList.EditListFrame traps = window(ValueList.EditListFrame.class);
		press(traps, "追加");
		onEdt(() -> traps.replaceNameList.get(0).setText("針/上向き,下向き"));
		onEdt(() -> traps.replaceButtonList.get(0).doClick());
		onEdt(() -> traps.deleteButtonList.get(2).doClick());
		assertEquals(java.util.Arrays.asList("針", "落石"), Main.valueList.trapCategoryNameList);
		menu("フラグ名");
		ValueList.EditListFrame frame = window(ValueList.EditListFrame.class);
		press(frame, "追加");
		// The row that was toggled is deleted, and the row added next starts OFF again.
		onEdt(() -> frame.initialButtonList.get(4).doClick());
		onEdt(() -> frame.deleteButtonList.get(4).doClick());
		press(frame, "追加");
		assertEquals("OFF", frame.initialButtonList.get(4).getText());
		onEdt(() -> frame.initialButtonList.get(4).doClick());
		press(frame, "保存して終了");
		// Each flag line holds the name and an initial value of 0 or 1.
		assertTrue(read(EDITOR + "flag.csv").endsWith("ボス撃破,0\n名称未設定,1\n"));
		ValueList reread = new ValueList();
		assertEquals("名称未設定", reread.getFlagNote(4));
		assertTrue(reread.getFlagInitial(4));
		assertEquals("大", reread.getTrapTypeName(1, 1));
		String forAndroid = read(EDITOR + "forAndroidJava.csv");
		assertTrue(forAndroid.contains("<string name=\"stage1_1\">Hajimari Hill - 1</string>"));
		assertTrue(forAndroid.contains(", R.string.stage3_1\n"));
		assertTrue(forAndroid.contains("gameFlag[0] = true;\ngameFlag[4] = true;\n"));
		assertTrue(forAndroid.contains("の index[] への追加\n\n, 1\n"));
		assertTrue(forAndroid.contains("の index[] への追加\n\n, 2\n"));
	}
}
