/*
 * Lets a file chooser show folders plus png, bmp, jpg and gif files, matching the lower-cased text
 * after the last dot of the name.
 */
import java.io.File;

import javax.swing.filechooser.FileFilter;

// 画像ファイル用のFileFilterクラス
public class ImageFileFilter extends FileFilter{

	String[] acceptExtention = {"png" , "bmp" , "jpg" , "gif"};
	
	@Override
	/** ファイルを受け入れるかどうか **/
	public boolean accept(File file) {
		
		// ディレクトリは受け入れる
		if(file.isDirectory())
			return true;
		
		// 拡張子の判定
		String ext = getExtension(file);
		if(ext != null){
			for(String acceptExt : acceptExtention)
				if(ext.equals(acceptExt)) return true;
			return false;
		} else {
			return false;
		}
	}

	@Override
	/** ファイルフィルタの説明の取得 **/
	public String getDescription() {
		
		String description = "画像ファイル (*.";
		
		// Builds "画像ファイル (*.png,*.bmp,*.jpg,*.gif)", closing with ")" after the last extension.
		for(int i = 0 ; i < acceptExtention.length ; i ++){
			description = description + acceptExtention[i];
			if(i < acceptExtention.length - 1)
				description = description + ",*.";
			else
				description = description + ")";
		}
		
		return description;
	}
	
	/** 拡張子の取得 **/
	private String getExtension(File file){
		
		String extention = null;
		String fileName = file.getName();
		int dotIndex = fileName.lastIndexOf('.');
		
		// A name whose only dot is its first character, or whose dot is last, has no extension, so
		// ".png" and "a." are rejected; "A.PNG" matches after lower-casing.
		if(dotIndex > 0 && dotIndex < fileName.length() - 1)
			extention = fileName.substring(dotIndex + 1).toLowerCase();
		
		return extention;
	}

}
