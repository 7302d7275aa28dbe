package jp.gr.java_conf.wokokoro.lahinote;

import org.andengine.entity.sprite.AnimatedSprite;

/**
 * One record serves both the player and monsters; it holds data only and has no behaviour.
 */
public class Character {
	int race;		// 0:りっちゃん  1:チョコ  2:オレンジ  3:イチゴ  4:メロン
	int life;
	int lifeMax;
	int strength;
	int intelligence;
	int height;				// 当たり判定用なので画像の大きさではない
	int width;
	int speed;			// 1～10　1が最速
	int actCount;
	int animationPattern;
	boolean isBoss;
	Block ridingBlock;
	AnimatedSprite animatedSprite;
	int initialX;		// 初期位置　モンスター処理用
	int initialY;
	int currentX;		// 現在位置　モンスター処理用
	int currentY;
	int prevX;			// 直前位置　ブロック処理用
	int prevY;
	int moveX;			// 直前の移動方向
	int moveY;				// -3～3　3が急下し
	/**
	 * Each weakness field is graded on its own; 0 means no weakness and 4 means immune.
	 */
	int fireWeak;		// 0～4　0:なし　1:非常に弱い～ 3:非常に強い　4:無効
	int windWeak;
	int iceWeak;
	int thunderWeak;
	int swordWeak;
	boolean isFreezing;
	boolean isNoDamage;			// チコ以外のジャンプ中
	boolean isFalling;
	boolean isDamaging;
	boolean isFlying;
	double knockBackDecX;
	double knockBackDecY;
}
