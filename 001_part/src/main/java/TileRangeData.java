/**
 * Copies a rectangle of cells out of Main.editingMapData.data, given any two opposite corners,
 * into data indexed [x][y] relative to the stored x and y.
 */
public class TileRangeData{
    int x, y, width, height;
    int data[][];

    /**
     * Corners may come in either order and both are inclusive: (5, 2) and (3, 4) give x 3, y 2,
     * width 3 and height 3.
     */
    public void setData(int x1, int y1, int x2, int y2){
        if (x1 < x2){
            this.x = x1;
            this.width = x2 - x1 + 1;
        } else {
            this.x = x2;
            this.width = x1 - x2 + 1;
        }
        if (y1 < y2){
            this.y = y1;
            this.height = y2 - y1 + 1;
        } else {
            this.y = y2;
            this.height = y1 - y2 + 1;
        }

        int[][] mapData = Main.editingMapData.data;
        this.data = new int[width][height];
        for (int y0 = height - 1;y0 >= 0; y0--){
            int cy = this.y + y0;
            for (int x0 = width - 1;x0 >= 0; x0--){
                this.data[x0][y0] = mapData[this.x + x0][cy];
            }
        }
    }
}
