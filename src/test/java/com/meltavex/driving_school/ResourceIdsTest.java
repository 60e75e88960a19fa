/*
 * Checks that every int field in the nested classes of R resolves, through the app's Resources, to
 * a packaged entry whose name equals the field name once dots become underscores. Styleable fields
 * and ids the Resources cannot find are skipped, and the number checked is printed.
 */
package com.meltavex.driving_school;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Every resource aapt packaged must sit at the id R.java gives its name (public.xml pins them). */
public class ResourceIdsTest extends AppTestSupport {

	@Test
	public void packagedResourcesKeepTheirRJavaIds() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int checked = 0;
		for (Class<?> type : R.class.getClasses()) {
			for (Field f : type.getFields()) {
				// Styleable int fields are indexes into attribute arrays, not resource ids, so
				// looking them up would compare unrelated entries.
				if (f.getType() != int.class || type == R.styleable.class)
					continue;
				String name;
				try {
					name = res.getResourceEntryName(f.getInt(null));
				} catch (Resources.NotFoundException e) {
					continue;
				}
				// A dot in a resource name becomes an underscore in its R field, so the entry name
				// is converted before it is compared.
				assertEquals(type.getSimpleName() + "." + f.getName(), f.getName(), name.replace('.', '_'));
				checked++;
			}
		}
		System.out.println("resources checked: " + checked);
	}
}
