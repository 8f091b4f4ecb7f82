package com.selnera.ejemplo.Adapters.ViewHolders;

import android.view.View;
import android.widget.TextView;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;
import com.selnera.ejemplo.R;

/**
 * The title row of a group of the monument's info list; a tap opens or closes the group.
 */
public class TitleViewHolder extends GroupViewHolder {

    private TextView txtTitle;

    public TitleViewHolder(View itemView) {
        super(itemView);
        txtTitle = (TextView) itemView.findViewById(R.id.txtGroupTitle);
    }

    /**
     * Called on every bind. The holder is reused across groups, so the title must be set each
     * time.
     */
    public void setTitle(ExpandableGroup group) {
        txtTitle.setText(group.getTitle());
    }
}
