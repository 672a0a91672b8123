package com.crashlytics.android.answers;

/**
 * Stand-in for Answers' ContentViewEvent: a screen or piece of content was viewed.
 */
public class ContentViewEvent extends AnswersEvent<ContentViewEvent> {
    public ContentViewEvent() {
        super("contentView");
    }

    public ContentViewEvent putContentName(String contentName) {
        return put("contentName", contentName);
    }
}
