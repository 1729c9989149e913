/*
 * Keeps the recent and most-liked image lists in one shared instance. getInstance swaps in a
 * fresh, empty instance once the current one is over a day old.
 */
package newage.bkgrnd.com.backgrounds;

import java.util.ArrayList;

public class Data {
	private static Data instance;
	private static long lastInstanceCreateTime;
	public ArrayList<Img> recentList = new ArrayList<Img>();
	public ArrayList<Img> mostLikeList = new ArrayList<Img>();
	
	private Data()
	{
		
	}
	
	public static Data getInstance()
	{
		if (instance == null) {
			instance = new Data();
			lastInstanceCreateTime = System.currentTimeMillis();
		} else if (System.currentTimeMillis() - lastInstanceCreateTime > (long)24 * 3600 * 1000) {
			instance = new Data();
			lastInstanceCreateTime = System.currentTimeMillis();
		}
		return instance;
	}
}
