/*
 * Edits the current map group's traps as a grid of button rows, one row per float[] entry. Slot 0
 * of an entry is the category, 1 the type, 2 and 3 the x and y position, 4 and 5 the width and
 * height, and 6 the flag. drawPanel rebuilds every row from trapSettingList, and actionPerformed
 * routes each click by finding the clicked button in five parallel lists whose index equals the
 * row. Category, type and flag choices are requested from Main.valueList with a part-type code (6,
 * 7 or 8) and come back through receiveIndex. Map clicks arrive in receiveMapCursorPosition, which
 * either selects a trap or writes a dragged rectangle into the selected one.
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

/**
 * The panel itself listens to every button it creates, so actionPerformed can tell the buttons
 * apart only by the event source.
 */
public class TrapPanel extends JPanel implements ActionListener{
  // レイアウトは自分のサイズに合わせて柔軟に配置を決める
  GridBagLayout layout;
  // ボタン各種設定値の設定用
  GridBagConstraints constraints;
  // 追加ボタン
  JButton addButton;
  
  // トラップ配置選択ボタンリスト…選択中のボタンを再度クリックすると設置位置微調整フレームが開く
  ArrayList<JButton> trapSelectButtonList = new ArrayList<>();
  // トラップ各種設定ボタンリスト…クリックするとValueListに設定値を問い合わせる
  ArrayList<JButton> trapCategoryButtonList = new ArrayList<>();
  /**
   * Type and flag buttons follow the same rule. drawPanel clears and refills all five lists
   * together, so after each redraw position i in every list refers to trapSettingList entry i.
   */
  ArrayList<JButton> trapTypeButtonList = new ArrayList<>();
  ArrayList<JButton> trapFlagButtonList = new ArrayList<>();
  // トラップ削除ボタンリスト
  ArrayList<JButton> trapDeleteButtonList = new ArrayList<>();
  
  // トラップ設定値リストへの参照
  ArrayList<float[]> trapSettingList;
  
  // 配置作業のモード管理用。初期状態はtrue、既存トラップの変更を行うときはtrue時にトラップを選択する。
  // false時に選択したトラップまたはまだ配置されていないトラップの範囲選択を行う。
  // 操作終了時に必ずtrueに戻す。
  // selectingTrapIndexは範囲選択の対象トラップのindex（未選択時は-1）
  Boolean isMouseModeFind = true;
  /**
   * When isMouseModeFind is false this must be a valid index into trapSettingList, because
   * placement and AdjustMentFrame read that entry directly.
   */
  int selectingTrapIndex = -1;
  
  // コンストラクタ
  public TrapPanel(){
    layout = new GridBagLayout();
    setLayout(layout);
  }
  
  // パネル描画
  public void drawPanel(){
    // Nothing is rebuilt while no map is being edited; the trap list itself is read from
    // Main.editingMapGroupData.
    if (Main.editingMapData != null) {
      // ボタンリスト初期化
      trapSelectButtonList.clear();
      trapCategoryButtonList.clear();
      trapTypeButtonList.clear();
      trapFlagButtonList.clear();
      trapDeleteButtonList.clear();
      
      // トラップリスト更新
      trapSettingList = Main.editingMapGroupData.trapSettingList;
      // 一旦パネル内のボタンをリセット。
      removeAll();
      // A fresh constraints object resets the gridwidth and weighty that the explanation label set
      // on the previous draw. GridBagLayout.setConstraints stores a copy, so this one object can
      // be changed and reused for each component.
      constraints = new GridBagConstraints();
      // 配置方法は左上揃えを指定。
      constraints.anchor = GridBagConstraints.NORTHWEST;
      
      // 各種設定値をGridBagLayoutを使用して設置
      int row = 0;
      for (float[] settingData : trapSettingList) {
        // Stored values are cast to int to look up display names, and row doubles as the index
        // into trapSettingList.
        addButtonList(Main.valueList.getTrapCategoryName((int)settingData[0]), Main.valueList.getTrapTypeName((int)settingData[0], (int)settingData[1]), Main.valueList.getFlagNote((int)settingData[6]), row);
        row++;
      }
      // 追加ボタン
      addButton = new JButton("追加");
      addButton.addActionListener(this);
      addButton.setPreferredSize(new Dimension(50, 30));
      addButton.setMargin(new Insets(0, 0, 0, 0));
      
      // The add button goes on the row just below the last trap, which is row 0 when the list is
      // empty.
      constraints.gridy = row;
      constraints.gridx = 0;
      layout.setConstraints(addButton, constraints);
      add(addButton);
      
      // 説明書き
      JLabel explanation = new JLabel("<html>左のボタンをクリック、またはマップ上のトラップ範囲の左上をクリックすると「配置」と表示されます。<br>その状態でマップ上をドラッグすると、その範囲にトラップが配置されます。<br>また、再度ボタンをクリックすると、配置位置の微調整ができます。");
      explanation.setForeground(Color.GRAY);
      // weighty 1 gives the leftover vertical space to this last row, which keeps the rows packed
      // at the top. gridwidth 4 lets the text span the first four columns.
      constraints.weighty = 1;
      constraints.gridwidth = 4;
      constraints.gridy = row + 1;
      constraints.gridx = 0;
      layout.setConstraints(explanation, constraints);
      add(explanation);
      
      // レイアウトを更新描画
      validate();
      repaint();
      Main.tileSetScrollpane.validate();
      Main.tileSetScrollpane.repaint();
      
    }
  }
  
