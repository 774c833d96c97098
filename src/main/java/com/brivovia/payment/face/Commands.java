package com.brivovia.payment.face;

/**
 * 命令分发器处理的指令
 */
public enum Commands {
}
