/*
 * Holds the texts and style number of one ZKCustomDialogUtils dialog as plain fields with no
 * checks. show() reads the style to decide which of the texts appear, and the texts a style does
 * not use are ignored.
 */
package com.quanetia.android.framework.view.dialog;

/**
 * What ZKCustomDialogUtils shows. Style 1: message and a single button; style 2: message with
 * left and right buttons; style 4: title, an input field and left and right buttons.
 */
public class DialogInfo {

    /**
     * Shown only when not empty, in any style.
     */
    private String mDialogTitle;
    private String mDialogMessage;
    private String mLeftText;
    private String mRightText;
    /**
     * Used only by style 1; all other styles take the left and right texts instead.
     */
    private String mSingleText;
    /**
     * Starts at 0, which show() handles like style 2, with the message and two buttons.
     */
    private int mDialogStyle;

    public String getmDialogTitle() {
        return mDialogTitle;
    }

    public void setmDialogTitle(String mDialogTitle) {
        this.mDialogTitle = mDialogTitle;
    }

    public String getmDialogMessage() {
        return mDialogMessage;
    }

    public void setmDialogMessage(String mDialogMessage) {
        this.mDialogMessage = mDialogMessage;
    }

    public String getmLeftText() {
        return mLeftText;
    }

    public void setmLeftText(String mLeftText) {
        this.mLeftText = mLeftText;
    }

    public String getmRightText() {
        return mRightText;
    }

    public void setmRightText(String mRightText) {
        this.mRightText = mRightText;
    }

    public String getmSingleText() {
        return mSingleText;
    }

    public void setmSingleText(String mSingleText) {
        this.mSingleText = mSingleText;
    }

    public int getmDialogStyle() {
        return mDialogStyle;
    }

    public void setmDialogStyle(int mDialogStyle) {
        this.mDialogStyle = mDialogStyle;
    }
}
