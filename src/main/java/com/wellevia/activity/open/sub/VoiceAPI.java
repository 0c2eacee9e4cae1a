package com.wellevia.activity.open.sub;

/**
 * The game's voice chat. Placeholder until issue 11 gives it AudioOperationManager's calls.
 */
public class VoiceAPI {

    private static final VoiceAPI INSTANCE = new VoiceAPI();

    public static VoiceAPI getInstance() {
        return INSTANCE;
    }
}
