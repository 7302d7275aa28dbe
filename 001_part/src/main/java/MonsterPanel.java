/*
 * Lists the monster entries of the map group being edited as rows of buttons, and edits them
 * through those buttons and through clicks on the map. drawPanel rebuilds every row from
 * Main.editingMapGroupData.monsterSettingList, whose float arrays hold the type index at [0] and
 * the x and y cell at [1] and [2]. actionPerformed and receiveMapCursorPosition change the list
 * and the selection, then call drawPanel so the labels follow. receiveIndex writes a chosen type
 * back into one row, and the inner dialog sets exact, possibly fractional, coordinates for the
 * selected row.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class MonsterPanel extends JPanel implements ActionListener {

	/**
	 * One layout and one constraints object serve every rebuild; GridBagLayout.setConstraints
	 * keeps its own copy, so changing gridx between buttons does not move the ones already set.
	 */
	GridBagLayout layout;
	GridBagConstraints constraints;
	JButton addButton;
	/**
	 * The three button lists run parallel to monsterSettingList: index i in each belongs to entry
	 * i, which is how actionPerformed turns a click source into a row.
	 */
	ArrayList<JButton> monsterSelectButtonList = new ArrayList<JButton>();
	ArrayList<JButton> monsterTypeButtonList = new ArrayList<JButton>();
	ArrayList<JButton> monsterDeleteButtonList = new ArrayList<JButton>();
	/**
	 * Holds the same list object as the map group, so adding, removing or writing here edits the
	 * map data itself; reassigned on each drawPanel.
	 */
	ArrayList<float[]> monsterSettingList;
	/**
	 * True means the next map click looks for an entry at that cell; false means the next map
	 * click moves the selected entry there.
	 */
	Boolean isMouseModeFind = true;
	/**
	 * Row shown as selected, or -1 for none; a map click outside find mode writes into this row,
	 * so it has to be a valid index then.
	 */
	int selectingMonsterIndex = -1;

	public MonsterPanel(){
		layout = new GridBagLayout();
		this.setLayout(layout);
	}

	/**
	 * Does nothing until Main.editingMapData is set. Otherwise it drops every component and
	 * rebuilds: entries at gridy 0 to n-1, the add button at n, the explanation at n+1. With two
	 * entries, rows 0 and 1 hold buttons, the add button sits on row 2 and the text on row 3.
	 */
	public void drawPanel() {
		if (Main.editingMapData != null) {
			// addButtonList appends, so the lists must be emptied first; old buttons left at the
			// front would shift every click to the wrong row.
			monsterSelectButtonList.clear();
			monsterTypeButtonList.clear();
			monsterDeleteButtonList.clear();

			monsterSettingList = Main.editingMapGroupData.monsterSettingList;

			this.removeAll();
			constraints = new GridBagConstraints();
			constraints.anchor = GridBagConstraints.NORTHWEST;

			int row = 0;
			// The type slot is cast to int to look up its name, so only its whole part counts.
			for (float settingData[] : monsterSettingList) {
				addButtonList(
					Main.valueList.getMonsterName((int)settingData[0]),
					row
				);
				row++;
			}

			addButton = new JButton("追加");
			addButton.addActionListener(this);
			addButton.setPreferredSize(new Dimension(50, 30));
			addButton.setMargin(new Insets(0, 0, 0, 0));
			// gridwidth is still 1 here; only the explanation widens it, after every button is
			// placed.
			constraints.gridy = row;
			constraints.gridx = 0;
			layout.setConstraints(addButton, constraints);
			this.add(addButton);

			JLabel explanation = new JLabel("<html>左のボタンをクリック、またはマップ上のモンスターをクリックすると「配置」と表示されます。<br>"
					+ "その状態でマップ上をクリックすると、その位置にモンスターが配置されます。<br>"
					+ "また、再度ボタンをクリックすると、配置位置の微調整ができます。");
			explanation.setForeground(Color.GRAY);
			// weighty 1 hands all spare height to the last row, and with the NORTHWEST anchor the
			// button rows stay packed at the top. gridwidth 3 spans the select, type and delete
			// columns.
			constraints.weighty = 1;
			constraints.gridwidth = 3;
			constraints.gridy = row + 1;
			constraints.gridx = 0;
			layout.setConstraints(explanation, constraints);
			this.add(explanation);

			this.validate();
			this.repaint();
			Main.tileSetScrollpane.validate();
			Main.tileSetScrollpane.repaint();
		}
	}

	/**
	 * Builds the three buttons for one entry in columns 0 to 2 of the given row. The select button
	 * is labelled only when the row equals selectingMonsterIndex, so a selection change shows only
	 * after drawPanel runs again.
	 */
	private void addButtonList(String type, int row) {
		JButton monsterSelectButton, monsterTypeButton, monsterDeleteButton;
		monsterSelectButton = new JButton((row == selectingMonsterIndex) ? "配置" : "");
		monsterTypeButton = new JButton(type);
		monsterDeleteButton = new JButton("削除");
		monsterSelectButton.setPreferredSize(new Dimension(50, 30));
		monsterTypeButton.setPreferredSize(new Dimension(150, 30));
		monsterDeleteButton.setPreferredSize(new Dimension(50, 30));
		monsterSelectButton.setMargin(new Insets(0, 0, 0, 0));
		monsterTypeButton.setMargin(new Insets(0, 0, 0, 0));
		monsterDeleteButton.setMargin(new Insets(0, 0, 0, 0));
		monsterTypeButton.setHorizontalAlignment(SwingConstants.LEFT);

		// Every button reports to this panel; actionPerformed tells them apart by finding the
		// source in the lists filled just below.
		monsterSelectButton.addActionListener(this);
		monsterTypeButton.addActionListener(this);
		monsterDeleteButton.addActionListener(this);

		monsterSelectButtonList.add(monsterSelectButton);
		monsterTypeButtonList.add(monsterTypeButton);
		monsterDeleteButtonList.add(monsterDeleteButton);

		constraints.gridy = row;
		constraints.gridx = 0;
		layout.setConstraints(monsterSelectButton, constraints);
		constraints.gridx = 1;
		layout.setConstraints(monsterTypeButton, constraints);
		constraints.gridx = 2;
		layout.setConstraints(monsterDeleteButton, constraints);

		this.add(monsterSelectButton);
		this.add(monsterTypeButton);
		this.add(monsterDeleteButton);
	}

	/**
	 * Finds which list holds the clicked button and acts on that row, then rebuilds. The add
	 * button is in none of the lists, so all three indexes are -1 for it. A new entry starts as
	 * type 0 at cell (0, 0) with -1 in its fourth slot, and is selected at once so the next map
	 * click places it.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		int monsterSelectButtonIndex, monsterTypeButtonIndex, monsterDeleteButtonIndex;

		monsterSelectButtonIndex = monsterSelectButtonList.indexOf(e.getSource());
		monsterTypeButtonIndex = monsterTypeButtonList.indexOf(e.getSource());
		monsterDeleteButtonIndex = monsterDeleteButtonList.indexOf(e.getSource());

		if (e.getSource() == addButton) {
			monsterSettingList.add(new float[] {0, 0, 0, -1});
			isMouseModeFind = false;
			selectingMonsterIndex = monsterSettingList.size() - 1;

		} else if (monsterSelectButtonIndex >= 0) {
			// A second click on the row that is already selected opens the fine-tuning dialog
			// instead of selecting again.
			if (selectingMonsterIndex == monsterSelectButtonIndex) {
				AdjustMentFrame frame = new AdjustMentFrame();
				frame.setVisible(true);

			} else {
				selectingMonsterIndex = monsterSelectButtonIndex;
				isMouseModeFind = false;
			}

		} else if (monsterTypeButtonIndex >= 0) {
			// The 2 passed here is the enquiry type that receiveIndex handles by writing the reply
			// into this row's type slot.
			Main.valueList.getMonsterIndexFromList(2, monsterTypeButtonIndex);

		} else if (monsterDeleteButtonIndex >= 0) {
			monsterSettingList.remove(monsterDeleteButtonIndex);
			// The selection stays on its row: it ends with that row and moves up past one above.
			if (selectingMonsterIndex == monsterDeleteButtonIndex) {
				selectingMonsterIndex = -1;
				isMouseModeFind = true;
			} else if (selectingMonsterIndex > monsterDeleteButtonIndex) {
				// For example, with row 4 selected, deleting row 2 leaves the same entry selected
				// at index 3.
				selectingMonsterIndex--;
			}
		}

		// Runs after every branch, even when the source matched no row, so the panel always
		// reflects the current list and selection.
		drawPanel();
		Main.redrawPane();
	}

	/**
	 * enquiryIndex picks the row in both monsterSettingList and monsterTypeButtonList, which
	 * drawPanel builds to the same length; types other than 2 are ignored. The button text is set
	 * in place, so no rebuild is needed.
	 */
	public void receiveIndex(int replyIndex, int enquiryType, int enquiryIndex) {
		switch (enquiryType) {
		case 2:	// monsters
			monsterSettingList.get(enquiryIndex)[0] = replyIndex;
			monsterTypeButtonList.get(enquiryIndex).setText(Main.valueList.getMonsterName(replyIndex));
			break;
		}
	}

	/**
	 * In find mode, selects the first entry whose rounded position equals the clicked cell and
	 * leaves everything unchanged if none matches. Outside find mode, moves the selected entry to
	 * the cell and returns to find mode with nothing selected.
	 */
	public void receiveMapCursorPosition(int cursorX, int cursorY) {
		if (isMouseModeFind) {
			int i = 0;
			for (float data[] : monsterSettingList) {
				// Adding 0.5 before the int cast rounds non-negative positions to the nearest
				// cell: 3.4 matches cell 3, 3.6 matches cell 4.
				if ((int)(data[1] + 0.5) == cursorX && (int)(data[2] + 0.5) == cursorY) {
					isMouseModeFind = false;
					selectingMonsterIndex = i;
				break;
				}
				i++;
			}

		} else {
			// Map clicks store whole cell numbers; fractional positions come only from the dialog.
			monsterSettingList.get(selectingMonsterIndex)[1] = cursorX;
			monsterSettingList.get(selectingMonsterIndex)[2] = cursorY;
			isMouseModeFind = true;
			selectingMonsterIndex = -1;
		}

		drawPanel();
	}

	/**
	 * A dialog for typing exact x and y of the selected monster. It keeps the row selected when it
	 * opens, so placing another monster on the map meanwhile does not change which one it edits.
	 */
	public class AdjustMentFrame extends JFrame implements ActionListener {
		GridBagLayout layout;
		GridBagConstraints constraints;
		JTextField textFieldX, textFieldY;
		JButton submitButton, cancelButton;
		/**
		 * Field initializers run before the constructor body, so this array is fetched as soon as
		 * the dialog object is created.
		 */
		float[] monster = monsterSettingList.get(selectingMonsterIndex);

		public AdjustMentFrame() {
			this.setTitle("設置位置微調整");
			this.setSize(300, 100);
			this.setLocationRelativeTo(null);
			// Closing the window disposes it without writing anything, the same as the cancel
			// button.
			this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);

			JLabel labelX, labelY;
			labelX = new JLabel("x : ");
			labelY = new JLabel(", y : ");
			textFieldX = new JTextField(6);
			textFieldY = new JTextField(6);
			// Float.toString shows a stored whole cell with a decimal, so 3 appears as 3.0, which
			// parseFloat reads back unchanged.
			textFieldX.setText(Float.toString(monsterSettingList.get(selectingMonsterIndex)[1]));
			textFieldY.setText(Float.toString(monsterSettingList.get(selectingMonsterIndex)[2]));

			submitButton = new JButton("決定");
			cancelButton = new JButton("取消");
			submitButton.addActionListener(this);
			cancelButton.addActionListener(this);

			layout = new GridBagLayout();
			this.setLayout(layout);
			constraints = new GridBagConstraints();

			// Row 0 holds label, field, label, field in columns 0 to 3; row 1 gives each button
			// two columns. Placement follows these constraints, not the order of the add calls
			// below.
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

			this.add(labelX);
			this.add(labelY);
			this.add(textFieldX);
			this.add(textFieldY);
			this.add(submitButton);
			this.add(cancelButton);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			if (e.getSource().equals(submitButton)) {
				// Text that is not a number makes parseFloat throw NumberFormatException. Both are
				// read before either is written, so then nothing changes and the frame stays open.
				float x = Float.parseFloat(textFieldX.getText()), y = Float.parseFloat(textFieldY.getText());
				// Writes into the array held by the list, so the map data changes without a panel
				// rebuild. Fractions are kept: 3.5 typed here is later matched by map clicks on
				// cell 4.
				monster[1] = x;
				monster[2] = y;
				this.dispose();
				Main.redrawPane();

			} else if (e.getSource().equals(cancelButton)) {
				this.dispose();
			}
		}
	}
}
