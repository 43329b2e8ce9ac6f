package com.dalvivex.www.friendly.bean;

/**
 * Envelope of every /api answer: code is 0 when the call succeeded, errorMessage is the text to
 * show otherwise. Answers that carry nothing else are parsed into this class directly.
 */
public class AllBeanInfo {
    private int code;
    private String errorMessage;

    @Override
    public String toString() {
        return "AllBeanInfo{" +
                "code=" + code +
                ", errorMessage='" + errorMessage + '\'' +
                '}';
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
