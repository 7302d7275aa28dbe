/*
 * Checks map-view editing by sending synthetic mouse events and menu clicks through the support
 * helpers, then reading the layer data, the per-stage setting lists and saved files. Each test
 * opens a stage and layer itself, then selects the tab that sets Main.editMode, since the editor
 * and its static state are shared by every test in the run. Tile tests use tab 1 (mode 0), and the
 * placement tests use the object, event, monster, block and trap tabs. Panel buttons and name-list
 * frames are clicked on the event thread, and values are asserted straight from the float arrays
 * the panels edit.
 */
import static org.junit.Assert.*;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import org.junit.Test;

/** Jobs E6, E7 and E9-E13: clicks and drags on the map view, as Main hands them to the map and panels. */
public class EditingJobsTest extends EditorTestSupport {

	/**
	 * Sets the fields directly rather than clicking the radio menu, so the checked menu item may
	 * not match the active tool.
	 */
	static void tool(int tool, int tileIndex) {
		Main.tool = tool;
		Main.selectingTileIndex = tileIndex;
	}

	@Test
	public void e6_tileToolsUndoAndRedo() throws Exception {
		open(0, 1);		// map_3-1: no rule, tiles are put as they are
		// Tab 1 sets editMode to 0, the mode in which a press calls useTool.
		selectTab(1);
		int[][] data = Main.editingMapData.data;
		tool(Main.PUT, 5);
		click(2, 2);
		assertEquals(5, data[2][2]);
		menu("元に戻す");
		// In this layer the cell held 1 before the tile was put.
		assertEquals(1, data[2][2]);
		menu("やり直し");
		assertEquals(5, data[2][2]);

		tool(Main.BOX, 9);
		int ts = Main.tileSize;
		// A press alone, at pixel (16,16) which is cell (1,1), shows that BOX only starts a range;
		// the drag call below presses (1,1) again and finishes it.
		onEdt(() -> Main.mainPanel.dispatchEvent(new MouseEvent(Main.mainPanel, MouseEvent.MOUSE_PRESSED, 0,
				InputEvent.BUTTON1_DOWN_MASK, ts, ts, 1, false, MouseEvent.BUTTON1)));
		assertTrue(Main.isRangeSelecting);
		drag(1, 1, 3, 2, false);
		assertFalse(Main.isRangeSelecting);
		// The box covers columns 1 to 3 and rows 1 to 2, so column 4 keeps its 1.
		assertEquals(9, data[1][1]);
		assertEquals(9, data[3][2]);
		assertEquals(1, data[4][2]);

		tool(Main.REPLACE, 4);
		click(1, 1);
		// REPLACE on (1,1), which held 9, also changes (3,2), which held 9 as well.
		assertEquals(4, data[3][2]);
		tool(Main.FILL, 7);
		click(0, 0);
		// The fill from (0,0) reaches the far cell (23,14) but leaves the 4s of the box alone.
		assertEquals(7, data[23][14]);
		assertEquals(4, data[2][2]);

		tool(Main.COPY, 0);
		drag(1, 1, 2, 1, false);
		tool(Main.PASTE, 0);
		click(10, 10);
		// The two copied cells land on (10,10) and (11,10), so (11,10) now holds 4 and (12,10)
		// keeps the filled 7.
		assertEquals(4, data[11][10]);
		assertEquals(7, data[12][10]);
		// The drag runs right to left, and the unordered corners still mirror columns 10 to 12:
		// the 3 moves to (12,11) and the 7 moves to (10,11).
		data[10][11] = 3;
		tool(Main.MIRROR, 0);
		drag(12, 11, 10, 11, false);
		assertEquals(3, data[12][11]);
		assertEquals(7, data[10][11]);
		menu("元に戻す");
		assertEquals(3, data[10][11]);

		// The added monster's cell fields [1] and [2] are (10,11).
		Main.editingMapGroupData.monsterSettingList.add(new float[] {0, 10, 11, -1});
		tool(Main.PASTE_SETTING, 0);
		click(15, 12);
		assertEquals(15, Main.editingMapGroupData.monsterSettingList.get(0)[1], 0);
		assertEquals(12, Main.editingMapGroupData.monsterSettingList.get(0)[2], 0);
	}

	@Test
	public void e6_correctAllByTheTileSetsRule() throws Exception {
		open(0, 0);
		menu("全て補正");
		assertEquals(1, Main.editingMapData.data[5][12]);
		menu("全てランダム補正");
		assertEquals(1, Main.editingMapData.data[5][12] % 23);
		assertEquals(200, Main.editingMapData.data[5][3]);
	}

