/*
 * A bare RecyclerView holder that only wraps the given item view.
 */
package welbevex;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class MyViewHolder extends RecyclerView.ViewHolder {

    public MyViewHolder(View v) {
        super(v);
    }
}
