/* Stand-in for AndEngine (not served): a plain replacement with only the members this project calls; no rendering. */
package org.andengine.extension.tmx;

import android.content.res.AssetManager;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Base64;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.andengine.extension.tmx.util.exception.TMXLoadException;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Reads a .tmx map from the assets: its size, its tile sets' images and the layers' cells, stored as base64 of gzip of little-endian gids. */
public class TMXLoader {
    public interface ITMXTilePropertiesListener {
        void onTMXTileWithPropertiesCreated(TMXTiledMap pTMXTiledMap, TMXLayer pTMXLayer, TMXTile pTMXTile, TMXProperties<TMXTileProperty> pTMXTileProperties);
    }

    private final AssetManager mAssetManager;

    /**
     * Only the asset manager is kept. The tile-properties listener is never called here, whereas
     * AndEngine calls it for each tile that has properties.
     */
    public TMXLoader(final AssetManager pAssetManager, final TextureManager pTextureManager, final TextureOptions pTextureOptions,
            final VertexBufferObjectManager pVertexBufferObjectManager, final ITMXTilePropertiesListener pTMXTilePropertiesListener) {
        mAssetManager = pAssetManager;
    }

    public TMXTiledMap loadFromAsset(final String pAssetPath) throws TMXLoadException {
        try (InputStream in = mAssetManager.open(pAssetPath)) {
            final Element map = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
            final int tileWidth = Integer.parseInt(map.getAttribute("tilewidth")), tileHeight = Integer.parseInt(map.getAttribute("tileheight"));
            // The tile sets' images are read from the assets, as their textures are made from them.
            final NodeList images = map.getElementsByTagName("image");
            for (int i = 0; i < images.getLength(); i++) mAssetManager.open(((Element) images.item(i)).getAttribute("source")).close();
            final TMXTiledMap tiledMap = new TMXTiledMap();
            final NodeList layers = map.getElementsByTagName("layer");
            for (int i = 0; i < layers.getLength(); i++) {
                final Element layer = (Element) layers.item(i);
                final int columns = Integer.parseInt(layer.getAttribute("width")), rows = Integer.parseInt(layer.getAttribute("height"));
                final String data = layer.getElementsByTagName("data").item(0).getTextContent().trim();
                final byte[] bytes = new byte[4 * columns * rows];
                // Only gzip-compressed base64 data can be read. AndEngine also reads
                // zlib-compressed and uncompressed base64; here those end as a TMXLoadException.
                new DataInputStream(new GZIPInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(data)))).readFully(bytes);
                final ByteBuffer gids = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
                final TMXTile[][] tiles = new TMXTile[rows][columns];
                for (int row = 0; row < rows; row++) {
                    for (int column = 0; column < columns; column++) {
                        tiles[row][column] = new TMXTile(gids.getInt());
                    }
                }
                tiledMap.getTMXLayers().add(new TMXLayer(tiles, tileWidth, tileHeight));
            }
            return tiledMap;
        } catch (Exception e) {
            throw new TMXLoadException(e);
        }
    }
}
