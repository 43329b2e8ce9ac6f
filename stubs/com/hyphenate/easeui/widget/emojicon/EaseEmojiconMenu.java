// Stands for the IM UI kit's EaseEmojiconMenu (com.hyphenate.easeui.widget.emojicon), a view used
// from a layout: init builds, in code, a grid of the groups' emoji followed by a delete key.
package com.hyphenate.easeui.widget.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import com.hyphenate.easeui.domain.EaseEmojicon;
import com.hyphenate.easeui.domain.EaseEmojiconGroupEntity;

import java.util.List;

/**
 * One seven-column grid of every group's emoji as text, ending in one delete key; the kit's menu
 * pages each group's icons, with a delete key per page and a tab bar for groups.
 */
public class EaseEmojiconMenu extends EaseEmojiconMenuBase {
    private static final int COLUMNS = 7;

    public EaseEmojiconMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(List<EaseEmojiconGroupEntity> groups) {
        removeAllViews();
        GridLayout grid = new GridLayout(getContext());
        grid.setColumnCount(COLUMNS);
        for (EaseEmojiconGroupEntity group : groups) {
            for (final EaseEmojicon emojicon : group.getEmojiconList()) {
                grid.addView(key(emojicon.getEmojiText(), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onExpressionClicked(emojicon);
                        }
                    }
                }));
            }
        }
        grid.addView(key("\u232B", new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDeleteImageClicked();
                }
            }
        }));
        addView(grid);
    }

    private TextView key(String text, OnClickListener onClick) {
        TextView key = new TextView(getContext());
        key.setText(text);
        key.setTextSize(24);
        key.setGravity(Gravity.CENTER);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        key.setPadding(padding, padding, padding, padding);
        key.setOnClickListener(onClick);
        return key;
    }
}
