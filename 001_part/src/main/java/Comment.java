/*
 * Loads, edits and saves text comments tied to grid cells of one map group, kept in a CSV file
 * that holds the rows of every group. The constructor reads the rows whose first column matches
 * the group index into commentList. editComment opens an EditFrame on the entry at a cell, or on a
 * blank one, and the frame's buttons add, update or remove entries in that same list.
 * writedDataToCsvFile rewrites the file with the other groups' rows followed by this list.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class Comment {
	/**
	 * Holds only this group's comments. EditFrame, an inner class, changes it directly.
	 * CommentData does not override equals, so contains and remove match entries by identity.
	 */
	ArrayList<CommentData> commentList = new ArrayList<CommentData>();
	
	public Comment(int mapGroupDataIndex) {
		readDataFromCsvFile(mapGroupDataIndex);
	}
	
	private void readDataFromCsvFile(int mapGroupDataIndex) {
		try {
			File file = new File("C:\\Users\\user\\Documents\\flash\\Android\\Lahinote\\mapEditor\\comment.csv");
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file),"UTF-8"));
			String line;
			while ((line = br.readLine()) != null) {
				//コメント本文が空やカンマを含む場合も4列に分ける
				String[] splitData = line.split(",", 4);
				// A row reads group,x,y,text; for group 3, the row "3,5,7,hi" becomes a comment
				// "hi" at cell (5,7).
				if(splitData[0].equals(Integer.toString(mapGroupDataIndex))) {
					// A stored backslash-n pair becomes a real line break; the writer turns it
					// back so each comment stays on one CSV line.
					commentList.add(new CommentData(Integer.parseInt(splitData[1]), Integer.parseInt(splitData[2]), splitData[3].replaceAll("\\\\n", "\n")));
				}
			}
			br.close();
		}
		catch(FileNotFoundException e){
			// A missing or unreadable file leaves the list empty or partly filled, and the caller
			// sees no error.
			System.out.println(e);
		}catch(IOException e){
			System.out.println(e);
		}
	}
	
	/**
	 * Works in two passes: it first reads the whole file and keeps every line of the other groups,
	 * then truncates it and writes those lines followed by this list, so this group's rows move to
	 * the end. Returns false after showing a dialog on any read or write error.
	 */
	boolean writedDataToCsvFile(int mapGroupDataIndex) {
		StringBuffer allData = new StringBuffer("");
		File file = new File("C:\\Users\\user\\Documents\\flash\\Android\\Lahinote\\mapEditor\\comment.csv");
		//csvファイル読取
		try {
			 BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file),"UTF-8"));
			 String line;
			 while ((line = br.readLine()) != null) {
				// The group column is the text before the first comma.
				if (!line.substring(0, line.indexOf(",")).equals(Integer.toString(mapGroupDataIndex))) {
					allData.append(line + "\n");
				}
			 }
			 br.close();
		}catch(IOException e){
			JFrame frame = new JFrame();
			JOptionPane.showMessageDialog(frame, "コメントデータの保存に失敗しました\n" + e);
			// Returning here, before the writer opens, leaves the file as it was.
			return false;
		}
		try {
			 // Opening the output stream empties the file, so the kept lines must already be in
			 // allData.
			 BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file),"UTF-8")); 
			 bw.write(allData.toString());
			 for(CommentData data : commentList) {
				 // Commas inside the text need no escaping, because the reader splits into at most
				 // four columns.
				 bw.write(Integer.toString(mapGroupDataIndex) + "," + data.cX + "," + data.cY + "," + data.comment.replaceAll("\n", "\\\\n") + "\n");
			 }
			 bw.close();
			 return true;
		}catch(IOException e){
			JFrame frame = new JFrame();
			JOptionPane.showMessageDialog(frame, "コメントデータの保存に失敗しました\n" + e);
			return false;
		}
	}
	
	/**
	 * Uses the first entry at the cell if there is one; otherwise it edits a blank entry.
	 */
	public void editComment(int cX, int cY) {
		for(CommentData cm : commentList) {
			if(cX == cm.cX && cY == cm.cY) {
				editData(cm);
				return;
			}
		}
		// The new entry joins the list only when it is submitted.
		CommentData newData = new CommentData(cX, cY);
		editData(newData);
		return;
	}
	
	/**
	 * Returns as soon as the window is shown; list changes happen later, when a button in the
	 * frame is pressed.
	 */
	public void editData(CommentData data) {
		EditFrame frame = new EditFrame(data);
		frame.setVisible(true);
	}
	
	public class EditFrame extends JFrame implements ActionListener{
		GridBagLayout layout;
		GridBagConstraints constraints;
		JScrollPane scrollPane;
		JPanel panel;
		JTextArea area;
		JLabel label;
		JButton submitButton;
		JButton cancelButton;
		JButton deleteButton;
		CommentData data;
		String editedComment;
		
		public EditFrame(CommentData data) {
			this.data = data;
			// Only seeds the text area; the text saved on submit comes from the area itself.
			this.editedComment = data.comment;
			
			this.setTitle("コメント編集");
			this.setSize(500, 250);
			this.setLocationRelativeTo(null);//位置を中心に
			this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			//レイアウト設定
			this.constraints = new GridBagConstraints();
			this.layout = new GridBagLayout();
			this.panel = new JPanel();
			panel.setLayout(layout);
			this.getContentPane().add(panel);
			//コメント入力欄
			this.area = new JTextArea(this.editedComment);
			area.setLineWrap(true);
			this.scrollPane = new JScrollPane(area);
			this.scrollPane.setPreferredSize(new Dimension(450,150));
			// Spanning three columns lets the text area and the label sit over all three buttons.
			constraints.gridwidth = 3;
			constraints.gridx = 0;
			constraints.gridy = 0;
			layout.setConstraints(scrollPane, constraints);
			panel.add(scrollPane);
			//注意ラベル
			this.label = new JLabel("注!! : 編集マップを切り替えるとデータは破棄されます。その前に保存してください。");
			label.setForeground(Color.GRAY);
			constraints.gridy = 1;
			layout.setConstraints(label, constraints);
			panel.add(label);
			
			//ボタン配置
			this.submitButton = new JButton("決定");
			submitButton.addActionListener(this);
			// Reset to one column so the buttons take columns 0, 1 and 2 of row 2.
			constraints.gridwidth = 1;
			constraints.gridx = 0;
			constraints.gridy = 2;
			layout.setConstraints(submitButton,constraints);
			panel.add(submitButton);
			
			this.cancelButton = new JButton("取消");
			cancelButton.addActionListener(this);
			constraints.gridx = 1;
			layout.setConstraints(cancelButton,constraints);
			panel.add(cancelButton);
			
			this.deleteButton = new JButton("削除");
			deleteButton.addActionListener(this);
			constraints.gridx = 2;
			layout.setConstraints(deleteButton,constraints);
			panel.add(deleteButton);
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			if(e.getSource().equals(submitButton)) {
				// The text is stored only on submit, so cancel leaves the entry unchanged.
				this.data.comment = this.area.getText();
				// An existing entry is already in the list and is not added twice; a new one joins
				// here.
				if(!commentList.contains(this.data)) commentList.add(this.data);
			}else if(e.getSource().equals(deleteButton)) {
				// Deleting a blank entry that was never submitted finds nothing and leaves the
				// list as it is.
				commentList.remove(this.data);
			}
			// All three buttons close the frame.
			this.dispose();
		}
	}
	
	/**
	 * Cell coordinates and text of one comment.
	 */
	public class CommentData{
		String comment;
		int cX,cY;
		
		public CommentData(int cX, int cY) {//新規コメント
			this.comment = "";
			this.cX = cX;
			this.cY = cY;
		}
		public CommentData(int cX, int cY, String comment) {//保存コメントデータ
			this.comment = comment;
			this.cX = cX;
			this.cY = cY;
		}
	}
}