	@Test
	public void e7_commentOfACellIsEditedAndSaved() throws Exception {
		open(0, 2);
		selectTab(1);
		tool(Main.COMMENT, 0);
		click(6, 6);
		Comment.EditFrame frame = window(Comment.EditFrame.class);
		onEdt(() -> frame.area.setText("宝の位置"));
		press(frame, "決定");
		menu("保存");
		// A saved line holds the map index, column, row and text.
		assertTrue(read(EDITOR + "comment.csv").contains("0,6,6,宝の位置\n"));
		// Cell (3,4) already has a comment, so deleting it leaves only the new one.
		click(3, 4);
		Comment.EditFrame old = window(Comment.EditFrame.class);
		press(old, "削除");
		assertEquals(1, Main.comment.commentList.size());
		// Cancelling on a cell without a comment adds nothing.
		click(8, 8);
		press(window(Comment.EditFrame.class), "取消");
		assertEquals(1, Main.comment.commentList.size());
	}

	/** Picks a name in the list frame that the panel's button opened. */
	static void choose(String name) throws Exception {
		// Takes the newest showing list frame, so it must follow the click that opened one.
		press(window(ValueList.SelectListFrame.class), name);
	}

	@Test
	public void e9_objectIsAddedPlacedTypedFlaggedAdjustedAndDeleted() throws Exception {
		open(1, 0);
		selectTab(2);
		ObjectPanel panel = Main.objectPanel;
		// After 追加, the next click places the new row, which starts as type 0 at the clicked cell
		// with flag -1.
		press(panel, "追加");
		click(4, 5);
		float[] object = Main.editingMapGroupData.objectSettingList.get(Main.editingMapGroupData.objectSettingList.size() - 1);
		assertArrayEquals(new float[] {0, 4, 5, -1}, object, 0);
		int row = panel.objectTypeButtonList.size() - 1;
		onEdt(() -> panel.objectTypeButtonList.get(row).doClick());
		choose("看板");
		onEdt(() -> panel.objectFlagButtonList.get(row).doClick());
		choose("ボス撃破");
		// The choices set type [0] to 1 and flag [3] to 3.
		assertArrayEquals(new float[] {1, 4, 5, 3}, object, 0);
		click(4, 5);
		assertEquals("配置", panel.objectSelectButtonList.get(row).getText());
		onEdt(() -> panel.objectSelectButtonList.get(row).doClick());
		ObjectPanel.AdjustMentFrame adjust = window(ObjectPanel.AdjustMentFrame.class);
		onEdt(() -> adjust.textFieldX.setText("4.5"));
		press(adjust, "決定");
		assertEquals(4.5f, object[1], 0);
		// the adjustment still edits its object after the object is placed on the map
		onEdt(() -> panel.objectSelectButtonList.get(row).doClick());
		ObjectPanel.AdjustMentFrame late = window(ObjectPanel.AdjustMentFrame.class);
		// This click comes while the frame is open, and the object still ends at row 5, with only
		// X changed by the frame.
		click(8, 8);
		onEdt(() -> late.textFieldX.setText("6"));
		press(late, "決定");
		assertArrayEquals(new float[] {1, 6, 5, 3}, object, 0);
		// a new object stays selected when a row above it is deleted
		press(panel, "追加");
		// Deleting the earlier row moves the new object up into index row, where the next click
		// places it.
		onEdt(() -> panel.objectDeleteButtonList.get(row).doClick());
		assertFalse(Main.editingMapGroupData.objectSettingList.contains(object));
		click(9, 9);
		assertArrayEquals(new float[] {0, 9, 9, -1}, Main.editingMapGroupData.objectSettingList.get(row), 0);
	}

	@Test
	public void e10_monsterIsAddedPlacedTypedAndDeleted() throws Exception {
		open(1, 0);
		selectTab(4);
		MonsterPanel panel = Main.monsterPanel;
		press(panel, "追加");
		click(6, 2);
		float[] monster = Main.editingMapGroupData.monsterSettingList.get(0);
		assertEquals(6, monster[1], 0);
		onEdt(() -> panel.monsterTypeButtonList.get(0).doClick());
		choose("ゴースト");
		assertEquals(2, monster[0], 0);
		onEdt(() -> panel.monsterSelectButtonList.get(0).doClick());
		onEdt(() -> panel.monsterSelectButtonList.get(0).doClick());
		MonsterPanel.AdjustMentFrame adjust = window(MonsterPanel.AdjustMentFrame.class);
		// A click while the frame is open does not move the monster: X comes from the frame and Y
		// stays 2.
		click(5, 5);
		onEdt(() -> adjust.textFieldX.setText("2.5"));
		press(adjust, "決定");
		assertArrayEquals(new float[] {2, 2.5f, 2, -1}, monster, 0);
		// deleting the selected monster leaves none selected for the next click
		onEdt(() -> panel.monsterSelectButtonList.get(0).doClick());
		onEdt(() -> panel.monsterDeleteButtonList.get(0).doClick());
		click(3, 3);
		assertTrue(Main.editingMapGroupData.monsterSettingList.isEmpty());
	}

