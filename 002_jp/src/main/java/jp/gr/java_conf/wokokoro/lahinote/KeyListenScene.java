/*
 * Provides an abstract AndEngine scene base that builds sprites, buttons, rectangles, text,
 * dialogs, fade cover layers, tiled-map layers and localized strings for the concrete scenes that
 * extend it. Image textures are cached in static pools keyed by asset path, so every scene
 * instance shares them until resetAllTexture unloads the atlases. Buttons placed through
 * setButtonSprite report clicks to the scene itself, which must therefore implement
 * ButtonSprite.OnClickListener. Teardown is two-step: checkChild records an entity subtree with
 * depths, then clearChild disposes that subtree deepest-first on the update thread and may hand
 * off to finishClearChild.
 */
package jp.gr.java_conf.wokokoro.lahinote;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.view.KeyEvent;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.FadeInModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.RepeatingSpriteBackground;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.extension.tmx.TMXLayer;
import org.andengine.extension.tmx.TMXLoader;
import org.andengine.extension.tmx.TMXProperties;
import org.andengine.extension.tmx.TMXTile;
import org.andengine.extension.tmx.TMXTileProperty;
import org.andengine.extension.tmx.TMXTiledMap;
import org.andengine.extension.tmx.util.exception.TMXLoadException;
import org.andengine.opengl.font.BitmapFont;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.atlas.bitmap.BuildableBitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.source.AssetBitmapTextureAtlasSource;
import org.andengine.opengl.texture.atlas.buildable.builder.BlackPawnTextureAtlasBuilder;
import org.andengine.opengl.texture.atlas.buildable.builder.ITextureAtlasBuilder;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.ui.activity.BaseGameActivity;
import org.andengine.util.HorizontalAlign;
import org.andengine.util.color.Color;

/**
 * Subclasses supply key handling, sound and music setup, initialization and the follow-up after a
 * subtree clear; they must also implement ButtonSprite.OnClickListener, because the button helpers
 * cast this to that type.
 */
abstract public class KeyListenScene extends Scene {
    /**
     * Activity that supplies the vertex buffer manager, texture manager, assets, string resources
     * and update thread used by every helper.
     */
    private BaseGameActivity baseActivity;
    /**
     * Parallel to clearIEntityDepthList: index j in both lists describes the same entity, filled
     * by checkChildMain and consumed by clearChild.
     */
    private ArrayList<IEntity> clearIEntityList;
    private ArrayList<Integer> clearIEntityDepthList;

    /**
     * Static, so it is shared by all scenes; keys are full asset paths such as "gfx/<name>.png",
     * values are regions reused for later sprites of the same image.
     */
    private static HashMap<String, ITextureRegion> textureRegionPool;
    private static HashMap<String, TiledTextureRegion> tiledTextureRegionPool;
    /**
     * Every atlas created by the sprite and button loaders is kept here so resetAllTexture can
     * unload it; btaList holds plain atlases and bbtaList the buildable ones used for buttons.
     */
    private static ArrayList<BitmapTextureAtlas> btaList;
    private static ArrayList<BuildableBitmapTextureAtlas> bbtaList;

    /**
     * Static holders for the last tiled map and its loader, set by getTMXLayer and dropped by
     * clearTiledMap.
     */
    private static TMXTiledMap mTMXTiledMap;
    private static TMXLoader tmxLoader;

    abstract public boolean dispatchKeyEvent(KeyEvent ke);
    abstract public void prepareSoundAndMusic();
    abstract public void init();

    /**
     * Runs prepareSoundAndMusic before any of this class's collections are assigned, and, by Java
     * construction order, before the subclass's own field initializers run, so an override must
     * not rely on either.
     */
    public KeyListenScene(BaseGameActivity pBaseActivity) {
        this.setTouchAreaBindingOnActionDownEnabled(true);

        baseActivity = pBaseActivity;

        prepareSoundAndMusic();

        // Assigning fresh static maps and lists means the most recently constructed scene decides
        // which textures are tracked; atlases recorded by an earlier scene are no longer reachable
        // through these lists.
        textureRegionPool = new HashMap<>();
        tiledTextureRegionPool = new HashMap<>();
        btaList = new ArrayList<>();
        bbtaList = new ArrayList<>();
        clearIEntityList = new ArrayList<>();
        clearIEntityDepthList = new ArrayList<>();
    }

    public BaseGameActivity getBaseActivity() {
        return baseActivity;
    }

