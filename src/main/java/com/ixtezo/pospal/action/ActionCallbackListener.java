package com.ixtezo.pospal.action;

/**
 * 业务请求结果回调：成功时返回数据，失败时返回错误事件和提示信息
 */
public interface ActionCallbackListener<T> {

    /**
     * 成功
     *
     * @param data 返回的数据
     */
    void onSuccess(T data);

    /**
     * 失败
     *
     * @param errorEvent 错误事件，如 PARAM_NULL、ACTION_FAILED、SERVER_ERROR
     * @param message    错误提示信息
     */
    void onFailure(String errorEvent, String message);
}