	@Test
	public void e11_blockIsAddedPlacedTypedAndDeleted() throws Exception {
		open(1, 0);
		selectTab(5);
		BlockPanel panel = Main.blockPanel;
		press(panel, "追加");
		click(7, 3);
		float[] block = Main.editingMapGroupData.blockSettingList.get(0);
		assertEquals(3, block[2], 0);
		// Ninety extra names check that the list frame's panel grows far enough to hold its last
		// button.
		for(int i = 0; i < 90; i++) Main.valueList.blockNameList.add("岩" + i);
		onEdt(() -> panel.blockTypeButtonList.get(0).doClick());
		ValueList.SelectListFrame names = window(ValueList.SelectListFrame.class);
		javax.swing.JButton lastName = names.buttonList.get(names.buttonList.size() - 1);
		assertTrue(lastName.getY() + lastName.getHeight() <= names.panel.getHeight());
		choose("氷塊");
		assertEquals(2, block[0], 0);
		onEdt(() -> panel.blockSelectButtonList.get(0).doClick());
		onEdt(() -> panel.blockSelectButtonList.get(0).doClick());
		BlockPanel.AdjustMentFrame adjust = window(BlockPanel.AdjustMentFrame.class);
		click(2, 4);
		onEdt(() -> adjust.textFieldX.setText("1.5"));
		press(adjust, "決定");
		assertArrayEquals(new float[] {2, 1.5f, 3, -1}, block, 0);
		press(panel, "追加");
		onEdt(() -> panel.blockDeleteButtonList.get(0).doClick());
		click(8, 1);
		// The block added before the delete moved into index 0 and was placed by the click.
		assertArrayEquals(new float[] {0, 8, 1, -1}, Main.editingMapGroupData.blockSettingList.get(0), 0);
		onEdt(() -> panel.blockDeleteButtonList.get(0).doClick());
		assertTrue(Main.editingMapGroupData.blockSettingList.isEmpty());
	}

	@Test
	public void e12_trapIsAddedPlacedAsARangeAndChosenFromTheLists() throws Exception {
		open(1, 0);
		selectTab(6);
		TrapPanel panel = Main.trapPanel;
		press(panel, "追加");
		// An up-left drag from (8,9) to (5,7) stores the top-left (5,7) and size 4 x 3, because
		// 8-5+1 = 4 and 9-7+1 = 3.
		drag(8, 9, 5, 7, false);
		float[] trap = Main.editingMapGroupData.trapSettingList.get(0);
		assertEquals(5, trap[2], 0);
		assertEquals(7, trap[3], 0);
		assertEquals(4, trap[4], 0);
		assertEquals(3, trap[5], 0);
		onEdt(() -> panel.trapCategoryButtonList.get(0).doClick());
		choose("落石");
		onEdt(() -> panel.trapTypeButtonList.get(0).doClick());
		choose("大");
		onEdt(() -> panel.trapFlagButtonList.get(0).doClick());
		choose("ボス撃破");
		// Category is in [0], type in [1] and flag in [6].
		assertEquals(1, trap[0], 0);
		assertEquals(1, trap[1], 0);
		assertEquals(3, trap[6], 0);
		assertEquals("大", panel.trapTypeButtonList.get(0).getText());
		press(panel, "追加");
		onEdt(() -> panel.trapDeleteButtonList.get(0).doClick());
		drag(1, 1, 2, 2, false);
		assertArrayEquals(new float[] {1, 0, 1, 1, 2, 2, -1}, Main.editingMapGroupData.trapSettingList.get(0), 0);
		onEdt(() -> panel.trapDeleteButtonList.get(0).doClick());
		assertTrue(Main.editingMapGroupData.trapSettingList.isEmpty());
	}

