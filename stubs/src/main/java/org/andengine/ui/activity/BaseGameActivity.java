/* Stand-in for AndEngine (not served): a plain replacement with only the members this project calls; no rendering. */
package org.andengine.ui.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import org.andengine.audio.music.MusicManager;
import org.andengine.engine.Engine;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.entity.scene.Scene;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * Creates the engine from the options, sets the content view, then the resources and the scene;
 * the engine runs while the activity is resumed.
 */
public abstract class BaseGameActivity extends Activity {
    protected Engine mEngine;

    public abstract EngineOptions onCreateEngineOptions();
    protected abstract void onCreateResources();
    protected abstract Scene onCreateScene();
    protected abstract void onSetContentView();

    @Override
    protected void onCreate(final Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);
        final EngineOptions engineOptions = onCreateEngineOptions();
        mEngine = new Engine(engineOptions);
        setRequestedOrientation(engineOptions.getScreenOrientation() == ScreenOrientation.LANDSCAPE_FIXED
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        onSetContentView();
        // Resources and scene are made at once, inside onCreate; AndEngine makes them only after
        // the render surface has been created.
        onCreateResources();
        mEngine.setScene(onCreateScene());
    }

    @Override
    protected void onResume() {
        super.onResume();
        mEngine.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mEngine.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only stops the engine; AndEngine also destroys the engine and the game's resources here.
        mEngine.stop();
    }

    public Engine getEngine() { return mEngine; }
    public TextureManager getTextureManager() { return mEngine.getTextureManager(); }
    public VertexBufferObjectManager getVertexBufferObjectManager() { return mEngine.getVertexBufferObjectManager(); }
    public MusicManager getMusicManager() { return mEngine.getMusicManager(); }

    public void runOnUpdateThread(final Runnable pRunnable) {
        mEngine.runOnUpdateThread(pRunnable);
    }
}
