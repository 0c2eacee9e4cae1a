package com.wellevia.activity.moment.jsaction.bean;

import com.wellevia.activity.media.bean.MediasInfo;
import com.wellevia.activity.moment.AppGameInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The messages the picker and login-data handlers send the page: {"type":..., "data":...}.
 */
public class JsActionResult {
    private final String type;
    private final Object data;

    private JsActionResult(String type, Object data) {
        this.type = type;
        this.data = data;
    }

    public static JsActionResult cancelUploadingFiles() {
        return new JsActionResult("cancelUploadingFiles", null);
    }

    public static JsActionResult createAvatarResult(MediasInfo info) {
        return new JsActionResult("uploadAvatarFinish", info.getMediaResult());
    }

    public static JsActionResult createVideoResult(MediasInfo info) {
        return new JsActionResult("uploadVideoFinish", info.getMediaResult());
    }

    public static JsActionResult createImagesResult(List<MediasInfo> infos) {
        Object[] results = new Object[infos.size()];
        for (int i = 0; i < results.length; i++) {
            results[i] = infos.get(i).getMediaResult();
        }
        return new JsActionResult("uploadImagesFinish", results);
    }

    public static JsActionResult createFailFinishResult(int code, String message) {
        Map<String, Object> error = new HashMap<>();
        error.put("code", code);
        error.put("message", message);
        return new JsActionResult("uploadFailFinish", error);
    }

    /** The answer to the page's fetchLoginData: {"code":0,"message":...,"result":info}. */
    public static Map<String, Object> createGetLoginDataResult(AppGameInfo info) {
        Map<String, Object> answer = new HashMap<>();
        answer.put("code", info == null ? -1 : 0);
        answer.put("message", info == null ? "no game user info" : "成功");
        answer.put("result", info);
        return answer;
    }
}
