package net.jallanor.util.glview.util;

import java.util.ArrayList;

/**
 * Holds text split into logical lines and lays each line out as display rows of maxCount
 * characters.
 */
public class TextEditString{
    ArrayList<TextLine> lines = new ArrayList<TextLine>();
    int maxCount = 0;
    public TextEditString(String text_string,int count) {
        setText(text_string);
        setMaxCount(count);
    }

    /**
     * @param line 表示行番号
     * @return その表示行に並ぶ文字の一覧
     */
    public ArrayList<OneWord> getLine(int line) {
        ArrayList<OneWord> arrayList = new ArrayList<OneWord>();
        for(int i = 0; i < lines.size(); i++)
        {
            // The display row number is reduced by the row counts of earlier logical lines before
            // it is compared against this line's own row count.
            if(line < lines.get(i).getLineMax(maxCount))
            {
                for(int j = 0; j < maxCount; j++)
                {
                    // Each row of maxCount words stops early at the first position past the
                    // end-of-line marker.
                    OneWord oneword = lines.get(i).getOneWord(maxCount * line + j);
                    if(oneword != null)
                    {
                        arrayList.add(oneword);
                    }
                    else
                    {
                        break;
                    }
                }
                break;
            }
            line -= lines.get(i).getLineMax(maxCount);
        }
        return arrayList;
    }
    /**
     * @param LineCount 1行あたりの文字数
     * @return 全体の表示行数
     */
    public int getLineMax(int LineCount)
    {
        int LineMax = 0;
        for(int i = 0; i < lines.size(); i++)
        {
            LineMax += lines.get(i).getLineMax(LineCount);
        }
        return LineMax;
    }
    /**
     * @return 各行のテキストを区切りなしで連結した文字列
     */
    public String getText()
    {
        String return_string = "";
        for(int i = 0; i < lines.size(); i++)
        {
            return_string += lines.get(i).getText();
        }
        return return_string;
    }
    /**
     * Position counts one extra character per earlier line for its line break, so each line
     * subtracts its length plus one. Only the line the position falls in keeps the cursor; the
     * others get a position out of their range, which clears it.
     */
    public void setCursorPosition(int position)
    {
        for(int i = 0; i < lines.size(); i++)
        {
            TextLine str = lines.get(i);
            str.setCursorPosition(position);
            position = position - (str.getText().length()+1);
        }
    }
    public void setText(String text)
    {
        String textsplit[] =text.split("\n");
        lines.clear();
        boolean flg = true;
        for(int i = 0; i < textsplit.length; i++)
        {
            TextLine tmpline = new TextLine(textsplit[i]);
            lines.add(tmpline);
            // Only the first line gets the cursor, at column 0.
            if(flg == true)
            {
                tmpline.setCursorPosition(0);
                flg = false;
            }
        }
    }
    public void setMaxCount(int count)
    {
        maxCount = count;
    }

    class TextLine{
        String text;
        int cursorPosition = -1;
        public TextLine(String text)
        {
            this.text = text;
        }
        public OneWord getOneWord(int position)
        {
            OneWord oneword = null;
            // For positions inside the text the word string is the character at that position.
            if(position >= 0 && position < text.length())
            {
                boolean flg = false;

                if(cursorPosition == position)flg = true;
                oneword = new OneWord(text.substring(position,position+1),flg);
            }
            // The position just past the text yields a "\n" end-of-line word. Reading a negative
            // position clears the cursor.
            if(position == text.length())
            {
                boolean flg = false;
                if(cursorPosition == text.length())flg = true;
                oneword = new OneWord("\n",flg);
            }
            else if(position < 0)
            {
                cursorPosition = -1;
            }
            return oneword;
        }
        public boolean setCursorPosition(int position)
        {
            boolean flg = true;
            // Valid positions run from 0 to length inclusive, so the cursor may sit after the last
            // character. Anything outside that range clears it and returns false.
            if(position >= 0 && position <= text.length())cursorPosition = position;
            else
            {
                flg = false;
                cursorPosition = -1;
            }
            return flg;
        }
        public int getLineMax(int LineCount)
        {
            // There is always at least one row, even for an empty line. For example, a length of
            // 10 with 5 per row gives 3 rows.
            return ((text.length()/LineCount)+1);
        }
        public String getText()
        {
            return text;
        }
    }
    class OneWord{
        public String mOneWord;
        public boolean mCursor;
        public OneWord(String string, boolean cursor) {
            mOneWord = string;
            mCursor = cursor;
        }
    }
}
