/*
 * Contract for a bottom card: its view type, its priority and its click handling.
 */
package com.talletia.heartyservice.mainui;

import android.content.Context;

public interface BottomCardViewInfo {

    int getCardViewType();

    int getPriority();

    void onClick(Context context);

}
