package com.sina.wabei.model;

/** An opened red packet: the amount won and the server's message (HTML). */
public class RedPacket {
    public float money;
    public String message;
}
