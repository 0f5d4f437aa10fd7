import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas that keeps the tile map in backBuffer and scrolls it a tile at a time, repainting only
 * the cells that come into view. lowerTiles and mapLayerB are indexed [column][row]. A cell value
 * of 0 is empty; other values are 1-based tileset indices whose sign is ignored.
 */
public class GameCanvas extends Canvas implements Runnable {

	public final int fixedValue;
	private int[] intTable;
	private byte byteState;

	public static Image backBuffer;
	public static Image backImage2;
	public static Graphics screenGraphics;
	public static Graphics bufferGraphics;

	public static int viewWidth;
	public static int viewHeight;

public byte[][] lowerTiles, mapLayerB;
    public Image backgroundImage3;
    public static int cameraX3, cameraY3;
    public int mapCols, mapRows, tileWidth, tileHeight;
    public int money, defense, lastTileX, lastTileY;
    public boolean fromLoad;

    // Desplaza el contenido del buffer y redibuja solo las filas/columnas de tiles nuevas
    public void scrollView() {
        // After a load, lastTileX/lastTileY do not describe the buffer, so one full redraw
        // replaces the diff. The flag is cleared so later calls go back to scrolling.
        if (fromLoad) {
            drawFullMap();
            fromLoad = false;
            return;
        }
        // The camera is stored negated, and >> 4 floors toward minus infinity. cameraX3 = -37
        // gives tile 2; cameraX3 = 5 gives tile -1. Negative or past-the-end tiles are skipped by
        // the range checks below.
        int curTX = -cameraX3 >> 4,
            curTY = -cameraY3 >> 4,
            wTX = money + 1,
            hTY = defense + 1;
        int t,
            i, 
            si = 0,
            sj = 0,
            ti = 0;

        // Cell positions here are fixed at 16 px by the shifts, while clip and copy sizes use
        // tileWidth/tileHeight. The covered area is money + 1 columns by defense + 1 rows.
        if (lastTileX != curTX || lastTileY != curTY) {
            // Last visible row and column, where new cells appear when scrolling down or right.
            int bY2 = curTY + hTY - 1,
                bX2 = curTX + wTX - 1;
            // The number of 16 px tiles across the tileset. A 128 px wide tileset gives 8.
            int tilesPerRow3 = backgroundImage3.getWidth() >> 4;

            // The previous call leaves the clip on a single cell. Without this reset, the buffer
            // shift below would only touch that cell.
            screenGraphics.setClip(0, 0, backBuffer.getWidth(), backBuffer.getHeight());
            // Diagonal step: the content moves one tile on both axes. An edge column and an edge
            // row are redrawn, and the corner cell is drawn only once.
            if (lastTileX != curTX && lastTileY != curTY) {
                // Each new cell is cleared to black before drawing, so empty cells and transparent
                // tile pixels don't show the old content that was shifted in.
                screenGraphics.setColor(0);
                bufferGraphics.setColor(0);

                if (lastTileX > curTX && lastTileY > curTY) {
                    // Content moves right and down. Rows are copied one strip at a time through
                    // backImage2, bottom row first, so each row is read before the row above is
                    // moved onto it.
                    for (t = defense - 1; t >= 0; t--) {
                        bufferGraphics.fillRect(0, 0, backImage2.getWidth(), backImage2.getHeight());
                        bufferGraphics.drawImage(backBuffer, 0, -(t * tileHeight), 0);
                        screenGraphics.drawImage(backImage2, tileWidth, (t + 1) * tileHeight, 0);
                    }
                    if (curTX >= 0 && curTX < mapCols) {
                        for (t = curTY; t < curTY + hTY; t++) {
                            if (t >= 0 && t < mapRows) {
                                int clipY = (t - curTY) << 4;
                                screenGraphics.setClip(0, clipY, tileWidth, tileHeight);
                                screenGraphics.fillRect(0, clipY, tileWidth, tileHeight);
                                // Tile index to tileset position. With 8 tiles per row, ti = 11
                                // gives index 10, so column 2 and row 1. The tileset is drawn at
                                // (-32, -16) relative to the cell, and the clip keeps just that
                                // tile.
                                if ((ti = Math.abs(lowerTiles[curTX][t])) != 0)
                                    screenGraphics.drawImage(backgroundImage3, -(((ti - 1) % tilesPerRow3) << 4), clipY - (((ti - 1) / tilesPerRow3) << 4), 0);
                                // mapLayerB is drawn after lowerTiles, so it appears on top.
                                if ((ti = Math.abs(mapLayerB[curTX][t])) != 0)
                                    screenGraphics.drawImage(backgroundImage3, -(((ti - 1) % tilesPerRow3) << 4), clipY - (((ti - 1) / tilesPerRow3) << 4), 0);
                            }
                        }
                    }
                    if (curTY >= 0 && curTY < mapRows) {
                        // Starts at curTX + 1 because the corner cell at curTX was already drawn
                        // by the column loop.
                        for (t = curTX + 1; t < curTX + wTX; t++) {
                            if (t >= 0 && t < mapCols) {
                                int clipX = (t - curTX) << 4;
                                screenGraphics.setClip(clipX, 0, tileWidth, tileHeight);
                                screenGraphics.fillRect(clipX, 0, tileWidth, tileHeight);
                                if ((ti = Math.abs(lowerTiles[t][curTY])) != 0)
                                    screenGraphics.drawImage(backgroundImage3, clipX - (((ti - 1) % tilesPerRow3) << 4), -(((ti - 1) / tilesPerRow3) << 4), 0);
                                if ((ti = Math.abs(mapLayerB[t][curTY])) != 0)
                                    screenGraphics.drawImage(backgroundImage3, clipX - (((ti - 1) % tilesPerRow3) << 4), -(((ti - 1) / tilesPerRow3) << 4), 0);
                            }
                        }
                    }
                } else if (lastTileX < curTX && lastTileY > curTY) {
                    // Content moves left and down. The rows are taken bottom first for the same
                    // reason as above.
                    for (t = defense - 1; t >= 0; t--) {
                        bufferGraphics.fillRect(0, 0, backImage2.getWidth(), backImage2.getHeight());
                        bufferGraphics.drawImage(backBuffer, -tileWidth, -(t * tileHeight), 0);
                        screenGraphics.drawImage(backImage2, 0, (t + 1) * tileHeight, 0);
                    }
                    if (bX2 >= 0 && bX2 < mapCols) {
                        // Starts at curTY + 1 because the top-right corner is drawn by the row
                        // loop below.
                        for (t = curTY + 1; t < curTY + hTY; t++) {
                            if (t >= 0 && t < mapRows) {
                                int clipX = (bX2 - curTX) << 4, clipY = (t - curTY) << 4;
                                screenGraphics.setClip(clipX, clipY, tileWidth, tileHeight);
                                screenGraphics.fillRect(clipX, clipY, tileWidth, tileHeight);
                                if ((ti = Math.abs(lowerTiles[bX2][t])) != 0)
                                    screenGraphics.drawImage(backgroundImage3, clipX - (((ti - 1) % tilesPerRow3) << 4), clipY - (((ti - 1) / tilesPerRow3) << 4), 0);
                                if ((ti = Math.abs(mapLayerB[bX2][t])) != 0)
                                    screenGraphics.drawImage(backgroundImage3, clipX - (((ti - 1) % tilesPerRow3) << 4), clipY - (((ti - 1) / tilesPerRow3) << 4), 0);
                            }
                        }
                    }
                    if (curTY >= 0 && curTY < mapRows) {
                        for (t = curTX; t < curTX + wTX; t++) {
                            if (t >= 0 && t < mapCols) {
                                int clipX = (t - curTX) << 4;
                                screenGraphics.setClip(clipX, 0, tileWidth, tileHeight);
                                screenGraphics.fillRect(clipX, 0, tileWidth, tileHeight);
                                if ((ti = Math.abs(lowerTiles[t][curTY])) != 0)
                                    screenGraphics.drawImage(backgroundImage3, clipX - (((ti - 1) % tilesPerRow3) << 4), -(((ti - 1) / tilesPerRow3) << 4), 0);
                                if ((ti = Math.abs(mapLayerB[t][curTY])) != 0)
                                    screenGraphics.drawImage(backgroundImage3, clipX - (((ti - 1) % tilesPerRow3) << 4), -(((ti - 1) / tilesPerRow3) << 4), 0);
                            }
                        }
                    }
                } else if (lastTileX > curTX && lastTileY < curTY) {
                    // Content moves right and up in a single image copy, with no strip pass.
                    screenGraphics.drawImage(backBuffer, tileWidth, -tileHeight, 0);
                    if (curTX >= 0 && curTX < mapCols) {
                        for (t = curTY; t < curTY + hTY; t++) {
                            if (t >= 0 && t < mapRows) {
                                int clipY = (t - curTY) << 4;
                                screenGraphics.setClip(0, clipY, tileWidth, tileHeight);
                                screenGraphics.fillRect(0, clipY, tileWidth, tileHeight);
                                if ((ti = Math.abs(lowerTiles[curTX][t])) != 0)
                                    screenGraphics.drawImage(backgroundImage3, -(((ti - 1) % tilesPerRow3) << 4), clipY - (((ti - 1) / tilesPerRow3) << 4), 0);
                                if ((ti = Math.abs(mapLayerB[curTX][t])) != 0)
                                    screenGraphics.drawImage(backgroundImage3, -(((ti - 1) % tilesPerRow3) << 4), clipY - (((ti - 1) / tilesPerRow3) << 4), 0);
                            }
                        }
                    }
                    if (bY2 >= 0 && bY2 < mapRows) {
                        // Skips column curTX, which the left column loop already covered down to
                        // bY2.
                        for (t = curTX + 1; t < curTX + wTX; t++) {
                            if (t >= 0 && t < mapCols) {
                                int clipX = (t - curTX) << 4, clipY = (bY2 - curTY) << 4;
                                screenGraphics.setClip(clipX, clipY, tileWidth, tileHeight);
                                screenGraphics.fillRect(clipX, clipY, tileWidth, tileHeight);
                                if ((ti = Math.abs(lowerTiles[t][bY2])) != 0)
                                    screenGraphics.drawImage(backgroundImage3, clipX - (((ti - 1) % tilesPerRow3) << 4), clipY - (((ti - 1) / tilesPerRow3) << 4), 0);
                                if ((ti = Math.abs(mapLayerB[t][bY2])) != 0)
                                    screenGraphics.drawImage(backgroundImage3, clipX - (((ti - 1) % tilesPerRow3) << 4), clipY - (((ti - 1) / tilesPerRow3) << 4), 0);
                            }
                        }
                    }
                } else if (lastTileX < curTX && lastTileY < curTY) {
                    // Content moves left and up in a single image copy.
                    screenGraphics.drawImage(backBuffer, -tileWidth, -tileHeight, 0);
                    if (bX2 >= 0 && bX2 < mapCols) {
                        for (t = curTY; t < curTY + hTY; t++) {
                            if (t >= 0 && t < mapRows) {
                                int clipX = (bX2 - curTX) << 4, clipY = (t - curTY) << 4;
                                screenGraphics.setClip(clipX, clipY, tileWidth, tileHeight);
                                screenGraphics.fillRect(clipX, clipY, tileWidth, tileHeight);
                                if ((ti = Math.abs(lowerTiles[bX2][t])) != 0)
                                    screenGraphics.drawImage(backgroundImage3, clipX - (((ti - 1) % tilesPerRow3) << 4), clipY - (((ti - 1) / tilesPerRow3) << 4), 0);
                                if ((ti = Math.abs(mapLayerB[bX2][t])) != 0)
                                    screenGraphics.drawImage(backgroundImage3, clipX - (((ti - 1) % tilesPerRow3) << 4), clipY - (((ti - 1) / tilesPerRow3) << 4), 0);
                            }
                        }
                    }
                    if (bY2 >= 0 && bY2 < mapRows) {
                        // Stops before bX2, because the column loop already drew the bottom-right
                        // corner.
                        for (t = curTX; t < curTX + wTX - 1; t++) {
                            if (t >= 0 && t < mapCols) {
                                int clipX = (t - curTX) << 4, clipY = (bY2 - curTY) << 4;
                                screenGraphics.setClip(clipX, clipY, tileWidth, tileHeight);
                                screenGraphics.fillRect(clipX, clipY, tileWidth, tileHeight);
                                if ((ti = Math.abs(lowerTiles[t][bY2])) != 0)
                                    screenGraphics.drawImage(backgroundImage3, clipX - (((ti - 1) % tilesPerRow3) << 4), clipY - (((ti - 1) / tilesPerRow3) << 4), 0);
                                if ((ti = Math.abs(mapLayerB[t][bY2])) != 0)
                                    screenGraphics.drawImage(backgroundImage3, clipX - (((ti - 1) % tilesPerRow3) << 4), clipY - (((ti - 1) / tilesPerRow3) << 4), 0);
                            }
                        }
                    }
                }
                // Both axes are now in sync with the buffer.
                lastTileX = curTX;
                lastTileY = curTY;
            } else {
                // Only one axis changed. Each branch updates just that axis and returns.
                if (lastTileX < curTX) {
                    // Content moves one tile left. Here each strip is defense + 1 rows, starting
                    // from the bottom.
                    for (t = defense; t >= 0; t--) {
                        i = t * tileWidth;
                        bufferGraphics.fillRect(0, 0, backImage2.getWidth(), backImage2.getHeight());
                        bufferGraphics.drawImage(backBuffer, -tileWidth, -i, 0);
                        screenGraphics.drawImage(backImage2, 0, i, 0);
                    }
                    if (bX2 >= 0 && bX2 < mapCols) {
                        for (t = curTY; t < (curTY + hTY); t++) {
                            if (t >= 0 && t < mapRows) {
                                i = Math.abs(lowerTiles[bX2][t]);
                                sj = (t - curTY) << 4;
                                screenGraphics.setClip((bX2 - curTX) << 4, sj, tileWidth, tileHeight);
                                screenGraphics.fillRect((bX2 - curTX) << 4, sj, tileWidth, tileHeight);

                                if (i != 0)
                                    screenGraphics.drawImage(
                                        backgroundImage3,
                                        ((bX2 - curTX) << 4) - (((i - 1) % tilesPerRow3) << 4),
                                        sj - (((i - 1) / tilesPerRow3) << 4),
                                        0
                                    );
                                if ((i = Math.abs(mapLayerB[bX2][t])) != 0)
                                    screenGraphics.drawImage(
                                        backgroundImage3,
                                        ((bX2 - curTX) << 4) - (((i - 1) % tilesPerRow3) << 4),
                                        sj - (((i - 1) / tilesPerRow3) << 4),
                                        0
                                    );
                            }
                        }
                    }
                    lastTileX = curTX;
                    return;
                }

                if (lastTileX > curTX) {
                    // Content moves one tile right. Strip offsets are in 16 px rows.
                    for (t = defense; t >= 0; t--) {
                        bufferGraphics.fillRect(0, 0, backImage2.getWidth(), backImage2.getHeight());
                        bufferGraphics.drawImage(backBuffer, 0, -(t << 4), 0);
                        screenGraphics.drawImage(backImage2, tileWidth, t << 4, 0);
                    }
                    if (curTX >= 0 && curTX < mapCols) {
                        for (t = curTY; t < (curTY + hTY); t++) {
                            if (t >= 0 && t < mapRows) {
                                i = Math.abs(lowerTiles[curTX][t]);
                                sj = (t - curTY) << 4;
                                screenGraphics.setClip(0, sj, tileWidth, tileHeight);
                                screenGraphics.fillRect(0, sj, tileWidth, tileHeight);

                                if (i != 0)
                                    screenGraphics.drawImage(
                                        backgroundImage3,
                                        -(((i - 1) % tilesPerRow3) << 4),
                                        sj - (((i - 1) / tilesPerRow3) << 4),
                                        0
                                    );
                                if ((i = Math.abs(mapLayerB[curTX][t])) != 0)
                                    screenGraphics.drawImage(
                                        backgroundImage3,
                                        -(((i - 1) % tilesPerRow3) << 4),
                                        sj - (((i - 1) / tilesPerRow3) << 4),
                                        0
                                    );
                            }
                        }
                    }
                    lastTileX = curTX;
                    return;
                }

                if (lastTileY < curTY) {
                    // Content moves up. Rows go top to bottom, so row t is copied into t - 1
                    // before row t itself is overwritten.
                    for (t = 1; t <= defense; t++) {
                        bufferGraphics.fillRect(0, 0, backImage2.getWidth(), backImage2.getHeight());
                        bufferGraphics.drawImage(backBuffer, 0, -(t * tileHeight), 0);
                        screenGraphics.drawImage(backImage2, 0, (t - 1) * tileHeight, 0);
                    }
                    if (bY2 >= 0 && bY2 < mapRows) {
                        for (t = curTX; t < (curTX + wTX); t++) {
                            if (t >= 0 && t < mapCols) {
                                i = Math.abs(lowerTiles[t][bY2]);
                                sj = (bY2 - curTY) << 4;
                                screenGraphics.setClip((t - curTX) << 4, sj, tileWidth, tileHeight);
                                screenGraphics.fillRect((t - curTX) << 4, sj, tileWidth, tileHeight);
                                if (i != 0)
                                    screenGraphics.drawImage(
                                        backgroundImage3,
                                        ((t - curTX) << 4) - (((i - 1) % tilesPerRow3) << 4),
                                        sj - (((i - 1) / tilesPerRow3) << 4),
                                        0
                                    );
                                if ((i = Math.abs(mapLayerB[t][bY2])) != 0)
                                    screenGraphics.drawImage(
                                        backgroundImage3,
                                        ((t - curTX) << 4) - (((i - 1) % tilesPerRow3) << 4),
                                        sj - (((i - 1) / tilesPerRow3) << 4),
                                        0
                                    );
                            }
                        }
                    }
                    lastTileY = curTY;
                    return;
                }

                if (lastTileY > curTY) {
                    // Content moves down. Rows go bottom to top, so no row is overwritten before
                    // it is copied.
                    for (t = defense; t >= 0; t--) {
                        bufferGraphics.fillRect(0, 0, backImage2.getWidth(), backImage2.getHeight());
                        bufferGraphics.drawImage(backBuffer, 0, -(t << 4), 0);
                        screenGraphics.drawImage(backImage2, 0, (t + 1) << 4, 0);
                    }
                    if (curTY >= 0 && curTY < mapRows) {
                        for (t = curTX; t < (curTX + wTX); t++) {
                            if (t >= 0 && t < mapCols) {
                                i = Math.abs(lowerTiles[t][curTY]);
                                screenGraphics.setClip((t - curTX) << 4, 0, tileWidth, tileHeight);
                                screenGraphics.fillRect((t - curTX) << 4, 0, tileWidth, tileHeight);
                                if (i != 0)
                                    screenGraphics.drawImage(
                                        backgroundImage3,
                                        ((t - curTX) << 4) - (((i - 1) % tilesPerRow3) << 4),
                                        -(((i - 1) / tilesPerRow3) << 4),
                                        0
                                    );
                                if ((i = Math.abs(mapLayerB[t][curTY])) != 0)
                                    screenGraphics.drawImage(
                                        backgroundImage3,
                                        ((t - curTX) << 4) - (((i - 1) % tilesPerRow3) << 4),
                                        -(((i - 1) / tilesPerRow3) << 4),
                                        0
                                    );
                            }
                        }
                    }
                    lastTileY = curTY;
                    return;
                }
            }
        }
    }
    
