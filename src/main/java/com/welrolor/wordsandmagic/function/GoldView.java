/*
 * Shows a gold amount as a right-aligned label with a coin icon to its left, in a 100 by 18 view.
 * setGold picks the text and colour: non-negative values show the number, and the codes -10, -20
 * and -101 select fixed texts. Any other negative value shows empty text. The label is then placed
 * from its measured width so its right edge sits 8 units inside the view, with the 18-unit icon
 * just to its left.
 */
package com.welrolor.wordsandmagic.function;

import com.welrolor.category.Colors;
import com.welrolor.category.Label;
import com.welrolor.category.UIImageView;
import com.welrolor.category.UIView;

public class GoldView extends UIView {
    Label goldLabel;
    UIImageView goldImage;

    public GoldView(){
        setSize(100,18);
        goldImage = new UIImageView();
        goldImage.setImage("gold");
        goldImage.setSize(18,18);
        addView(goldImage);

        goldLabel = new Label();
        goldLabel.setFont("molot");
        goldLabel.setTextSize(12f);
        goldLabel.setStroke(0f, Colors.White);
        goldLabel.setDropShadow();

        addView(goldLabel);

        // Shows 0 so the label has text and a position from the start.
        setGold(0);
    }

    public void setGold(int gold){
        String str = "";
        if( gold >= 0 ){
            str = String.valueOf(gold);
            goldLabel.setTextColor(Colors.White);
        }
        if( gold == -10 ){
            str = "sold out";
            goldLabel.setTextColor(Colors.Orange);
        }
        if( gold == -20 ){
            str = "max";
            goldLabel.setTextColor(Colors.Tomato);
        }
        if( gold == -101 ){
            str = "100JPY";
            goldLabel.setTextColor(Colors.White);
        }

        goldLabel.setText(str);
        float textWidth = goldLabel.getTextWidth();
        {
            // With width 100 and a text width of 30, the label goes at 62 and the icon at 44;
            // "sold out" shifts both 6 further left.
            float pos = width - textWidth - 8;
            if( gold == -10 ){
                pos -= 6;
            }
            goldLabel.moveTo(pos, 0);
            goldImage.moveTo(pos - 18,-1);
        }
    }

}
