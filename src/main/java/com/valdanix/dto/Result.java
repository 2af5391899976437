/*
 * Wraps an API reply as a success flag with either a data payload or a failure message. Each
 * factory sets only the fields of its case, so message stays null on success and data stays null
 * on failure.
 */
package com.valdanix.dto;

import lombok.Data;

/**
 * 接口返回结果
 */
@Data
public class Result<T> {

    private boolean success;

    private String message;

    private T data;

    public static <T> Result<T> newSuccess() {
        return newSuccess(null);
    }

    public static <T> Result<T> newSuccess(T data) {
        Result<T> result = new Result<>();
        result.setSuccess(true);
        result.setData(data);
        return result;
    }

    public static <T> Result<T> newFaild(String message) {
        Result<T> result = new Result<>();
        result.setSuccess(false);
        result.setMessage(message);
        return result;
    }
}
