package com.selnera.ejemplo.Adapters.ViewHolders;

import android.view.View;
import android.widget.TextView;

import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;
import com.selnera.ejemplo.Info;
import com.selnera.ejemplo.R;

/**
 * A text row inside a group of the monument's info list.
 */
public class ContentViewHolder extends ChildViewHolder {

    private TextView txtContent;

    public ContentViewHolder(View itemView) {
        super(itemView);
        txtContent = (TextView) itemView.findViewById(R.id.txtContent);
    }

    /**
     * The holder is reused between rows, so each bind replaces the previous text.
     */
    public void onBind(Info info) {
        txtContent.setText(info.getText());
    }
}
