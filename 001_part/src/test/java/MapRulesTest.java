/*
 * Each test opens or builds a map, runs one MapData or MapGroupData operation, and checks exact
 * values in data[x][y], where the first index runs along the width (map.width - 1 is a valid first
 * index). Most tests work on the editing map and group held in Main after open(...). The last two
 * tests write a file and read it back through the loading constructors.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The rules the editing jobs rest on: tile rules per tile set, groups, fill, undo, settings moves, files. */
public class MapRulesTest extends EditorTestSupport {

	@Test
	public void map3BoundaryRuleGivesTheNewTileAndItsRightNeighbourEdgesAlsoAtTheMapEdge() throws Exception {
		open(0, 0);
		MapData map = Main.editingMapData;
		map.putTileByRule(10, 5, 5);
		// Tile 10 at (5,5) is stored as 14, and the right neighbour (6,5) becomes 16.
		assertEquals(14, map.data[5][5]);
		assertEquals(16, map.data[6][5]);
		// Four undo calls are made before both cells read 200 again.
		for(int i = 0; i < 4; i++) map.undo();
		assertEquals(200, map.data[5][5]);
		assertEquals(200, map.data[6][5]);
		// At the left edge (0,8) the cell itself reads 16 while its right neighbour keeps 200. At
		// the bottom-right corner, which has no right neighbour, tile 10 stays as given.
		map.putTileByRule(10, 0, 8);
		map.putTileByRule(10, map.width - 1, map.height - 1);
		assertEquals(16, map.data[0][8]);
		assertEquals(200, map.data[1][8]);
		assertEquals(10, map.data[map.width - 1][map.height - 1]);
	}

	@Test
	public void map4AndMap5CorrectionFollowTheirBandsUpToTheMapEdges() throws Exception {
		open(1, 0);
		// After regulationAll(false), column 5 reads 2, 0 and 2 at rows 12, 13 and 19, and 40 at
		// row 11 just above.
		Main.editingMapData.regulationAll(false);
		assertEquals(2, Main.editingMapData.data[5][12]);
		assertEquals(0, Main.editingMapData.data[5][13]);
		assertEquals(2, Main.editingMapData.data[5][19]);
		assertEquals(40, Main.editingMapData.data[5][11]);
		// A 16 by 12 map, so (0,6), (15,8) and (3,11) lie on the left edge, the right edge and the
		// bottom row. 104 becomes 107 and 115 there, and 137 becomes 103.
		MapData shortBand = new MapData("edge-0", "map_4-0", 16, 16, 0, 0, 16, 12);
		shortBand.data[0][6] = 104;
		shortBand.data[15][8] = 104;
		shortBand.data[3][11] = 137;
		shortBand.regulationAll(false);
		assertEquals(107, shortBand.data[0][6]);
		assertEquals(115, shortBand.data[15][8]);
		assertEquals(103, shortBand.data[3][11]);
		open(2, 0);
		Main.editingMapData.regulationAll(false);
		// With the map from open(2, 0), rows 12 and 13 read 1 and 8, and row 11 keeps 200.
		assertEquals(1, Main.editingMapData.data[5][12]);
		assertEquals(8, Main.editingMapData.data[5][13]);
		assertEquals(200, Main.editingMapData.data[5][11]);
	}

	@Test
	public void map5Layer1BoundaryUsesTheTransposedSheet() throws Exception {
		open(2, 1);
		// Tile 0 at (5,5) becomes 7, and the left neighbour (4,5) becomes 1.
		Main.editingMapData.putTileByRule(0, 5, 5);
		assertEquals(7, Main.editingMapData.data[5][5]);
		assertEquals(1, Main.editingMapData.data[4][5]);
	}

	@Test
	public void tileGroupIsPutAroundTheClickedTile() throws Exception {
		open(0, 0);
		MapData map = Main.editingMapData;
		// Tile 121 brings 120 to its left, 122 to its right and 124 below it.
		map.putTileByRule(121, 10, 5);
		assertEquals(120, map.data[9][5]);
		assertEquals(122, map.data[11][5]);
		assertEquals(124, map.data[10][6]);
		// At the corner (0,0), tile 208 gets 209 on its right, while the cell below keeps 200.
		map.putTileByRule(208, 0, 0);
		assertEquals(208, map.data[0][0]);
		assertEquals(209, map.data[1][0]);
		assertEquals(200, map.data[0][1]);
		open(1, 0);		// map_4-0 has no group file
		// Without a group file, the left cell keeps whatever it held before.
		int left = Main.editingMapData.data[9][5];
		Main.editingMapData.putTileByRule(121, 10, 5);
		assertEquals(left, Main.editingMapData.data[9][5]);
	}

	@Test
	public void fillStopsAtOtherTilesAndEmptyCellsAndUndoesAsOneStep() throws Exception {
		open(1, 1);
		MapData map = Main.editingMapData;
		// Column 5 gets tile 2 on every row, a wall splitting the map.
		for(int y = 0; y < map.height; y++) map.putTile(2, 5, y);
		map.putTile(-1, 8, 0);
		// The fill from (0,0) reaches (4,14) left of the wall. It leaves the empty cell (8,0) at
		// -1, the wall at 2 and (6,0) beyond the wall at 1.
		map.fillTile(3, 0, 0);
		assertEquals(-1, map.data[8][0]);
		assertEquals(3, map.data[4][14]);
		assertEquals(2, map.data[5][0]);
		assertEquals(1, map.data[6][0]);
		// One undo and one redo take back and restore the whole fill.
		map.undo();
		assertEquals(1, map.data[4][14]);
		map.redo();
		assertEquals(3, map.data[0][0]);
		// Filling again with the tile already there still does not cross the wall.
		map.fillTile(3, 0, 0);
		assertEquals(1, map.data[6][0]);
	}

