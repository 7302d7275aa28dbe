/* Stand-in for AndEngine (not served): a plain replacement with only the members this project calls; no rendering. */
package org.andengine.entity.text;

import org.andengine.entity.Entity;
import org.andengine.opengl.font.BitmapFont;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/** A line of text, measured with its font's letter advances; it holds at most its character count. */
public class Text extends Entity {
    private final BitmapFont mFont;
    private final int mCharactersMaximum;
    private CharSequence mText;

    public Text(final float pX, final float pY, final BitmapFont pFont, final CharSequence pText, final int pCharactersMaximum,
            final TextOptions pTextOptions, final VertexBufferObjectManager pVertexBufferObjectManager) {
        super(pX, pY);
        mFont = pFont;
        mCharactersMaximum = pCharactersMaximum;
        setText(pText);
    }

    public CharSequence getText() { return mText; }

    public void setText(final CharSequence pText) {
        if (pText.length() > mCharactersMaximum) {
            throw new IllegalArgumentException("Characters maximum of " + mCharactersMaximum + " exceeded: " + pText);
        }
        mText = pText;
        mWidth = mFont.getStringWidth(pText.toString());
        mHeight = mFont.getLineHeight();
    }
}
