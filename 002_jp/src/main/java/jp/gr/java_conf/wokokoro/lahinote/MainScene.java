package jp.gr.java_conf.wokokoro.lahinote;

import android.content.SharedPreferences;
import android.view.KeyEvent;

import java.io.IOException;

import org.andengine.audio.music.Music;
import org.andengine.audio.music.MusicFactory;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.text.Text;
import org.andengine.extension.tmx.TMXLayer;
import org.andengine.opengl.font.BitmapFont;
import org.andengine.util.color.Color;

/**
 * The game's scenes: the title (scene 0) and a stage (scene 1), where the player walks by the
 * tilt of the device to the right edge of the map. Every STAGES_PER_AD stages cleared an
 * interstitial is shown, and closing it returns to the title.
 */
public class MainScene extends KeyListenScene implements ButtonSprite.OnClickListener {
	static final int TITLE = 0;
	static final int STAGE = 1;
	static final int STAGES_PER_AD = 3;
	static final String[] STAGE_MAPS = {"1-1-0.tmx", "1-2-0.tmx", "1-3-0.tmx"};	// 1面ずつ getStringStage の番号順

	// ボタンのタグ
	static final int TAG_NEW_GAME = 1;
	static final int TAG_CONTINUE = 2;
	static final int TAG_CLOSE = 3;
	static final int TAG_YES = 4;
	static final int TAG_NO = 5;

	static final float PLAYER_Y = 176f;	// 地面 (12 段目, y = 192) の上に立つ
	static final String SUSPEND_DATA = "suspend";

	int currentScene = TITLE;
	int adCount;		// ステージを抜けた回数。STAGES_PER_AD で広告を表示する

	private MainActivity activity;
	private Music music;
	private BitmapFont font;
	private Rectangle dialog;
	private TMXLayer mapLayer;
	private Character player;
	private int stageNo;
	private boolean isStageCleared;

	public MainScene(MainActivity activity) {
		super(activity);
		this.activity = activity;
		init();
	}

