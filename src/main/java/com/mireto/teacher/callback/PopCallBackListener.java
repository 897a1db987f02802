/*
 * Success callback that hands back the chosen CheckEntity.
 */
package com.mireto.teacher.callback;

import com.mireto.teacher.entity.CheckEntity;

public interface PopCallBackListener {
    void onSuccess(CheckEntity entity);
}
