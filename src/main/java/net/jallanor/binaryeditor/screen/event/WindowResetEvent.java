package net.jallanor.binaryeditor.screen.event;

/**
 * 调节窗口(横屏or竖屏)事件
 */
public class WindowResetEvent
{
}
