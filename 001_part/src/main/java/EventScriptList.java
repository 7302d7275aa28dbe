/*
 * Holds an ordered list of event scripts and converts it to and from one string of scripts written
 * back to back. The constructor cuts the string apart, at the first ")" for an ordinary script and
 * by brace matching for an if, and builds an EventScript from each piece.
 */
import java.util.ArrayList;

public class EventScriptList {

	ArrayList<EventScript> eventList;
	
	
	// コンストラクタ(スクリプトリスト文字列から)
	public EventScriptList(String scriptListString){
		
		eventList = new ArrayList<EventScript>();
		
		// スクリプトを分割して登録
		while(scriptListString.length() > 0){
			
			int endIndex;
			if(scriptListString.charAt(0) == EventScript.SCRIPT_ID[EventScript.IF_BRANCH]){
				// For "i(3){m(1)}{}f(2)" the then list closes at 9 and the else list at 11, so the
				// first piece is "i(3){m(1)}{}" and "f(2)" remains.
				int thenEndIndex = getEndIndex(scriptListString , scriptListString.indexOf("{"));
				endIndex = getEndIndex(scriptListString, thenEndIndex + 1);
			} else {
				endIndex = scriptListString.indexOf(")");
			}
			
			eventList.add(new EventScript(scriptListString.substring(0 , endIndex + 1)));
			scriptListString = scriptListString.substring(endIndex + 1);
		}
	}
	
	/** 表示用スクリプトリスト表示名 **/
	public String getScriptListName(){
		
		// An empty list, from an empty script string, has an empty name.
		String scriptListName = eventList.isEmpty() ? "" : eventList.get(0).getName();
		if(eventList.size() > 1)
			scriptListName = scriptListName + "...";
		
			return scriptListName;
	}
	
	
	/** スクリプトリスト文字列 **/
	public String getScriptListString(){
		
		String scriptListString = "";
		for(EventScript script : eventList)
			scriptListString = scriptListString + script.getScriptString();
			
		return scriptListString;
	}
	

	/** 引数に与えた文字列の階層をカウントして、indexの{に対応する}のindexを出力する **/
	public static int getEndIndex(String str , int index){
		
		int hierarchy = 1;
		
		// Starts at depth 1 for the "{" at index and returns the index of the "}" that brings the
		// depth back to 0; an unmatched brace makes charAt run past the end and throw.
		while(hierarchy > 0){
			
			index ++;
			char chr = str.charAt(index);
			
			if(chr == '{')
				hierarchy ++;
			else if(chr == '}')
				hierarchy --;
		}
			
		return index;
	}
	
	

}
