/*
 * Looks up a Japanese public holiday by date in a fixed table that covers only 2016 through 2018.
 * The constructor fills a map shared by every instance, and isPublicHoliday builds the same
 * eight-digit key from a year, month and day to read it back, so an instance must be constructed
 * before any lookup can find anything.
 */
package net.jallanor.util.util;

import java.util.HashMap;

public class Holiday {
    /**
     * Keys are yyyyMMdd strings such as "20180430" and values are the holiday names; the field is
     * static, so all instances read one table.
     */
    static HashMap<String, String> holidays = new HashMap<String, String>();

    public Holiday() {
        // Fills the table only while it is empty, so building many instances does not add the
        // entries again.
        if(holidays.size() == 0) {
            holidays.put("20160101", "元日");
            holidays.put("20160111", "成人の日");
            holidays.put("20160211", "建国記念の日");
            holidays.put("20160320", "春分の日");
            holidays.put("20160321", "振替休日");
            holidays.put("20160429", "昭和の日");
            holidays.put("20160503", "憲法記念日");
            holidays.put("20160504", "みどりの日");
            holidays.put("20160505", "こどもの日");
            holidays.put("20160718", "海の日");
            holidays.put("20160811", "山の日");
            holidays.put("20160919", "敬老の日");
            holidays.put("20160922", "秋分の日");
            holidays.put("20161010", "体育の日");
            holidays.put("20161103", "文化の日");
            holidays.put("20161123", "勤労感謝の日");
            holidays.put("20161223", "天皇誕生日");
            holidays.put("20170101", "元日");
            holidays.put("20170102", "振替休日");
            holidays.put("20170109", "成人の日");
            holidays.put("20170211", "建国記念の日");
            holidays.put("20170320", "春分の日");
            holidays.put("20170429", "昭和の日");
            holidays.put("20170503", "憲法記念日");
            holidays.put("20170504", "みどりの日");
            holidays.put("20170505", "こどもの日");
            holidays.put("20170717", "海の日");
            holidays.put("20170811", "山の日");
            holidays.put("20170918", "敬老の日");
            holidays.put("20170923", "秋分の日");
            holidays.put("20171009", "体育の日");
            holidays.put("20171103", "文化の日");
            holidays.put("20171123", "勤労感謝の日");
            holidays.put("20171223", "天皇誕生日");
            holidays.put("20180101", "元日");
            holidays.put("20180108", "成人の日");
            holidays.put("20180211", "建国記念の日");
            holidays.put("20180212", "振替休日");
            holidays.put("20180321", "春分の日");
            holidays.put("20180429", "昭和の日");
            holidays.put("20180430", "振替休日");
            holidays.put("20180503", "憲法記念日");
            holidays.put("20180504", "みどりの日");
            holidays.put("20180505", "こどもの日");
            holidays.put("20180716", "海の日");
            holidays.put("20180811", "山の日");
            holidays.put("20180917", "敬老の日");
            holidays.put("20180923", "秋分の日");
            holidays.put("20180924", "振替休日");
            holidays.put("20181008", "体育の日");
            holidays.put("20181103", "文化の日");
            holidays.put("20181123", "勤労感謝の日");
            holidays.put("20181223", "天皇誕生日");
            holidays.put("20181224", "振替休日");
        }
    }

    /**
     * Month is 1-based to match the keys: (2018, 4, 30) formats to "20180430" and returns its
     * name, while any date not in the table, including every date outside 2016 to 2018, returns
     * null.
     */
    public String isPublicHoliday(int iYear, int iMonth, int iDate) {
        String strDate = String.format("%04d%02d%02d", iYear, iMonth, iDate);
        return holidays.get(strDate);
    }
}
