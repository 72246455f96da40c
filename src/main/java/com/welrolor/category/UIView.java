/*
 * Passes both constructors through to FrameView unchanged.
 */
package com.welrolor.category;

public class UIView extends FrameView {
    public UIView(){
    }
    public UIView(float x,float y,float width,float height){
        super(x,y,width,height);
    }
}