    /**
     * Repaints every visible cell from scratch and makes lastTileX/lastTileY match the buffer.
     * This is used after a load and is safe for any camera jump.
     */
    public void drawFullMap() {
        screenGraphics.setColor(0);
        // Clearing the whole buffer once replaces the per-cell fillRect used when scrolling.
        screenGraphics.fillRect(0, 0, backBuffer.getWidth(), backBuffer.getHeight());
        int curTX = -cameraX3 >> 4, curTY = -cameraY3 >> 4;
        // Exclusive end tiles: the loops cover money + 1 columns and defense + 1 rows.
        int bX2 = curTX + money + 1, bY2 = curTY + defense + 1;
        int t, 
            i, 
            si = 0, 
            sj = 0, 
            ti = 0,
            tilesPerRow3 = backgroundImage3.getWidth() >> 4;

        // In this method si is the y offset and sj the x offset.
        for (t = curTY; t < bY2; t++) {
            si = (t - curTY) << 4;
            if (t >= 0 && t < mapRows) {
                for (i = curTX; i < bX2; i++) {
                    if (i >= 0 && i < mapCols) {
                        ti = Math.abs(lowerTiles[i][t]);
                        sj = (i - curTX) << 4;
                        screenGraphics.setClip(sj, si, tileWidth, tileHeight);
                        if (ti != 0)
                            screenGraphics.drawImage(backgroundImage3, sj - (((ti - 1) % tilesPerRow3) << 4), si - (((ti - 1) / tilesPerRow3) << 4), 0);
                        if ((ti = Math.abs(mapLayerB[i][t])) != 0)
                            screenGraphics.drawImage(backgroundImage3, sj - (((ti - 1) % tilesPerRow3) << 4), si - (((ti - 1) / tilesPerRow3) << 4), 0);
                    }
                }
            }
        }

        // These must be set here, or the next scrollView would diff against a stale position.
        lastTileX = curTX;
        lastTileY = curTY;
        // Restores the view-sized clip left narrowed by the per-cell draws.
        screenGraphics.setClip(0, 0, viewWidth, viewHeight);
    }
    
    
    /**
     * Draws the tile-aligned buffer shifted by the camera's sub-tile remainder, which is always in
     * -15..0. cameraX3 = -37 gives px = -37 + 32 = -5. cameraX3 = 5 gives px = 5 - 16 = -11.
     */
    private void paintMap(Graphics gfx){
        // pixel exacto
        int px = cameraX3 + ((-cameraX3 >> 4) << 4);
        int py = cameraY3 + ((-cameraY3 >> 4) << 4);
        
        // recortar al área visible
        gfx.setClip(0, 0, viewWidth, viewHeight);
       

        // mapa
        gfx.drawImage(backBuffer, px,  py,0);

   }
}