  // ボタンの配置処理
  private void addButtonList(String categoryName, String typeName, String flagName, int index) {
    // Only the row being placed shows the placement label and the others stay blank, so after each
    // redraw the label marks the current selection.
    JButton trapSelectButton = new JButton(index == selectingTrapIndex ? "配置" : "");
    JButton trapCategoryButton = new JButton(categoryName);
    JButton trapTypeButton = new JButton(typeName);
    JButton trapFlagButton = new JButton(flagName);
    JButton trapDeleteButton = new JButton("削除");
    
    // 設定値決定
    trapSelectButton.setPreferredSize(new Dimension(50, 30));
    trapCategoryButton.setPreferredSize(new Dimension(150, 30));
    trapTypeButton.setPreferredSize(new Dimension(150, 30));
    trapFlagButton.setPreferredSize(new Dimension(300, 30));
    trapDeleteButton.setPreferredSize(new Dimension(50, 30));
    // ボタン内が大きく隙間が空いてしまうので余白指定で狭くする
    trapSelectButton.setMargin(new Insets(0, 0, 0, 0));
    trapCategoryButton.setMargin(new Insets(0, 0, 0, 0));
    trapTypeButton.setMargin(new Insets(0, 0, 0, 0));
    trapFlagButton.setMargin(new Insets(0, 0, 0, 0));
    trapDeleteButton.setMargin(new Insets(0, 0, 0, 0));
    // ボタン中央の文字は左寄せ
    trapCategoryButton.setHorizontalAlignment(SwingConstants.LEFT);
    trapTypeButton.setHorizontalAlignment(SwingConstants.LEFT);
    trapFlagButton.setHorizontalAlignment(SwingConstants.LEFT);
    
    trapSelectButton.addActionListener(this);
    trapCategoryButton.addActionListener(this);
    trapTypeButton.addActionListener(this);
    trapFlagButton.addActionListener(this);
    trapDeleteButton.addActionListener(this);
    
    trapSelectButtonList.add(trapSelectButton);
    trapCategoryButtonList.add(trapCategoryButton);
    trapTypeButtonList.add(trapTypeButton);
    trapFlagButtonList.add(trapFlagButton);
    trapDeleteButtonList.add(trapDeleteButton);
    
    // Columns 0 to 4 hold the select, category, type, flag and delete buttons. gridy is the trap
    // index, so the row order matches the list order.
    constraints.gridy = index;
    constraints.gridx = 0;
    layout.setConstraints(trapSelectButton, constraints);
    constraints.gridx = 1;
    layout.setConstraints(trapCategoryButton, constraints);
    constraints.gridx = 2;
    layout.setConstraints(trapTypeButton, constraints);
    constraints.gridx = 3;
    layout.setConstraints(trapFlagButton, constraints);
    constraints.gridx = 4;
    layout.setConstraints(trapDeleteButton, constraints);
    
    add(trapSelectButton);
    add(trapCategoryButton);
    add(trapTypeButton);
    add(trapFlagButton);
    add(trapDeleteButton);
    
  }

