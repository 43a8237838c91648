package jp.obbeza.promotion.api.data;

import android.content.Intent;

public class PushInfo {
    public static final PushInfo NULL = new PushInfo("", "", "") {
        @Override
        public boolean isNull() {
            return true;
        }
    };

    static final String PARAM_PID = "pid";
    static final String PARAM_TITLE = "title";
    static final String PARAM_MESSAGE = "message";

    public final String pid;
    public final String message;
    public final String title;

    private PushInfo(String pid, String message, String title) {
        this.pid = pid;
        this.message = message;
        this.title = title;
    }

    public boolean isNull() {
        return false;
    }

    public static PushInfo parse(Intent intent) {
        String pid = intent.getStringExtra(PushInfo.PARAM_PID);
        String message = intent.getStringExtra(PushInfo.PARAM_MESSAGE);
        String title = intent.getStringExtra(PushInfo.PARAM_TITLE);
        return new PushInfo(pid, message, title);
    }
}