    /**
     * Returns an unplaced sprite at 0,0 for "gfx/<graphicName>.png"; the first call per path loads
     * the image into its own atlas and pools the region, and later calls only wrap the pooled
     * region in a new sprite.
     */
    public Sprite getSprite(String graphicName) {
        // スプライトを生成
        // pool にテクスチャが存在する場合と無い場合とで処理を変える (プールに存在する場合,生成時にテクスチャを指定できる)
        String mFilePath = "gfx/" + graphicName + ".png";

        Sprite mSprite;

        // Cache hit: no asset access and no new atlas, so repeated calls for the same image share
        // one texture.
        if (textureRegionPool.containsKey(mFilePath)) {
            mSprite = new Sprite(0, 0, textureRegionPool.get(mFilePath), baseActivity.getVertexBufferObjectManager());
            mSprite.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        } else {
            // Bitmap オブジェクトを生成
            InputStream is = null;
            Bitmap mWork = null;
            try {
                is = baseActivity.getResources().getAssets().open(mFilePath);
                // The decoded bitmap is only used for its width and height, which choose the atlas
                // size through getTwoPowerSize; for a 100x40 image the atlas becomes 128x64, and
                // the region is then loaded from the asset again at offset 0,0.
                mWork = BitmapFactory.decodeStream(is);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // テクスチャを生成(unload() でリソースを解放する)
            BitmapTextureAtlas mBTA = new BitmapTextureAtlas(baseActivity.getTextureManager(), getTwoPowerSize(mWork.getWidth()), getTwoPowerSize(mWork.getHeight()), TextureOptions.NEAREST_PREMULTIPLYALPHA);
            // テクスチャをテクスチャ管理に追加
            baseActivity.getEngine().getTextureManager().loadTexture(mBTA);

            // テクスチャリージョンを生成
            ITextureRegion mTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBTA, baseActivity, mFilePath, 0, 0);

            // スプライトを生成
            mSprite = new Sprite(0, 0, mTR, baseActivity.getVertexBufferObjectManager());

            mSprite.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

            // 最後に Pool に追加する
            textureRegionPool.put(mFilePath, mTR);
            // Recording the atlas is what lets resetAllTexture unload it later; a texture loaded
            // here without being listed would stay loaded.
            btaList.add(mBTA);
        }

        return mSprite;
    }

    /**
     * Same caching scheme as getSprite but with a tiled region split into tileNumX by tileNumY
     * frames; this pool is separate from textureRegionPool, so one image can exist once as a plain
     * region and once as a tiled one.
     */
    public AnimatedSprite getAnimatedSprite(String graphicName, int tileNumX, int tileNumY) {
        // アニメーションスプライトを生成
        // pool にテクスチャが存在する場合と無い場合とで処理を変える (プールに存在する場合,生成時にテクスチャを指定できる)
        String mFilePath = "gfx/" + graphicName + ".png";

        AnimatedSprite mSprite;

        // The key is the path alone, so a later call with different tile counts reuses the frame
        // grid created by the first call for that image.
        if (tiledTextureRegionPool.containsKey(mFilePath)) {
            mSprite = new AnimatedSprite(0, 0, tiledTextureRegionPool.get(mFilePath), baseActivity.getVertexBufferObjectManager());
            mSprite.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        } else {
            // Bitmap オブジェクトを生成
            InputStream is = null;
            Bitmap mWork = null;
            try {
                is = baseActivity.getResources().getAssets().open(mFilePath);
                mWork = BitmapFactory.decodeStream(is);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // テクスチャを生成(unload() でリソースを解放する)
            BitmapTextureAtlas mBTA = new BitmapTextureAtlas(baseActivity.getTextureManager(), getTwoPowerSize(mWork.getWidth()), getTwoPowerSize(mWork.getHeight()), TextureOptions.NEAREST_PREMULTIPLYALPHA);
            // テクスチャをテクスチャ管理に追加
            baseActivity.getTextureManager().loadTexture(mBTA);

            // テクスチャリージョンを生成
            TiledTextureRegion mTTR = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBTA, baseActivity, mFilePath, 0, 0, tileNumX, tileNumY);

            // スプライトを生成
            mSprite = new AnimatedSprite(0, 0, mTTR, baseActivity.getVertexBufferObjectManager());

            mSprite.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

            // 最後に Pool に追加する
            tiledTextureRegionPool.put(mFilePath, mTTR);
            btaList.add(mBTA);
        }

        return mSprite;
    }

