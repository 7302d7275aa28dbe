/*
 * Edits the events of the map group being edited, one row of buttons per event, over two parallel
 * lists taken from Main.editingMapGroupData: eventSettingList holds a float[6] per event and
 * eventScriptList holds its script text. Button clicks change those lists and then drawPanel
 * rebuilds every row, while map clicks arrive through receiveMapCursorPosition, which either picks
 * an event by its top-left tile or stores a dragged range, depending on isMouseModeFind and
 * Main.editMode. SetEventScriptFrame edits one script and can compose a move script. Its return
 * and target buttons switch Main.editMode to 7 or 6, and the two receiveTargetPosition overloads
 * send the chosen points back. On submit it also appends a return event to the target map group,
 * and setEditMode2 restores mode 2 and the tabs afterwards.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class EventPanel extends JPanel implements ActionListener{

	GridBagLayout layout;
	/**
	 * Shared and mutated between rows; GridBagLayout.setConstraints stores a copy, so later
	 * changes here do not move components already placed.
	 */
	GridBagConstraints constraints;
	JButton addButton;
	/**
	 * The five button lists are parallel: position i in each is row i of eventSettingList and
	 * eventScriptList, and actionPerformed finds the row by indexOf on the clicked button.
	 */
	ArrayList<JButton> eventSelectButtonList = new ArrayList<JButton>();
	ArrayList<JButton> eventScriptButtonList = new ArrayList<JButton>();
	ArrayList<JButton> eventFlagButtonList = new ArrayList<JButton>();
	ArrayList<JButton> eventDisposeButtonList = new ArrayList<JButton>();
	ArrayList<JButton> eventDeleteButtonList = new ArrayList<JButton>();
	/**
	 * Each entry is {x, y, w, h, flag index, dispose value} in tiles; index 5 is toggled between 0
	 * and 1 and picks the dispose button label.
	 */
	ArrayList<float[]> eventSettingList;
	ArrayList<String> eventScriptList;
	/**
	 * Recorded when the script frame opens, so receiveTargetPosition can switch the editor back to
	 * this group after a target is picked on another map.
	 */
	int eventEditingMapGroupIndex;
	/**
	 * Row whose script frame is open; setText, submit and the return-position check all read this
	 * row.
	 */
	int selectingScriptIndex;
	SetEventScriptFrame setEventScriptFrame;
	/**
	 * Filled by a drag in editMode 6; range tests treat x..x+w-1 and y..y+h-1 as inside.
	 */
	int[] moveTargetRange = new int[4];// x , y , w , h
	int moveTargetMapIndex;
	int moveTargetX;
	int moveTargetY;
	int moveReturnX;
	int moveReturnY;
	int flagIndexForScriptSetting;
	/**
	 * Set once the return button is pressed; only then does submit add a return event to the
	 * target map group.
	 */
	boolean hasSelectedReturn;
	/**
	 * True means the next map click looks for an existing event; false means the next drag places
	 * the selected event.
	 */
	Boolean isMouseModeFind = true; // マウスの初期モード
	/**
	 * -1 means no row is selected; the selected row's first button shows 配置.
	 */
	int selectingEventIndex = -1;

	public EventPanel() {
		layout = new GridBagLayout();
		setLayout(layout);
	}

	public void drawPanel() {
		// With no map open nothing is rebuilt, and the lists and buttons stay as they were.
		if(Main.editingMapData == null) return;
		eventSelectButtonList.clear();
		eventFlagButtonList.clear();
		eventDisposeButtonList.clear();
		eventScriptButtonList.clear();
		eventDeleteButtonList.clear();
		// These are the group's own lists, not copies made here, so every edit in this panel
		// changes the map group data directly.
		eventSettingList = Main.editingMapGroupData.eventSettingList;
		eventScriptList = Main.editingMapGroupData.eventScriptList;
		removeAll();
		constraints = new GridBagConstraints();
		constraints.anchor = GridBagConstraints.NORTHWEST;
		int row = 0;
		// Row number equals list index, and addButtonList reads eventSettingList at that row, so
		// both lists must have the same length.
		for (String script : eventScriptList) {
			addButtonList(script, row);
			row++;
		}
		// 最後に追加ボタンを追加
		addButton = new JButton("追加");
		addButton.addActionListener(this);
		addButton.setPreferredSize(new Dimension(50, 30));
		addButton.setMargin(new Insets(0, 0, 0, 0));

		// The add button takes the row after the last event, and the explanation takes the row
		// after it.
		constraints.gridy = row;
		constraints.gridx = 0;
		layout.setConstraints(addButton, constraints);
		add(addButton);

		// 説明文を追加
		JLabel explanation = new JLabel(
				"<html>左のボタンをクリック、またはマップ上のイベント範囲の左上をクリックすると「配置」と表示されます。<br>"
				+ "その状態でマップ上をドラッグすると、その範囲にイベントが配置されます。<br>" + "また、再度ボタンをクリックすると、配置位置の微調整ができます。");
		explanation.setForeground(Color.GRAY);
		// weighty 1 gives the explanation row all the spare height, which with the NORTHWEST
		// anchor keeps the rows packed at the top; gridwidth 5 spans all five button columns.
		constraints.weighty = 1;
		constraints.gridwidth = 5;
		constraints.gridy = row + 1;
		constraints.gridx = 0;
		layout.setConstraints(explanation, constraints);
		add(explanation);

		validate();
		repaint();
		Main.tileSetScrollpane.validate();
		Main.tileSetScrollpane.repaint();
	}

	private void addButtonList(String script, int row) {
		JButton eventSelectButton = new JButton((row == selectingEventIndex) ? "配置" : "");
		// The flag index is stored as a float and truncated to int for the lookup.
		JButton eventFlagButton = new JButton(Main.valueList.getFlagNote((int) eventSettingList.get(row)[4]));
		JButton eventDisposeButton = new JButton((eventSettingList.get(row)[5] == 0) ? "消去不可" : "消去可");
		JButton eventScriptButton = new JButton(script);
		JButton eventDeleteButton = new JButton("削除");

		eventSelectButton.setPreferredSize(new Dimension(50, 30));
		eventFlagButton.setPreferredSize(new Dimension(150, 30));
		eventDisposeButton.setPreferredSize(new Dimension(70, 30));
		eventScriptButton.setPreferredSize(new Dimension(100, 30));
		eventDeleteButton.setPreferredSize(new Dimension(50, 30));

		eventSelectButton.setMargin(new Insets(0, 0, 0, 0));
		eventFlagButton.setMargin(new Insets(0, 0, 0, 0));
		eventDisposeButton.setMargin(new Insets(0, 0, 0, 0));
		eventScriptButton.setMargin(new Insets(0, 0, 0, 0));
		eventDeleteButton.setMargin(new Insets(0, 0, 0, 0));

		eventScriptButton.setHorizontalAlignment(SwingConstants.LEFT);

		eventSelectButton.addActionListener(this);
		eventFlagButton.addActionListener(this);
		eventDisposeButton.addActionListener(this);
		eventScriptButton.addActionListener(this);
		eventDeleteButton.addActionListener(this);

		eventSelectButtonList.add(eventSelectButton);
		eventFlagButtonList.add(eventFlagButton);
		eventDisposeButtonList.add(eventDisposeButton);
		eventScriptButtonList.add(eventScriptButton);
		eventDeleteButtonList.add(eventDeleteButton);

		// Columns 0 to 4 are select, flag, dispose, script and delete, all in this row.
		constraints.gridy = row;
		constraints.gridx = 0;
		layout.setConstraints(eventSelectButton, constraints);
		constraints.gridx = 1;
		layout.setConstraints(eventFlagButton, constraints);
		constraints.gridx = 2;
		layout.setConstraints(eventDisposeButton, constraints);
		constraints.gridx = 3;
		layout.setConstraints(eventScriptButton, constraints);
		constraints.gridx = 4;
		layout.setConstraints(eventDeleteButton, constraints);

		add(eventSelectButton);
		add(eventFlagButton);
		add(eventDisposeButton);
		add(eventScriptButton);
		add(eventDeleteButton);

	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// While a move target is being picked (mode 6), every click on this panel is ignored and
		// nothing is redrawn.
		if(Main.editMode == 6) return;
		// A row's button is found in exactly one list; the add button is in none, so all five
		// indexes are -1 for it.
		int eventSelectButtonIndex = eventSelectButtonList.indexOf(e.getSource());
		int eventFlagButtonIndex = eventFlagButtonList.indexOf(e.getSource());
		int eventDisposeButtonIndex = eventDisposeButtonList.indexOf(e.getSource());
		int eventScriptButtonIndex = eventScriptButtonList.indexOf(e.getSource());
		int eventDeleteButtonIndex = eventDeleteButtonList.indexOf(e.getSource());
		if (e.getSource() == addButton) {

			// A new event starts as a 1x1 range at tile (0,0) with flag 0, dispose value 0 and
			// script f(0). It becomes selected with find mode off, so the next drag on the map
			// places it.
			eventSettingList.add(new float[] { 0, 0, 1, 1, 0, 0 });
			eventScriptList.add("f(0)");
			isMouseModeFind=false;
			selectingEventIndex = eventSettingList.size() - 1;
		} else if (eventSelectButtonIndex >= 0) {
			// The first click on a row selects it for placing; a second click on the same row
			// opens the position adjustment frame instead.
			if (selectingEventIndex == eventSelectButtonIndex) {
				// 微調整のフレームを開く
				AdjustMentFrame frame = new AdjustMentFrame();
				frame.setVisible(true);
			} else { // index不一致
				selectingEventIndex = eventSelectButtonIndex;
				isMouseModeFind=false;
			}

		} else if (eventFlagButtonIndex >= 0) {
			// The 10 and the row index match what receiveIndex case 10 takes as enquiryType and
			// enquiryIndex when it stores the chosen flag on that row.
			Main.valueList.getFlagIndexFromList(10, eventFlagButtonIndex);

		} else if (eventScriptButtonIndex >= 0) {

			selectingScriptIndex = eventScriptButtonIndex;
			setEventScriptFrame = new SetEventScriptFrame();
			setEventScriptFrame.setVisible(true);

		} else if (eventDisposeButtonIndex >= 0) {
			// 1 - v flips 0 to 1 and 1 to 0; the label changes when drawPanel rebuilds below.
			eventSettingList.get(eventDisposeButtonIndex)[5] = 1 - eventSettingList.get(eventDisposeButtonIndex)[5];
		} else if (eventDeleteButtonIndex >= 0) {
			eventSettingList.remove(eventDeleteButtonIndex);
			eventScriptList.remove(eventDeleteButtonIndex);
			// The selection stays on its row: it ends with that row and moves up past one above.
			if (selectingEventIndex == eventDeleteButtonIndex) {
				selectingEventIndex = -1;
				isMouseModeFind = true;
			} else if (selectingEventIndex > eventDeleteButtonIndex) {
				selectingEventIndex--;
			}
		}

		// The rebuild is needed after adds and deletes, so that the button lists line up with the
		// data rows again.
		drawPanel();
		Main.redrawPane();
	}

	// 移動先マップ上で選択された移動位置を受け取る
	public void receiveTargetPosition(int mapIndex, int cX, int cY) {
		// The test is half-open: with range x=3, w=2, target x 3 or 4 passes and 5 warns. It only
		// warns, and the out-of-range point is still kept.
		moveTargetMapIndex = mapIndex;
		moveTargetX = cX;
		moveTargetY = cY;
		if (moveTargetX < moveTargetRange[0] || moveTargetRange[0] + moveTargetRange[2] <= moveTargetX
				|| moveTargetY < moveTargetRange[1] || moveTargetRange[1] + moveTargetRange[3] <= moveTargetY) {
			JFrame frame = new JFrame();
			JOptionPane.showMessageDialog(frame, "移動先がイベント発生範囲から外れています");
		}
		// Switches back to the map group recorded when the script frame opened and selects tab 3,
		// then refreshes the frame's script text.
		Main.setEditMapIndex(eventEditingMapGroupIndex, 0);
		Main.tabbedPane.setSelectedIndex(3);
		drawPanel();
		setMoveTargetSetting();
	}

	// 編集中のマップ上で選択された戻り位置を受け取る
	public void receiveTargetPosition(int cX, int cY) {
		moveReturnX = cX;
		moveReturnY = cY;
		// The return point is checked against the range of the event whose script is being edited,
		// with the same half-open test; again it only warns.
		float x = eventSettingList.get(selectingScriptIndex)[0];
		float y = eventSettingList.get(selectingScriptIndex)[1];
		float w = eventSettingList.get(selectingScriptIndex)[2];
		float h = eventSettingList.get(selectingScriptIndex)[3];
		if (moveReturnX < x || x + w <= moveReturnX || moveReturnY < y || y + h <= moveReturnY) {
			JFrame frame = new JFrame();
			JOptionPane.showMessageDialog(frame, "戻り位置がイベント発生範囲から外れています");
		}
		setMoveTargetSetting();
	}

	public void receiveIndex(int replyIndex, int enquiryType, int enquiryIndex) {
		// Case 10 sets a row's flag and relabels just that button without a rebuild; case 11 feeds
		// the open script frame, so that frame must already exist.
		switch (enquiryType) {
		case 10:
			eventSettingList.get(enquiryIndex)[4] = replyIndex;
			eventFlagButtonList.get(enquiryIndex).setText(Main.valueList.getFlagNote(replyIndex));
			break;
		case 11:
			flagIndexForScriptSetting = replyIndex;
			setEventScriptFrame.setFlagText();
			break;
		default: // nothingWillHappened
		}

	}

	public void receiveMapCursorPosition(int rangeX1, int rangeY1, int rangeX2, int rangeY2) {
		// Adding 0.5 and truncating rounds the stored x and y, so an event adjusted to x=2.6 is
		// found by a click on tile 3. The first matching event in list order wins; with no match
		// nothing changes.
		if (isMouseModeFind && Main.editMode == 2) { // マップのEvent一覧から探す　座標を+0.5して、すべてのイベント一覧から探す。初めて見つけたらbreak
			int i = 0;
			for (float[] data : eventSettingList) {
				if ((int) (data[0] + 0.5) == rangeX1 && (int)(data[1] + 0.5) == rangeY1) {
					isMouseModeFind = false;
					selectingEventIndex = i;
					break;
				}
				++i;
			}

		} else {
			// 範囲指定時
			int x, y, w, h;
			// Corners are ordered and sizes are inclusive: a drag from tile 5 back to tile 3 gives
			// x=3, w=3.
			if (rangeX1 < rangeX2) {
				x = rangeX1;
				w = rangeX2 - rangeX1 + 1;
			} else {
				x = rangeX2;
				w = rangeX1 - rangeX2 + 1;
			}
			if (rangeY1 < rangeY2) {
				y = rangeY1;
				h = rangeY2 - rangeY1 + 1;
			} else {
				y = rangeY2;
				h = rangeY1 - rangeY2 + 1;
			}

			// In mode 2 this branch runs only with find mode off, i.e. after a row was selected,
			// so selectingEventIndex is a valid row here.
			if (Main.editMode == 2) {
				// 配置モード
				eventSettingList.get(selectingEventIndex)[0] = x;
				eventSettingList.get(selectingEventIndex)[1] = y;
				eventSettingList.get(selectingEventIndex)[2] = w;
				eventSettingList.get(selectingEventIndex)[3] = h;

				// Placing ends the selection and returns the mouse to find mode.
				isMouseModeFind = true;
				selectingEventIndex = -1;

			} else if (Main.editMode == 6) {
				// 移動先選択中。選択した位置を移動先に指定する。
				moveTargetRange[0] = x;
				moveTargetRange[1] = y;
				moveTargetRange[2] = w;
				moveTargetRange[3] = h;
			}

		}
		drawPanel();
		Main.redrawPane();
	}

	private void setMoveTargetSetting() {
		// Needs the script frame to have been opened, because both callers reach it through
		// setEventScriptFrame.
		setEventScriptFrame.setText();
		setEventScriptFrame.toFront();
	}

	public class AdjustMentFrame extends JFrame implements ActionListener {

		GridBagLayout layout;
		GridBagConstraints constraints;

		JTextField textFieldX;
		JTextField textFieldY;
		JButton submitButton;
		JButton cancelButton;
		/**
		 * Field initializers run before the constructor body, so this holds the float[] of the row
		 * selected when the frame is built.
		 */
		float[] event = eventSettingList.get(selectingEventIndex);

		public AdjustMentFrame() {
			setTitle("設置位置微調整");
			setSize(300, 100);
			setLocationRelativeTo(null);
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);

			JLabel labelX = new JLabel("x : ");
			JLabel labelY = new JLabel(", y : ");
			textFieldX = new JTextField(6);
			textFieldY = new JTextField(6);
			// The row selected when the frame opens is the one edited on submit, even if the
			// event is placed on the map meanwhile.
			textFieldX.setText(Float.toString(eventSettingList.get(selectingEventIndex)[0]));
			textFieldY.setText(Float.toString(eventSettingList.get(selectingEventIndex)[1]));
			submitButton = new JButton("決定");
			cancelButton = new JButton("取消");
			submitButton.addActionListener(this);
			cancelButton.addActionListener(this);

			layout = new GridBagLayout();
			setLayout(layout);
			constraints = new GridBagConstraints();
			constraints.gridy = 0;
			constraints.gridx = 0;
			layout.setConstraints(labelX, constraints);
			constraints.gridx = 1;
			layout.setConstraints(textFieldX, constraints);
			constraints.gridx = 2;
			layout.setConstraints(labelY, constraints);
			constraints.gridx = 3;
			layout.setConstraints(textFieldY, constraints);
			constraints.gridy = 1;
			constraints.gridwidth = 2;
			constraints.gridx = 0;
			layout.setConstraints(submitButton, constraints);
			constraints.gridx = 2;
			layout.setConstraints(cancelButton, constraints);

			add(labelX);
			add(labelY);
			add(textFieldX);
			add(textFieldY);
			add(submitButton);
			add(cancelButton);

		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Submit changes only x and y; width and height keep their values.
			if (e.getSource().equals(submitButton)) {
				// Float.parseFloat throws on text that is not a number. Both are read before either
				// is written, so then nothing changes.
				float x = Float.parseFloat(textFieldX.getText()), y = Float.parseFloat(textFieldY.getText());
				event[0] = x;
				event[1] = y;
				dispose();
				Main.redrawPane();
			} else if (e.getSource().equals(cancelButton)) {
				dispose();
			}
		}
	}

	public class SetEventScriptFrame extends JFrame implements ActionListener {

		GridBagLayout layout;
		GridBagConstraints constraints;

		JLabel scriptLabel;
		JTextField scriptField;
		JLabel flagLabel;
		JLabel flagIndexLabel;
		JButton flagButton;
		JLabel moveLabel;
		JButton returnButton;
		JButton targetButton;
		JLabel explanationLabel;
		JButton submitButton;
		JButton cancelButton;
		float targetCenterX;
		float returnCenterX;

		public SetEventScriptFrame() {
			// Remembers the group being edited and clears any earlier return choice each time a
			// script frame opens.
			eventEditingMapGroupIndex = Main.editingMapGroupData.index;
			hasSelectedReturn = false;
			setTitle("イベントスクリプト設定");
			setSize(800, 800);
			setLocationRelativeTo(null);
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			// windowClosed also fires after dispose from submit or cancel, so setEditMode2 runs a
			// second time then.
			addWindowListener(new myListener());

			scriptLabel = new JLabel("スクリプト : ");
			scriptField = new JTextField(50);
			scriptField.setText(eventScriptList.get(selectingScriptIndex));
			flagLabel = new JLabel("フラグインデックス : ");
			// flagIndexForScriptSetting belongs to the panel, so a new frame shows the flag last
			// chosen in any earlier frame.
			flagIndexLabel = new JLabel(Integer.toString(flagIndexForScriptSetting));
			flagButton = new JButton(Main.valueList.getFlagNote(flagIndexForScriptSetting));
			moveLabel = new JLabel("移動イベント > ");
			returnButton = new JButton("戻り位置");
			targetButton = new JButton("移動先");
			submitButton = new JButton("決定");
			cancelButton = new JButton("取消");
			flagButton.addActionListener(this);
			returnButton.addActionListener(this);
			targetButton.addActionListener(this);
			submitButton.addActionListener(this);
			cancelButton.addActionListener(this);

			// explanation
			explanationLabel = new JLabel(
					"<html><br>テキストボックスにイベントスクリプトを入力してください。<br><br>フラグインデックスを確認したい場合は、フラグ内容が記載されているボタンをクリックして下さい。<br>"
					+ "<br>ステージ間相互移動イベントの場合、「戻り位置」ボタンをクリック後、移動先からの戻り位置をマップ上で左クリックして下さい。<br>"
					+ "また、「移動先」ボタンをクリックし、移動先マップ上でイベント発生範囲を右ドラッグで設定し、移動位置を左クリックした下さい。<br>移動先マップにイベントが追加されます。"
					+ "<br><br>■i(数値){実行文1}{実行文2}<br>gameFlag[数値]がtrueであれば実行文1を、falseであれば実行文2を実行する<br>■m(数値)<br>ゲームを一時停止し、メッセージウィンドウで数値のリソースidの文字列を表示する<br>"
					+ "■f(数値)<br>gameFlag[数値]をtrueにする<br>■j(数値)<br>gameFlag[数値]をfalseにする" 
					+ "<br>■n(数値i)<br>ArrayList objectArrayのインデックス番号数値iの注連縄が解けるアニメーションを実施" + 
					"<br>■x(数値x)<br>プレイヤーを現在の座標からx座標数値xまで移動する。間に移動できないタイルがあると無限ループするので注意" + 
					"<br>■y(数値)<br>ゲームを一時停止し、Yes/Noダイアログを表示する。質問内容は数値のidで管理する" + 
					"<br>■b(数値)<br>ボス登場。魔物の種類は数値" + 
					"<br>■c(数値s,数値x,数値y)<br>カメラを数値sの速度で、座標(数値x,数値y)にす移動。数値x、数値yが-1の場合は、移動無し" + 
					"<br>■e(数値)<br>特殊イベント。イベントの種類は数値<br>■t(数値)<br>宝箱を開けてアイテムを入手。");
			explanationLabel.setForeground(Color.GRAY);

			// layout
			layout = new GridBagLayout();
			setLayout(layout);
			constraints = new GridBagConstraints();
			constraints.anchor = GridBagConstraints.WEST;
			constraints.gridx = 0;
			constraints.gridy = 0;
			layout.setConstraints(scriptLabel, constraints);
			constraints.gridy = 1;
			layout.setConstraints(flagLabel, constraints);
			constraints.gridy = 2;
			layout.setConstraints(moveLabel, constraints);
			constraints.gridx = 1;
			constraints.gridy = 1;
			layout.setConstraints(flagIndexLabel, constraints);
			constraints.gridy = 2;
			layout.setConstraints(returnButton, constraints);
			constraints.gridy = 3;
			layout.setConstraints(submitButton, constraints);
			constraints.gridx = 2;
			constraints.gridy = 1;
			layout.setConstraints(flagButton, constraints);
			constraints.gridy = 2;
			layout.setConstraints(targetButton, constraints);
			constraints.gridy = 3;
			layout.setConstraints(cancelButton, constraints);
			constraints.gridwidth = 2;
			constraints.gridy = 0;
			constraints.gridx = 1;
			// The script field spans columns 1 and 2 beside its label, and the explanation below
			// spans all three columns.
			layout.setConstraints(scriptField, constraints);
			constraints.gridwidth = 3;
			constraints.gridx = 0;
			constraints.gridy = 4;
			layout.setConstraints(explanationLabel, constraints);

			add(scriptLabel);
			add(flagLabel);
			add(flagIndexLabel);
			add(moveLabel);
			add(returnButton);
			add(submitButton);
			add(scriptField);
			add(flagButton);
			add(targetButton);
			add(cancelButton);
			add(explanationLabel);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			if (e.getSource().equals(flagButton)) { // フラグ一覧からフラグインデックスを選ぶ
				// Enquiry type 11 routes the chosen flag to receiveIndex, which updates this frame
				// through setFlagText.
				Main.valueList.getFlagIndexFromList(11, 0);
			} else if (e.getSource().equals(returnButton)) {
				// 戻り位置選択中(移動イベントの戻り位置を決めている)
				moveLabel.setText("戻り位置選択中");
				// All tabs are disabled while a return point is picked on the current map. They
				// are re-enabled only by setEditMode2.
				Main.editMode = 7;
				hasSelectedReturn = true;
				for (int i = 0; i < Main.tabbedPane.getTabCount(); i++)
					Main.tabbedPane.setEnabledAt(i, false);
			} else if (e.getSource().equals(targetButton)) {
				// 移動先選択中(移動イベントの到着地点を決めている)
				moveLabel.setText("移動先選択中");
				// Only tab 0 stays enabled while the move target is picked; the panel ignores
				// clicks until setEditMode2 runs.
				Main.editMode = 6;
				Main.tabbedPane.setSelectedIndex(0);
				for (int i = 1; i < Main.tabbedPane.getTabCount(); i++)
					Main.tabbedPane.setEnabledAt(i, false);
			} else if (e.getSource().equals(submitButton)) {
				// The script button is relabelled directly, without a rebuild, because no row is
				// added or removed.
				eventScriptList.set(selectingScriptIndex, scriptField.getText());
				eventScriptButtonList.get(selectingScriptIndex).setText(eventScriptList.get(selectingScriptIndex));
				// 戻り位置が選択されていれば、移動先マップに戻り用のイベントを追加する
				if (hasSelectedReturn) {
					// The return event copies the target range plus this event's flag and dispose
					// values. Its script names this group as index+1, targetCenterX in pixels
					// (range x=4, w=3 gives centre 5, so 80), the return tile and the facing.
					// targetCenterX is set only by setText.
					Main.mapGroupDataList.get(moveTargetMapIndex).eventSettingList.add(new float[] { moveTargetRange[0],
							moveTargetRange[1], moveTargetRange[2], moveTargetRange[3],
							eventSettingList.get(selectingScriptIndex)[4], eventSettingList.get(selectingScriptIndex)[5] });
					Main.mapGroupDataList.get(moveTargetMapIndex).eventScriptList.add("s(" + (Main.editingMapGroupData.index + 1)
							+ "," + (int) (targetCenterX * 16) + "," + moveReturnX + "," + moveReturnY + ","
							+ leftOrRight(moveReturnX, returnCenterX) + ")");
				}
				setEditMode2();
				dispose();
				Main.isRangeSelecting = false;
			} else if (e.getSource().equals(cancelButton)) {
				setEditMode2();
				dispose();
				Main.isRangeSelecting = false;
			}
		}

		public void setFlagText() {
			flagIndexLabel.setText(Integer.toString(flagIndexForScriptSetting));
			flagButton.setText(Main.valueList.getFlagNote(flagIndexForScriptSetting));
		}

		// target Range moveTargetRange x,y,w,h
		public void setText() { // スクリプト指定モードの時
			// Centres are in tiles and scaled by 16 to pixels: an event at x=2, w=4 has centre
			// 3.5, written as 56. A target x of 3 is left of 3.5, so the last argument is 0.
			returnCenterX = centerX(eventSettingList.get(selectingScriptIndex)[0], eventSettingList.get(selectingScriptIndex)[2]);
			targetCenterX = centerX(moveTargetRange[0], moveTargetRange[2]);
			scriptField.setText("s(" + (moveTargetMapIndex + 1) + "," + (int)(returnCenterX * 16) + "," + moveTargetX + "," + moveTargetY
					+ "," + leftOrRight(moveTargetX, targetCenterX) + ")"); // tile→pix 0→←, 1→→
			moveLabel.setText("移動イベント > ");
		}

		private float centerX(float x, float width) {
			// Centre of the covered tiles: x=2, w=3 gives 3, the middle tile; w=4 gives 3.5,
			// between two tiles.
			return x + (width - 1) / 2;
		}

		private int leftOrRight(int x, float centerX) {
			// 0 when x is left of the centre, otherwise 1, so a point exactly on the centre counts
			// as right.
			return (x < centerX ? 0 : 1);
		}

		public class myListener extends WindowAdapter {
			// スクリプト指定ダイアログ後処理
			@Override
			public void windowClosed(WindowEvent e) {
				setEditMode2();
			}
		}

	}

	private void setEditMode2() {
		// Undoes modes 6 and 7: editing returns to mode 2, range selection is cleared and every
		// tab is enabled again.
		Main.editMode = 2;
		Main.isRangeSelecting = false;
		for (int i = 0; i < Main.tabbedPane.getTabCount(); i++)
			Main.tabbedPane.setEnabledAt(i, true);
	}

}