  public class AdjustMentFrame extends JFrame implements ActionListener{
    GridBagLayout layout;
    GridBagConstraints constraints;

    // 微調整フレーム
    JTextField textFieldX;
    JTextField textFieldY;
    JButton submitButton;
    JButton cancelButton;
    // The trap selected when the frame opens, edited even if another is placed meanwhile
    float[] trap = trapSettingList.get(selectingTrapIndex);
    
    public AdjustMentFrame() {
      setTitle("設置位置微調整");
      setSize(300, 100);
      setLocationRelativeTo(null);
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      
      JLabel labelX = new JLabel("x : ");
      JLabel labelY = new JLabel(", y : ");
      
      textFieldX = new JTextField(6);
      textFieldY = new JTextField(6);
      
      // The fields start from the stored x and y as printed by Float.toString, for example 3.0 for
      // a whole-tile position.
      textFieldX.setText(Float.toString(trapSettingList.get(selectingTrapIndex)[2]));
      textFieldY.setText(Float.toString(trapSettingList.get(selectingTrapIndex)[3]));
      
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

      // Each button spans two columns, so together the two buttons cover the four columns of the
      // row above.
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
      if (e.getSource().equals(submitButton)) {
        // 設定値変更、再描画 (both are read first, so text that is not a number changes nothing)
        float x = Float.parseFloat(textFieldX.getText()), y = Float.parseFloat(textFieldY.getText());
        // The array is the one held in trapSettingList, so the list sees the change directly. The
        // selection and the mode are left unchanged.
        trap[2] = x;
        trap[3] = y;
        dispose();
        Main.redrawPane();
        
      } else if (e.getSource().equals(cancelButton)) {
        dispose();
      }
    }
    
  }
  
  
  // アクション実行時
  @Override
  public void actionPerformed(ActionEvent e) {
    // 各種表示ボタンリストのIndexを取得
    // 一致しない場合はすべてIndexが“-1”
    // 一致する場合はいずれかのIndexが“0”以上
    int trapSelectButtonIndex = trapSelectButtonList.indexOf(e.getSource());
    int trapCategoryButtonIndex = trapCategoryButtonList.indexOf(e.getSource());
    int trapTypeButtonIndex = trapTypeButtonList.indexOf(e.getSource());
    int trapFlagButtonIndex = trapFlagButtonList.indexOf(e.getSource());
    int trapDeleteButtonIndex = trapDeleteButtonList.indexOf(e.getSource());
    
    if (e.getSource() == addButton) {
      // 初期値のトラップリストデータを作成
      trapSettingList.add(new float[] { 1f, 0f, 0f, 0f, 1f, 1f, -1f });
      // 配置状態にする
      isMouseModeFind = false;
      // The new trap is the last entry, so it becomes the selection and the next map drag sets its
      // area. For example, with three traps already present it gets index 3.
      selectingTrapIndex = trapSettingList.size() - 1;
    } else if (trapSelectButtonIndex >= 0) {
      // A second click on the row that is already selected opens the fine-adjust window instead of
      // selecting it again.
      if (selectingTrapIndex == trapSelectButtonIndex) {
        AdjustMentFrame frame = new AdjustMentFrame();
        // 設置位置微調整フレーム表示
        frame.setVisible(true);
      } else {
        selectingTrapIndex = trapSelectButtonIndex;
        isMouseModeFind = false;
      }
      
    } else if (trapCategoryButtonIndex >= 0) {
      // ValueListに、返信対象パーツタイプのトラップカテゴリーを指定して問い合わせる
      Main.valueList.getTrapCategoryIndexFromList(6, trapCategoryButtonIndex);
    } else if (trapTypeButtonIndex >= 0) {
      // ValueListに、返信対象パーツタイプのトラップタイプを指定して問い合わせる
      // 親のカテゴリーはtrapSettingListを参照して取得してくる
      Main.valueList.getTrapTypeIndexFromList(7, trapTypeButtonIndex, (int)trapSettingList.get(trapTypeButtonIndex)[0]);
    } else if (trapFlagButtonIndex >= 0) {
      // ValueListに、返信対象パーツタイプのフラグを指定して問い合わせる
      Main.valueList.getFlagIndexFromList(8, trapFlagButtonIndex);
    } else if (trapDeleteButtonIndex >= 0) {
      trapSettingList.remove(trapDeleteButtonIndex);
      // The selection stays on its row: it ends with that row and moves up past one above.
      if (selectingTrapIndex == trapDeleteButtonIndex) {
        selectingTrapIndex = -1;
        isMouseModeFind = true;
      } else if (selectingTrapIndex > trapDeleteButtonIndex) {
        // For example, with trap 3 selected and trap 1 deleted, the selected trap now sits at
        // index 2.
        selectingTrapIndex--;
      }
    }
    
    // Every button click ends by rebuilding all rows, which replaces the buttons and refreshes the
    // select labels.
    drawPanel();
    Main.redrawPane();
    
  }
  
