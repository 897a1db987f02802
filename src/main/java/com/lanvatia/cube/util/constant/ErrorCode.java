/*
 * Maps the SDK's numeric error codes to fixed English reasons and bundles each reason, together
 * with the reporting module, into an immutable ErrorMsg. getErrorMsg never fails: any code outside
 * the listed constants gets the reason "unknown error.".
 */
package com.lanvatia.cube.util.constant;

/**
 * Error codes of the SDK and their messages.
 */
public class ErrorCode {

    /** 云端引擎：创建参数为空 */
    public static final int CLOUD_CFG_NULL = 960010;
    /** 云端引擎：创建失败 */
    public static final int CLOUD_NEW_FAILED = 960011;
    /** 本地引擎：创建参数为空 */
    public static final int NATIVE_CFG_NULL = 961010;
    /** 本地引擎：创建失败 */
    public static final int NATIVE_NEW_FAILED = 961011;
    /** 引擎未创建 */
    public static final int ENGINE_NULL = 970001;
    /** 引擎正在录音 */
    public static final int ENGINE_BUSY = 970002;
    /** 启动参数错误 */
    public static final int LAUNCH_PARAM_ERROR = 970003;
    /** 录音失败（麦克风不可用） */
    public static final int RECORD_FAILED = 970004;
    /** 回放失败 */
    public static final int REPLAY_FAILED = 970005;

    /**
     * @param errId  error code
     * @param module the part of the SDK that reports it
     */
    public static ErrorMsg getErrorMsg(int errId, int module) {
        String reason;
        switch (errId) {
            case CLOUD_CFG_NULL:
                reason = "cloud engine json cfg text null.";
                break;
            case CLOUD_NEW_FAILED:
                reason = "cloud engine new failed.";
                break;
            case NATIVE_CFG_NULL:
                reason = "native engine json cfg text null.";
                break;
            case NATIVE_NEW_FAILED:
                reason = "native engine new failed.";
                break;
            case ENGINE_NULL:
                reason = "engine not created.";
                break;
            case ENGINE_BUSY:
                reason = "engine is running.";
                break;
            case LAUNCH_PARAM_ERROR:
                reason = "launch params error.";
                break;
            case RECORD_FAILED:
                reason = "record failed.";
                break;
            case REPLAY_FAILED:
                reason = "replay failed.";
                break;
            // Any code not listed above, including zero or a negative one, still yields a message,
            // so callers never get null from this method.
            default:
                reason = "unknown error.";
                break;
        }
        // The module number is passed through unchanged and is not checked.
        return new ErrorMsg(errId, module, reason);
    }

    /**
     * Immutable holder of code, module and reason; only the reason has a getter, so the other two
     * are visible only through toString.
     */
    public static class ErrorMsg {

        private final int errId;
        private final int module;
        private final String reason;

        public ErrorMsg(int errId, int module, String reason) {
            this.errId = errId;
            this.module = module;
            this.reason = reason;
        }

        public String getReason() {
            return reason;
        }

        @Override
        public String toString() {
            // For example, code 970002 from module 1 prints as 970002(1): engine is running.
            return errId + "(" + module + "): " + reason;
        }
    }
}
