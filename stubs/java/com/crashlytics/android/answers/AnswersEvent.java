package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Answers' AnswersEvent: an event type with its attributes, in the order put.
 */
public abstract class AnswersEvent<T extends AnswersEvent<T>> {
    private final String mType;
    private final Map<String, Object> mAttributes = new LinkedHashMap<>();

    protected AnswersEvent(String type) {
        mType = type;
    }

    /**
     * Adds an attribute of the app's own.
     */
    public T putCustomAttribute(String key, String value) {
        return put(key, value);
    }

    @SuppressWarnings("unchecked")
    protected T put(String key, Object value) {
        mAttributes.put(key, value);
        return (T) this;
    }

    @Override
    public String toString() {
        return mType + mAttributes;
    }
}