	@Test
	public void replaceAllIsUndoneAndRedoneLeavingCellsThatHeldTheNewTile() throws Exception {
		open(1, 2);
		MapData map = Main.editingMapData;
		map.putTile(4, 0, 0);
		map.putTile(6, 2, 2);
		// Cells such as (15,9) turn into 6, while (0,0), holding 4, stays.
		map.replaceTile(6, 1, 1);
		assertEquals(6, map.data[15][9]);
		assertEquals(4, map.data[0][0]);
		// After undo (15,9) is 1 again, yet (2,2), which already held 6, keeps it.
		map.undo();
		assertEquals(1, map.data[15][9]);
		assertEquals(6, map.data[2][2]);
		map.redo();
		assertEquals(6, map.data[3][3]);
	}

	@Test
	public void pasteSettingsAndMirrorMoveSettingsAndComments() throws Exception {
		open(2, 2);
		MapGroupData group = Main.editingMapGroupData;
		float[] object = {0, 1, 1, -1}, event = {2, 1, 1, 1, 0, 0}, trap = {0, 0, 1, 2, 1, 1, -1}, far = {0, 9, 9, -1};
		group.objectSettingList.add(object);
		group.objectSettingList.add(far);
		group.eventSettingList.add(event);
		group.eventScriptList.add("f(0)");
		group.trapSettingList.add(trap);
		Comment.CommentData note = Main.comment.new CommentData(2, 2, "x");
		Main.comment.commentList.add(note);
		MapData map = Main.editingMapData;
		map.data[1][1] = 5;
		// The 5 at (1,1) ends up at (3,1). Settings at x = 1 (object, trap) move to x = 3, and
		// those at x = 2 (event, comment) stay.
		map.mirrorTile(3, 2, 1, 1);
		assertEquals(5, map.data[3][1]);
		assertEquals(3, object[1], 0);
		assertEquals(2, event[0], 0);
		assertEquals(3, trap[2], 0);
		assertEquals(2, note.cX);
		// Pasting at (10,5) adds 9 to each x (3 to 12, 2 to 11) and 4 to each y (1 to 5, 2 to 6).
		// The object at (9,9) keeps its place.
		map.pasteSettingRange(10, 5);
		assertEquals(12, object[1], 0);
		assertEquals(5, object[2], 0);
		assertEquals(11, event[0], 0);
		assertEquals(6, trap[3], 0);
		assertEquals(11, note.cX);
		assertEquals(9, far[1], 0);
	}

	@Test
	public void tmxRoundTripKeepsTilesSpacingAndMargin() throws Exception {
		// A 17 by 11 map with spacing 2 and margin 1, an empty cell at one corner and tile 254 at
		// the other.
		MapData written = new MapData("round-0", "map_5-1", 16, 16, 2, 1, 17, 11);
		written.data[0][0] = -1;
		written.data[16][10] = 254;
		written.writeToTmxFile();
		MapData read = new MapData(0, "round");
		assertEquals("map_5-1", read.imageFileName);
		assertEquals(2, read.tileSpacing);
		assertEquals(1, read.tileMargin);
		assertEquals(-1, read.data[0][0]);
		assertEquals(254, read.data[16][10]);
		// The cell (8,5), never set, reads back as 1.
		assertEquals(1, read.data[8][5]);
	}

	@Test
	public void stageCsvRoundTripKeepsEverySetting() throws Exception {
		// The count is raised only around the constructor and restored at once, so later code sees
		// the old value.
		Main.numberOfMaps += 50;
		MapGroupData written = new MapGroupData("5-2");
		Main.numberOfMaps -= 50;
		written.objectSettingList.add(new float[] {1, 2.5f, 3, -1});
		written.eventSettingList.add(new float[] {1.5f, 2, 3, 4, 5, 0});
		written.eventScriptList.add("i(3){f(1)}{j(2)}");
		written.monsterSettingList.add(new float[] {2, -2.5f, 8});
		written.blockSettingList.add(new float[] {0, 1, 1, -1});
		written.trapSettingList.add(new float[] {1, 0, 2, 3, 4, 1, -1});
		written.initialEventScript = "im(5)";
		written.passableTileNo = 35;
		written.writeToCsvFile();
		// Read back by the index the written group got. Fractions, negatives, scripts and
		// passableTileNo must all come back equal.
		MapGroupData read = new MapGroupData(written.index);
		assertEquals("5-2", read.tmxFileCommonName);
		assertEquals(35, read.passableTileNo);
		assertArrayEquals(new float[] {1, 2.5f, 3, -1}, read.objectSettingList.get(0), 0);
		assertArrayEquals(new float[] {1.5f, 2, 3, 4, 5, 0}, read.eventSettingList.get(0), 0);
		assertEquals("i(3){f(1)}{j(2)}", read.eventScriptList.get(0));
		assertArrayEquals(new float[] {2, -2.5f, 8}, read.monsterSettingList.get(0), 0);
		assertArrayEquals(new float[] {1, 0, 2, 3, 4, 1, -1}, read.trapSettingList.get(0), 0);
		assertEquals("im(5)", read.initialEventScript);
	}
}
