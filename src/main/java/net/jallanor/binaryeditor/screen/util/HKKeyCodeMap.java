/*
 * Lookup table that turns integer key codes into display names for shortcut keys. The static block
 * fills a private HashMap once when the class loads, and nameOf only reads it, so every lookup
 * after initialization sees the same fixed contents. A code with no entry gets a generated label
 * instead of null.
 */
package net.jallanor.binaryeditor.screen.util;

import java.util.HashMap;

public class HKKeyCodeMap {

	 /**
     * ショートカットキーの表示名マップ
     */
    private static HashMap<Integer, String> mKeyMap = new HashMap<Integer, String>();
    /**
     * Entries are grouped rather than sorted by number, which makes no difference to a HashMap;
     * adding a key that is already present would silently replace the earlier name, since put
     * overwrites.
     */
    static
    {
    	// Code 0 has its own entry named UNKNOWN, so nameOf(0) returns plain "UNKNOWN" rather than
    	// the "UNKNOWN(0)" form used for unmapped codes.
    	mKeyMap.put(0, "UNKNOWN");
    	mKeyMap.put(1, "SOFT_LEFT");
    	mKeyMap.put(2, "SOFT_RIGHT");
    	mKeyMap.put(3, "HOME");
    	mKeyMap.put(4, "BACK");
    	mKeyMap.put(5, "CALL");
    	mKeyMap.put(6, "ENDCALL");
    	mKeyMap.put(7, "0");
    	mKeyMap.put(8, "1");
    	mKeyMap.put(9, "2");
    	mKeyMap.put(10, "3");
    	mKeyMap.put(11, "4");
    	mKeyMap.put(12, "5");
    	mKeyMap.put(13, "6");
    	mKeyMap.put(14, "7");
    	mKeyMap.put(15, "8");
    	mKeyMap.put(16, "9");
    	mKeyMap.put(17, "STAR");
    	mKeyMap.put(18, "POUND");
    	mKeyMap.put(19, "DPAD_UP");
    	mKeyMap.put(20, "DPAD_DOWN");
    	mKeyMap.put(21, "DPAD_LEFT");
    	mKeyMap.put(22, "DPAD_RIGHT");
    	mKeyMap.put(23, "DPAD_CENTER");
    	mKeyMap.put(24, "VOLUME_UP");
    	mKeyMap.put(25, "VOLUME_DOWN");
    	mKeyMap.put(26, "POWER");
    	mKeyMap.put(27, "CAMERA");
    	mKeyMap.put(28, "CLEAR");
    	mKeyMap.put(29, "A");
    	mKeyMap.put(30, "B");
    	mKeyMap.put(31, "C");
    	mKeyMap.put(32, "D");
    	mKeyMap.put(33, "E");
    	mKeyMap.put(34, "F");
    	mKeyMap.put(35, "G");
    	mKeyMap.put(36, "H");
    	mKeyMap.put(37, "I");
    	mKeyMap.put(38, "J");
    	mKeyMap.put(39, "K");
    	mKeyMap.put(40, "L");
    	mKeyMap.put(41, "M");
    	mKeyMap.put(42, "N");
    	mKeyMap.put(43, "O");
    	mKeyMap.put(44, "P");
    	mKeyMap.put(45, "Q");
    	mKeyMap.put(46, "R");
    	mKeyMap.put(47, "S");
    	mKeyMap.put(48, "T");
    	mKeyMap.put(49, "U");
    	mKeyMap.put(50, "V");
    	mKeyMap.put(51, "W");
    	mKeyMap.put(52, "X");
    	mKeyMap.put(53, "Y");
    	mKeyMap.put(54, "Z");
    	// These two codes are far above the letter range but are listed beside the letters; a
    	// line's position in the block has no effect on lookup.
    	mKeyMap.put(216, "Yen");
    	mKeyMap.put(217, "Ro");
    	mKeyMap.put(55, "COMMA");
    	mKeyMap.put(56, "PERIOD");
    	mKeyMap.put(57, "ALT_LEFT");
    	mKeyMap.put(58, "ALT_RIGHT");
    	mKeyMap.put(59, "SHIFT_LEFT");
    	mKeyMap.put(60, "SHIFT_RIGHT");
    	mKeyMap.put(61, "TAB");
    	mKeyMap.put(62, "SPACE");
    	mKeyMap.put(63, "SYM");
    	mKeyMap.put(64, "EXPLORER");
    	mKeyMap.put(65, "ENVELOPE");
    	mKeyMap.put(66, "ENTER");
    	mKeyMap.put(67, "DEL");
    	mKeyMap.put(124, "Insert");
    	mKeyMap.put(68, "GRAVE");
    	mKeyMap.put(69, "MINUS");
    	mKeyMap.put(70, "EQUALS");
    	mKeyMap.put(71, "LEFT_BRACKET");
    	mKeyMap.put(72, "RIGHT_BRACKET");
    	mKeyMap.put(73, "BACKSLASH");
    	mKeyMap.put(74, "SEMICOLON");
    	mKeyMap.put(75, "APOSTROPHE");
    	mKeyMap.put(76, "SLASH");
    	mKeyMap.put(77, "AT");
    	mKeyMap.put(79, "HEADSETHOOK");
    	mKeyMap.put(80, "FOCUS");
    	mKeyMap.put(81, "PLUS");
    	mKeyMap.put(82, "MENU");
    	mKeyMap.put(83, "NOTIFICATION");
    	mKeyMap.put(84, "SEARCH");
    	mKeyMap.put(86, "MEDIA_STOP");
    	mKeyMap.put(87, "MEDIA_NEXT");
    	mKeyMap.put(88, "MEDIA_PREVIOUS");
    	mKeyMap.put(89, "MEDIA_REWIND");
    	mKeyMap.put(90, "MEDIA_FAST_FORWARD");
    	mKeyMap.put(91, "MUTE");
    	// Function keys form one unbroken run, from F1 at 131 to F12 at 142.
    	mKeyMap.put(131, "F1");
    	mKeyMap.put(132, "F2");
    	mKeyMap.put(133, "F3");
    	mKeyMap.put(134, "F4");
    	mKeyMap.put(135, "F5");
    	mKeyMap.put(136, "F6");
    	mKeyMap.put(137, "F7");
    	mKeyMap.put(138, "F8");
    	mKeyMap.put(139, "F9");
    	mKeyMap.put(140, "F10");
    	mKeyMap.put(141, "F11");
    	mKeyMap.put(142, "F12");
    	mKeyMap.put(92, "PageUp");
    	mKeyMap.put(93, "PageDown");
    	mKeyMap.put(112, "ForwardDel");
    	mKeyMap.put(122, "MoveHome");
    	mKeyMap.put(123, "MoveEnd");
    	mKeyMap.put(113, "Ctrl_Left");
    	mKeyMap.put(114, "Ctrl_Right");
    	mKeyMap.put(115, "Caps_Lock");
    	mKeyMap.put(215, "Karakana_Hiragana");
    	mKeyMap.put(214, "Henkan");
    	mKeyMap.put(213, "MuHenkan");
    	mKeyMap.put(121, "Break");
    	mKeyMap.put(116, "Scroll_Lock");
    	mKeyMap.put(78, "Num");
    	// Keypad digits run from Num_0 at 144 to Num_9 at 153, and the keypad operators fill 154
    	// to 163, though they are listed out of numeric order.
    	mKeyMap.put(144, "Num_0");
    	mKeyMap.put(145, "Num_1");
    	mKeyMap.put(146, "Num_2");
    	mKeyMap.put(147, "Num_3");
    	mKeyMap.put(148, "Num_4");
    	mKeyMap.put(149, "Num_5");
    	mKeyMap.put(150, "Num_6");
    	mKeyMap.put(151, "Num_7");
    	mKeyMap.put(152, "Num_8");
    	mKeyMap.put(153, "Num_9");
    	mKeyMap.put(157, "Num_Add");
    	mKeyMap.put(159, "Num_Comma");
    	mKeyMap.put(154, "Num_Divide");
    	mKeyMap.put(158, "Num_Dot");
    	mKeyMap.put(160, "Num_Enter");
    	mKeyMap.put(161, "Num_Equals");
    	mKeyMap.put(162, "Num_Left_Paren");
    	mKeyMap.put(155, "Num_Multiply");
    	mKeyMap.put(163, "Num_Right_Paren");
    	mKeyMap.put(156, "Num_Subtract");
    	mKeyMap.put(143, "Num_Lock");
    }

    /**
     * キーコードに対応する表示名を返す
     * @param keyCode キーコード
     * @return 表示名
     */
    public static String nameOf(int keyCode){
    	// The int is boxed for the lookup, and get returns null for any code not in the table,
    	// including negative values, which triggers the fallback below.
    	String name = mKeyMap.get(keyCode);
    	// For example, code 29 yields "A", while an unmapped code such as 300 yields
    	// "UNKNOWN(300)", so the result is never null.
    	return name != null ? name : "UNKNOWN(" + keyCode + ")";
    }
    
}