    /**
     * Builds a two-state button from "<name>.png" for the normal look and "<name>Down.png" for the
     * pressed look, packing both images into one buildable atlas on first use.
     */
    public ButtonSprite getButtonSprite(String graphicName) {
        // ボタンスプライトを生成
        // pool にテクスチャが存在する場合と無い場合とで処理を変える (プールに存在する場合,生成時にテクスチャを指定できる)
        String mFilePathN = "gfx/" + graphicName + ".png";
        String mFilePathP = "gfx/" + graphicName + "Down.png";

        ButtonSprite mButtonSprite;

        // Both states must already be pooled to take the fast path; if only the normal image is
        // present, for example from an earlier getSprite call, both regions are created again and
        // overwrite the pooled entries.
        if (textureRegionPool.containsKey(mFilePathN) && textureRegionPool.containsKey(mFilePathP)) {
            mButtonSprite = new ButtonSprite(0, 0, textureRegionPool.get(mFilePathN), textureRegionPool.get(mFilePathP), baseActivity.getVertexBufferObjectManager());
            mButtonSprite.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        } else {
            // Bitmap オブジェクトを生成
            InputStream is = null;
            Bitmap mWork = null;
            try {
                is = baseActivity.getResources().getAssets().open(mFilePathN);
                // Only the normal image is measured, and the atlas width is twice its width so the
                // two states fit side by side; a 60x30 button gives width 121 rounded to 128 and
                // height 31 rounded to 64.
                mWork = BitmapFactory.decodeStream(is);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // テクスチャを生成(unload() でリソースを解放する)
            BuildableBitmapTextureAtlas mBBTA = new BuildableBitmapTextureAtlas(baseActivity.getTextureManager(), getTwoPowerSize(mWork.getWidth()*2), getTwoPowerSize(mWork.getHeight()));

            // テクスチャリージョンを生成
            ITextureRegion mTR_N = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBBTA, baseActivity, mFilePathN);
            // Regions created on a buildable atlas have no position yet; their placement is
            // decided by the build call below.
            ITextureRegion mTR_P = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBBTA, baseActivity, mFilePathP);

            try {
                // The BlackPawn builder packs the two regions with zero spacing and padding, and
                // the atlas is loaded only after a successful build.
                mBBTA.build(new BlackPawnTextureAtlasBuilder<>(0, 0, 0));
                mBBTA.load();
            } catch (ITextureAtlasBuilder.TextureAtlasBuilderException e) {
                e.printStackTrace();
            }

            // ボタンスプライトを生成
            mButtonSprite = new ButtonSprite(0, 0, mTR_N, mTR_P, baseActivity.getVertexBufferObjectManager());

            mButtonSprite.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

            // 最後に Pool に追加する
            textureRegionPool.put(mFilePathN, mTR_N);
            textureRegionPool.put(mFilePathP, mTR_P);
            // Tracked separately from btaList so resetAllTexture can unload buildable atlases as
            // well.
            bbtaList.add(mBBTA);
        }

