/*
 * Checks small helpers: ConvertUtil's parse-or-default conversions, DateTimeUtils' time difference
 * and duration text, and the message ToastUtil.showerror shows for an error code.
 */
package com.dorroto.quanminyuebu;

import com.dorroto.quanminyuebu.view.ConvertUtil;
import com.dorroto.quanminyuebu.view.DateTimeUtils;
import com.dorroto.quanminyuebu.view.ToastUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

public class HelpersTest extends AppTestBase {

    @Test
    public void convertersFallBackToTheDefault() {
        // Null, empty and non-numeric text each give the default.
        for (String bad : new String[]{null, "", "abc"}) {
            assertEquals(1f, ConvertUtil.convertToFloat(bad, 1f), 0);
            assertEquals(1d, ConvertUtil.convertToDouble(bad, 1d), 0);
            assertEquals(1, ConvertUtil.convertToInt(bad, 1));
        }
        assertEquals(2.5f, ConvertUtil.convertToFloat("2.5", 1f), 0);
        assertEquals(2.5d, ConvertUtil.convertToDouble("2.5", 1d), 0);
        // "2.5" is not an integer, so the default 1 comes back rather than a truncated 2.
        assertEquals(1, ConvertUtil.convertToInt("2.5", 1));
        assertEquals(7, ConvertUtil.convertToInt("7", 1));
    }

    @Test
    public void durations() {
        String f = "yyyy-MM-dd HH:mm";
        assertEquals(90 * 60000L, DateTimeUtils.getLongTime(f, "2020-01-01 11:30", "2020-01-01 10:00"));
        // An end before the start gives 0 rather than a negative span, and unparseable text gives
        // 0 too.
        assertEquals(0, DateTimeUtils.getLongTime(f, "2020-01-01 10:00", "2020-01-01 11:30"));
        assertEquals(0, DateTimeUtils.getLongTime(f, "soon", "2020-01-01 10:00"));
        // Only the largest whole unit is shown: 2 d 5 h gives 2, 3 h 59 min gives 3, 5 min 30 s
        // gives 5, and under a minute gives 0.
        assertEquals("2", DateTimeUtils.getDayAndHour((2 * 24 + 5) * 3600000L));
        assertEquals("3", DateTimeUtils.getDayAndHour(3 * 3600000L + 59 * 60000L));
        assertEquals("5", DateTimeUtils.getDayAndHour(5 * 60000L + 30000L));
        assertEquals("0", DateTimeUtils.getDayAndHour(30000L));
        assertEquals("0", DateTimeUtils.getDayAndHour(0));
    }

    @Test
    public void showerrorToastsTheCodesMeaning() {
        ToastUtil.showerror(app, 1002);
        assertEquals("用户key不正确或过期", ShadowToast.getTextOfLatestToast());
        // An unknown code is shown after a fixed prefix.
        ToastUtil.showerror(app, 42);
        assertEquals("查询失败：42", ShadowToast.getTextOfLatestToast());
    }
}
