package jp.gr.java_conf.wokokoro.lahinote;

import org.andengine.entity.sprite.AnimatedSprite;

public class Bullet {
	int type;			// 1：フワ  2:ププ  3：アクア  4:ファイア  5:雷  6:回復
	int damage;
	/**
	 * Per-step movement, kept as float, unlike the int positions on Block and Character.
	 */
	float moveX;
	float moveY;
	AnimatedSprite animatedSprite;
	float xForDataLoad;
	float yForDataLoad;
}
