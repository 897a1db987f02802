package com.mireto;

/**
 * 渠道配置：isXinHua 为 true 的渠道包隐藏购买入口，并使用该渠道的升级地址
 */
public class ModelConfig {

    public static boolean isXinHua = false;
}
