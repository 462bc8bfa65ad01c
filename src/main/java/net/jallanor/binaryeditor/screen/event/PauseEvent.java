package net.jallanor.binaryeditor.screen.event;

/**
 * Pause事件
 */
public class PauseEvent
{
}
