/*
 * Holds one tile layer of a map as a grid of tile indices, loads and saves it as a TMX file with
 * base64 gzip cell data, and applies editing commands to it with undo and redo. Each edit either
 * records single cells through putTile or takes a range snapshot before writing, pushes that
 * record on undoList and clears redoList. Undo and redo move records between the two lists,
 * snapshotting the current state before restoring. Tileset-specific rule methods, chosen by
 * imageFileName, rewrite a cell and its neighbours into matching border tiles through putTile, so
 * every cell they change gets its own undo record. Copy, paste and mirror share the clipboard in
 * Main.copyRangeData and also move setting entries held in Main.editingMapGroupData and
 * Main.comment.
 */
import java.awt.image.BufferedImage;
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

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class MapData {
	/**
	 * Both names are stored without extension: the layer is read from and written to tmxFileName +
	 * ".tmx", and the tileset image is looked up as gfx/ + imageFileName + ".png" in the same
	 * folder.
	 */
	String tmxFileName, imageFileName;
	/**
	 * width and height count cells, not pixels. The creating constructor sets width to -1 when its
	 * first save fails, so callers can test it. Spacing and margin are 0 when the file has no such
	 * attributes.
	 */
	int tileWidth, tileHeight, tileSpacing, tileMargin, width, height;
	/**
	 * Indexed [x][y]. A cell holds the TMX gid minus one, so an empty cell (gid 0) is -1.
	 * fillTileMain briefly uses -2 as a mark, so no real cell may hold -2.
	 */
	int[][] data;
	
	/**
	 * Newest record last. A record of length 4 is a single cell {action, old tile, x, y}. Any
	 * longer record is a range snapshot {x, y, w, h, cells...}.
	 */
	ArrayList<int[]> undoList;
	ArrayList<int[]> redoList;

	/**
	 * Opens an existing layer file named from the common name and the index, for example "abc" and
	 * 2 give "abc-2".
	 */
	public MapData(int mapLayerIndex, String tmxFileCommonName){
		undoList = new ArrayList<int[]>();
		redoList = new ArrayList<int[]>();
		this.tmxFileName = tmxFileCommonName + "-" + mapLayerIndex;
		// Read errors are only printed, so on failure width and height stay 0 and data stays null.
		readFromTmxFile();
	}
	
	/**
	 * Creates a new layer in which every cell holds tile 1, and saves it at once.
	 */
	public MapData(String tmxFileName, String imageFileName,
			int tileWidth, int tileHeight, int tileSpacing, int tileMargin,
			int width, int height){
		undoList = new ArrayList<int[]>();
		redoList = new ArrayList<int[]>();
		
		this.tmxFileName = tmxFileName;
		this.imageFileName = imageFileName;
		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;
		this.tileSpacing = tileSpacing;
		this.tileMargin = tileMargin;
		this.width = width;
		this.height = height;

		//Map data
		data = new int[width][height];
		for(int y = 0; y < height; ++y){
			for(int x = 0; x < width; ++x){
				// Tile 1 is written to the file as gid 2.
				data[x][y] = 1;
			}
		}

		// A failed save is reported only through width = -1, after writeToTmxFile has shown its
		// dialog.
		if(!writeToTmxFile()){
			this.width = -1;
		}
	}

	/*****************************
	 * Operations of Map data
	 *****************************/
	private void readFromTmxFile(){
		// The parser below expects exactly the line layout that writeToTmxFile produces and reads
		// it by position, not as XML.
		File tmxFile = new File("C:\\Users\\user\\Documents\\flash\\Android\\Lahinote\\tiled map\\" + tmxFileName + ".tmx");
		try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(tmxFile), "UTF-8"))) {
			String line = null;
			
			String[] tile;
			// Keeps the third line, the tileset line. Splitting it on quotes puts the attribute
			// values at the odd indices: for ` <tileset firstgid="1" name="n" tilewidth="32"
			// tileheight="32">` index 5 is the tile width and index 7 the tile height, giving 9
			// parts.
			for(int i = 0; i < 3; ++i){
				line = bufferedReader.readLine();
			}
			tile = line.split("\"");
			this.tileWidth = Integer.parseInt(tile[5]);
			this.tileHeight = Integer.parseInt(tile[7]);
			// With spacing and margin the split yields 13 parts, with values at 9 and 11. Without
			// them it yields 9, so a length above 11 tells the two forms apart.
			if(tile.length > 11){
				this.tileSpacing = Integer.parseInt(tile[9]);
				this.tileMargin = Integer.parseInt(tile[11]);
			} else{
				this.tileSpacing = 0;
				this.tileMargin = 0;
			}
			// Side effect: the shared tile size follows the width of whichever layer was loaded
			// most recently.
			Main.tileSize = tileWidth;
			
			line = bufferedReader.readLine();
			// The image line reads `  <image source="gfx/name.png" ...>`. The name is taken
			// between the first '/' and the first '.' on the line, so the name must contain
			// neither character.
			imageFileName = line.substring(line.indexOf("/") + 1, line.indexOf("."));

			
			// Skips `</tileset>` and reaches `<layer name="1" width="W" height="H">`, whose split
			// puts W at index 3 and H at index 5.
			line = bufferedReader.readLine();
			line = bufferedReader.readLine();
			tile = line.split("\"");
			this.width = Integer.parseInt(tile[3]);
			this.height = Integer.parseInt(tile[5]);
			this.data = new int[width][height];
			
			// Skips the `<data ...>` line. The following line holds the whole encoded payload, and
			// trim removes its leading indent.
			line = bufferedReader.readLine();
			line = bufferedReader.readLine();
			// TMX stores each cell as a 4-byte little-endian gid, so the buffer holds 4 bytes per
			// cell in row-major order.
			byte[] decodeUnZipData = new byte[4 * width * height];
			DataIO.decodeBase64gZip(line.trim(), decodeUnZipData);
			for(int y = 0; y < height; ++y){
				for(int x = 0; x < width; ++x){
					// Only the first byte of each cell is read. For example the bytes 05 00 00 00
					// give gid 5 and store tile 4, and 00 00 00 00 gives -1. Gids above 255 do not
					// fit in that byte.
					this.data[x][y] =  (0x00ff & decodeUnZipData[4 * (x + y * width)]) - 1;
				}
			}
		} catch (FileNotFoundException e) {
			System.out.println(e);
		} catch (IOException e) {
			System.out.println(e);
		}
	}
	
	/**
	 * Returns false after showing a dialog if either the image cannot be read or the file cannot
	 * be written, and true otherwise. The output layout is the one readFromTmxFile parses line by
	 * line.
	 */
	boolean writeToTmxFile(){
		// Java zero-fills the array, so the three upper bytes of every cell stay 0 and only the
		// low byte is set below.
		byte[] byteData = new byte[4 * width * height];
		for(int y = 0; y < height; ++y){
			int lY = y * width * 4;
			for(int x = 0; x < width; ++x){
				// Tile t is written as gid t+1: -1 becomes 0 (empty) and 4 becomes 5. The cast
				// keeps 8 bits, so only tiles -1..254 round-trip.
				byteData[lY + x * 4] = (byte)(data[x][y] + 1);
			}
		}
		
		//ImageData get
		File imageFile = new File("C:\\Users\\user\\Documents\\flash\\Android\\Lahinote\\tiled map\\gfx\\" + imageFileName + ".png");
		int imageWidth = 0, imageHeight = 0;
		try {
			// The image is opened only to fill in its pixel width and height in the `<image>`
			// element.
			BufferedImage image = ImageIO.read(imageFile);
			imageWidth = image.getWidth();
			imageHeight = image.getHeight();
		} catch (IOException e) {
			JFrame frame = new JFrame();
			JOptionPane.showMessageDialog(frame, "マップタイルイメージデータの取得に失敗しました\n" + e);
			return false;
		}

		//write
		File tmxFile = new File("C:\\Users\\user\\Documents\\flash\\Android\\Lahinote\\tiled map\\" + tmxFileName + ".tmx");
		// Opening the stream truncates any existing file with the same name.
		try (BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tmxFile), "UTF-8"))) {
			
			bufferedWriter.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			bufferedWriter.write("<map version=\"1.0\" orientation=\"orthogonal\" renderorder=\"right-down\" width=\"");
			bufferedWriter.write(Integer.toString(this.width));
			bufferedWriter.write("\" height=\"");
			bufferedWriter.write(Integer.toString(this.height));
			bufferedWriter.write("\" tilewidth=\"" + this.tileWidth + "\" tileheight=\"" + this.tileHeight + "\" nextobjectid=\"1\">\n");
			bufferedWriter.write(" <tileset firstgid=\"1\" name=\"");
			bufferedWriter.write(imageFileName);
			bufferedWriter.write("\" tilewidth=\"" + this.tileWidth + "\" tileheight=\"" + this.tileHeight);
			// Spacing and margin are written only when one of them is positive. The reader depends
			// on this to choose between the two tileset line lengths.
			if(this.tileSpacing > 0 || this.tileMargin > 0){
				bufferedWriter.write("\" spacing=\"");
				bufferedWriter.write(Integer.toString(this.tileSpacing));
				bufferedWriter.write("\" margin=\"");
				bufferedWriter.write(Integer.toString(this.tileMargin));
			}
			bufferedWriter.write("\">\n");
			bufferedWriter.write("  <image source=\"gfx/");
			bufferedWriter.write(imageFileName);
			bufferedWriter.write(".png\" width=\"");
			bufferedWriter.write(Integer.toString(imageWidth));
			bufferedWriter.write("\" height=\"");
			bufferedWriter.write(Integer.toString(imageHeight));
			bufferedWriter.write("\"/>\n");
			bufferedWriter.write(" </tileset>\n");
			// The layer is always written with the name "1" and the map's own size.
			bufferedWriter.write(" <layer name=\"1\" width=\"");
			bufferedWriter.write(Integer.toString(this.width));
			bufferedWriter.write("\" height=\"");
			bufferedWriter.write(Integer.toString(this.height));
			bufferedWriter.write("\">\n");
			bufferedWriter.write("  <data encoding=\"base64\" compression=\"gzip\">\n");
			// The whole payload goes on one line so that the reader can fetch it with a single
			// readLine.
			bufferedWriter.write("   " + DataIO.encodeBase64gZip(byteData) + "\n");
			bufferedWriter.write("  </data>\n");
			bufferedWriter.write(" </layer>\n");
			bufferedWriter.write("</map>\n");
		} catch (IOException e) {
			JFrame frame = new JFrame();
			JOptionPane.showMessageDialog(frame, "マップデータの保存に失敗しました\n" + e);
			return false;
		}
		return true;
	}
	
	/**
	 * Stores the cell's old value in a single-cell record with action 1 before overwriting it. The
	 * early return keeps a no-op from adding an undo record or clearing redo.
	 */
	public void putTile(int tileIndex, int cX, int cY){
		if(data[cX][cY] == tileIndex) return;	//Current tile index is the same as put tile index.
		addDoList(undoList, 1, cX, cY);
		// Any new edit discards the redo history, because those records were taken against the
		// state before this edit.
		redoList.clear();
		data[cX][cY] = tileIndex;
	}
	
	/**
	 * Pops the newest undo record. Before restoring, it saves the current contents of the same
	 * cell or range to redoList, so redo can put back exactly what undo replaces. An empty list
	 * does nothing.
	 */
	public void undo(){
		int index = undoList.size() - 1;
		if(index < 0) return;
		int[] doListData = (int[])(undoList.get(index));
		// A range snapshot has map width × height + 4 entries, so on any non-empty map only a
		// single-cell record has length 4.
		if(doListData.length == 4){
			// Stores the value the cell holds now, under the same action code, before it is
			// overwritten.
			addDoList(redoList, doListData[0], doListData[2], doListData[3]);
			switch(doListData[0]){
			case 1:
				data[doListData[2]][doListData[3]] = doListData[1];
				break;
			case 2:
				// Action 2 runs the flood fill again from the recorded cell, using the recorded
				// tile.
				fillTileMain(doListData[1], doListData[2], doListData[3]);
				break;
			case 3:
				// Replacing everything equal to the cell's current tile with the old index. This
				// also turns cells that held that tile before into the old one, so replaceTile
				// records a whole-map snapshot instead.
				replaceTileMain(doListData[1], doListData[2], doListData[3]);
				break;
			}
		} else{
			// For a range record, entries 0 to 3 are x, y, width and height. The same rectangle is
			// snapshotted first, then the saved cells are written back.
			addDoList(redoList, doListData[0], doListData[1], doListData[2], doListData[3]);
			putRangeTilesFromDoList(doListData);
		}
		// The record is removed only after it has been applied and its inverse stored.
		undoList.remove(index);
	}
	
	/**
	 * Mirror of undo: pops the newest redo record, snapshots the current state into undoList, then
	 * applies the record.
	 */
	public void redo(){
		int index = redoList.size() - 1;
		if(index < 0) return;
		int[] doListData = (int[])redoList.get(index);
		if(doListData.length == 4){
			addDoList(undoList, doListData[0], doListData[2], doListData[3]);
			switch(doListData[0]){
			case 1:
				data[doListData[2]][doListData[3]] = doListData[1];
				break;
			case 3:
				replaceTileMain(doListData[1], doListData[2], doListData[3]);
				break;
			}
		} else{
			addDoList(undoList, doListData[0], doListData[1], doListData[2], doListData[3]);
			putRangeTilesFromDoList(doListData);
		}
		redoList.remove(index);
	}
	
	/**
	 * Single-cell record {action, tile before the change, x, y}. Its length of 4 is what undo and
	 * redo use to tell it from a range snapshot; action 1 is a plain put.
	 */
	private void addDoList(ArrayList<int[]> arrayList, int actIndex, int cX, int cY){
		arrayList.add(new int[]{ actIndex, data[cX][cY], cX, cY});
	}
	
	/**
	 * Range snapshot. The array is sized to the whole map plus the 4-entry header whatever the
	 * range's size, so the range's width × height must not exceed the map's cell count. The
	 * parameters width and height are the range's own and shadow the fields, which this.width and
	 * this.height still name.
	 */
	private void addDoList(ArrayList<int[]> arrayList, int cX, int cY, int width, int height){
		int[] doListData = new int[this.width * this.height + 4];
		arrayList.add(doListData);
		doListData[0] = cX;
		doListData[1] = cY;
		doListData[2] = width;
		doListData[3] = height;
		for(int y = height - 1; y >= 0; --y){
			// Cells are stored row by row with the range width as stride, after the 4 header
			// entries. For a 3×2 range, cell (x=2, y=1) goes to index 1*3 + 4 + 2 = 9.
			int lY = y * width + 4;
			for(int x = width - 1; x >= 0; --x){
				if(cX + x < this.width && cY + y < this.height){
					doListData[x + lY] = data[cX + x][cY + y];
				} else{
					// Cells of the range that fall outside the map are stored as 0.
					// putRangeTilesFromDoList skips them when restoring, so the 0 is never written
					// to the map.
					doListData[x + lY] = 0;
				}
			}
		}
	}

	/**
	 * Writes a range snapshot back with the same indexing it was stored with, touching only cells
	 * inside the map.
	 */
	private void putRangeTilesFromDoList(int[] doListData){
		for(int y = doListData[3] - 1; y >= 0; --y){
			int lY = y * doListData[2] + 4;
			for(int x = doListData[2] - 1; x >= 0; --x){
				if(doListData[0] + x < this.width && doListData[1] + y < this.height){
					data[doListData[0] + x][doListData[1] + y] = doListData[lY + x];
				}
			}
		}
	}

	public void copyRange(int x1, int y1, int x2, int y2){
		// The clipboard lives in Main, so it is shared by every MapData instance.
		Main.copyRangeData.setData(x1, y1, x2, y2);
	}

	public void pasteRange(int cX, int cY){
		if(Main.copyRangeData.width <= 0) return;	//Doesn't copied range
		
		// Snapshots the target rectangle at the clipboard's size before writing, so one undo
		// restores the whole paste.
		addDoList(undoList, cX, cY, Main.copyRangeData.width, Main.copyRangeData.height);
		int nt = this.width * this.height;		//Not tile
		for(int y = Main.copyRangeData.height - 1; y >= 0; --y){
			for(int x = Main.copyRangeData.width - 1; x >= 0; --x){
				if(cX + x < this.width && cY + y < this.height){
					// A clipboard value at or above the map's cell count is written as 0 instead.
					if(Main.copyRangeData.data[x][y] < nt){
						this.data[cX + x][cY + y] = Main.copyRangeData.data[x][y];
					} else{
						this.data[cX + x][cY + y] = 0;
					}
				}
			}
		}
		// Cleared only after the paste. The early return above leaves both lists untouched.
		redoList.clear();
	}
	
	/**
	 * Moves every setting entry whose cell lies in the copied source rectangle by the offset from
	 * that rectangle's corner to (cX, cY). The entries are changed in place and nothing is
	 * recorded for undo. Example: a source starting at x=2 with width 3 covers x 2..4; pasting at
	 * cX=10 gives dx=8, so an entry at x=3 moves to 11.
	 */
	public void pasteSettingRange(int cX, int cY){
		if(Main.copyRangeData.width <= 0) return;	//Doesn't copied range
		
		int x1 = Main.copyRangeData.x, y1 = Main.copyRangeData.y;
		int x2 = Main.copyRangeData.width + x1 - 1, y2 = Main.copyRangeData.height + y1 - 1;
		int dx = cX - x1, dy = cY - y1;

		// Object entries keep x and y at indices 1 and 2.
		for(float[] obData : Main.editingMapGroupData.objectSettingList){
			if(x1 <= obData[1] && obData[1] <= x2 && y1 <= obData[2] && obData[2] <= y2){
				obData[1] += dx;
				obData[2] += dy;
			}
		}
		// Event entries keep x and y at indices 0 and 1.
		for(float[] evData : Main.editingMapGroupData.eventSettingList){
			if(x1 <= evData[0] && evData[0] <= x2 && y1 <= evData[1] && evData[1] <= y2){
				evData[0] += dx;
				evData[1] += dy;
			}
		}
		for(float[] mnData : Main.editingMapGroupData.monsterSettingList){
			if(x1 <= mnData[1] && mnData[1] <= x2 && y1 <= mnData[2] && mnData[2] <= y2){
				mnData[1] += dx;
				mnData[2] += dy;
			}
		}
		for(float[] blData : Main.editingMapGroupData.blockSettingList){
			if(x1 <= blData[1] && blData[1] <= x2 && y1 <= blData[2] && blData[2] <= y2){
				blData[1] += dx;
				blData[2] += dy;
			}
		}
		// Trap entries keep x and y at indices 2 and 3.
		for(float[] trData : Main.editingMapGroupData.trapSettingList){
			if(x1 <= trData[2] && trData[2] <= x2 && y1 <= trData[3] && trData[3] <= y2){
				trData[2] += dx;
				trData[3] += dy;
			}
		}
		// Here data names the comment entry and hides the tile grid field inside this loop.
		for(Comment.CommentData data : Main.comment.commentList){
			if(x1 <= data.cX && data.cX <= x2 && y1 <= data.cY && data.cY <= y2){
				data.cX += dx;
				data.cY += dy;
			}
		}
	}
	
	/**
	 * A fill can reach any cell, so the whole map is snapshotted as one range record for undo.
	 */
	public void fillTile(int tileIndex, int cX, int cY){
		if(this.data[cX][cY] == tileIndex) return;	//Current tile index is the same as put tile index.
		addDoList(undoList, 0, 0, this.width, this.height);
		redoList.clear();
		fillTileMain(tileIndex, cX, cY);
	}
	
	/**
	 * Flood fill without a queue. The start cell is marked -2, which no tile holds (an empty cell
	 * is -1), then forward sweeps spread marks right and down and backward sweeps spread left and
	 * up, repeating until a full pass marks nothing.
	 */
	private void fillTileMain(int tileIndex, int cX, int cY){
		// Only cells holding this start value can be marked, which limits the fill to the
		// 4-connected region of equal tiles.
		int previousTileIndex = data[cX][cY];
		data[cX][cY] = -2;
		boolean hasPutTile = true;
		while(hasPutTile){
			hasPutTile = false;
			for(int y = 0; y < this.height; ++y){
				for(int x = 0; x < this.width; ++x){
					// The forward sweep lets each marked cell mark its right and lower neighbours,
					// so a mark travels through a whole run in one pass. The backward sweep does
					// the same for left and upper neighbours. A region shaped like a spiral needs
					// several rounds.
					hasPutTile |= putTileForFillTile(previousTileIndex, x, y, x + 1, y + 1);
				}
			}
			
			for(int y = this.height - 1; y >= 0; --y){
				for(int x = this.width - 1; x >= 0; --x){
					hasPutTile |= putTileForFillTile(previousTileIndex, x, y, x - 1, y - 1);
				}
			}
		}
		
		// Only after no pass marks anything are the marks turned into the new tile, so the
		// comparisons above never see a half-filled region.
		for(int y = this.height - 1; y >= 0; --y){
			for(int x = this.width - 1; x >= 0; --x){
				if(data[x][y] == -2){
					data[x][y] = tileIndex;
				}
			}
		}
	}
	
	/**
	 * Acts only when (cX, cY) is already marked. It checks the horizontal neighbour (putX, cY) and
	 * the vertical neighbour (cX, putY) separately, never a diagonal, and returns whether it
	 * marked either one.
	 */
	private boolean putTileForFillTile(int tileIndex, int cX, int cY, int putX, int putY){
		boolean hasPutTile = false;
		if(data[cX][cY] == -2){
			if(putX >= 0 && putX < this.width && data[putX][cY] == tileIndex){
				data[putX][cY] = -2;
				hasPutTile = true;
			}
			if(putY >= 0 && putY < this.height && data[cX][putY] == tileIndex){
				data[cX][putY] = -2;
				hasPutTile = true;
			}
		}
		return hasPutTile;
	}
	
	/**
	 * Fills the rectangle between two corners given in any order. Both corners must lie inside the
	 * map, since no bounds are checked. Example: (5,2) and (3,4) give x 3..5 and y 2..4, a 3×3
	 * range snapshotted before writing.
	 */
	public void boxTile(int tileIndex, int x1, int y1, int x2, int y2){
		int smallX = x1 < x2 ? x1 : x2, largeX = x1 < x2 ? x2 : x1;
		int smallY = y1 < y2 ? y1 : y2, largeY = y1 < y2 ? y2 : y1;
		addDoList(undoList, smallX, smallY, largeX - smallX + 1, largeY - smallY + 1);
		for(int y = smallY; y <= largeY; ++y){
			for(int x = smallX; x <= largeX; ++x){
				data[x][y] = tileIndex;
			}
		}
		redoList.clear();
	}
	
	/**
	 * Unlike fillTile, this changes every cell on the map that equals the start cell's tile,
	 * whether or not it is connected to it.
	 */
	public void replaceTile(int tileIndex, int cX, int cY){
		if(this.data[cX][cY] == tileIndex) return;	//Current tile index is the same as put tile index.
		// Recorded as a whole-map snapshot like fill, so undo gives back only the cells it changed.
		addDoList(undoList, 0, 0, this.width, this.height);
		redoList.clear();
		replaceTileMain(tileIndex, cX, cY);
	}
	
	/**
	 * The start value is read once before the loop, so cells changed during the scan cannot change
	 * which value is matched.
	 */
	private void replaceTileMain(int tileIndex, int cX, int cY){
		int previousTileIndex = data[cX][cY];
		for(int y = this.height - 1; y >= 0; --y){
			for(int x = this.width - 1; x >= 0; --x){
				if(data[x][y] == previousTileIndex){
					data[x][y] = tileIndex;
				}
			}
		}
	}

	/**
	 * Flips a rectangle left to right in place. It first copies the rectangle to the shared
	 * clipboard, overwriting what the user last copied. The corners are then ordered, the area is
	 * snapshotted for undo, and the settings inside the area are mirrored too.
	 */
	public void mirrorTile(int x1, int y1, int x2, int y2){
		copyRange(x1, y1, x2, y2);
		if(x1 > x2){
			int x = x1; x1 = x2; x2 = x;
		}
		if(y1 > y2){
			int y = y1; y1 = y2; y2 = y;
		}
		addDoList(undoList, x1, y1, Main.copyRangeData.width, Main.copyRangeData.height);
		int nt = this.width * this.height;		//Not tile
		for(int y = Main.copyRangeData.height - 1; y >= 0; --y){
			for(int x = Main.copyRangeData.width - 1; x >= 0; --x){
				if(x1 + x < this.width && y1 + y < this.height){
					if(Main.copyRangeData.data[x][y] < nt){
						// Column x of the target takes clipboard column width − x − 1, so the
						// first and last columns trade places.
						this.data[x1 + x][y1 + y] = 
								Main.copyRangeData.data[Main.copyRangeData.width - x - 1 ][y];
					} else{
						this.data[x1 + x][y1 + y] = 0;
					}
				}
			}
		}
		redoList.clear();

		
		// A setting at x moves to x2 − x + x1. For x1=2 and x2=6, x=3 becomes 5 and x=6 becomes 2,
		// while y stays the same. These moves are not recorded for undo.
		for(float[] obData : Main.editingMapGroupData.objectSettingList){
			if(x1 <= obData[1] && obData[1] <= x2 && y1 <= obData[2] && obData[2] <= y2){
				obData[1] = x2 - obData[1] + x1;
			}
		}
		for(float[] evData : Main.editingMapGroupData.eventSettingList){
			if(x1 <= evData[0] && evData[0] <= x2 && y1 <= evData[1] && evData[1] <= y2){
				evData[0] = x2 - evData[0] + x1;
			}
		}
		for(float[] mnData : Main.editingMapGroupData.monsterSettingList){
			if(x1 <= mnData[1] && mnData[1] <= x2 && y1 <= mnData[2] && mnData[2] <= y2){
				mnData[1] = x2 - mnData[1] + x1;
			}
		}
		for(float[] blData : Main.editingMapGroupData.blockSettingList){
			if(x1 <= blData[1] && blData[1] <= x2 && y1 <= blData[2] && blData[2] <= y2){
				blData[1] = x2 - blData[1] + x1;
			}
		}
		for(float[] trData : Main.editingMapGroupData.trapSettingList){
			if(x1 <= trData[2] && trData[2] <= x2 && y1 <= trData[3] && trData[3] <= y2){
				trData[2] = x2 - trData[2] + x1;
			}
		}
		// As in pasteSettingRange, data here is the comment entry, not the tile grid.
		for(Comment.CommentData data : Main.comment.commentList){
			if(x1 <= data.cX && data.cX <= x2 && y1 <= data.cY && data.cY <= y2){
				data.cX = x2 - data.cX + x1;
			}
		}
	}
	
	/*
	 * regulationAll method
	 * Applies replaceToCorrectTile_map_N to every tile, chosen by the tile image
	 */
	public void regulationAll(boolean isRandom){
		// Only these three tilesets have a whole-map rule; any other image leaves the map
		// unchanged. Cells are visited top to bottom and left to right, so each cell is judged
		// against neighbours above and to the left that have already been rewritten, and every
		// changed cell adds its own undo record.
		switch(imageFileName){
		case "map_3-0":
			for(int y = 0; y < this.height; ++y){
				for(int x = 0; x < this.width; ++x){
					replaceToCorrectTile_map_3(x, y, isRandom);
				}
			}
			break;
		case "map_4-0":
			for(int y = 0; y < this.height; ++y){
				for(int x = 0; x < this.width; ++x){
					replaceToCorrectTile_map_4(x, y, isRandom);
				}
			}
			break;
		case "map_5-0":
			for(int y = 0; y < this.height; ++y){
				for(int x = 0; x < this.width; ++x){
					replaceToCorrectTile_map_5(x, y, isRandom);
				}
			}
			break;
		}
	}
	/*
	 * putTileByRule method
	 * Chooses how to put the tile according to the tile image
	 */
	public void putTileByRule(int tileIndex, int cX, int cY){
		// Tilesets that are not listed fall through to a plain single-cell put. For map_3-0, tiles
		// 0..115 and 126..191 go through the border correction and every other tile is placed as a
		// group.
		switch(imageFileName){
		case "map_3-0":
			if(tileIndex <= 115 || 126 <= tileIndex && tileIndex <= 191){
				correctBoundary_map_3(tileIndex, cX, cY);
			} else{
				putTileGroup(tileIndex, cX, cY);
			}
			return;
		case "map_3-2":
			putTileGroup(tileIndex, cX, cY);
			return;
		case "map_4-0":
			putTileGroup(tileIndex, cX, cY);
			return;
		case "map_4-1":
			putTileGroup(tileIndex, cX, cY);
			return;
		case "map_4-2":
			putTileGroup(tileIndex, cX, cY);
			return;
		case "map_5-0":
			putTileGroup(tileIndex, cX, cY);
			return;
		case "map_5-1":
			correctBoundary_map_5_1(tileIndex, cX, cY);
			return;
		case "map_5-2":
			putTileGroup(tileIndex, cX, cY);
			return;
		}
		putTile(tileIndex, cX, cY);
	}
	
	/*
	 * putTileGroup method
	 * Puts the whole tile group that contains tileIndex so that tileIndex lands on (cX, cY)
	 */
	private void putTileGroup(int tileIndex, int cX, int cY){
		// The groups are read as [column][row] arrays. The search stops at the first group and
		// first position holding tileIndex, and leaves the counters at that position. Example: a
		// match at column 1, row 2 with a click at (10,5) gives the base (9,3), so group cell
		// [0][0] lands on (9,3).
		int groupIndex = 0, lx = 0, ly = 0;
		boolean isFound = false;
		for(int[][] group: Main.tileSetPanel.tileGroup){
			lx = 0;
			for(int[] column : group){
				ly = 0;
				for(int value : column){
					if(value == tileIndex){
						 isFound = true;
						 break;
					}
					++ly;
				}
				if(isFound) break;
				++lx;
			}
			if(isFound) break;
			++groupIndex;
		}
		if(isFound){
			int bX = cX - lx, bY = cY - ly;
			int[][] data = Main.tileSetPanel.tileGroup.get(groupIndex);
			for(int px = 0; px < data.length; ++px){
				for(int py = 0; py < data[px].length; ++py){
					if(((px + bX) >= 0) && ((px + bX) < this.width)
							&& ((py + bY) >= 0) && ((py + bY) < this.height)
							&& (data[px][py] >= 0)){
						putTile(data[px][py], px + bX, py + bY);
					}
				}
			}
		} else{
			putTile(tileIndex, cX, cY);
		}
	}
	
	private void correctBoundary_map_3(int tileIndex, int cX, int cY){
		// After the put, if the new tile is category 1 and neither side neighbour is, tile 0 is
		// also put on the right. An off-map cell counts as category 1, so this can only happen
		// when the right neighbour is inside the map. Then the cell and its four neighbours are
		// each rechosen.
		putTile(tileIndex, cX, cY);
		if(tileIndex <= 115 && tileCategory_map_3(cX - 1, cY) <= 0 && tileCategory_map_3(cX + 1, cY) <= 0){
			putTile(0, cX + 1, cY);
		}
		replaceToCorrectTile_map_3(cX, cY, false);
		replaceToCorrectTile_map_3(cX - 1, cY, false);
		replaceToCorrectTile_map_3(cX + 1, cY, false);
		replaceToCorrectTile_map_3(cX, cY - 1, false);
		replaceToCorrectTile_map_3(cX, cY + 1, false);
	}
	
	 /**
	  * Rechooses the tile for one cell from the categories of the cell and its four neighbours (1
	  * = tiles 0..115 or off the map, 0 = border tiles, -1 = anything else). Neighbour patterns
	  * not listed below, such as both sides 0 with both vertical neighbours 1, leave the cell as
	  * it is.
	  */
	 private void replaceToCorrectTile_map_3(int cX, int cY, boolean isRandom){
		// A neighbour of an edge cell may lie off the map, where there is no tile to choose.
		if(cX < 0 || this.width <= cX || cY < 0 || this.height <= cY) return;
		int tc = tileCategory_map_3(cX, cY), tu = tileCategory_map_3(cX, cY - 1), td = tileCategory_map_3(cX, cY + 1);
		int tl = tileCategory_map_3(cX - 1, cY), tr = tileCategory_map_3(cX + 1, cY);
		if(tc > 0){
			int tcType;
			if(isRandom){
				tcType = (int)(Math.random() * 4);
			} else{
				// Picks which 23-tile variant block the cell belongs to: tiles 0..91 give tile /
				// 23, that is 0..3, tiles 92..103 give 0 and 104..115 give 1. Example: tile 50
				// gives variant 2, and a cell with all four neighbours in category 1 then becomes
				// 2*23 + 10 = 56.
				tcType = data[cX][cY] <= 91 ? data[cX][cY] / 23 : (data[cX][cY] <= 103 ? 0 : 1);
			}
			if(tu > 0 && td > 0 &&  tl > 0 && tr > 0){
				putTile(tcType * 23 + 10, cX, cY);
			} else if(tu > 0 && td > 0 &&  tl > 0 && tr == 0){
				putTile(tcType * 23 + 22, cX, cY);
			} else if(tu > 0 && td > 0 &&  tl > 0 && tr < 0){
				putTile(tcType * 23 + 17, cX, cY);
			} else if(tu > 0 && td > 0 &&  tl == 0 && tr > 0){
				putTile(tcType * 23 + 21, cX, cY);
			} else if(tu > 0 && td > 0 &&  tl < 0 && tr > 0){
				putTile(tcType * 23 + 3, cX, cY);
			} else if(tu > 0 && td == 0 &&  tl > 0 && tr > 0){
				putTile(tcType * 23 + 12, cX, cY);
			} else if(tu > 0 && td == 0 &&  tl > 0 && tr == 0){
				putTile(tcType * 23 + 13, cX, cY);
			} else if(tu > 0 && td == 0 &&  tl > 0 && tr < 0){
				// Tiles 92..115 exist in only two variants, so here variant 0 takes the first
				// number and any other variant takes the second.
				putTile(tcType == 0 ? 95 : 107, cX, cY);
			} else if(tu > 0 && td == 0 &&  tl == 0 && tr > 0){
				putTile(tcType * 23 + 11, cX, cY);
			} else if(tu > 0 && td == 0 &&  tl < 0 && tr > 0){
				putTile(tcType == 0 ? 94 : 106, cX, cY);
			} else if(tu > 0 && td < 0 &&  tl > 0 && tr > 0){
				putTile(tcType * 23 + 8, cX, cY);
			} else if(tu > 0 && td < 0 &&  tl > 0 && tr <= 0){
				putTile(tcType * 23 + 9, cX, cY);
			} else if(tu > 0 && td < 0 &&  tl <= 0 && tr > 0){
				putTile(tcType * 23 + 7, cX, cY);
			} else if(tu == 0 && td > 0 &&  tl > 0 && tr > 0){
				putTile(tcType * 23 + 5, cX, cY);
			} else if(tu == 0 && td > 0 &&  tl > 0 && tr == 0){
				putTile(tcType * 23 + 6, cX, cY);
			} else if(tu == 0 && td > 0 &&  tl > 0 && tr < 0){
				putTile(tcType == 0 ? 93 : 105, cX, cY);
			} else if(tu == 0 && td > 0 &&  tl == 0 && tr > 0){
				putTile(tcType * 23 + 4, cX, cY);
			} else if(tu == 0 && td > 0 &&  tl < 0 && tr > 0){
				putTile(tcType == 0 ? 92 : 104, cX, cY);
			} else if(tu == 0 && td == 0 &&  tl > 0 && tr > 0){
				putTile(tcType * 23 + 19, cX, cY);
			} else if(tu == 0 && td == 0 &&  tl > 0 && tr == 0){
				putTile(tcType * 23 + 20, cX, cY);
			} else if(tu == 0 && td == 0 &&  tl > 0 && tr < 0){
				putTile(tcType == 0 ? 97 : 109, cX, cY);
			} else if(tu == 0 && td == 0 &&  tl == 0 && tr > 0){
				putTile(tcType * 23 + 18, cX, cY);
			} else if(tu == 0 && td == 0 &&  tl < 0 && tr > 0){
				putTile(tcType == 0 ? 96 : 108, cX, cY);
			} else if(tu == 0 && td < 0 &&  tl > 0 && tr > 0){
				putTile(tcType == 0 ? 99 : 111, cX, cY);
			} else if(tu == 0 && td < 0 &&  tl > 0 && tr <= 0){
				putTile(tcType == 0 ? 100 : 112, cX, cY);
			} else if(tu == 0 && td < 0 &&  tl <= 0 && tr > 0){
				putTile(tcType == 0 ? 98 : 110, cX, cY);
			} else if(tu < 0 && td > 0 &&  tl > 0 && tr > 0){
				putTile(tcType * 23 + 1, cX, cY);
			} else if(tu < 0 && td > 0 &&  tl > 0 && tr <= 0){
				putTile(tcType * 23 + 2, cX, cY);
			} else if(tu < 0 && td > 0 &&  tl <= 0 && tr > 0){
				putTile(tcType * 23, cX, cY);
			} else if(tu < 0 && td == 0 &&  tl > 0 && tr > 0){
				putTile(tcType == 0 ? 102 : 114, cX, cY);
			} else if(tu < 0 && td == 0 &&  tl > 0 && tr <= 0){
				putTile(tcType == 0 ? 103 : 115, cX, cY);
			} else if(tu < 0 && td == 0 &&  tl <= 0 && tr > 0){
				putTile(tcType == 0 ? 101 : 113, cX, cY);
			} else if(tu < 0 && td < 0 &&  tl > 0 && tr > 0){
				putTile(tcType * 23 + 15, cX, cY);
			} else if(tu < 0 && td < 0 &&  tl > 0 && tr <= 0){
				putTile(tcType * 23 + 16, cX, cY);
			} else if(tu < 0 && td < 0 &&  tl <= 0 && tr > 0){
				putTile(tcType * 23 + 14, cX, cY);
			}
		} else if(tc == 0){
			// Border tiles are laid out in 16-tile blocks from 126: 126..189 give variants 0..3,
			// and 190, 191 and the tiles from 211 on give 4 or more. Example: tile 150 gives (150
			// − 126) / 16 = 1.
			int tcType = (data[cX][cY] - 126) / 16;
			if(tcType < 4){
				if(isRandom) tcType = (int)(Math.random() * 4);
				if(tl > 0 && tr > 0){
					// Within a block the two side neighbours choose the column, and whether the
					// cell above is category 1 chooses between the two numbers. Both sides below 0
					// matches no case and leaves the cell unchanged.
					putTile(tcType * 16 + (tu > 0 ? 140 : 141), cX, cY);
				} else if(tl > 0 && tr == 0){
					putTile(tcType * 16 + (tu > 0 ? 126 : 133), cX, cY);
				} else if(tl > 0 && tr < 0){
					putTile(tcType * 16 + (tu > 0 ? 132 : 139), cX, cY);
				} else if(tl == 0 && tr > 0){
					putTile(tcType * 16 + (tu > 0 ? 128 : 135), cX, cY);
				} else if(tl == 0 && tr == 0){
					putTile(tcType * 16 + (tu > 0 ? 127 : 134), cX, cY);
				} else if(tl == 0 && tr < 0){
					putTile(tcType * 16 + (tu > 0 ? 130 : 137), cX, cY);
				} else if(tl < 0 && tr > 0){
					putTile(tcType * 16 + (tu > 0 ? 131 : 138), cX, cY);
				} else if(tl < 0 && tr == 0){
					putTile(tcType * 16 + (tu > 0 ? 129 : 136), cX, cY);
				}
			} else{
				// From variant 4 on, only tiles 190 and 191 are rechosen, swapping between them
				// according to the cell above.
				if(data[cX][cY] == 190 || data[cX][cY] == 191) putTile((tu > 0 ? 190 : 191), cX, cY);
			}
		}
	}
	
	/**
	 * An off-map position counts as category 1, so cells on the edge behave as if the surrounding
	 * area continued past it. Tiles 116..125, 192..210, 223 and 230 or more fall into -1.
	 */
	private int tileCategory_map_3(int cX, int cY){
		if(cX < 0 || this.width <= cX || cY < 0 || this.height <= cY){
			return 1;
		}
		if(data[cX][cY] <= 115){
			return 1;
		}
		if(126 <= data[cX][cY] && data[cX][cY] <= 191
				|| 211 <= data[cX][cY] && data[cX][cY] <= 222
				|| 224 <= data[cX][cY] && data[cX][cY] <= 229){
			return 0;
		}
		return -1;
	}
	
	/**
	 * Has no bounds check, so cX and cY must lie inside the map, as they do when called from
	 * regulationAll. Rows are taken in bands of five, and cYmod5 is the row's place within its
	 * band.
	 */
	private void replaceToCorrectTile_map_4(int cX, int cY,boolean isRandom){
		final int PASSABLE = 35;

		int tileIndex = data[cX][cY];
		int cYmod5 = cY % 5;
		if(tileIndex <= 8){
			// Neighbours count as matching only inside the map; an off-map side is false.
			boolean t1 = (cY > 0 && data[cX][cY - 1] <= 8);
			boolean t3 = (cX > 0 && data[cX - 1][cY] <= 8);
			boolean t5 = (cX < this.width - 1 && data[cX + 1][cY] <= 8);
			boolean t7 = (cY < this.height - 1 && data[cX][cY + 1] <= 8);
			int ad = 0;
			if(isRandom){
				// rand is 0..5: values 0 to 3 leave the offset 0, 4 gives 3 and 5 gives 6.
				// Example: rand 5 on a horizontal strip gives 6 + 2 = 8.
				int rand = (int)(Math.random() * 6);
				if(rand > 3){
					ad = 3 * (rand - 3);
				}
			}
			// A cell with matching neighbours on both sides and a differing cell above or below
			// takes tile 2. One with matching cells above and below and none on either side takes
			// tile 1. Anything else takes tile 0.
			if(t3 && t5 && (!t1 || !t7)){
				putTile(ad + 2, cX, cY);
			} else if(t1 && t7 && (!t3 && !t5)){
				putTile(ad + 1, cX, cY);
			} else{
				putTile(ad, cX, cY);
			}
		} else if((14 <= tileIndex && tileIndex <= 19)
				|| (28 <= tileIndex && tileIndex <= 33)){
			// Only a random pass changes these tiles. tileIndex % 7 keeps the position within the
			// row, and (int)(Math.random() * 1.3) is 1 in about 23% of draws, choosing the 28..33
			// row over 14..19. Example: 30 % 7 = 2 gives 16 or 30.
			if(isRandom) putTile(tileIndex % 7 + ((int)(Math.random() * 1.3)) * 14 + 14, cX, cY);
		} else if(64 <= tileIndex && tileIndex <= 69){
			int ad = isRandom ? (int)(Math.random() * 3) : 0;
			if(cYmod5 == 2){
				putTile(ad + 64, cX, cY);
			} else{
				putTile(ad + 67, cX, cY);
			}
		} else{
			// ad is 1 when the cell above is below 35, and adds 24 for tiles 94..101. A random
			// offset is drawn only when ad is below 24, and it is 0, 8 or 16 with the same 0..5
			// scheme as above.
			int ad = (cY > 0 && data[cX][cY - 1] < PASSABLE) ? 1 : 0;
			ad += (94 <= tileIndex && tileIndex <= 101) ? 24 : 0;
			int rand = 0;
			if(isRandom && ad < 24){
				rand = (int)(Math.random() * 6);
				rand = (rand > 3) ? (rand - 3) * 8 : 0;
			}
			
			// A neighbour off the map reads the cell itself, so a wall or floor goes on past the
			// edge.
			int leftX = Math.max(cX - 1, 0), rightX = Math.min(cX + 1, this.width - 1);
			int upY = Math.max(cY - 1, 0), downY = Math.min(cY + 1, this.height - 1);
			// Precedence matters: band row 0 with any tile from 70 to 135 is handled before the
			// pillar and wall checks below.
			if((cYmod5 == 0) && (70 <= tileIndex && tileIndex <= 135)){
				putTile(76 + ad + rand, cX, cY);
			} else if(isPillar(tileIndex)){
				putTile(74 + ad + rand, cX, cY);
			} else if(70 <= tileIndex && tileIndex <= 101){
				if(cYmod5 == 1 || cYmod5 == 4){
					putTile(70 + ad + rand, cX, cY);
				} else{
					putTile(72 + ad + rand, cX, cY);
				}
			} else if((tileIndex == 137 && isMortar(cX,cY)) || (102 <= tileIndex && tileIndex <= 135)){
				if(cYmod5 == 1){
					// A neighbour below 102 counts as an edge. Rows 1 and 4 of the band choose
					// among left edge, right edge and middle tiles, and rows 2 and 3 look first
					// above and below and then at the diagonals. If no diagonal qualifies, the
					// cell keeps its tile.
					if(data[leftX][cY] < 102){
						putTile(102 + ad, cX, cY);
					} else if(data[rightX][cY] < 102){
						putTile(106 + ad, cX, cY);
					} else{
						putTile(104 + ad, cX, cY);
					}
				} else if(cYmod5 == 4){
					if(data[leftX][cY] < 102){
						putTile(108 + ad, cX, cY);
					} else if(data[rightX][cY] < 102){
						putTile(112 + ad, cX, cY);
					} else{
						putTile(110 + ad, cX, cY);
					}
				} else{
					if(data[cX][upY] < 102){
						if(data[leftX][cY] < 102){
							putTile(114 + ad, cX, cY);
						} else if(data[rightX][cY] < 102){
							putTile(122 + ad, cX, cY);
						} else{
							putTile(116 + ad, cX, cY);
						}
					} else if(data[cX][downY] < 102){
						if(data[leftX][cY] < 102){
							putTile(132 + ad, cX, cY);
						} else if(data[rightX][cY] < 102){
							putTile(130 + ad, cX, cY);
						} else{
							putTile(110 + ad, cX, cY);
						}
					} else{
						if(data[leftX][cY] < 102){
							putTile(124 + ad, cX, cY);
						} else if(data[rightX][cY] < 102){
							putTile(126 + ad, cX, cY);
						} else if(data[leftX][upY] < 102){
							putTile(118 + ad, cX, cY);
						} else if(data[leftX][downY] < 102){
							putTile(134 + ad, cX, cY);
						} else if(data[rightX][upY] < 102){
							putTile(120 + ad, cX, cY);
						} else if(data[rightX][downY] < 102){
							putTile(128 + ad, cX, cY);
						}
					}
				}
			} else if(138 <= tileIndex && tileIndex <= 146){
				if(isRandom){
					// Here rand is redrawn as 0..2 and picks among three tiles of the same row
					// type. Without randomness it keeps the value 0 set above.
					rand = (int)(Math.random() * 3);
				}
				if(cYmod5 == 1){
					putTile(138 + rand, cX, cY);
				} else if(cYmod5 == 3){
					putTile(144 + rand, cX, cY);
				} else{
					putTile(141 + rand, cX, cY);
				}
			} else if((tileIndex == 137  && !isMortar(cX,cY)) || (147 <= tileIndex && tileIndex <= 163)){
				if(cYmod5 == 1){
					// In this branch tile 137 counts as part of the area, so only neighbours that
					// are not 137 and are below 147 count as edges. Band row 0 matches no case and
					// keeps its tile.
					if((137 != data[leftX][cY]) && data[leftX][cY] < 147){
						putTile(147, cX, cY);
					} else if((137 != data[rightX][cY]) && data[rightX][cY] < 147){
						putTile(149, cX, cY);
					} else{
						putTile(148, cX, cY);
					}
				} else if(cYmod5 == 2){
					if((137 != data[cX][downY]) && data[cX][downY] < 147){
						if((137 != data[leftX][cY]) && data[leftX][cY] < 147){
							putTile(154, cX, cY);
						} else if((137 != data[rightX][cY]) && data[rightX][cY] < 147){
							putTile(156, cX, cY);
						} else{
							putTile(155, cX, cY);
						}
					} else{
						if((137 != data[leftX][cY]) && data[leftX][cY] < 147){
							putTile(150, cX, cY);
						} else if((137 != data[rightX][cY]) && data[rightX][cY] < 147){
							putTile(151, cX, cY);
						} else if((137 != data[leftX][downY]) && data[leftX][downY] < 147){
							putTile(159, cX, cY);
						} else if((137 != data[rightX][downY]) && data[rightX][downY] < 147){
							putTile(160, cX, cY);
						}
					}
				} else if(cYmod5 == 3){
					if((137 != data[cX][upY]) && data[cX][upY] < 147){
						if((137 != data[leftX][cY]) && data[leftX][cY] < 147){
							putTile(161, cX, cY);
						} else if((137 != data[rightX][cY]) && data[rightX][cY] < 147){
							putTile(163, cX, cY);
						} else{
							putTile(162, cX, cY);
						}
					} else{
						if((137 != data[leftX][cY]) && data[leftX][cY] < 147){
							putTile(157, cX, cY);
						} else if((137 != data[rightX][cY]) && data[rightX][cY] < 147){
							putTile(158, cX, cY);
						} else if((137 != data[leftX][upY]) && data[leftX][upY] < 147){
							putTile(152, cX, cY);
						} else if((137 != data[rightX][upY]) && data[rightX][upY] < 147){
							putTile(153, cX, cY);
						}
					}
				} else if(cYmod5 == 4){
					if((137 != data[leftX][cY]) && data[leftX][cY] < 147){
						putTile(154, cX, cY);
					} else if((137 != data[rightX][cY]) && data[rightX][cY] < 147){
						putTile(156, cX, cY);
					} else{
						putTile(155, cX, cY);
					}
				}
			}
		}
	}
	
	
	 /**
	  * The pillar tiles are pairs eight apart: 74/75, 82/83, 90/91 and 98/99.
	  */
	 private boolean isPillar(int tileIndex){
		if(tileIndex == 74 || tileIndex == 75 || tileIndex ==82
				|| tileIndex ==83 || tileIndex ==90 || tileIndex ==91
				|| tileIndex ==98 || tileIndex ==99){
			return true;
		}
		return false;
	}
	 
	// Scans left and right within the 5-row band until a pillar or passable tile is reached
	private boolean isMortar(int cX, int cY){
		// The band starts at the nearest multiple of five at or above the cell, for example cY 13
		// scans rows 10..14. In each row it walks left from cX and then right from cX+1, stopping
		// at a pillar, a tile below 35 or the map edge. The first tile below 137 gives true, the
		// first above 137 gives false, and 137 itself is passed over. If every walk stops without
		// a decision, the result is true.
		int startY = cY - cY % 5;
		for(int y = startY; y < startY + 5 && y < this.height; ++y){
			int x = cX;
			while(x >= 0 && (!isPillar(data[x][y]) && data[x][y] >= 35)){
				if(data[x][y] < 137) return true;
				if(data[x][y] > 137) return false;
				--x;
			}
			x = cX+1;
			while(x < this.width && (!isPillar(data[x][y]) && data[x][y] >= 35)){
				if(data[x][y] < 137) return true;
				if(data[x][y] > 137) return false;
				++x;
			}
		}
		return true;
	}

	 
	 private void replaceToCorrectTile_map_5(int cX, int cY, boolean isRandom){
		// Tiles above 188 are never rewritten. Since category -1 needs a tile above 199, tc is 0
		// or 1 past this point.
		if(data[cX][cY] > 188) return;
		// Categories here are 1 for tiles 0..134 or off the map, 0 for 135..199 and -1 from 200.
		int tc = tileCategory_map_5(cX, cY), tt = tileCategory_map_5(cX, cY - 1), tb = tileCategory_map_5(cX, cY + 1);
		int tl = tileCategory_map_5(cX - 1, cY), tr = tileCategory_map_5(cX + 1, cY);
		int collectTc = -1;		//未定義のタイルに設定
		if(tc > 0){
			// Every path of this tree assigns a base tile from 0 to 44, chosen by the right,
			// bottom, top and left neighbours in that order. Example: all four neighbours in
			// category 1 give 8.
			if(tr > 0){
				if(tb > 0){
					if(tt > 0){
						if(tl > 0){
							collectTc = 8;
						} else if(tl == 0){
							collectTc = 10;
						} else{
							collectTc = 7;
						}
					} else if(tt == 0){
						if(tl > 0){
							collectTc = 4;
						} else if(tl == 0){
							collectTc = 3;
						} else{
							collectTc = 30;
						}
					} else{
						if(tl > 0){
							collectTc = 1;
						} else if(tl == 0){
							collectTc = 0;
						} else{
							collectTc = 0;
						}
					}
				} else if(tb == 0){
					if(tt > 0){
						if(tl > 0){
							collectTc = 18;
						} else if(tl == 0){
							collectTc = 17;
						} else{
							collectTc = 37;
						}
					} else if(tt == 0){
						if(tl > 0){
							collectTc = 25;
						} else if(tl == 0){
							collectTc = 24;
						} else{
							collectTc = 44;
						}
					} else{
						if(tl > 0){
							collectTc = 40;
						} else if(tl == 0){
							collectTc = 39;
						} else{
							collectTc = 39;
						}
					}
				} else{
					if(tt > 0){
						if(tl > 0){
							collectTc = 15;
						} else if(tl == 0){
							collectTc = 14;
						} else{
							collectTc = 14;
						}
					} else if(tt == 0){
						if(tl > 0){
							collectTc = 33;
						} else if(tl == 0){
							collectTc = 32;
						} else{
							collectTc = 32;
						}
					} else{
						if(tl > 0){
							collectTc = 22;
						} else if(tl == 0){
							collectTc = 21;
						} else{
							collectTc = 21;
						}
					}
				}
			} else if(tr == 0){
				if(tb > 0){
					if(tt > 0){
						if(tl > 0){
							collectTc = 12;
						} else if(tl == 0){
							collectTc = 36;
						} else{
							collectTc = 27;
						}
					} else if(tt == 0){
						if(tl > 0){
							collectTc = 5;
						} else if(tl == 0){
							collectTc = 29;
						} else{
							collectTc = 6;
						}
					} else{
						if(tl > 0){
							collectTc = 2;
						} else if(tl == 0){
							collectTc = 28;
						} else{
							collectTc = 28;
						}
					}
				} else if(tb == 0){
					if(tt > 0){
						if(tl > 0){
							collectTc = 19;
						} else if(tl == 0){
							collectTc = 43;
						} else{
							collectTc = 13;
						}
					} else if(tt == 0){
						if(tl > 0){
							collectTc = 26;
						} else if(tl == 0){
							collectTc = 8;
						} else{
							collectTc = 8;
						}
					} else{
						if(tl > 0){
							collectTc = 41;
						} else if(tl == 0){
							collectTc = 8;
						} else{
							collectTc = 8;
						}
					}
				} else{
					if(tt > 0){
						if(tl > 0){
							collectTc = 16;
						} else if(tl == 0){
							collectTc = 42;
						} else{
							collectTc = 42;
						}
					} else if(tt == 0){
						if(tl > 0){
							collectTc = 28;
						} else if(tl == 0){
							collectTc = 8;
						} else{
							collectTc = 8;
						}
					} else{
						if(tl > 0){
							collectTc = 23;
						} else if(tl == 0){
							collectTc = 8;
						} else{
							collectTc = 8;
						}
					}
				}
			} else{
				if(tb > 0){
					if(tt > 0){
						if(tl > 0){
							collectTc = 9;
						} else if(tl == 0){
							collectTc = 20;
						} else{
							collectTc = 35;
						}
					} else if(tt == 0){
						if(tl > 0){
							collectTc = 31;
						} else if(tl == 0){
							collectTc = 6;
						} else{
							collectTc = 6;
						}
					} else{
						if(tl > 0){
							collectTc = 2;
						} else if(tl == 0){
							collectTc = 28;
						} else{
							collectTc = 28;
						}
					}
				} else if(tb == 0){
					if(tt > 0){
						if(tl > 0){
							collectTc = 38;
						} else if(tl == 0){
							collectTc = 13;
						} else{
							collectTc = 13;
						}
					} else if(tt == 0){
						if(tl > 0){
							collectTc = 11;
						} else if(tl == 0){
							collectTc = 8;
						} else{
							collectTc = 8;
						}
					} else{
						if(tl > 0){
							collectTc = 41;
						} else if(tl == 0){
							collectTc = 8;
						} else{
							collectTc = 8;
						}
					}
				} else{
					if(tt > 0){
						if(tl > 0){
							collectTc = 16;
						} else if(tl == 0){
							collectTc = 42;
						} else{
							collectTc = 42;
						}
					} else if(tt == 0){
						if(tl > 0){
							collectTc = 34;
						} else if(tl == 0){
							collectTc = 8;
						} else{
							collectTc = 8;
						}
					} else{
						if(tl > 0){
							collectTc = 23;
						} else if(tl == 0){
							collectTc = 8;
						} else{
							collectTc = 8;
						}
					}
				}
			}
			// The random variant adds 0, 45 or 90, so the largest result is 44 + 90 = 134, which
			// stays in category 1. Example: base 8 with draw 2 becomes 98.
			if(isRandom)	putTile(collectTc + (int)(Math.random() * 3) * 45, cX, cY);
			else putTile(collectTc, cX, cY);
		} else if(tc == 0){
			// The side neighbours choose a base from 135 to 143. If the cell above is not category
			// 1, 9 is added to reach the second row of border tiles.
			if(tl > 0){
				if(tr > 0){
					collectTc = 143;
				} else if(tr == 0){
					collectTc = 141;
				} else{
					collectTc = 140;
				}
			} else  if(tl == 0){
				if(tr > 0){
					collectTc = 142;
				} else if(tr == 0){
					collectTc = 136;
				} else{
					collectTc = 137;
				}
			} else{
				if(tr > 0){
					collectTc = 139;
				} else if(tr == 0){
					collectTc = 135;
				} else{
					collectTc = 138;
				}
			}
			// The random variant adds 0, 18 or 36, so the largest result is 143 + 9 + 36 = 188,
			// which is still within the limit at the top of this method. Example: both sides 1
			// with the top not 1 give 143 + 9 = 152.
			if(isRandom)	putTile(collectTc + (int)(Math.random() * 3) * 18 + (tt > 0 ? 0 : 9), cX, cY);
			else putTile(collectTc + (tt > 0 ? 0 : 9), cX, cY);
		}
	 }
	
	 private int tileCategory_map_5(int cX, int cY){
		if(cX < 0 || this.width <= cX || cY < 0 || this.height <= cY){
			return 1;
		}
		if(data[cX][cY] <= 134){
			return 1;
		}
		if(data[cX][cY] <= 199){
			return 0;
		}
		return -1;
	}
	
	/**
	 * After the put, only tiles below 34 trigger a correction. It works on sort indices, where
	 * index / 10 is a group and index % 10 a position within it: the left or right neighbour's
	 * group can be taken over, and the cell above can be adjusted when it lies in the same group.
	 */
	private void correctBoundary_map_5_1(int tileIndex, int cX, int cY){
		putTile(tileIndex, cX, cY);
		if(tileIndex < 34){
			int tsic = tileSortIndex_map_5_1(cX, cY);
			int tsiu = tileSortIndex_map_5_1(cX, cY - 1), tsid = tileSortIndex_map_5_1(cX, cY + 1);
			int tsil = tileSortIndex_map_5_1(cX - 1, cY), tsir = tileSortIndex_map_5_1(cX + 1, cY);
			int tsiuMod10 = tsiu % 10;
			int tsilMod10 = tsil % 10;
			int tsirMod10 = tsir % 10;
			int tsicDiv10 = tsic / 10;
			int tsiuDiv10 = tsiu / 10;
			int tsidDiv10 = tsid / 10;
			// narrow holds when the cell's group is lower than the group below it and is 0 or 1.
			// It picks position 9 rather than 5 after a left neighbour, and 4 rather than 2 after
			// a right one.
			boolean narrow = (tsicDiv10 < tsidDiv10 && tsicDiv10 < 2);
			
			int tsild = tileSortIndex_map_5_1(cX - 1, cY + 1);
			int tsird = tileSortIndex_map_5_1(cX + 1, cY + 1);
			// A left neighbour at position 6 passes its group to this cell. Otherwise the right
			// neighbour at position 3 is tried next, and the last branches also rewrite that
			// neighbour, depending on whether its lower cell is off the map (sort index 34).
			if(tsilMod10 == 6){
				putTileSortIndex_map_5_1(tsil, narrow ? 9 : 5, cX, cY);
			} else if((tsilMod10 != 0 && tsilMod10 != 1 && tsilMod10 != 7 && tsilMod10 != 8)
					|| (tsiu != 34 && tsiuMod10 != 3 && tsiuMod10 != 6)){
				if(tsirMod10 == 3){
					putTileSortIndex_map_5_1(tsir, narrow ? 4 : 2, cX, cY);
				} else if((tsirMod10 != 0 && tsirMod10 != 1 && tsirMod10 != 7 && tsirMod10 != 8)
						|| (tsiu != 34 && tsiuMod10 != 3 && tsiuMod10 != 6)){
					putTileSortIndex_map_5_1(tsic, tsicDiv10 < tsidDiv10 ? 8 : 1, cX, cY);
					if(tsiuMod10 == 8 && tsiuDiv10 == tsicDiv10){
						putTileSortIndex_map_5_1(tsic, 1, cX, cY - 1);
					}
					if(tsiuMod10 == 4 && tsiuDiv10 == tsicDiv10){
						putTileSortIndex_map_5_1(tsic, 2, cX, cY - 1);
					}
					if(tsiuMod10 == 9 && tsiuDiv10 == tsicDiv10){
						putTileSortIndex_map_5_1(tsic, 5, cX, cY - 1);
					}
				} else{
					putTileSortIndex_map_5_1(tsir, narrow ? 4 : 2, cX, cY);
					putTileSortIndex_map_5_1(tsir, tsird == 34 ? 3 : 7, cX + 1, cY);
				}
			} else{
				putTileSortIndex_map_5_1(tsil, narrow ? 9 : 5, cX, cY);
				putTileSortIndex_map_5_1(tsil, tsild == 34 ? 6 : 0, cX - 1, cY);
			}
		}
	}
	
	/**
	 * A tile numbered row × 7 + column is turned into column × 5 + row, so tiles are ordered down
	 * each column. Example: tile 10 (row 1, column 3) gives 16. Off-map positions give 34, which
	 * is also the index of tile 34.
	 */
	private int tileSortIndex_map_5_1(int cX, int cY){
		if(cX < 0 || this.width <= cX || cY < 0 || this.height <= cY){
			return 34;
		}
		return (data[cX][cY] % 7) * 5 + data[cX][cY]/ 7;
	}
	
	private void putTileSortIndex_map_5_1(int tileSortIndexBase, int mod, int cX, int cY){
		// Replaces the position within the base's group and converts back with the inverse
		// formula. Example: base 16 with mod 2 gives 12, which is put as (12 % 5) * 7 + 12 / 5 =
		// 16.
		int tileSortIndex = tileSortIndexBase / 10 * 10 + mod;
		putTile((tileSortIndex % 5) * 7 + tileSortIndex / 5, cX, cY);
	}
}
