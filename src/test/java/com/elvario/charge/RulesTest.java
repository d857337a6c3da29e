/*
 * Checks NumUtils' rounding and distance texts, and that MHeadImg keeps its bitmap's size through
 * a Parcel round trip, under Robolectric so the Android classes work.
 */
package com.elvario.charge;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.os.Parcel;

import com.elvario.charge.eventbus.MHeadImg;
import com.elvario.charge.firupdate.NumUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void amountsRoundHalfUpAndFallBackToZero() {
		// A null amount formats as 0.00 instead of failing.
		assertEquals("0.00", NumUtils.getFormatNumber(null));
		assertEquals("1.24", NumUtils.getFormatNumber(new BigDecimal("1.235")));
		assertEquals("0.00", NumUtils.getFormatNumber(new BigDecimal("5"), 0));
		// 0.25 to one place gives 0.3, which shows rounding half up; half-even rounding would give
		// 0.2.
		assertEquals("0.3", NumUtils.getFormatNumber(new BigDecimal("0.25"), 1));
	}

	@Test
	public void distancesUnder1000AreInMetersElseInKilometers() {
		// Below 1000 the value stays in metres; from 1000 on it is divided by 1000 and shown with
		// two decimals, so 1500 gives 1.50km.
		assertEquals("999米", NumUtils.getFormatDistance(999));
		assertEquals("1.00km", NumUtils.getFormatDistance(1000));
		assertEquals("1.50km", NumUtils.getFormatDistance(1500));
		// A null distance counts as 0 metres.
		assertEquals("0米", NumUtils.getFormatDistance(null));
	}

	@Test
	public void headImageCrossesAParcel() {
		Parcel parcel = Parcel.obtain();
		new MHeadImg(Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888)).writeToParcel(parcel, 0);
		// Reading starts at the current position, which writing left at the end, so the position
		// is reset to 0 first.
		parcel.setDataPosition(0);
		Bitmap bitmap = MHeadImg.CREATOR.createFromParcel(parcel).getHeadBitmap();
		assertEquals(3, bitmap.getWidth());
		assertEquals(2, bitmap.getHeight());
	}
}
