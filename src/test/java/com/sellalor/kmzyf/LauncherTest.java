/*
 * Checks that the launcher intent resolves to exactly one activity, home, and that home shows six
 * entries, each visible, clickable and labelled.
 */
package com.sellalor.kmzyf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import com.sellalor.kmzyf.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest extends AppTestSupport {

	@Test
	public void launcherOpensHomeWithItsSixEntries() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
		// Exactly one launcher activity is allowed in the package, and it must be MainActivity.
		assertEquals(1, found.size());
		assertEquals(MainActivity.class.getName(), found.get(0).activityInfo.name);

		MainActivity main = launch();
		int[] entries = { R.id.tvMainPrescriptionPhoto, R.id.tvMainPrescriptionInput, R.id.tvMainPrescriptionCheck,
				R.id.tvMainSetting, R.id.tvMainPrescription_classroom, R.id.tvMainPrescription_logistics };
		for (int id : entries) {
			TextView entry = (TextView) main.findViewById(id);
			// isShown needs the entry and every parent visible, and hasOnClickListeners shows that
			// a tap reaches a handler.
			assertTrue(entry.isShown() && entry.hasOnClickListeners() && entry.getText().length() > 0);
		}
	}
}
