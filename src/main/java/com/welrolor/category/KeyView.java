/*
 * Builds a key: a label with centred text on a UIView, whose background switches between a normal
 * and a highlight colour, plus four optional small labels around its edges. setKeyColor must run
 * before setHighlight, since both colours stay 0 until then. dispSubLabel reads the side texts
 * from strings at indices 1 to 4, creating the labels on the first call and only refreshing their
 * text on later calls.
 */
package com.welrolor.category;

import android.util.Log;
import android.view.Gravity;

import java.util.ArrayList;
import java.util.HashMap;

public class KeyView extends UIView {

    String TAG = "KeyView";
    public Label label;
    public String string = "";
    public ArrayList<String> strings = new ArrayList<>();
    public String type = "";
    public UIView subView = null;
    HashMap<Integer, Label> subLabels = new HashMap<>();
    public int
            keyColor, highlightColor, textColor = Colors.White;

    public KeyView() {
        init();
    }

    public KeyView(float x, float y, float width, float height) {
        super(x, y, width, height);
        init();
    }

    public void setHighlight(boolean b) {
        if (b) setColor(highlightColor);
        else setColor(keyColor);
    }

    public void setKeyColor(int color, int highlightColor) {
        keyColor = color;
        this.highlightColor = highlightColor;
        setColor(color);
    }

    public void setTextColor(int color) {
        textColor = color;
        label.setTextColor(color);
    }

    @Override
    void init() {
        label = new Label();
        label.setGravity(Gravity.CENTER);
        label.setTextColor(textColor);
        label.setFont("bold");
        label.setTextSize(15);
        addView(label);
    }

    public void setText(String str) {
        label.setText(str);
    }

   public void dispSubLabel(boolean b) {
        // Showing with an empty list does nothing; otherwise strings needs at least five entries,
        // because indices 1 to 4 are read.
        if (b && strings.size() == 0) return;
        if (b) {
            Log.v(TAG, "dispSubLabel called");
            // instantiate
            if (subView == null) {
                subView = new UIView();
                subView.setSizeParent();
                addView(subView);

                for (int i = 1; i <= 4; i++) {
                    Label subLabel = new Label();
                    subLabel.setTextSize(12);
                    // The colour is copied once at creation, so later setTextColor calls reach
                    // only the main label.
                    subLabel.setTextColor(textColor);
                    subLabel.setText(strings.get(i));
                    subView.addView(subLabel);

                    // Label 1 sits at the left middle, 2 at the top centre, 3 at the right middle
                    // and 4 at the bottom centre.
                    switch (i) {
                        case 1:
                            subLabel.setGravity(Gravity.CENTER_VERTICAL);
                            break;
                        case 2:
                            subLabel.setGravity(Gravity.TOP + Gravity.CENTER_HORIZONTAL);
                            break;
                        case 3:
                            subLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                            break;
                        case 4:
                            subLabel.setGravity(Gravity.BOTTOM + Gravity.CENTER_HORIZONTAL);
                            break;
                    }
                    subLabels.put(i, subLabel);
                }
            }

            // already instantiated.
            else {
                // Texts are refreshed on every show, so changes to strings appear without
                // rebuilding the labels.
                for (int i = 1; i <= 4; i++) {
                    Label subLabel = subLabels.get(i);
                    subLabel.setText(strings.get(i));
                }
            }
            subView.setVisibility(VISIBLE);
        }
        else {
            if (subView != null) subView.setVisibility(GONE);
        }
    }
}