	@Test
	public void e13_eventIsPlacedFlaggedAndMadeAStageMoveWithItsReturn() throws Exception {
		open(0, 0);
		selectTab(3);
		EventPanel panel = Main.eventPanel;
		press(panel, "追加");
		// Events store x, y, width and height, then flag and dispose, so (2,3) to (4,5) gives
		// 2,3,3,3 with both extras at 0.
		drag(2, 3, 4, 5, false);
		int row = Main.editingMapGroupData.eventSettingList.size() - 1;
		float[] event = Main.editingMapGroupData.eventSettingList.get(row);
		assertArrayEquals(new float[] {2, 3, 3, 3, 0, 0}, event, 0);
		onEdt(() -> panel.eventFlagButtonList.get(row).doClick());
		choose("ボス撃破");
		onEdt(() -> panel.eventDisposeButtonList.get(row).doClick());
		// The flag choice writes 3 into [4], and the dispose button sets [5] to 1.
		assertArrayEquals(new float[] {2, 3, 3, 3, 3, 1}, event, 0);

		onEdt(() -> panel.eventScriptButtonList.get(row).doClick());
		EventPanel.SetEventScriptFrame script = panel.setEventScriptFrame;
		// 戻り位置 puts editMode at 7, where a left click is sent to receiveTargetPosition with no
		// stage index.
		press(script, "戻り位置");
		assertEquals(7, Main.editMode);
		click(3, 4);
		// 移動先 sets editMode to 6 and selects tab 0, and the tab listener leaves modes 6 and 7 as
		// they are.
		press(script, "移動先");
		assertEquals(6, Main.editMode);
		assertEquals(0, Main.tabbedPane.getSelectedIndex());
		// Opens the target stage while the script frame waits for a target.
		press(Main.mapListPanel, "#2 : 2-1-0");
		// A right drag marks the event range on the target stage, then a left click picks the
		// landing cell (5,6).
		drag(5, 6, 6, 7, true);
		click(5, 6);
		// After the pick the editor is back on the first stage.
		assertSame(Main.mapGroupDataList.get(0), Main.editingMapGroupData);
		assertEquals("s(2,48,5,6,0)", script.scriptField.getText());
		press(script, "決定");
		assertEquals(2, Main.editMode);
		assertEquals("s(2,48,5,6,0)", Main.editingMapGroupData.eventScriptList.get(row));
		MapGroupData target = Main.mapGroupDataList.get(1);
		// The target stage gains a 2 x 2 event at (5,6) with the same flag and dispose values, and
		// its script points back to the return cell (3,4).
		assertArrayEquals(new float[] {5, 6, 2, 2, 3, 1}, target.eventSettingList.get(target.eventSettingList.size() - 1), 0);
		assertEquals("s(1,88,3,4,1)", target.eventScriptList.get(target.eventScriptList.size() - 1));
		menu("保存");
		// Both stage files are written because saving covers the settings of every stage.
		assertTrue(read(TILED + "stage1.csv").contains("e2,3,3,3,3,1,s(2,48,5,6,0)\n"));
		assertTrue(read(TILED + "stage2.csv").contains("e5,6,2,2,3,1,s(1,88,3,4,1)\n"));

		onEdt(() -> panel.eventSelectButtonList.get(row).doClick());
		onEdt(() -> panel.eventSelectButtonList.get(row).doClick());
		EventPanel.AdjustMentFrame adjust = window(EventPanel.AdjustMentFrame.class);
		drag(1, 1, 1, 1, false);
		onEdt(() -> adjust.textFieldX.setText("0.5"));
		press(adjust, "決定");
		assertArrayEquals(new float[] {0.5f, 3, 1, 1, 3, 1}, event, 0);
		press(panel, "追加");
		onEdt(() -> panel.eventDeleteButtonList.get(row).doClick());
		drag(6, 6, 7, 7, false);
		assertArrayEquals(new float[] {6, 6, 2, 2, 0, 0}, Main.editingMapGroupData.eventSettingList.get(row), 0);
		onEdt(() -> panel.eventDeleteButtonList.get(row).doClick());
		// Deleting the row also removes its script, so the script list shrinks back to row
		// entries.
		assertEquals(row, Main.editingMapGroupData.eventScriptList.size());
	}

	@Test
	public void e13_stageMoveOutsideTheEventRangeIsWarned() throws Exception {
		open(0, 0);
		selectTab(3);
		EventPanel panel = Main.eventPanel;
		press(panel, "追加");
		drag(2, 3, 2, 3, false);
		int row = Main.editingMapGroupData.eventSettingList.size() - 1;
		onEdt(() -> panel.eventScriptButtonList.get(row).doClick());
		press(panel.setEventScriptFrame, "戻り位置");
		// The action is dragOnEdt because dialogMessage already posts it to the event thread;
		// (9,9) lies outside the one-cell event at (2,3).
		assertEquals("戻り位置がイベント発生範囲から外れています", dialogMessage(() -> dragOnEdt(9, 9, 9, 9, false)));
		onEdt(() -> panel.setEventScriptFrame.dispose());
		// Lets the events queued by dispose run before the mode is checked.
		onEdt(() -> {});
		assertEquals(2, Main.editMode);
		assertTrue(Main.tabbedPane.isEnabledAt(1));
	}
}
