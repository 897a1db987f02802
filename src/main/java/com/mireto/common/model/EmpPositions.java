/*
 * Public-field holder for bar chart items; the ObjectBean constructor sets three fields, and res
 * stays 0 until it is assigned directly.
 */
package com.mireto.common.model;

import java.util.List;

/**
 * 柱状图数据：每一项为名称和数值
 */
public class EmpPositions {

    public List<ObjectBean> object;

    public void setObject(List<ObjectBean> object) {
        this.object = object;
    }

    public static class ObjectBean {
        public String position;
        public int num;
        public int midHighNum;
        public int res;

        public ObjectBean(String position, int num, int midHighNum) {
            this.position = position;
            this.num = num;
            this.midHighNum = midHighNum;
        }
    }
}
