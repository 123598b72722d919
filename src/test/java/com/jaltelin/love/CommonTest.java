package com.jaltelin.love;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.jaltelin.love.utils.Common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void themeIsBlueOnlyForBlue() {
        assertEquals(R.style.AppThemeRed, Common.GetTheme());
        AnalyticsApplication.getInstance().setDefaultTheme("blue");
        assertEquals(R.style.AppTheme, Common.GetTheme());
        AnalyticsApplication.getInstance().setDefaultTheme("green");
        assertEquals(R.style.AppThemeRed, Common.GetTheme());
    }

    @Test
    public void labelsFollowTheValueRanges() {
        assertEquals("Yes", Common.GetBooleanString(1, context));
        assertEquals("No", Common.GetBooleanString(2, context));
        assertEquals("Not set", Common.GetBooleanString(0, context));
        assertEquals("High", Common.GetLevelString(3, context));
        assertEquals("Not set", Common.GetLevelString(4, context));
        assertEquals("Friendship", Common.GetRelationString(3, context));
        assertEquals("Men", Common.GetDesiredSexString(1, context));
        assertEquals("LGBT", Common.GetDesiredSexString(0, context));
    }
}
