/* Stand-in for AndEngine (not served): a plain replacement with only the members this project calls; no rendering. */
package org.andengine.opengl.font;

import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.andengine.opengl.texture.TextureManager;

/** A font read from an AngelCode .fnt text file in the assets: its line height and each letter's advance. */
public class BitmapFont {
    private final HashMap<Character, Integer> mAdvances = new HashMap<>();
    private int mLineHeight;

    public BitmapFont(final TextureManager pTextureManager, final AssetManager pAssetManager, final String pAssetPath) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(pAssetManager.open(pAssetPath), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("common ")) {
                    mLineHeight = value(line, "lineHeight");
                } else if (line.startsWith("char ")) {
                    mAdvances.put((char) value(line, "id"), value(line, "xadvance"));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Could not load font: " + pAssetPath, e);
        }
    }

    private static int value(final String pLine, final String pKey) {
        for (String field : pLine.split("\\s+")) {
            if (field.startsWith(pKey + "=")) return Integer.parseInt(field.substring(pKey.length() + 1));
        }
        throw new IllegalStateException("No " + pKey + " in: " + pLine);
    }

    /**
     * Empty here. AndEngine's load puts the font's page textures into the texture manager; this
     * stub reads no pages.
     */
    public void load() {
    }

    public int getLineHeight() { return mLineHeight; }

    public int getStringWidth(final String pText) {
        int width = 0;
        for (char letter : pText.toCharArray()) {
            final Integer advance = mAdvances.get(letter);
            if (advance == null) throw new IllegalArgumentException("Letter not found: '" + letter + "'");
            width += advance;
        }
        return width;
    }
}
