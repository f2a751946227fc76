/*
 * Callback that receives the custom button that was clicked.
 */
package com.evberen.yuppflix.data.listener;

import com.evberen.yuppflix.ui.button.CustomButton;

public interface OnCustomButtonClickListener {
    void onCustomButtonClicked(CustomButton customButton);
}
