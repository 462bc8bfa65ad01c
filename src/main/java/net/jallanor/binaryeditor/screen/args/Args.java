/*
 * Empty base type that the edit, encode, file-select and window argument holders extend.
 */
package net.jallanor.binaryeditor.screen.args;

public class Args {

}
