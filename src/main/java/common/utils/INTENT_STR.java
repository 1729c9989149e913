/*
 * Defines short string constants, documented as keys for intent data.
 */
package common.utils;

/**
 * intent传递参数
 *
 */
public class INTENT_STR {
	
	/**常用通用参数*/
	public final static String DATA = "dt";
	public final static String DATA2 = "dt2";
	public final static String DATA3 = "dt3";
	
	
}