	@Override
	public void prepareSoundAndMusic() {
		// Runs in KeyListenScene's constructor, before this class's fields are set.
		try {
			music = MusicFactory.createMusicFromAsset(getBaseActivity().getMusicManager(), getBaseActivity(), "mfx/bgm.wav");
			music.setLooping(true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void init() {
		font = new BitmapFont(activity.getTextureManager(), activity.getAssets(), "font/font.fnt");
		font.load();
		music.play();
		setTitleScene();
	}

	public void pauseMusic() {
		music.pause();
	}

	public void resumeMusic() {
		music.resume();
	}

	/** The scene is cleared on the update thread, then the next one is built (finishClearChild). */
	private void changeScene(int nextScene, boolean deleteSave) {
		checkChild(this);
		clearChild(this, nextScene, deleteSave);
	}

	public void setTitleScene() {
		changeScene(TITLE, false);
	}

	@Override
	void finishClearChild(int nextScene, boolean deleteSave) {
		if (deleteSave) deleteSuspendData();
		dialog = null;
		currentScene = nextScene;
		if (nextScene == TITLE) {
			setTitle();
		} else {
			setStage();
		}
		sortChildren();
		fadeInScreen(makeCoverLayer(100));
	}

	private void setTitle() {
		MainActivity.camera.setCenter(MainActivity.CAMERA_WIDTH / 2f, MainActivity.CAMERA_HEIGHT / 2f);
		setText(getText("LAHINOTE", font), 104f, 32f, 1, this, Color.WHITE);
		setText(getText(getStringMessage(0), font), 8f, 140f, 1, this, Color.WHITE);
		setTitleButton("New game", 72f, TAG_NEW_GAME);
		if (hasSuspendData()) setTitleButton("Continue", 96f, TAG_CONTINUE);
	}

	private void setTitleButton(String label, float y, int tag) {
		ButtonSprite button = setButtonSprite(getButtonSprite("titleButton"), 96f, y, 2, this, tag);
		Text text = getText(label, font);
		setText(text, (button.getWidth() - text.getWidth()) / 2f, 2f, 3, button, Color.WHITE);
	}

	private void setStage() {
		isStageCleared = false;
		mapLayer = getTMXLayer(STAGE_MAPS[stageNo - 1]);
		mapLayer.setZIndex(0);
		attachChild(mapLayer);

		player.race = 0;
		player.width = 160;
		player.height = 160;
		player.currentY = (int)(PLAYER_Y * 10);
		player.animatedSprite = setAnimatedSprite(getAnimatedSprite("player", 2, 1), player.currentX / 10, PLAYER_Y, 10, this);
		player.animatedSprite.animate(200);
		followPlayer();
		setText(getText(getStringStage(stageNo), font), MainActivity.camera.getCenterX() - MainActivity.CAMERA_WIDTH / 2f + 4f,
				MainActivity.camera.getCenterY() - MainActivity.CAMERA_HEIGHT / 2f + 4f, 20, this, Color.WHITE);
	}

	/** Centres the view on the player, within the map. */
	private void followPlayer() {
		float halfWidth = MainActivity.CAMERA_WIDTH / 2f, halfHeight = MainActivity.CAMERA_HEIGHT / 2f;
		float x = getChrCenterX(player), y = getChrCenterY(player);
		MainActivity.camera.setCenter(Math.max(halfWidth, Math.min(mapLayer.getWidth() - halfWidth, x)),
				Math.max(halfHeight, Math.min(mapLayer.getHeight() - halfHeight, y)));
	}

	/** Starts a stage with the player at x (in tenths of a pixel). */
	private void startStage(int stageNo, int x, boolean deleteSave) {
		this.stageNo = stageNo;
		player = new Character();
		player.currentX = x;
		changeScene(STAGE, deleteSave);
	}

	/** Called every frame with the tilt (accelerometer values[1]). */
	public void updateByActivity(float velX) {
		if (currentScene != STAGE || player == null || player.animatedSprite == null || isStageCleared || dialog != null) return;
		// A slight tilt does not move the player.
		if (Math.abs(velX) < 0.5f) return;
		player.prevX = player.currentX;
		player.currentX = Math.max(0, player.currentX + (int)(velX * 4));
		player.moveX = player.currentX - player.prevX;
		player.animatedSprite.setPosition(player.currentX / 10, PLAYER_Y);
		followPlayer();
		if (player.currentX / 10 + player.width / 10 >= mapLayer.getWidth()) clearStage();
	}

	private void clearStage() {
		isStageCleared = true;
		adCount++;
		if (adCount >= STAGES_PER_AD) {
			activity.showInterstitial();
		} else {
			startStage(stageNo % STAGE_MAPS.length + 1, 0, false);
		}
	}

	/** Back: closes a dialog, or on a stage asks whether to return to the title. On the title it is not used. */
	@Override
	public boolean dispatchKeyEvent(KeyEvent ke) {
		if (ke.getKeyCode() != KeyEvent.KEYCODE_BACK) return false;
		if (ke.getRepeatCount() > 0) return currentScene != TITLE;
		if (dialog != null) {
			closeDialog();
			return true;
		}
		if (currentScene == STAGE) {
			dialog = setDialog(dialog, getStringConfirm(0), font, 50, TAG_CLOSE, TAG_YES, TAG_NO);
			return true;
		}
		return false;
	}

	private void closeDialog() {
		removeDialog(dialog);
		dialog = null;
	}

	@Override
	public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		switch (pButtonSprite.getTag()) {
		case TAG_NEW_GAME:
			startStage(1, 0, true);
			break;
		case TAG_CONTINUE:
			SharedPreferences data = activity.getSharedPreferences(SUSPEND_DATA, 0);
			startStage(data.getInt("stage", 1), data.getInt("x", 0), false);
			break;
		case TAG_YES:
			closeDialog();
			makeSuspendData();
			setTitleScene();
			break;
		case TAG_CLOSE:
		case TAG_NO:
			closeDialog();
			break;
		}
	}

	/** Keeps the stage and the player's place, when on a stage not yet cleared. */
	public void makeSuspendData() {
		if (currentScene != STAGE || player == null || isStageCleared) return;
		activity.getSharedPreferences(SUSPEND_DATA, 0).edit()
				.putInt("stage", stageNo)
				.putInt("x", player.currentX)
				.commit();
	}

	public void deleteSuspendData() {
		activity.getSharedPreferences(SUSPEND_DATA, 0).edit().clear().commit();
	}

	boolean hasSuspendData() {
		return activity.getSharedPreferences(SUSPEND_DATA, 0).contains("stage");
	}
}
