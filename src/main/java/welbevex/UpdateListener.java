/*
 * Callback that receives a position and an untyped object when something updates.
 */
package welbevex;

public interface UpdateListener {
    void onUpdate(int pos, Object obj);
}
