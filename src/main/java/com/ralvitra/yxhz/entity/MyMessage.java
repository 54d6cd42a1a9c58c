/*
 * Immutable message record with content, time, title, id and a read flag held as an int.
 */
package com.ralvitra.yxhz.entity;

/**
 * 一条消息
 */
public class MyMessage {
    private String content;
    private String time;
    private String title;
    private String id;
    private int isRead;

    /**
     * Shorter form for messages given no read state; it delegates with isRead 0.
     */
    public MyMessage(String content, String addtime, String title, String id) {
        this(content, addtime, title, id, 0);
    }

    public MyMessage(String content, String addtime, String title, String id, int isRead) {
        this.content = content;
        // The addtime argument is stored as time and is what getTime returns.
        this.time = addtime;
        this.title = title;
        this.id = id;
        this.isRead = isRead;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }

    public int getIsRead() {
        return isRead;
    }
}
