/*
 * Holds one event script as a type code plus integer arguments, and converts it to and from a
 * compact text form: a one-letter id, comma-separated arguments in parentheses, and for an if
 * branch two brace-enclosed script lists. Parsing finds the type from the letter's position in
 * SCRIPT_ID. For an if, it hands each brace body to EventScriptList, which builds EventScript
 * objects in turn, so nested ifs are parsed recursively. getScriptString writes the same form
 * back. The inner frame copies the current type, values and branch lists into its own fields for
 * editing and draws labels for them.
 */
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class EventScript {

	/**
	 * Each constant is an index into SCRIPT_NAME and SCRIPT_ID, so these values and both arrays
	 * must keep the same order; for example MESSAGE = 1 pairs with 'm' and "メッセージ表示".
	 */
	static final int IF_BRANCH = 0;		// if分岐
	static final int MESSAGE = 1;		// メッセージウィンドウ表示
	static final int FLAG_ON = 2;		// ゲーム内フラグをオン
	static final int FLAG_OFF = 3;		// ゲーム内フラグをオフ
	static final int CROSS_STAGE = 4;	// ステージ移動
	static final int OPEN_SHIMENAWA = 5;// 注連縄解除
	static final int MOVE_X_PLAYER = 6;	// プレイヤx方向移動
	static final int YES_NO_DIALOG = 7;	// 選択肢ダイアログ表示
	static final int APPEAR_BOSS = 8;	// ボス出現
	static final int MOVE_CAMERA = 9;	// カメラ移動
	static final int TREASUREBOX = 10;	// 宝箱からアイテムを手に入れる
	static final int SPECIAL = 11;		// 特殊イベント

	
	static final String[] SCRIPT_NAME = {"ｉｆ分岐" , "メッセージ表示" , "ゲームフラグON" , "ゲームフラグOFF" , "ステージ移動" , "注連縄解除" , "プレイヤーx方向自動移動" , "Yes/Noダイアログ表示" , "ボス出現" , "カメラ移動" , "宝箱からアイテム入手" , "特殊イベント"};
	/**
	 * A letter's position here is its event type, so 'y' at position 7 parses as YES_NO_DIALOG;
	 * the loop stops at the first match, so letters must stay unique.
	 */
	static final char[] SCRIPT_ID = {'i' , 'm' , 'f' , 'j' , 's' , 'n' , 'x' , 'y' , 'b' , 'c' , 't' , 'e'};
	final int VALUE_MAX = 7; 	// イベント引数の最大数
	
	int eventType;				// イベントタイプ
	int [] eventValue;			// イベントの各種値
	/**
	 * Set only when an if script is parsed and left null otherwise, including for new scripts;
	 * getScriptString writes a null list as empty braces.
	 */
	EventScriptList thenScriptList;	// ifの場合の正分岐イベントスクリプトリスト
	EventScriptList elseScriptList;	// ifの場合の否分岐イベントスクリプトリスト
	
	
	// コンストラクタ(新規作成用)
	public EventScript(){
		
		newScript();
	}
	
	// コンストラクタ(スクリプト文字列から)
	public EventScript(String scriptString){
		
		setScriptFromString(scriptString);
	}
	
	
	/** 新規イベントの作成 **/
	private void newScript(){
		
		// デフォルトのイベントスクリプトは"フラグON"
		eventType = FLAG_ON;
		// A new script has one argument, 0, so getScriptString gives "f(0)".
		eventValue = new int[1];
	}

	
	/** イベントスクリプト文字列から設定 **/
	private void setScriptFromString(String scriptString){
		
		// (1)イベントタイプの設定
		char script_id = scriptString.charAt(0);
		
		// Counts up until the matching letter; with no match the loop ends at SCRIPT_ID.length.
		eventType = 0;
		for(char id : SCRIPT_ID)
			if(script_id == id)
				break;
			else
				eventType ++;
		
		// エラー処理
		if(eventType == SCRIPT_ID.length){
			// An unknown letter falls back to the FLAG_ON defaults, and parsing still goes on to
			// read the arguments in parentheses below.
			newScript();
		}
		
		// (2)正分岐イベントスクリプトと、否分岐イベントスクリプトの抽出
		if(eventType == IF_BRANCH){
			// For "i(3){m(1)}{f(2)}" the first brace is at 4 and its match at 9, so the then list
			// is "m(1)"; starting at 11 skips "}{", and stopping before the last character drops
			// the final "}", leaving "f(2)" as the else list.
			int thenStartIndex = scriptString.indexOf("{");
			int thenEndIndex = EventScriptList.getEndIndex(scriptString, thenStartIndex);
			thenScriptList = new EventScriptList(scriptString.substring(thenStartIndex + 1 , thenEndIndex));
			elseScriptList = new EventScriptList(scriptString.substring(thenEndIndex + 2 , scriptString.length() - 1));
		}
		
		// (3)イベント各種値の抽出
		String values = scriptString.substring(scriptString.indexOf("(") + 1 , scriptString.indexOf(")"));
		String [] split = values.split(",");
		eventValue = new int [split.length];
		
		int valueIndex = 0;
		for(String value : split){
			eventValue[valueIndex] = Integer.parseInt(value);
			valueIndex ++;
		}
			

	}
	
	/** 現在の形式でのスクリプト名 ***/
	public String getName(){return SCRIPT_NAME[eventType];}

	/** 現在のイベントスクリプト文字列 **/
	public String getScriptString(){
		
		// イベントスクリプトIDの抽出
		String scriptString =  Character.toString(SCRIPT_ID[eventType]) + "(";
		
		// An if writes only its first value, the condition flag, followed by the two lists in
		// braces.
		if(eventType == IF_BRANCH){
			
			// if分岐の場合
			return scriptString + this.eventValue[0] + "){" + (thenScriptList == null ? "" : thenScriptList.getScriptListString()) + "}{" + (elseScriptList == null ? "" : elseScriptList.getScriptListString()) + "}";
			
		} else {
			
			// その他の通常イベントの場合
			for(int value : this.eventValue)
				scriptString = scriptString + Integer.toString(value) + ",";
			// Each value is followed by a comma and the last comma is cut before ")" is added, so
			// {1, 2} with type CROSS_STAGE gives "s(1,2)".
			return scriptString.substring(0 , scriptString.length() - 1) + ")";	
		}
	}
	
	
	public void setScript(){
		

	}
	
	
	/**
	 * Inner, non-static frame, so it reads the enclosing script's eventType, eventValue and branch
	 * lists directly; its working copies are the new* fields.
	 */
	public class setScriptFrame extends JFrame implements ActionListener {


		JScrollPane scrollPane;
		JPanel panel;
		GridBagLayout layout;
		GridBagConstraints constraints;

		JLabel label_type = new JLabel("イベントタイプ : ");	
		JLabel [] label_value;
		JButton [] button_value;
		
		int newType;
		int [] newValue = new int[VALUE_MAX];
		EventScriptList newThenList;
		EventScriptList newElseList;
		
		public setScriptFrame(){

			// フレームタイトルの設定
			setTitle("スクリプト設定");
			// Closing disposes only this frame rather than ending the program.
			setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

			// パネルの設定
			layout = new GridBagLayout();
			panel = new JPanel();
			panel.setLayout(layout);
			scrollPane = new JScrollPane();
			scrollPane.setViewportView(panel);
			getContentPane().add(scrollPane);
			
			// drawPanel switches on newType and shows the branch lists, so both have to be set
			// before the panel is drawn. The lists are shared by reference, not copied.
			setNewValueFromCurrentValue();
			newThenList = thenScriptList;
			newElseList = elseScriptList;
			drawPanel();
			// Centred once drawPanel has given the frame its size
			setLocationRelativeTo(null);
			
			// 現在の値を編集用にコピー
			newType = eventType;
			// This writes into the array of length VALUE_MAX = 7, which holds every value a script
			// may have.
			int valueIndex = 0;
			for(int value : eventValue){
				newValue[valueIndex] = value;
				valueIndex ++;
			}
		}
		
		/** パネルを現在の値で描画する **/
		private void drawPanel(){
			
			// Clears the components of any earlier draw before the arrays are rebuilt for the
			// current newType.
			panel.removeAll();
			constraints = new GridBagConstraints();
			
			// 各種ラベルおよびボタンの表示
			switch (newType){
				
			case IF_BRANCH :
				label_value = new JLabel[3];
				label_value[0] = new JLabel("分岐条件フラグ : ");
				label_value[1] = new JLabel("正分岐イベントリスト : ");
				label_value[2] = new JLabel("否分岐イベントリスト : ");
				
				button_value = new JButton[3];
				// The flag button shows the text Main.valueList gives for the flag number in
				// newValue[0]; each list button shows that list's short name, or nothing when the
				// list is null.
				button_value[0] = new JButton(Main.valueList.getFlagNote(newValue[0]));
				button_value[1] = new JButton((newThenList == null) ? "" : newThenList.getScriptListName());
				button_value[2] = new JButton((newElseList == null) ? "" : newElseList.getScriptListName());
				break;
				
			case MESSAGE :
				label_value = new JLabel[1];
				label_value[0] = new JLabel("表示メッセージ : ");
				break;
				
			case FLAG_ON : 
				label_value = new JLabel[1];
				label_value[0] = new JLabel("オンにするフラグ : ");
				break;
				
			case FLAG_OFF : 
				label_value = new JLabel[1];
				label_value[0] = new JLabel("オフにするフラグ : ");
				break;
				
			case CROSS_STAGE : 
				label_value = new JLabel[5];
				label_value[0] = new JLabel("出入口1移動後位置 : ");
				label_value[1] = new JLabel("出入口1移動後向き : ");
				label_value[2] = new JLabel("出入口2移動後位置 : ");
				label_value[3] = new JLabel("出入口2移動後向き : ");
				label_value[4] = new JLabel("活性化フラグ : ");
				break;
				
			case APPEAR_BOSS : 
				label_value = new JLabel[1];
				label_value[0] = new JLabel("出現する魔物 : ");
				break;
				
			case MOVE_CAMERA : 
				label_value = new JLabel[2];
				label_value[0] = new JLabel("カメラ移動速度 : ");
				label_value[1] = new JLabel("カメラ移動先位置 : ");
				break;

			// Types without a case, such as MOVE_X_PLAYER or SPECIAL, leave label_value and
			// button_value as the previous draw left them.
			default : break;
			}
			
			constraints.anchor = GridBagConstraints.WEST;
			// Each draw gives the frame a fixed 800 by 800 size, then validates and repaints it so
			// the new layout shows.
			setPreferredSize(new Dimension(800 , 800));
			setSize(getPreferredSize());
			validate();
			repaint();
		}
		
		/**
		 * Copies the script's type and values into the frame's working fields; a fresh array is
		 * made on each call, so values from an earlier copy do not carry over.
		 */
		private void setNewValueFromCurrentValue(){
			
			newType = eventType;
			
			// Holds at most VALUE_MAX (7) values. Unused slots stay 0.
			newValue = new int[VALUE_MAX];
			int valueIndex = 0;
			for(int value : eventValue){
				newValue[valueIndex] = value;
				valueIndex ++;
			}
			
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			
		}
		
	}
}
