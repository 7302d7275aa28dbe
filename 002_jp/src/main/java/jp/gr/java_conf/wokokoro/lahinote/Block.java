package jp.gr.java_conf.wokokoro.lahinote;

import org.andengine.entity.sprite.Sprite;

/**
 * Plain data for one grid cell; the meaning of each type code is listed beside the field.
 */
public class Block {
	int type;		// 0：なし  1：フワフワ  2:プププ  3：アクアック  4:ファイア  5:全属性  6:傘
					// (20：凍結丸)  (30:盾×)
					// 7～16:回復 17～18:透明 (19:開かない、20:解凍しない、30:盾消さない)
	boolean flag;
	int count;
	int iceCount;
	int freezeMonsterIndex;
	Sprite sprite;
	
	int currentX;
	int currentY;
	int moveX;
	int moveY;
}
