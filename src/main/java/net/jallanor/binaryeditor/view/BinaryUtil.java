/*
 * Converts between raw bytes and hex text, and moves byte arrays through the Android clipboard. A
 * static table maps each single hex digit, in either case, to its nibble value, and the parser
 * uses it. Copying stores bytes in one of two ways: as raw bytes inside an Intent extra, or as
 * spaced hex text under a fixed label. getClipboardBinary reads back both forms and uses that
 * label to tell its own hex text apart from other text.
 */
package net.jallanor.binaryeditor.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

public class BinaryUtil {
	
	/**
	 * Keys are one-character strings only, so getConvertByte returns null for any non-hex
	 * character and for any longer string.
	 */
	private static HashMap<String, Byte> mStrToByteMap = new HashMap<String, Byte>();
	private static String CLIPBOARD_LABEL;
	private static String CLIPBOARD_DATA_EXTRA;
	private static Class<BinaryUtil> CLIPBOARD_INTENT_CLASS;
	
	static {
		mStrToByteMap.put("0",(byte)0x0);
		mStrToByteMap.put("1",(byte)0x1);
		mStrToByteMap.put("2",(byte)0x2);
		mStrToByteMap.put("3",(byte)0x3);
		mStrToByteMap.put("4",(byte)0x4);
		mStrToByteMap.put("5",(byte)0x5);
		mStrToByteMap.put("6",(byte)0x6);
		mStrToByteMap.put("7", (byte) 0x7);
		mStrToByteMap.put("8", (byte) 0x8);
		mStrToByteMap.put("9", (byte) 0x9);
		mStrToByteMap.put("a", (byte) 0xa);
		mStrToByteMap.put("b", (byte) 0xb);
		mStrToByteMap.put("c", (byte) 0xc);
		mStrToByteMap.put("d", (byte) 0xd);
		mStrToByteMap.put("e", (byte) 0xe);
		mStrToByteMap.put("f", (byte) 0xf);
		mStrToByteMap.put("A", (byte) 0xa);
		mStrToByteMap.put("B", (byte) 0xb);
		mStrToByteMap.put("C", (byte) 0xc);
		mStrToByteMap.put("D", (byte) 0xd);
		mStrToByteMap.put("E", (byte) 0xe);
		mStrToByteMap.put("F", (byte) 0xf);
		CLIPBOARD_LABEL = "binary_editor_data";
		CLIPBOARD_DATA_EXTRA = "binary_data_row";
		CLIPBOARD_INTENT_CLASS = BinaryUtil.class;
	}
	
	public static Byte getConvertByte(String str){
		return mStrToByteMap.get(str);
	}
	
	public static String convertFromByteToString(byte[] bytes,boolean flagSpace){
		String ret = "";
		for(int i=0;i<bytes.length;i++){
			// With %x a negative byte is formatted as unsigned, so {0x0A, (byte)0xFF} with
			// flagSpace gives "0a ff" and without it gives "0aff".
			ret += String.format("%02x", bytes[i]);
			if(flagSpace && i != bytes.length-1){
				ret += " ";
			}
		}
		return ret;
	}
	
	/**
	 * Only spaces are stripped. An odd digit count or any non-hex character returns null, and an
	 * empty or all-space string returns a zero-length array.
	 */
	public static byte[] convertFromStringToByte(String str){
		byte[] ret = null;
		String tmpStr = str.replaceAll(" ", "");
		if(tmpStr.length()%2 == 0){
			ret = new byte[tmpStr.length()/2];
			for(int i=0;i<tmpStr.length();i++){
				Byte upper =  getConvertByte(""+tmpStr.charAt(i));
				upper = (upper == null)? null: (byte) (upper<<4);
				// Each pass reads two characters, so after this increment i is odd and i/2 is the
				// index of the pair.
				i++;
				Byte lower =  getConvertByte(""+tmpStr.charAt(i));
				if(upper == null || lower == null){
					ret = null;
					break;
				}
				// The shifted upper nibble has its low four bits clear, so the sum acts as a
				// bitwise OR: "ff" gives (byte)0xF0 = -16 plus 15 = -1, which is 0xFF.
				ret[i/2] = (byte) (upper + lower);
			}
		}
		return ret;
	}
	
	public static void copyToClipboard(Context context,byte[] cbData){
		// The Intent serves only to carry the byte array as an extra, so that getClipboardBinary
		// can recover the bytes unchanged.
		Intent clipIntent = new Intent(context,CLIPBOARD_INTENT_CLASS);
		clipIntent.putExtra(CLIPBOARD_DATA_EXTRA, cbData);
		ClipData clip = ClipData.newIntent(CLIPBOARD_LABEL,clipIntent);
		android.content.ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		manager.setPrimaryClip(clip);
	}
	
	public static void copyToClipboardAsText(Context context,byte[] cbData){
		String clipTxt = BinaryUtil.convertFromByteToString(cbData, true);
		ClipData clip = ClipData.newPlainText(CLIPBOARD_LABEL, clipTxt);
		android.content.ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		manager.setPrimaryClip(clip);
	}
	
	public static byte[] getClipboardBinary(Context context){
		byte[] ret=null;
		android.content.ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = manager.getPrimaryClip();
		if(clip !=null){
			// Only the first clip item is ever read.
			for(int i=0;i<1;i++){		//サポートする個数は暫定的にだけど1個とする
				ClipData.Item item = clip.getItemAt(i);
				Intent intent = item.getIntent();
				if(intent != null){
					ret = intent.getByteArrayExtra(CLIPBOARD_DATA_EXTRA);
				}else{
					CharSequence str = item.getText();
					if(str != null){
						// Text that copyToClipboardAsText put there is read back as hex; other text
						// comes back as the string's encoded bytes.
						ret = CLIPBOARD_LABEL.equals(clip.getDescription().getLabel()) ? convertFromStringToByte(str.toString()) : str.toString().getBytes();
					}
				}
			}
		}
		return ret;
	}
	
	/**
	 * coerceToText turns any kind of clip into text. An empty clipboard gives "" rather than null.
	 */
	public static String getClipboardText(Context context){
		String ret="";
		android.content.ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = manager.getPrimaryClip();
		if(clip !=null){
			ClipData.Item item = clip.getItemAt(0);
			CharSequence str = item.coerceToText(context);
			if(str != null){
				ret = str.toString();
			}
		}
		return ret;
	}
}