  // ValueListからのindex受け取り部
  // ここでvalueListから何を取得したかを各値リストに入れる
  public void receiveIndex(int index, int partType, int mapIndex) {
    // partType echoes the code passed when ValueList was asked, and mapIndex is the row that
    // asked. The chosen index is stored as a float in that row's array, and only the matching
    // button's text is updated, without a full redraw.
    switch (partType) {
    
    case 6:
      // トラップカテゴリー
      trapSettingList.get(mapIndex)[0] = index;
      trapCategoryButtonList.get(mapIndex).setText(Main.valueList.getTrapCategoryName(index));
      break;
    case 7:
      // トラップタイプ
      trapSettingList.get(mapIndex)[1] = index;
      // The type name depends on the category already stored in slot 0 of the same row.
      trapTypeButtonList.get(mapIndex).setText(Main.valueList.getTrapTypeName((int)trapSettingList.get(mapIndex)[0], index));
      break;
    case 8:
      // フラグ
      trapSettingList.get(mapIndex)[6] = index;
      trapFlagButtonList.get(mapIndex).setText(Main.valueList.getFlagNote(index));
      break;
    }
  }
  
  
  // マップカーソル位置情報の受け取り
  public void receiveMapCursorPosition(int beginX, int beginY, int endX, int endY) {
    if (isMouseModeFind) {
      // トラップ検索モード
      // トラップ一覧からtrapPos=beginの要素があるか検索する
      // 存在する場合、isMouseModeFindをfalseにし、selectのindexに取得したindexをいれる
      int trapIndex = 0;
      for (float[] trap : trapSettingList) {
        // Stored positions are rounded half up before the comparison, so 3.4 matches tile 3 and
        // 3.5 matches tile 4. Only the begin point is checked, and the first matching trap wins.
        // If nothing matches, the mode and the selection stay unchanged.
        if ((int)(trap[2] + 0.5) == beginX && (int)(trap[3] + 0.5) == beginY) {
          isMouseModeFind = false;
          selectingTrapIndex = trapIndex;
          break;
        }
        trapIndex++;
      }
      
    } else {
      // 配置モード
      // isMouseModeFindがfalseの時はトラップ配置をおこなう
      
      // 始点、終点の小さい方をdestPos、差+1をdestSizeとして取得
      int destPosX, destPosY, destSizeX, destSizeY;
      // The rectangle is normalized so a drag can run in any direction. For example, begin 5 and
      // end 2 give position 2 and size 4, and equal ends give size 1.
      if (beginX < endX) {
        destPosX = beginX;
        destSizeX = endX - beginX + 1;
      } else {
        destPosX = endX;
        destSizeX = beginX - endX + 1;
      }
      if (beginY < endY) {
        destPosY = beginY;
        destSizeY = endY - beginY + 1;
      } else {
        destPosY = endY;
        destSizeY = beginY - endY + 1;
      }
      // トラップ設定値を書き換える
      trapSettingList.get(selectingTrapIndex)[2] = destPosX;
      trapSettingList.get(selectingTrapIndex)[3] = destPosY;
      trapSettingList.get(selectingTrapIndex)[4] = destSizeX;
      trapSettingList.get(selectingTrapIndex)[5] = destSizeY;
      
      // Placement finishes the operation: the mode returns to find and the selection is cleared.
      isMouseModeFind = true;
      selectingTrapIndex = -1;
    }
    // The map is redrawn before the panel is rebuilt, and the rebuild makes the select labels
    // reflect the new or cleared selection.
    Main.redrawPane();
    drawPanel();
  }
}
