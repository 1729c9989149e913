/*
 * Groups string key constants and an integer result code for use elsewhere.
 */
package welbevex;

public class JSType {
    public static final String CREATE_TIME = "c";
    public static final String DATA = "d";
    public static final String IMG = "i";
    public static final String LIKES = "l";
    public static final int RESULT_OK = 0;

}
