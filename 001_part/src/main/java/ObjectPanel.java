/*
 * Lists the object entries of the map group being edited as rows of buttons, and edits them
 * through those buttons and through map clicks. Each entry is a float array with the object type
 * at [0], the x and y cell at [1] and [2], and a flag index at [3]. drawPanel rebuilds the rows
 * from Main.editingMapGroupData.objectSettingList; actionPerformed and receiveMapCursorPosition
 * change the list or the selection and then rebuild. receiveIndex writes a chosen type or flag
 * back into one row, and the inner dialog sets exact coordinates for the selected row.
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

public class ObjectPanel extends JPanel implements ActionListener {

	/**
	 * Shared by every rebuild; setConstraints stores a copy, so one constraints object can be
	 * moved from cell to cell.
	 */
	GridBagLayout layout;
	GridBagConstraints constraints;
	JButton addButton;
	/**
	 * The four button lists stay parallel to objectSettingList, so a button's position in its list
	 * is the index of the entry it edits.
	 */
	ArrayList<JButton> objectSelectButtonList = new ArrayList<JButton>();
	ArrayList<JButton> objectTypeButtonList = new ArrayList<JButton>();
	ArrayList<JButton> objectFlagButtonList = new ArrayList<JButton>();
	ArrayList<JButton> objectDeleteButtonList = new ArrayList<JButton>();
	/**
	 * The map group's own list, so every change made through this panel is a change to the map
	 * data.
	 */
	ArrayList<float[]> objectSettingList;
	/**
	 * True: a map click searches for an entry at that cell. False: a map click places the selected
	 * entry there.
	 */
	Boolean isMouseModeFind = true;
	/**
	 * Selected row or -1; outside find mode a map click writes into this row, so it has to be
	 * valid whenever isMouseModeFind is false.
	 */
	int selectingObjectIndex = -1;

	public ObjectPanel(){
		layout = new GridBagLayout();
		this.setLayout(layout);
	}

	/**
	 * Skips everything while Main.editingMapData is null. Otherwise it clears all components and
	 * rebuilds four columns per entry, then puts the add button on the row after the last entry
	 * and the explanation one row further down. With no entries, the add button lands on row 0 and
	 * the text on row 1.
	 */
	public void drawPanel() {
		if (Main.editingMapData != null) {
			// Emptied first because addButtonList appends; stale buttons at the front would make
			// each click index the wrong entry.
			objectSelectButtonList.clear();
			objectTypeButtonList.clear();
			objectFlagButtonList.clear();
			objectDeleteButtonList.clear();

			objectSettingList = Main.editingMapGroupData.objectSettingList;

			this.removeAll();
			constraints = new GridBagConstraints();
			constraints.anchor = GridBagConstraints.NORTHWEST;

			int row = 0;
			// Type and flag slots are cast to int for their name lookups, so a fractional value
			// counts by its whole part; the -1 given to new entries is passed to getFlagNote as
			// is.
			for (float settingData[] : objectSettingList) {
				addButtonList(
					Main.valueList.getObjectName((int)settingData[0]),
					Main.valueList.getFlagNote((int)settingData[3]),
					row
				);
				row++;
			}

			addButton = new JButton("追加");
			addButton.addActionListener(this);
			addButton.setPreferredSize(new Dimension(50, 30));
			addButton.setMargin(new Insets(0, 0, 0, 0));
			// Still gridwidth 1 at this point, since only the explanation below widens it.
			constraints.gridy = row;
			constraints.gridx = 0;
			layout.setConstraints(addButton, constraints);
			this.add(addButton);

			JLabel explanation = new JLabel("<html>左のボタンをクリック、またはマップ上のオブジェクトをクリックすると「配置」と表示されます。<br>"
					+ "その状態でマップ上をクリックすると、その位置にオブジェクトが配置されます。<br>"
					+ "また、再度ボタンをクリックすると、配置位置の微調整ができます。");
			explanation.setForeground(Color.GRAY);
			// weighty 1 gives the explanation row all leftover height, so with the NORTHWEST
			// anchor the rows above stay at the top; gridwidth 4 spans all four button columns.
			constraints.weighty = 1;
			constraints.gridwidth = 4;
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
	 * Creates the select, type, flag and delete buttons for one entry and places them in columns 0
	 * to 3 of that row. Only the row equal to selectingObjectIndex gets a label on its select
	 * button, so drawPanel has to run again for a new selection to show.
	 */
	private void addButtonList(String type, String flag, int row) {
		JButton objectSelectButton, objectTypeButton, objectFlagButton, objectDeleteButton;
		objectSelectButton = new JButton((row == selectingObjectIndex) ? "配置" : "");
		objectTypeButton = new JButton(type);
		objectFlagButton = new JButton(flag);
		objectDeleteButton = new JButton("削除");
		objectSelectButton.setPreferredSize(new Dimension(50, 30));
		objectTypeButton.setPreferredSize(new Dimension(150, 30));
		objectFlagButton.setPreferredSize(new Dimension(300, 30));
		objectDeleteButton.setPreferredSize(new Dimension(50, 30));
		objectSelectButton.setMargin(new Insets(0, 0, 0, 0));
		objectTypeButton.setMargin(new Insets(0, 0, 0, 0));
		objectFlagButton.setMargin(new Insets(0, 0, 0, 0));
		objectDeleteButton.setMargin(new Insets(0, 0, 0, 0));
		objectTypeButton.setHorizontalAlignment(SwingConstants.LEFT);
		objectFlagButton.setHorizontalAlignment(SwingConstants.LEFT);

		// All four report to this panel; actionPerformed identifies the row by looking the source
		// up in the lists filled next.
		objectSelectButton.addActionListener(this);
		objectTypeButton.addActionListener(this);
		objectFlagButton.addActionListener(this);
		objectDeleteButton.addActionListener(this);

		objectSelectButtonList.add(objectSelectButton);
		objectTypeButtonList.add(objectTypeButton);
		objectFlagButtonList.add(objectFlagButton);
		objectDeleteButtonList.add(objectDeleteButton);

		constraints.gridy = row;
		constraints.gridx = 0;
		layout.setConstraints(objectSelectButton, constraints);
		constraints.gridx = 1;
		layout.setConstraints(objectTypeButton, constraints);
		constraints.gridx = 2;
		layout.setConstraints(objectFlagButton, constraints);
		constraints.gridx = 3;
		layout.setConstraints(objectDeleteButton, constraints);

		this.add(objectSelectButton);
		this.add(objectTypeButton);
		this.add(objectFlagButton);
		this.add(objectDeleteButton);
	}

	/**
	 * Looks the clicked button up in each list and acts on the row it belongs to, then rebuilds.
	 * The add button belongs to no list, so every index is -1 for it. A new entry starts as type 0
	 * at cell (0, 0) with flag -1 and is selected, so the next map click places it.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		int objectSelectButtonIndex, objectTypeButtonIndex, objectFlagButtonIndex, objectDeleteButtonIndex;

		objectSelectButtonIndex = objectSelectButtonList.indexOf(e.getSource());
		objectTypeButtonIndex = objectTypeButtonList.indexOf(e.getSource());
		objectFlagButtonIndex = objectFlagButtonList.indexOf(e.getSource());
		objectDeleteButtonIndex = objectDeleteButtonList.indexOf(e.getSource());

		if (e.getSource() == addButton) {
			objectSettingList.add(new float[] {0, 0, 0, -1});
			isMouseModeFind = false;
			selectingObjectIndex = objectSettingList.size() - 1;

		} else if (objectSelectButtonIndex >= 0) {
			// Clicking the select button of the row already selected opens the fine-tuning dialog
			// instead.
			if (selectingObjectIndex == objectSelectButtonIndex) {
				AdjustMentFrame frame = new AdjustMentFrame();
				frame.setVisible(true);

			} else {
				selectingObjectIndex = objectSelectButtonIndex;
				isMouseModeFind = false;
			}

		} else if (objectTypeButtonIndex >= 0) {
			// Enquiry type 0 matches the case in receiveIndex that writes the reply into this
			// row's type slot.
			Main.valueList.getObjectIndexFromList(0, objectTypeButtonIndex);

		} else if (objectFlagButtonIndex >= 0) {
			// Enquiry type 1 matches the case in receiveIndex that writes the reply into this
			// row's flag slot at [3].
			Main.valueList.getFlagIndexFromList(1, objectFlagButtonIndex);

		} else if (objectDeleteButtonIndex >= 0) {
			objectSettingList.remove(objectDeleteButtonIndex);
			// The selection stays on its row: it ends with that row and moves up past one above.
			if (selectingObjectIndex == objectDeleteButtonIndex) {
				selectingObjectIndex = -1;
				isMouseModeFind = true;
			} else if (selectingObjectIndex > objectDeleteButtonIndex) {
				// For example, with row 3 selected, deleting row 0 keeps the same entry selected,
				// now at index 2.
				selectingObjectIndex--;
			}
		}

		// Reached after every branch, so the rows are rebuilt even when the click matched nothing.
		drawPanel();
		Main.redrawPane();
	}

	/**
	 * enquiryIndex must be a row of both objectSettingList and the matching button list, which
	 * drawPanel builds together. Type 0 sets the object slot, type 1 the flag slot, and any other
	 * type is ignored; the button text is updated in place without a rebuild.
	 */
	public void receiveIndex(int replyIndex, int enquiryType, int enquiryIndex) {
		switch (enquiryType) {
		case 0:	// objects
			objectSettingList.get(enquiryIndex)[0] = replyIndex;
			objectTypeButtonList.get(enquiryIndex).setText(Main.valueList.getObjectName(replyIndex));
			break;
		case 1:	// flags
			objectSettingList.get(enquiryIndex)[3] = replyIndex;
			objectFlagButtonList.get(enquiryIndex).setText(Main.valueList.getFlagNote(replyIndex));
			break;
		}
	}

	/**
	 * Find mode selects the first entry whose rounded position is the clicked cell and changes
	 * nothing when none matches. Place mode moves the selected entry to the cell, clears the
	 * selection and goes back to find mode.
	 */
	public void receiveMapCursorPosition(int cursorX, int cursorY) {
		if (isMouseModeFind) {
			int i = 0;
			for (float data[] : objectSettingList) {
				// The +0.5 and int cast round a non-negative position to its nearest cell, so an
				// entry at 2.5 is found by a click on cell 3.
				if ((int)(data[1] + 0.5) == cursorX && (int)(data[2] + 0.5) == cursorY) {
					isMouseModeFind = false;
					selectingObjectIndex = i;
				break;
				}
				i++;
			}

		} else {
			// Stores whole cell numbers; only the dialog can set a fraction.
			objectSettingList.get(selectingObjectIndex)[1] = cursorX;
			objectSettingList.get(selectingObjectIndex)[2] = cursorY;
			isMouseModeFind = true;
			selectingObjectIndex = -1;
		}

		drawPanel();
	}

	/**
	 * A dialog for typing exact x and y of the selected object. It keeps the row selected when it
	 * opens, so placing another object on the map meanwhile does not change which one it edits.
	 */
	public class AdjustMentFrame extends JFrame implements ActionListener {
		GridBagLayout layout;
		GridBagConstraints constraints;
		JTextField textFieldX, textFieldY;
		JButton submitButton, cancelButton;
		/**
		 * Initialized before the constructor body runs, so it holds the entry selected at the
		 * moment the dialog is created.
		 */
		float[] object = objectSettingList.get(selectingObjectIndex);

		public AdjustMentFrame() {
			this.setTitle("設置位置微調整");
			this.setSize(300, 100);
			this.setLocationRelativeTo(null);
			// Closing the window throws the dialog away without writing, like cancel.
			this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);

			JLabel labelX, labelY;
			labelX = new JLabel("x : ");
			labelY = new JLabel(", y : ");
			textFieldX = new JTextField(6);
			textFieldY = new JTextField(6);
			// A stored whole cell such as 7 is shown as 7.0, which parses back to the same value
			// if submitted untouched.
			textFieldX.setText(Float.toString(objectSettingList.get(selectingObjectIndex)[1]));
			textFieldY.setText(Float.toString(objectSettingList.get(selectingObjectIndex)[2]));

			submitButton = new JButton("決定");
			cancelButton = new JButton("取消");
			submitButton.addActionListener(this);
			cancelButton.addActionListener(this);

			layout = new GridBagLayout();
			this.setLayout(layout);
			constraints = new GridBagConstraints();

			// Labels and fields fill columns 0 to 3 of row 0, and each button spans two columns of
			// row 1; these constraints decide placement regardless of add order.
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
				// The array is the list's own element, so the map data changes at once; keeping
				// fractions means 4.4 typed here is found by a map click on cell 4.
				object[1] = x;
				object[2] = y;
				this.dispose();
				Main.redrawPane();

			} else if (e.getSource().equals(cancelButton)) {
				this.dispose();
			}
		}
	}
}