        return mButtonSprite;
    }

    /**
     * Positions an existing sprite, sets its z-index and attaches it to base; the z-index only
     * takes effect once base sorts its children.
     */
    public Sprite setSprite(Sprite sprite, float pX, float pY, int zIndex, IEntity base) {
        sprite.setPosition(pX, pY);
        sprite.setZIndex(zIndex);

        base.attachChild(sprite);

        return sprite;
    }

    public AnimatedSprite setAnimatedSprite(AnimatedSprite sprite, float pX, float pY, int zIndex, IEntity base) {
        sprite.setPosition(pX, pY);
        sprite.setZIndex(zIndex);

        base.attachChild(sprite);

        return sprite;
    }

    /*
    * シーンにボタンをセットするときは attachChild ではなく該当の setButtonSprite も合わせてコールする
    */
    public ButtonSprite setButtonSprite(ButtonSprite mButtonSprite, float pX, float pY, int zIndex, IEntity base, int tag) {
        mButtonSprite.setPosition(pX, pY);
        mButtonSprite.setZIndex(zIndex);
        mButtonSprite.setTag(tag);
        // The cast requires the concrete scene to implement ButtonSprite.OnClickListener,
        // otherwise it throws ClassCastException; the tag set just before lets the shared listener
        // tell buttons apart.
        mButtonSprite.setOnClickListener((ButtonSprite.OnClickListener) this);

        // Without registering the touch area the button would be drawn but would not receive
        // touches.
        registerTouchArea(mButtonSprite);

        base.attachChild(mButtonSprite);

        return mButtonSprite;
    }

    /**
     * Creates an unattached, alpha-blended rectangle at 0,0 so callers can size and tint it before
     * placing it with setRectangle.
     */
    public Rectangle getRectangle(float width, float height, Color color, float alpha) {
        // 四角形を生成。座標は後で設定する
        Rectangle mRectangle = new Rectangle(0, 0, width, height, baseActivity.getVertexBufferObjectManager());
        mRectangle.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        mRectangle.setColor(color);
        mRectangle.setAlpha(alpha);

        return mRectangle;
    }

    public Rectangle setRectangle(Rectangle mRectangle, float pX, float pY, int zIndex, IEntity base) {
        mRectangle.setPosition(pX, pY);
        mRectangle.setZIndex(zIndex);

        base.attachChild(mRectangle);

        return mRectangle;
    }

    /**
     * The Text is created with a capacity of exactly text.length() characters, so it is meant to
     * keep showing this string rather than a longer one set later.
     */
    public Text getText(String text, BitmapFont bitmapFont) {
        // テキストを生成。座標は後で設定する
        Text mText = new Text(0, 0, bitmapFont, text, text.length(), new TextOptions(HorizontalAlign.LEFT), baseActivity.getVertexBufferObjectManager());
        return mText;
    }

    public Text setText(Text mText, float pX, float pY, int zIndex, IEntity base, Color color) {
        mText.setPosition(pX, pY);
        mText.setZIndex(zIndex);
        mText.setColor(color);

        base.attachChild(mText);

        return mText;
    }

    /**
     * Empties both region pools and unloads every tracked atlas; because the pools are static this
     * affects all scenes, and the next getSprite or getButtonSprite call for any image reloads it
     * from assets.
     */
    public void resetAllTexture() {
        textureRegionPool.clear();
        tiledTextureRegionPool.clear();
        for (BitmapTextureAtlas bta : btaList) {
            bta.unload();
            bta.clearTextureAtlasSources();
        }
        btaList.clear();
        for (BuildableBitmapTextureAtlas bta : bbtaList) {
            bta.unload();
            bta.clearTextureAtlasSources();
        }
        bbtaList.clear();
    }

    /**
     * Lazily fills a region: when textureRegion is null it loads the image through getSprite,
     * discards the sprite and keeps only its region; callers must store the returned value, since
     * reassigning the parameter does not change their variable.
     */
    public TextureRegion prepareTexture(TextureRegion textureRegion, String graphicName) {
        textureRegion = textureRegion != null ? textureRegion : (TextureRegion) getSprite(graphicName).getTextureRegion();
        return textureRegion;
    }

    /**
     * Tiled counterpart of prepareTexture, with the same pool key rule as getAnimatedSprite for
     * the tile counts.
     */
    public TiledTextureRegion prepareTiledTexture(TiledTextureRegion tiledTextureRegion, String graphicName, int tileNumX, int tileNumY) {
        tiledTextureRegion = tiledTextureRegion != null ? tiledTextureRegion : (TiledTextureRegion) getAnimatedSprite(graphicName, tileNumX, tileNumY).getTiledTextureRegion();
        return tiledTextureRegion;
    }

    /**
     * Overload that builds a new blended sprite from an already prepared region at pX,pY and
     * attaches it to base in one step.
     */
    public Sprite setSprite(TextureRegion tr, float pX, float pY, int zIndex, IEntity base) {
        Sprite mSprite = new Sprite(pX, pY, tr, baseActivity.getVertexBufferObjectManager());
        mSprite.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        mSprite.setZIndex(zIndex);

        base.attachChild(mSprite);

        return mSprite;
    }

    /**
     * Like the setSprite overload above, but leaves the sprite unattached so the caller chooses
     * the parent.
     */
    public Sprite getSprite(TextureRegion tr, float pX, float pY, int zIndex) {
        Sprite mSprite = new Sprite(pX, pY, tr, baseActivity.getVertexBufferObjectManager());
        mSprite.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        mSprite.setZIndex(zIndex);

        return mSprite;
    }

    public AnimatedSprite setAnimatedSprite(TiledTextureRegion ttr, float pX, float pY, int zIndex, IEntity base) {
        AnimatedSprite mAnimatedSprite = new AnimatedSprite(pX, pY, ttr, baseActivity.getVertexBufferObjectManager());
        mAnimatedSprite.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        mAnimatedSprite.setZIndex(zIndex);

        base.attachChild(mAnimatedSprite);

        return mAnimatedSprite;
    }

    public AnimatedSprite getAnimatedSprite(TiledTextureRegion ttr, float pX, float pY, int zIndex) {
        AnimatedSprite mAnimatedSprite = new AnimatedSprite(pX, pY, ttr, baseActivity.getVertexBufferObjectManager());
        mAnimatedSprite.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        mAnimatedSprite.setZIndex(zIndex);

        return mAnimatedSprite;
    }

    /**
     * Region-based counterpart of setButtonSprite: builds the button from two prepared regions
     * and, like it, needs the scene to be a ButtonSprite.OnClickListener and registers the touch
     * area.
     */
    public ButtonSprite setButtonSprite(TextureRegion mTR_N, TextureRegion mTR_P, float pX, float pY, int zIndex, IEntity base, int tag) {
        ButtonSprite mButtonSprite = new ButtonSprite(pX, pY, mTR_N, mTR_P, baseActivity.getVertexBufferObjectManager());
        mButtonSprite.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        mButtonSprite.setZIndex(zIndex);
        mButtonSprite.setTag(tag);
        mButtonSprite.setOnClickListener((ButtonSprite.OnClickListener) this);

        registerTouchArea(mButtonSprite);

        base.attachChild(mButtonSprite);

        return mButtonSprite;
    }

    /**
     * Records the subtree and clears it with nextScene -1, so the descendants are disposed but
     * finishClearChild is not called.
     */
    public void checkAndClearChild(IEntity entity) {
        checkChild(entity);
        clearChild(entity, -1, false);
    }

    // 子要素は逆順に列挙する
    public void checkChild(IEntity entity) {
        // The lists are cleared and refilled here, and clearChild reads them later on the update
        // thread, so checkChild must not be called again before that queued clear has run.
        clearIEntityList.clear();
        clearIEntityDepthList.clear();
        checkChildMain(entity, 0);
    }

    /**
     * Pre-order walk: an entity is recorded before its children, and children are visited from the
     * last index to the first; for root with child A and grandchild B the lists become [root, A,
     * B] with depths [0, 1, 2].
     */
    public void checkChildMain(IEntity entity, int depth) {
        clearIEntityList.add(entity);
        clearIEntityDepthList.add(depth);
        for (int i=entity.getChildCount()-1; i>=0; i--) {
            checkChildMain(entity.getChildByIndex(i), depth+1);
        }
    }

    /**
     * Works on the entities recorded by the last checkChild call rather than walking the subtree
     * again; the work is posted to the update thread so detaching and disposing do not run while
     * the engine is updating the scene graph.
     */
    public void clearChild(IEntity entity, final int nextScene, final boolean deleteSave) {
        baseActivity.runOnUpdateThread(new Runnable() {
            @Override
            public void run() {
                // The maximum recorded depth bounds the passes below; in the root, A, B example it
                // is 2, so B is removed in the first pass and A in the second.
                int depthMax = 0;
                for (int depth : clearIEntityDepthList) {
                    if (depth > depthMax) depthMax = depth;
                }

                // 深い階層から順に破棄する (深さ 0 の要素自体は残す)
                for (int i=depthMax; i>0; i--) {
                    // Each pass scans the whole list for one depth, so children are always
                    // detached and disposed before their parents, and depth 0, the entity passed
                    // to checkChild, is never removed.
                    for (int j=0; j<clearIEntityDepthList.size(); j++) {
                        if (clearIEntityDepthList.get(j)==i) {
                            IEntity entity = clearIEntityList.get(j);
                            entity.clearUpdateHandlers();
                            entity.clearEntityModifiers();
                            // Buttons are unregistered before disposal so a disposed button can no
                            // longer receive touches through the scene.
                            if (entity instanceof ButtonSprite) unregisterTouchArea((ButtonSprite)entity);
                            if (entity.hasParent()) entity.detachSelf();
                            entity.dispose();
                        }
                    }
                }

                clearIEntityList.clear();
                clearIEntityDepthList.clear();
                // A negative nextScene means no follow-up; otherwise finishClearChild runs on the
                // update thread after every recorded descendant has been disposed and the lists
                // emptied.
                if (nextScene >= 0) finishClearChild(nextScene, deleteSave);
            }
        });
    }

    abstract void finishClearChild(int nextScene, boolean deleteSave);

    /**
     * Re-registers only direct ButtonSprite children of entity; buttons nested deeper are not
     * reached.
     */
    public void setButtonValid(IEntity entity) {
        for (int i=entity.getChildCount()-1; i>=0; i--) {
            if (entity.getChildByIndex(i) instanceof ButtonSprite) registerTouchArea((ButtonSprite)entity.getChildByIndex(i));
        }
    }

    /**
     * Counterpart of setButtonValid, again only for direct children, so those buttons stay visible
     * but ignore touches until registered again.
     */
    public void setButtonInvalid(IEntity entity) {
        for (int i=entity.getChildCount()-1; i>=0; i--) {
            if (entity.getChildByIndex(i) instanceof ButtonSprite) unregisterTouchArea((ButtonSprite) entity.getChildByIndex(i));
        }
    }

    /**
     * The black cover is 32 pixels larger than the camera in each dimension, so once centered by
     * setCoverLayerPosition it overhangs the view by 16 pixels on every side.
     */
    public Rectangle makeCoverLayer(int zIndex) {
        Rectangle mCoverLayer = getRectangle(MainActivity.camera.getWidth()+32, MainActivity.camera.getHeight()+32, Color.BLACK, 1f);
        mCoverLayer.setZIndex(zIndex);
        return mCoverLayer;
    }

    public void attachCoverLayer(Rectangle mCoverLayer) {
        // An already attached layer is detached first, which also clears its modifiers and resets
        // alpha to 1, so each effect starts from a known state.
        if (mCoverLayer.hasParent()) detachCoverLayer(mCoverLayer);
        attachChild(mCoverLayer);
    }

    public void detachCoverLayer(Rectangle mCoverLayer) {
        mCoverLayer.clearEntityModifiers();
        // Resetting alpha to 1 lets a layer left half-faded or darkened be reused by
        // blackOutScreen without looking transparent.
        mCoverLayer.setAlpha(1f);
        if (mCoverLayer.hasParent()) mCoverLayer.detachSelf();
    }

    public void setCoverLayerPosition(final Rectangle mCoverLayer) {
        // Centers the layer on the current camera center rather than at the scene origin, so it
        // still covers the view when the camera has moved.
        mCoverLayer.setPosition(MainActivity.camera.getCenterX() - (mCoverLayer.getWidth() / 2f), MainActivity.camera.getCenterY() - (mCoverLayer.getHeight() / 2f));
    }

    public void fadeInScreen(final Rectangle mCoverLayer) {
        attachCoverLayer(mCoverLayer);
        setCoverLayerPosition(mCoverLayer);
        // Alpha goes from 1 to 0 over 0.5 seconds, revealing the scene beneath.
        mCoverLayer.registerEntityModifier(new AlphaModifier(0.5f, 1f, 0f));
        // The timer has the same 0.5-second duration as the fade, so the transparent layer is
        // removed, and its alpha reset, right after it finishes.
        registerUpdateHandler(new TimerHandler(0.5f, new ITimerCallback() {
            @Override
            public void onTimePassed(TimerHandler pTimerHandler) {
                detachCoverLayer(mCoverLayer);
            }
        }));
    }

    public void fadeOutScreen(final Rectangle mCoverLayer) {
        attachCoverLayer(mCoverLayer);
        setCoverLayerPosition(mCoverLayer);
        // FadeInModifier raises the layer's alpha to fully opaque over 0.5 seconds, turning the
        // screen black; unlike fadeInScreen nothing detaches the layer afterwards.
        mCoverLayer.registerEntityModifier(new FadeInModifier(0.5f));
    }

    /**
     * Shows the layer immediately with no animation, relying on alpha 1 from makeCoverLayer or
     * from the detach that attachCoverLayer performs when the layer was already attached.
     */
    public void blackOutScreen(final Rectangle mCoverLayer) {
        attachCoverLayer(mCoverLayer);
        setCoverLayerPosition(mCoverLayer);
    }

    public void darkenScreen(final Rectangle mCoverLayer) {
        attachCoverLayer(mCoverLayer);
        setCoverLayerPosition(mCoverLayer);
        // Half alpha dims the scene while keeping it visible.
        mCoverLayer.setAlpha(0.5f);
    }

    public RepeatingSpriteBackground setRepeatingSpriteBackground(String graphicName) {
        // The repeat area is the camera's fixed size.
        RepeatingSpriteBackground mRepeatingSpriteBackground = new RepeatingSpriteBackground(MainActivity.CAMERA_WIDTH, MainActivity.CAMERA_HEIGHT, baseActivity.getTextureManager(),
                AssetBitmapTextureAtlasSource.create(baseActivity.getAssets(), "gfx/" + graphicName + ".png"), baseActivity.getVertexBufferObjectManager());

        // Replaces whatever background the scene had; the object is returned so the caller can
        // keep a reference to it.
        this.setBackground(mRepeatingSpriteBackground);
        return mRepeatingSpriteBackground;
    }

    public Rectangle setDialog(Rectangle dialogBase, String text, BitmapFont bitmapFont, int zIndex,
                               int closeButtonTag, int yButtonTag, int nButtonTag) {
        // A dialog base that is still attached is torn down first, unregistering its buttons, so
        // calling setDialog again does not stack dialogs or leave stale touch areas.
        if (dialogBase != null && dialogBase.hasParent()) detachDialog(dialogBase);

        // Each "\n"-separated line becomes its own Text, and the widest one sets the dialog width.
        String[] splitText = text.split("\n");
        int lineNum = splitText.length;
        float widthMax = 0f;
        Text[] mText = new Text[lineNum];
        for (int i=0; i<lineNum; i++) {
            mText[i] = getText(splitText[i], bitmapFont);
            if (widthMax < mText[i].getWidth()) widthMax = mText[i].getWidth();
        }
        // Width is the widest line plus 40 pixels of margin; with a widest line of 100 pixels w is
        // 140.
        final int w = (int)(32 + 8 + widthMax);
        // Height is a 31-pixel frame allowance plus 15 per line, plus 12 when yes/no buttons are
        // shown; two lines give 61, or 73 with buttons.
        final int h = 12 + 19 + (lineNum * 15) + (yButtonTag < 0 ? 0 : 12);
        // The rectangle is centered on the camera and truncated to whole pixels, and is attached
        // directly to the scene with the caller's z-index.
        final Rectangle mDialog = setRectangle(getRectangle(w, h, new Color(255f/255f, 241f/255f, 196f/255f), 1f),
                (int)(MainActivity.camera.getCenterX() - w / 2f), (int)(MainActivity.camera.getCenterY() - h / 2f), zIndex, this);
        Sprite mSpriteTop = getSprite("frameTop");
        setSprite(mSpriteTop, 0, 0, 1, mDialog);
        Sprite mSpriteBottom = getSprite("frameBottom");
        // The bottom frame piece is aligned to the bottom-right corner by subtracting its own size
        // from w and h.
        setSprite(mSpriteBottom, w-mSpriteBottom.getWidth(), h-mSpriteBottom.getHeight(), 1, mDialog);

        for (int i=0; i<lineNum; i++) {
            // Lines are stacked at x 20, starting at y 20 and 15 pixels apart, matching the
            // 15-per-line term in the height.
            setText(mText[i], 20f, 20f + i*15, 2, mDialog, Color.BLACK);
        }

        ButtonSprite mButtonClose = getButtonSprite("closeButton");
        // The close button sits at x w-11, y -4, so it overlaps the top-right corner and extends
        // past the dialog edge.
        setButtonSprite(mButtonClose, w - 11, -4f, 2, mDialog, closeButtonTag);

        // A negative yButtonTag means a dialog with only the close button; nButtonTag is then not
        // used.
        if (yButtonTag >= 0) {
            ButtonSprite mButtonYes = getButtonSprite("yesNoButton");
            // Yes starts 1.5 button widths left of center and No starts half a width right of it,
            // leaving a one-button-width gap centered on w/2; w is an int, so w / 2 is integer
            // division.
            setButtonSprite(mButtonYes, w / 2 - mButtonYes.getWidth() * 1.5f, 38f, 2, mDialog, yButtonTag);
            // The second request for the same image is served from the pool filled by the first
            // call.
            ButtonSprite mButtonNo = getButtonSprite("yesNoButton");
            setButtonSprite(mButtonNo, w / 2 + mButtonNo.getWidth() / 2f, 38f, 2, mDialog, nButtonTag);

            Text mYesText = getText(baseActivity.getString(R.string.yes), bitmapFont);
            Text mNoText = getText(baseActivity.getString(R.string.no), bitmapFont);

            setText(mYesText, mButtonYes.getWidth() / 2F - mYesText.getWidth() / 2f + mButtonYes.getX(), 3f + mButtonYes.getY(), 3, mDialog, Color.WHITE);
            setText(mNoText, mButtonNo.getWidth() / 2F - mNoText.getWidth() / 2f + mButtonNo.getX(), 3f + mButtonNo.getY(), 3, mDialog, Color.WHITE);

            // 明示的に位置補正
            mYesText.setPosition(mButtonYes.getWidth() / 2F - mYesText.getWidth() / 2f + mButtonYes.getX(), 3f + mButtonYes.getY());
            mNoText.setPosition(mButtonNo.getWidth() / 2F - mNoText.getWidth() / 2f + mButtonNo.getX(), 3f + mButtonNo.getY());
        }

        // Sorting the scene's children applies the z-index just given to the dialog relative to
        // other scene entities.
        sortChildren();

        // Scales the Y axis from 0 to 1 over 0.2 seconds while X stays at 1, so the dialog opens
        // vertically.
        mDialog.registerEntityModifier(new ScaleModifier(0.2f, 1f, 1f, 0f, 1f));

        return mDialog;
    }

    public void removeDialog(final Rectangle mDialog) {
        mDialog.clearEntityModifiers();
        // Modifiers are cleared first so a still-running opening scale cannot fight this closing
        // scale, which shrinks Y from 1 to 0 over 0.2 seconds.
        mDialog.registerEntityModifier(new ScaleModifier(0.2f, 1f, 1f, 1f, 0f));
        // The timer matches the 0.2-second closing animation, so the dialog is torn down only
        // after it has visually collapsed.
        registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
            @Override
            public void onTimePassed(TimerHandler pTimerHandler) {
                detachDialog(mDialog);
            }
        }));
    }

    private void detachDialog(final Rectangle mDialog) {
        // Children are walked from the last index down so detaching one does not shift the indices
        // still to be visited; buttons are unregistered before they are disposed and detached.
        for (int i=mDialog.getChildCount()-1; i>=0; i--) {
            if (mDialog.getChildByIndex(i) instanceof ButtonSprite) unregisterTouchArea((ButtonSprite) mDialog.getChildByIndex(i));
            mDialog.getChildByIndex(i).dispose();
            mDialog.getChildByIndex(i).detachSelf();
        }

        if (mDialog.hasParent()) mDialog.detachSelf();
    }

    /**
     * Loads "tmx/<graphicName>" from assets, so graphicName must include the file extension, and
     * returns the map's first layer only; the map and loader stay in static fields until
     * clearTiledMap.
     */
    public TMXLayer getTMXLayer(String graphicName) {
        try {
            tmxLoader = new TMXLoader(baseActivity.getAssets(), baseActivity.getEngine().getTextureManager(), TextureOptions.NEAREST_PREMULTIPLYALPHA, baseActivity.getVertexBufferObjectManager(), new TMXLoader.ITMXTilePropertiesListener() {
                @Override
                public void onTMXTileWithPropertiesCreated(TMXTiledMap pTMXTiledMap, TMXLayer pTMXLayer, TMXTile pTMXTile, TMXProperties<TMXTileProperty> pTMXTileProperties) {
                    // 個々のタイルがロードされた時。今回は利用しない
                }
            });

            // The tile-properties listener above is required by the loader but does nothing, so
            // per-tile properties are not collected.
            mTMXTiledMap = tmxLoader.loadFromAsset("tmx/" + graphicName);
        } catch (final TMXLoadException tmxle) {
            tmxle.printStackTrace();
        }

        return mTMXTiledMap.getTMXLayers().get(0);
    }

    /**
     * Drops the static references to the last map and loader so they are no longer held by this
     * class.
     */
    public void clearTiledMap() {
        tmxLoader = null;
        mTMXTiledMap = null;
    }

    /**
     * Maps a zero-based message number to a string resource; valid numbers are 0 to 10, and
     * anything outside throws ArrayIndexOutOfBoundsException.
     */
    public String getStringMessage(int sentenceNo) {
        int[] sentenceStr = {
                R.string.message0,
                R.string.message1,
                R.string.message2,
                R.string.message3,
                R.string.message4,
                R.string.message5,
                R.string.message6,
                R.string.message7,
                R.string.message8,
                R.string.message9,
                R.string.message10
        };

        return baseActivity.getString(sentenceStr[sentenceNo]);
    }

    /**
     * Stage numbers are one-based positions in this array, not values derived from the resource
     * names: stageNo 1 gives stage1_1 and stageNo 35 gives stage1_3a, so existing entries must
     * keep their positions and new ones go at the end.
     */
    public String getStringStage(int stageNo) {
        int[] stageStr = {
                R.string.stage1_1,
                R.string.stage1_2,
                R.string.stage1_3,
                R.string.stage1_4a,
                R.string.stage1_4b,
                R.string.stage1_4c,
                R.string.stage1_4d,
                R.string.stage2_1a,
                R.string.stage2_1b,
                R.string.stage2_2a,
                R.string.stage2_2b,
                R.string.stage2_2c,
                R.string.stage2_3,
                R.string.stage2_4a,
                R.string.stage2_4b,
                R.string.stage2_4c,
                R.string.stage2_4d,
                R.string.stage3_1,
                R.string.stage3_2a,
                R.string.stage3_2b,
                R.string.stage3_3a,
                R.string.stage3_3b,
                R.string.stage3_4a,
                R.string.stage3_4b,
                R.string.stage3_4c,
                R.string.stage3_4d,
                R.string.stage4_1a,
                R.string.stage4_1b,
                R.string.stage4_2a,
                R.string.stage4_2b,
                R.string.stage4_3a,
                R.string.stage4_3b,
                R.string.stage4_4a,
                R.string.stage4_4b,
                R.string.stage1_3a,
                R.string.stage3_1a,
                R.string.stage4_4c,
                R.string.stage4_4d,
                R.string.stage4_4e,
                R.string.stage5_1a,
                R.string.stage5_1b,
                R.string.stage5_2a,
                R.string.stage5_2b,
                R.string.stage5_2c,
                R.string.stage5_3a,
                R.string.stage5_3b,
                R.string.stage5_4a,
                R.string.stage5_4b,
                R.string.stage5_4c,
                R.string.stage5_4d,
                R.string.stage5_4e,
                R.string.stage5_4f
        };

        return baseActivity.getString(stageStr[stageNo - 1]);
    }

    /**
     * Zero-based item lookup for numbers 0 to 9.
     */
    public String getStringItem(int itemNo) {
        int[] itemStr = {
                R.string.item0,
                R.string.item1,
                R.string.item2,
                R.string.item3,
                R.string.item4,
                R.string.item5,
                R.string.item6,
                R.string.item7,
                R.string.item8,
                R.string.item9
        };

        return baseActivity.getString(itemStr[itemNo]);
    }

    /**
     * Zero-based confirmation lookup for numbers 0 to 2.
     */
    public String getStringConfirm(int msgNo) {
        int[] confirmstr = {
                R.string.confirm0,
                R.string.confirm1,
                R.string.confirm2
        };

        return baseActivity.getString(confirmstr[msgNo]);
    }

    /**
     * Returns the smallest power of two, at least 64, that is at least the truncated size plus
     * one: 10 gives 64, 100 gives 128, 127 gives 128, and 128 gives 256.
     */
    public int getTwoPowerSize(float number) {
        number = (int)(number + 1);
        int size = 64;
        while (size < number) size *= 2;
        return size;
    }

    /**
     * Rounds down to a multiple of 160 toward negative infinity, so 170 gives 160 and -1 gives
     * -160.
     */
    public int floorDiv160(int n) {
        return Math.floorDiv(n, 160) * 160;
    }

    /**
     * Rounds up to a multiple of 160 without Math.ceilDiv by branching on the sign of the
     * remainder; exact multiples are returned unchanged.
     */
    public int ceilDiv160(int n) {
        int mod = n % 160;

        if (mod != 0) {
            // Positive remainder: Java division truncates toward zero, so one step is added; 170
            // gives (1 + 1) * 160 = 320.
            if (mod > 0) {
                n = (n / 160 + 1) * 160;
            } else {
                // Negative remainder: truncation toward zero already rounds up; -170 gives -1 *
                // 160 = -160.
                n = n / 160 * 160;
            }
        }

        return n;
    }

    /**
     * Rounds down to a multiple of 16 toward negative infinity, so 33 gives 32 and -1 gives -16.
     */
    public int floorDiv16(int n) {
        return Math.floorDiv(n, 16) * 16;
    }

    /**
     * Computes currentX/10 plus width/20, which equals position/10 plus half of width/10; the y
     * version uses currentY and height the same way.
     */
    public float getChrCenterX(Character chr) {
        return chr.currentX / 10 + (chr.width / 20);
    }

    public float getChrCenterY(Character chr) {
        return chr.currentY / 10 + (chr.height / 20);
    }

    /**
     * Sprite position plus half its size; a sprite at x 100 that is 32 wide gives 116.
     */
    public float getCenterX(AnimatedSprite sprite) {
        return sprite.getX() + sprite.getWidth() / 2f;
    }

    public float getCenterY(AnimatedSprite sprite) {
        return sprite.getY() + sprite.getHeight() / 2f;
    }
}
