/*
 * Holds one page of store goods: a count and the items on this page. Each item, the nested class
 * named List, has text fields, a Dept, image strings and a list of Resources, and each Resources
 * wraps a Res with an id and a full path. Every class here implements Serializable, so the whole
 * object graph can go through Java serialization. A nested type without the interface would make
 * that fail at runtime with NotSerializableException.
 */
package com.mireto.score.vo;

import java.io.Serializable;

/**
 * 云朵商城商品分页
 */
public class StoreList implements Serializable {

    /**
     * Set independently of list, so it need not equal list.size().
     */
    private int count;
    /**
     * Written as java.util.List<StoreList.List> because the nested class named List hides
     * java.util.List throughout this file. Importing java.util.List would clash with that name, so
     * every use spells out the full name.
     */
    private java.util.List<StoreList.List> list;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public java.util.List<StoreList.List> getList() {
        return list;
    }

    public void setList(java.util.List<StoreList.List> list) {
        this.list = list;
    }

    /**
     * One store item. status, goodsNum and exchangePointNum are plain ints with no range enforced
     * here, so unset values read 0.
     */
    public static class List implements Serializable {

        private String id;
        private String name;
        private String description;
        private int exchangePointNum;
        private Dept dept;
        private String remarks;
        private String text;
        private int status;
        private int goodsNum;
        private String preView;
        /**
         * Plain strings, kept apart from resources, where each path sits inside a Res.
         */
        private java.util.List<String> images;
        /**
         * Two wrapper levels: a path is reached through
         * getResources().get(i).getRes().getFullPath(), and res can be null in any entry.
         */
        private java.util.List<Resources> resources;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public int getExchangePointNum() {
            return exchangePointNum;
        }

        public void setExchangePointNum(int exchangePointNum) {
            this.exchangePointNum = exchangePointNum;
        }

        public Dept getDept() {
            return dept;
        }

        public void setDept(Dept dept) {
            this.dept = dept;
        }

        public String getRemarks() {
            return remarks;
        }

        public void setRemarks(String remarks) {
            this.remarks = remarks;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getGoodsNum() {
            return goodsNum;
        }

        public void setGoodsNum(int goodsNum) {
            this.goodsNum = goodsNum;
        }

        public String getPreView() {
            return preView;
        }

        public void setPreView(String preView) {
            this.preView = preView;
        }

        public java.util.List<String> getImages() {
            return images;
        }

        public void setImages(java.util.List<String> images) {
            this.images = images;
        }

        public java.util.List<Resources> getResources() {
            return resources;
        }

        public void setResources(java.util.List<Resources> resources) {
            this.resources = resources;
        }

    }

    public static class Dept implements Serializable {

        private String name;
        private String address;
        private String contact;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getContact() {
            return contact;
        }

        public void setContact(String contact) {
            this.contact = contact;
        }

        @Override
        public String toString() {
            // Null fields print as the text null, so a Dept with name A, no address and contact 1
            // gives Dept{name='A', address='null', contact='1'}.
            return "Dept{name='" + name + "', address='" + address + "', contact='" + contact + "'}";
        }

    }

    public static class Resources implements Serializable {

        private Res res;

        public Res getRes() {
            return res;
        }

        public void setRes(Res res) {
            this.res = res;
        }

    }

    public static class Res implements Serializable {

        private String id;
        private String fullPath;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getFullPath() {
            return fullPath;
        }

        public void setFullPath(String fullPath) {
            this.fullPath = fullPath;
        }

    }
}
