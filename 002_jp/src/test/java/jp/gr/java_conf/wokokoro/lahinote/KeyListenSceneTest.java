/*
 * Checks the helpers that MainScene inherits from KeyListenScene inside a launched game: rounding,
 * dialog layout and its touch areas, the texture pool, reading tile maps and stage names, and
 * timed fade covers. Each test launches afresh and works on the activity's mainScene.
 */
package jp.gr.java_conf.wokokoro.lahinote;

import static org.junit.Assert.*;

import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.extension.tmx.TMXLayer;
import org.andengine.opengl.font.BitmapFont;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job G7: KeyListenScene's services as MainScene uses them, in the running game. */
@RunWith(RobolectricTestRunner.class)
public class KeyListenSceneTest extends GameTestSupport {

    @Test
    public void roundingHelpers() {
        MainScene scene = launch().get().mainScene;
        // getTwoPowerSize is expected to round up to a power of two with 64 as the least: 100
        // gives 128, and 64 itself also gives 128. 10 gives 64.
        assertEquals(128, scene.getTwoPowerSize(100f));
        assertEquals(128, scene.getTwoPowerSize(64f));
        assertEquals(64, scene.getTwoPowerSize(10f));
        // The floor cases round toward negative infinity: 250 gives 160, and -10 gives -160. The
        // ceil cases keep exact multiples, so 320 stays 320, while 250 gives 320 and -10 gives 0.
        // floorDiv16 maps 40 to 32 and -5 to -16.
        assertEquals(160, scene.floorDiv160(250));
        assertEquals(-160, scene.floorDiv160(-10));
        assertEquals(320, scene.ceilDiv160(250));
        assertEquals(0, scene.ceilDiv160(-10));
        assertEquals(320, scene.ceilDiv160(320));
        assertEquals(32, scene.floorDiv16(40));
        assertEquals(-16, scene.floorDiv16(-5));
    }

    @Test
    public void dialogIsSizedByItsTextAndItsButtonsStopTakingTouchesWhenRemoved() {
        MainActivity activity = launch().get();
        MainScene scene = activity.mainScene;
        BitmapFont font = new BitmapFont(activity.getTextureManager(), activity.getAssets(), "font/font.fnt");
        int touchAreas = scene.getTouchAreas().size();
        // The dialog is expected to be 64 wide (32 + 8 + 24) and 73 high (12 + 19 + 30 + 12). Its
        // x of 96 is (256 − 64) / 2, which centres it in the 256-wide camera. Tags 8 and 9 become
        // buttons, and the whole dialog adds three touch areas.
        Rectangle dialog = scene.setDialog(null, "Ab\nAbcd", font, 50, 7, 8, 9);
        assertEquals(32 + 8 + 24, dialog.getWidth(), 0);
        assertEquals(12 + 19 + 30 + 12, dialog.getHeight(), 0);
        assertEquals(96, dialog.getX(), 0);
        assertEquals(43, dialog.getY(), 0);
        assertEquals(52, button(dialog, 9).getX(), 0);
        assertEquals(touchAreas + 3, scene.getTouchAreas().size());
        // After removeDialog and 300 ms the dialog is detached and the scene is back to its
        // earlier touch area count.
        scene.removeDialog(dialog);
        frames(300);
        assertFalse(dialog.hasParent());
        assertEquals(touchAreas, scene.getTouchAreas().size());

        // With -1 for both tags no buttons are made, so the height drops to 46 (12 + 19 + 15) and
        // no tag 8 button exists.
        Rectangle message = scene.setDialog(dialog, "One line", font, 50, 7, -1, -1);
        assertEquals(12 + 19 + 15, message.getHeight(), 0);
        assertNull(button(message, 8));
    }

    @Test
    public void texturesArePooledUntilReset() {
        MainScene scene = launch().get().mainScene;
        // Equal names share one pooled texture region. A 2 × 1 animated sprite comes out 16 wide.
        // resetAllTexture empties the pool, so the next request for the same name gets a new
        // region.
        assertSame(scene.getSprite("player").getTextureRegion(), scene.getSprite("player").getTextureRegion());
        ButtonSprite button = scene.getButtonSprite("yesNoButton");
        assertEquals(40, button.getWidth(), 0);
        assertSame(button.getTextureRegion(), scene.getButtonSprite("yesNoButton").getTextureRegion());
        assertEquals(16, scene.getAnimatedSprite("player", 2, 1).getWidth(), 0);
        Object pooled = scene.getSprite("player").getTextureRegion();
        scene.resetAllTexture();
        assertNotSame(pooled, scene.getSprite("player").getTextureRegion());
    }

    @Test
    public void stageMapIsReadAsTheEditorWroteItAndNamedByNumber() {
        MainScene scene = launch().get().mainScene;
        // The map is 32 × 20 tiles and 512 wide, which is 16 per column. The test expects global
        // tile ids one higher than the editor's values at the corners (0,0) and (31,19).
        TMXLayer layer = scene.getTMXLayer("1-1-0.tmx");
        assertEquals(32, layer.getTileColumns());
        assertEquals(20, layer.getTileRows());
        assertEquals(200 + 1, layer.getTMXTile(0, 0).getGlobalTileID());
        assertEquals(10 + 1, layer.getTMXTile(31, 19).getGlobalTileID());
        assertEquals(512, layer.getWidth(), 0);
        // Stage 4 and stage 52 must give the shown names.
        assertEquals("Hajimari Hill - 4a", scene.getStringStage(4));
        assertEquals("Genou World - 4f", scene.getStringStage(52));
    }

    @Test
    public void fadesCoverTheScreenForHalfASecond() {
        MainScene scene = launch().get().mainScene;
        // fadeInScreen is expected to attach the cover, have it near alpha 0.5 after 250 ms and
        // remove it by 550 ms. fadeOutScreen leaves the cover attached at full alpha after 600 ms.
        Rectangle cover = scene.makeCoverLayer(100);
        scene.fadeInScreen(cover);
        assertTrue(cover.hasParent());
        frames(250);
        assertEquals(0.5f, cover.getAlpha(), 0.1f);
        frames(300);
        assertFalse(cover.hasParent());
        scene.fadeOutScreen(cover);
        frames(600);
        assertTrue(cover.hasParent());
        assertEquals(1f, cover.getAlpha(), 0);
    }
}
