/*
 * Lists the block placements of the map group being edited as rows of select, type and delete
 * buttons, and ties them to clicks on the map. Each entry of blockSettingList is a float array:
 * element 0 is a block type id, and elements 1 and 2 are a map position. Two fields form a small
 * mode. While isMouseModeFind is true, a map click picks the block under the cursor; otherwise
 * selectingBlockIndex names the row that the next map click moves, which receiveMapCursorPosition
 * carries out. Button clicks and map clicks end with drawPanel rebuilding all rows from the list.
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

public class BlockPanel extends JPanel implements ActionListener{

	GridBagLayout			layout;
	GridBagConstraints		constraints;
	
	JButton					addButton;
	/**
	 * The three lists are parallel: entry n of each is a button of row n, and actionPerformed
	 * finds the row with indexOf on the event source.
	 */
	ArrayList<JButton>		blockSelectButtonList = new ArrayList<JButton>();
	ArrayList<JButton>		blockTypeButtonList = new ArrayList<JButton>();
	ArrayList<JButton>		blockDeleteButtonList = new ArrayList<JButton>();

	
	/**
	 * drawPanel points this field at the editing group's own list, so adds, removes and edits
	 * change that group directly.
	 */
	ArrayList<float[]>		blockSettingList;
	Boolean					isMouseModeFind = true;
	/**
	 * In this class it is -1 whenever isMouseModeFind is true and a row index otherwise. Each path
	 * that changes one of the two fields sets the other with it.
	 */
	int						selectingBlockIndex = -1;
	
	
	public BlockPanel(){
		super();
		
		layout = new GridBagLayout();
		
		this.setLayout(layout);
	}
	
	/**
	 * Does nothing until a map is being edited. The button lists are cleared before re-adding so
	 * that row numbers match list indexes again.
	 */
	public void drawPanel(){
		if(Main.editingMapData != null){
			blockSelectButtonList.clear();
			blockTypeButtonList.clear();
			blockDeleteButtonList.clear();
			
			this.blockSettingList = Main.editingMapGroupData.blockSettingList;
			
			this.removeAll();
			
			constraints = new GridBagConstraints();
			constraints.anchor = GridBagConstraints.NORTHWEST;
			
			int	i = 0;
			for(float[] settingData: this.blockSettingList){
				this.addButtonList(
					Main.valueList.getBlockName((int)settingData[0]),
					i
				);
				i++;
			}
			
			this.addButton = new JButton("追加");
			this.addButton.addActionListener(this);
			this.addButton.setPreferredSize(new Dimension(50, 30));
			this.addButton.setMargin(new Insets(0, 0, 0, 0));
			// The add button takes the row after the last block and the explanation the row after
			// that. The explanation's weighty 1 absorbs the spare height, which keeps the rows at
			// the top.
			constraints.gridy = i;
			constraints.gridx = 0;
			layout.setConstraints(addButton, constraints);
			this.add(addButton);
			
			JLabel		explanation = new JLabel("<html>左のボタンをクリック、またはマップ上のブロックをクリックすると「配置」と表示されます。<br>その状態でマップ上をクリックすると、その位置にブロックが配置されます。<br>また、再度ボタンをクリックすると、配置位置の微調整ができます。");
			explanation.setForeground(Color.GRAY);
			constraints.weighty = 1;
			constraints.gridwidth = 3;
			constraints.gridy = i+1;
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
	 * Builds row i. Its select button reads "配置" only when i is the selected row, which is how
	 * placement mode is shown.
	 */
	private void addButtonList(String type, int i){
		JButton		blockSelectButton = new JButton((i == this.selectingBlockIndex)? "配置" : "");
		JButton		blockTypeButton = new JButton(type);
		JButton		blockDeleteButton = new JButton("削除");
		
		blockSelectButton.setPreferredSize(new Dimension(50, 30));
		blockTypeButton.setPreferredSize(new Dimension(150, 30));
		blockDeleteButton.setPreferredSize(new Dimension(50, 30));
		blockSelectButton.setMargin(new Insets(0, 0, 0, 0));
		blockTypeButton.setMargin(new Insets(0, 0, 0, 0));
		blockDeleteButton.setMargin(new Insets(0, 0, 0, 0));
		blockTypeButton.setHorizontalAlignment(JButton.LEFT);

		blockSelectButton.addActionListener(this);
		blockTypeButton.addActionListener(this);
		blockDeleteButton.addActionListener(this);
		
		this.blockSelectButtonList.add(blockSelectButton);
		this.blockTypeButtonList.add(blockTypeButton);
		this.blockDeleteButtonList.add(blockDeleteButton);
		
		constraints.gridy = i;
		constraints.gridx = 0;
		layout.setConstraints(blockSelectButton, constraints);
		constraints.gridx = 1;
		layout.setConstraints(blockTypeButton, constraints);
		constraints.gridx = 2;
		layout.setConstraints(blockDeleteButton, constraints);
		
		this.add(blockSelectButton);
		this.add(blockTypeButton);
		this.add(blockDeleteButton);
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		int			i = this.blockSelectButtonList.indexOf(e.getSource());
		int			j = this.blockTypeButtonList.indexOf(e.getSource());
		int			k = this.blockDeleteButtonList.indexOf(e.getSource());
		
		// The add button is in none of the lists, so i, j and k are all -1 for it. A new entry
		// starts at type 0, position 0,0 and element 3 as -1, and is selected in placement mode so
		// the next map click places it.
		if(e.getSource() == addButton){
			this.blockSettingList.add(new float[]{0, 0, 0, -1});
			
			this.isMouseModeFind = false;
			this.selectingBlockIndex = this.blockSettingList.size()-1;
		}
		else{
			if(i >= 0){
				// A second click on the selected row opens the fine-adjust window for it, while a
				// click on any other row selects that row for placement.
				if(this.selectingBlockIndex == i){
					AdjustMentFrame	frame = new AdjustMentFrame();
					frame.setVisible(true);
				}
				else{
					this.selectingBlockIndex = i;

					this.isMouseModeFind = false;
				}
			}
			else if(j >= 0){
				// The request carries enquiry type 4 and row j, the same pair that receiveIndex
				// handles to set that row's type.
				Main.valueList.getBlockIndexFromList(4, j);
			}
			else if(k >= 0){
				this.blockSettingList.remove(k);
				// The selection stays on its row: it ends with that row and moves up past one above.
				if(this.selectingBlockIndex == k){
					this.selectingBlockIndex = -1;
					this.isMouseModeFind = true;
				}
				else if(this.selectingBlockIndex > k){
					this.selectingBlockIndex--;
				}
			}
		}
		this.drawPanel();
		Main.redrawPane();
	}
	
	/**
	 * Only enquiry type 4 is handled. It stores replyIndex as the row's type id and relabels that
	 * row's type button in place, without a rebuild.
	 */
	public void receiveIndex(int replyIndex, int enquiryType, int index){
		switch(enquiryType){
		case 4:
			this.blockSettingList.get(index)[0] = replyIndex;
			this.blockTypeButtonList.get(index).setText(Main.valueList.getBlockName(replyIndex));
			break;
		default:
			break;
		}
	}
	
	public void receiveMapCursorPosition(int cursorX, int cursorY){
		if(this.isMouseModeFind){
			int		i = 0;
			for(float[] data: this.blockSettingList){
				// Stored positions are rounded by adding 0.5 and truncating, so 3.4 matches cursor
				// 3 and 3.5 matches 4. The first match is selected, and with no match nothing
				// changes.
				if(((int)(data[1]+0.5) == cursorX) && ((int)(data[2]+0.5) == cursorY)){

					this.isMouseModeFind = false;
					
					this.selectingBlockIndex = i;
					break;				
				}
				i++;
			}
		}
		else{
			// In placement mode the selected row takes the cursor cell as its position, and the
			// panel then goes back to find mode.
			this.blockSettingList.get(this.selectingBlockIndex)[1] = cursorX;
			this.blockSettingList.get(this.selectingBlockIndex)[2] = cursorY;
			
			this.isMouseModeFind = true;
			this.selectingBlockIndex = -1;
		}
		
		this.drawPanel();
	}
	
	/**
	 * The frame edits the block selected when it opens, so placing another block on the map
	 * meanwhile does not change which one it edits.
	 */
	public class AdjustMentFrame extends JFrame implements ActionListener{
		GridBagLayout		layout;
		GridBagConstraints	constraints;
		
		JTextField	textFieldX, textFieldY;
		JButton		submitButton, cancelButton;
		/**
		 * Holds the array itself, so a submit writes straight into blockSettingList.
		 */
		float[]		block = blockSettingList.get(selectingBlockIndex);
		
		public AdjustMentFrame(){
			setTitle("設置位置微調整");
			setSize(300, 100);
			setLocationRelativeTo(null);
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			
			JLabel		labelX = new JLabel("x : ");
			JLabel		labelY = new JLabel(", y : ");
			this.textFieldX = new JTextField(6);
			this.textFieldY = new JTextField(6);
			this.textFieldX.setText(Float.toString(blockSettingList.get(selectingBlockIndex)[1]));
			this.textFieldY.setText(Float.toString(blockSettingList.get(selectingBlockIndex)[2]));
			this.submitButton = new JButton("決定");
			this.cancelButton = new JButton("取消");
			submitButton.addActionListener(this);
			cancelButton.addActionListener(this);
			
			layout = new GridBagLayout();
			this.setLayout(layout);
			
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
			// Row 1 puts the two buttons side by side, each spanning two of the four columns
			// above.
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
			if(e.getSource().equals(submitButton)){
				// Text that is not a float throws NumberFormatException here. Both are read before
				// either is written, so the frame stays open unchanged.
				float	x = Float.parseFloat(this.textFieldX.getText()), y = Float.parseFloat(this.textFieldY.getText());
				// The list rows show no coordinates, so only the map is redrawn.
				block[1] = x;
				block[2] = y;
				this.dispose();
				Main.redrawPane();
			}
			else if(e.getSource().equals(cancelButton)){
				this.dispose();
			}
		}
	}

}
