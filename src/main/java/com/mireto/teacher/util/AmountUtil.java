/*
 * Turns an amount in fen into a yuan string with two decimals, e.g. 1234 gives 12.34.
 */
package com.mireto.teacher.util;

import java.math.BigDecimal;

/**
 * 金额换算
 */
public class AmountUtil {

    /**
     * 分转元，保留两位小数
     */
    public static String changeF2Y(Long amount) throws Exception {
        return BigDecimal.valueOf(amount).divide(new BigDecimal(100)).setScale(2).toString();
    }
}
