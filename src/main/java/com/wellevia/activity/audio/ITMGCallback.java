/*
 * ITMGDelegate whose OnEvent ignores every event; subclasses override it to react.
 */
package com.wellevia.activity.audio;

import android.content.Intent;

import com.tencent.TMG.ITMGContext;

public class ITMGCallback extends ITMGContext.ITMGDelegate {

    @Override
    public void OnEvent(ITMGContext.ITMG_MAIN_EVENT_TYPE type, Intent intent) {
    }
}
