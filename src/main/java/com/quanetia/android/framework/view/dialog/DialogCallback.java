package com.quanetia.android.framework.view.dialog;

/**
 * Button callbacks of a ZKCustomDialogUtils dialog. Every default body closes the dialog, so an
 * override that calls super (or onCancel) closes it, and one that does neither leaves it open,
 * e.g. to keep an input dialog up after a refused value.
 */
public class DialogCallback {

    /**
     * Right button of style 2.
     */
    public void onPositive() {
        onCancel();
    }

    /**
     * Left button of styles 2 and 4.
     */
    public void onNegative() {
        onCancel();
    }

    /**
     * The single button of style 1.
     */
    public void onSingle() {
        onCancel();
    }

    /**
     * Right button of style 4, with the text of the input field.
     */
    public void onInputConfirm(String inputText) {
        onCancel();
    }

    /**
     * Closes the dialog that ZKCustomDialogUtils is showing.
     */
    public void onCancel() {
        ZKCustomDialogUtils.dismissDialog();
    }
}
